/*
 * Holds a status string and a PayloadInfo result as public fields.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

public class AppSettingsDataResponse extends Model {
    public String status;
    public PayloadInfo result;
}
