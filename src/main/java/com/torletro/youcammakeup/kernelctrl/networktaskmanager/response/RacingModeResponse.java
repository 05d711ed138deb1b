package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the launcher's banners run in racing mode, one result per ad unit asked for.
 */
public class RacingModeResponse extends Model {
    public String status;
    public ArrayList<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result extends Model {
        public boolean racingMode;

        public boolean isRacingMode() {
            return racingMode;
        }
    }
}
