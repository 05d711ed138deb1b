/*
 * Plain model holding a status string and a list of result strings.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class GetSubscriptionIdsResponse extends Model {
    public String status;
    public ArrayList<String> result;
}
