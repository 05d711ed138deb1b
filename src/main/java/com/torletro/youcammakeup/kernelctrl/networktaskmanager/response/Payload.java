package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.List;

/**
 * The result of the promotion upgrade query: the subscription the user holds with its length in
 * months, the plan to offer as an upgrade, when the upgrade page may show, and the words that
 * user texts must not contain.
 */
public class Payload {
    public String subscriptionId;
    public int duration;
    @Nullable
    public Payload upgradePayload;
    @Nullable
    public ResultPage resultPage;
    @Nullable
    public List<String> forbiddenWords;

    /** When the upgrade page may show: after how many days, and how many times. */
    public static class ResultPage {
        public int showAfterDays;
        public int showTimes;
    }

    /**
     * One entry of the "credit_consume" setting: the action it charges for and its rules (the
     * processing unit and the token of each).
     */
    public static class ConsumeCreditRuleConfig extends Model {
        public String action;
        public List<Rule> rule;

        public static class Rule extends Model {
            public String procUnit;
            public String token;
        }
    }

    /** The "ymk_hairstyle_custom_setting" setting; its callers read none of its fields yet. */
    public static class HairstyleCustomSetting extends Model {
    }
}
