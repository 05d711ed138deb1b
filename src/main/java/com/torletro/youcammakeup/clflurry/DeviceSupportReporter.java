package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The device was found unsupported at start: the hint shown to the user (it ends with the code
 * of the reason) and the CPU facts the check read.
 */
public class DeviceSupportReporter extends FlurryBaseEvent {
    public DeviceSupportReporter(@NonNull String alertHint, boolean isArmOnly, boolean isArmWithFeature) {
        super("YMK_Device_Support");
        Map<String, String> params = new HashMap<>();
        params.put("alert", alertHint);
        params.put("arm_only", yesNo(isArmOnly));
        params.put("arm_with_feature", yesNo(isArmWithFeature));
        finalizeParams(params);
    }
}
