/*
 * A campaign parsed from server JSON that decides whether a rule-based notification should be
 * shown and supplies its content to PushNotifier. isEligible first applies isValid (ID present,
 * version accepted, end date parseable), then requires the campaign to be unexpired and every Rule
 * to pass isSatisfied. Rules compare the current time with local or UTC windows or with an
 * inactivity deadline derived from NotificationScheduler's last active time, or they compare Wi-Fi
 * and screen-unlock state. Package-private helpers expose the latest rule start and the Wi-Fi
 * requirements as NotificationNetworkReceiver flags, and the NotificationContent getters take
 * title, body and link from the first Message action.
 */
package com.renvivel.rulenotification;

import android.net.Uri;
import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.push.PushNotifier;
import com.pf.common.utility.DateUtils2;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationCampaign extends Model implements PushNotifier.NotificationContent
{
    /**
     * campaignID also serves as the notification ID through getId; endDate stays a string and is
     * reparsed on each call to isValid or isExpired.
     */
    public String   campaignID;
    public String   campaignVersion;
    public String   endDate;
    public List<Rule>    rules;
    public List<Action>  actions;
    public String icon;

    public long     lastModified;

    public static class Rule extends Model
    {
        public static  final String TYPE_LOCAL_DATETIME = "LocalDateTime";
        public static  final String TYPE_UTC_DATETIME   = "UTCDateTime";
        public static  final String TYPE_NOT_ACTIVE     = "NotActive";
        public static  final String TYPE_WIFI           = "Wifi";
        public static  final String TYPE_SCREEN_UNLOCK  = "ScreenUnlock";

        public static  final String STATUS_OFF = "OFF";
        public static  final String STATUS_ON  = "ON";

        /**
         * ruleType selects which other fields matter: localDateTime/End for LocalDateTime,
         * utcDateTime/End for UTCDateTime, days for NotActive, and status for Wifi and
         * ScreenUnlock; a null or unrecognised type never passes.
         */
        public String ruleType;
        public String localDateTime;
        public String localDateTimeEnd;
        public String utcDateTime;
        public String utcDateTimeEnd;
        public String days;
        public String status;

        /**
         * Only UTCDateTime passes true to RuleConditions.parseDate; NotActive computes its
         * deadline instead, and every other type has no start, which also keeps those rules out of
         * getLatestRuleDate.
         */
        private Date getStartDate()
        {
            if (TYPE_LOCAL_DATETIME.equals(ruleType)) {
                return RuleConditions.parseDate(localDateTime, false);
            } else if (TYPE_UTC_DATETIME.equals(ruleType)) {
                return RuleConditions.parseDate(utcDateTime,true);
            } else if (TYPE_NOT_ACTIVE.equals(ruleType)) {
                return getNotActiveDate();
            }
            return null;
        }

        /**
         * Only the two date types can have an end, and a null end leaves the window open-ended in
         * isSatisfied.
         */
        private Date getEndDate()
        {
            if (TYPE_LOCAL_DATETIME.equals(ruleType)) {
                return RuleConditions.parseDate(localDateTimeEnd, false);
            } else if (TYPE_UTC_DATETIME.equals(ruleType)) {
                return RuleConditions.parseDate(utcDateTimeEnd, true);
            }
            return null;
        }

        private Date getNotActiveDate() {
            long last = NotificationScheduler.getLastActiveTime();
            int  days = 0;

            // A missing days string or a last active time of 0 yields null, which makes the
            // NotActive rule fail.
            if (this.days ==  null || last == 0) {
                return null;
            }

            // A days value that is not an integer, such as "3d", also yields null instead of
            // throwing.
            try { days = Integer.parseInt(this.days); }
            catch (Exception e)
            {
                return null;
            }

            // The deadline is the date DateUtils2.addDaysAtHour produces from the last active
            // time, the day count and hour 18.
            return DateUtils2.addDaysAtHour(new Date(last),days,18);
        }

        /**
         * Evaluates the rule against the current moment and logs one PASS/FAIL line for each
         * recognised type.
         */
        public boolean isSatisfied()
        {
            boolean ret = false;
            if (ruleType == null)
                return ret;

            switch (ruleType)
            {
                case TYPE_LOCAL_DATETIME:
                case TYPE_UTC_DATETIME:
                {
                    Date cur   = new Date(System.currentTimeMillis());
                    Date start = getStartDate();
                    Date end   = getEndDate();

                    // Start is inclusive and end exclusive: with a window from 10:00 to 12:00,
                    // 10:00 passes and 12:00 fails; an unparseable start fails the rule outright.
                    ret = start != null && cur.getTime() >= start.getTime();

                    if (end != null)
                        ret &= end.getTime() > cur.getTime();

                    Log.debug("Rooster",String.format("   - %s: Rule(%s), Require(%s), End(%s), Current(%s)"
                                  ,toPassFail(ret)
                                  ,ruleType
                                  ,((start != null) ? DateUtils2.formatDate(start) : "NoDate")
                                  ,((end != null) ? DateUtils2.formatDate(end) : "NoDate")
                                  ,DateUtils2.formatDate(cur)
                            ));
                    break;
                }

                case TYPE_NOT_ACTIVE:
                {
                    Date cur   = new Date(System.currentTimeMillis());
                    Date start = getNotActiveDate();
                    ret = start != null && cur.getTime() >= start.getTime();

                    Log.debug("Rooster",String.format("   - %s: Rule(%s), Require(%s days/%s), Current(%s)"
                            , toPassFail(ret)
                            , ruleType
                            , days
                            , ((start != null) ? DateUtils2.formatDate(start) : "NoDate")
                            , DateUtils2.formatDate(cur)
                    ));
                    break;
                }

                case TYPE_WIFI:
                {
                    boolean wifiOn = RuleConditions.isWifiConnected();
                    // A status of ON needs Wi-Fi connected, and any other status, including null,
                    // needs it disconnected.
                    boolean isOn = wifiOn == STATUS_ON.equalsIgnoreCase(status);
                    Log.debug("Rooster",String.format("   - %s: Rule(%s), Require(%s), Current(%s)"
                            ,toPassFail(isOn)
                            ,ruleType
                            ,status
                            ,(wifiOn?STATUS_ON:STATUS_OFF)
                            ));
                    ret = isOn;
                    break;
                }

                case TYPE_SCREEN_UNLOCK:
                {
                    boolean screenUnlocked = RuleConditions.isScreenUnlocked();
                    // ON passes only while the screen is unlocked; apart from the OFF case below,
                    // a null or other status passes only while the screen is locked.
                    boolean isUnlocked = screenUnlocked == STATUS_ON.equalsIgnoreCase(status);
                    isUnlocked = isUnlocked || STATUS_OFF.equalsIgnoreCase(status); // an OFF requirement always passes
                    Log.debug("Rooster",String.format("   - %s: Rule(%s), Require(%s), Current(%s)"
                            ,toPassFail(isUnlocked)
                            ,ruleType
                            ,status
                            ,(screenUnlocked?STATUS_ON:STATUS_OFF)
                    ));
                    ret = isUnlocked;
                    break;
                }
            }
            return ret;
        }

    }

    public static class Action extends Model
    {
        public static final String TYPE_MESSAGE = "Message";

        /**
         * getMessage reads only actions whose actionType equals Message.
         */
        public String  actionType;
        public Message message;
    }

    public static class Message extends Model
    {
        public String title;
        public String body;
        public Uri    url;
    }

    /**
     * Accepted when RuleConditions.compareVersions ranks 1.0 at or above campaignVersion.
     */
    public boolean isVersionSupported() {
        return RuleConditions.compareVersions("1.0", campaignVersion) >= 0;
    }

    /**
     * Checks structure only: the end date must parse here, but whether it has already passed is
     * left to isExpired.
     */
    public boolean isValid()
    {
        if (TextUtils.isEmpty(campaignID)) {
            Log.debug("Rooster", "[isValid] no campaignID");
            return false;
        }

        if (!isVersionSupported()) {
            Log.debug("Rooster", "[isValid] unsupported campaignVersion(" + campaignVersion + "), Required(1.0)");
            return false;
        }

        Date endDate = parseEndDate();
        if (endDate == null) {
            Log.debug("Rooster", "[isValid] invalid endDate: " + this.endDate);
            return false;
        }

        return true;
    }

    public boolean isEligible()
    {
        boolean isExpired = isExpired();

        Log.debug("Rooster",String.format("Check Campaign(%s), Ver(%s) isExpire(%s), Rules(%s)",
                campaignID,
                campaignVersion,
                String.valueOf(isExpired),
                rules == null ? "null" : String.valueOf(rules.size())));

        if (!isValid()) return false;

        // A null rules list or an expired campaign fails, while an empty non-null list passes
        // because the loop never clears allRulesPassed.
        boolean allRulesPassed = false;

        if (rules != null && !isExpired) {
            allRulesPassed = true;
            // The &= operator still calls isSatisfied on every rule after one fails, so each rule
            // logs its own result.
            for (Rule c : rules) {
                allRulesPassed &= c.isSatisfied();
            }
        }

        Log.debug("Rooster",String.format("Check Campaign(%s) Result(%s)",
                campaignID,
                toPassFail(allRulesPassed)));

        return allRulesPassed;
    }


    /**
     * The campaign end date goes through the same parse path, with true, as UTCDateTime rules.
     */
    private Date parseEndDate()
    {
        return RuleConditions.parseDate(endDate, true);
    }

    /**
     * An unparseable end date counts as expired, and the end moment itself already counts as
     * expired.
     */
    public boolean isExpired()
    {
        Date endDate = parseEndDate();
        return (endDate==null || System.currentTimeMillis() >= endDate.getTime());
    }

    /**
     * Returns the first Message action's message, which can itself be null; any later Message
     * actions are ignored.
     */
    public Message getMessage()
    {
        if (actions == null)
            return null;

        for (Action a : actions)
            if (Action.TYPE_MESSAGE.equals(a.actionType))
                return a.message;

        return null;
    }

    /**
     * Returns the latest rule start, so rules opening at 10:00 and 14:00 give 14:00; rules without
     * a start date are skipped, and null means no rule had one.
     */
    Date getLatestRuleDate()
    {
        if (rules == null)
            return null;

        Date latestDate = null;
        for (Rule c : rules)
        {
            Date d = c.getStartDate();
            if (d != null) {
                if (latestDate == null || latestDate.before(d)) {
                    latestDate = d;
                }
            }
        }

        return latestDate;
    }

    /**
     * Each Wifi rule with status ON adds WIFI_ON (4) and each with OFF adds WIFI_OFF (8), so a
     * campaign with both yields 12; any other status adds nothing.
     */
    int getNetworkConditionFlags()
    {
        int flags = NotificationNetworkReceiver.NETWORK_LISTEN_NONE;

        if (rules != null) {
            for (Rule c : rules) {
                if (Rule.TYPE_WIFI.equals(c.ruleType) && Rule.STATUS_ON.equalsIgnoreCase(c.status)) {
                    flags |= NotificationNetworkReceiver.NETWORK_LISTEN_WIFI_ON;
                } else if (Rule.TYPE_WIFI.equals(c.ruleType) && Rule.STATUS_OFF.equalsIgnoreCase(c.status)) {
                    flags |= NotificationNetworkReceiver.NETWORK_LISTEN_WIFI_OFF;
                }
            }
        }

        return flags;
    }


    /**
     * Title, body and ticker fall back to "" and getUri to null only when there is no Message; a
     * message whose field is null returns that null.
     */
    @Override // NotificationContent
    public String getTitle()  { return getMessage() != null ? getMessage().title : ""; }

    @Override // NotificationContent
    public String getBody() { return getMessage() != null ?  getMessage().body : ""; }

    @Override // NotificationContent
    public Object getPayload() { return this; }

    @Override // NotificationContent
    public Map<String, String> getExtras() { return Collections.emptyMap(); }

    @Override // NotificationContent
    public String getImageUrl(){ return ""; }

    @Override // NotificationContent
    public boolean isSilent(){ return false; }

    @Override // NotificationContent
    public String getId() { return campaignID; }

    @Override // NotificationContent
    public String getTicker() { return getMessage() != null ? getMessage().title : ""; }

    @Override // NotificationContent
    public Uri getUri() { return getMessage() != null ? getMessage().url : null; }

    @Override // NotificationContent
    public String getIconUrl() { return icon; }

    /**
     * Builds a one-line summary such as ID(a), EndDate (e), Rules (Wifi|NotActive), Actions
     * (Message); a null or empty list leaves out its section.
     */
    public  String describe()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ID(").append(campaignID).append("), ");
        sb.append("EndDate (").append(endDate).append("), ");

        if (rules != null && !rules.isEmpty())
        {
            boolean first = true;
            for (NotificationCampaign.Rule c : rules)
            {
                sb.append(first ? "Rules (" :"|").append(c.ruleType);
                first = false;
            }
            sb.append("), ");
        }

        if (actions != null && !actions.isEmpty())
        {
            boolean first = true;
            for (NotificationCampaign.Action action : actions)
            {
                sb.append(first ? "Actions (" : "|").append(action.actionType);
                first = false;
            }
            sb.append(")");
        }

        return sb.toString();
    }


    public static String toPassFail(boolean isPass)
    {
        return isPass ? "PASS" : "FAIL";
    }

    @Override
    public String getCategory() {
        return "";
    }
}
