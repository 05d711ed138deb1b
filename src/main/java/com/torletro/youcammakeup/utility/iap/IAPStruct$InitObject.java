package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Model for start-up settings; the Hour fields pair up as a start and end window, and pollMins is
 * in minutes.
 */
public final class IAPStruct$InitObject extends Model {
    public int allowNotifyStartHour;
    public int allowNotifyEndHour;
    public String sendFeedback;
    public String status;
    public String appVersion;
    public String countryCode;
    public int adHours;
    public String adDomain;
    public String adTestbedDomain;
    public String perfectcorpdomain;
    public String perfectcorptestbeddomain;
    public String heServerDomain;
    public String productiondomain;
    public String testbeddomain;
    public String feedbackdomain;
    public String feedbacktestbeddomain;
    public String amazonCDNDomain;
    public int pollMins;
}
