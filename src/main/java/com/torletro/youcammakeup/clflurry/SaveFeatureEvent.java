/*
 * Builds the save-feature analytics event. It fills params with the used feature names joined by
 * '^', the lobby A/B group, a "save" operation, the face count, a multiple-face-edit yes/no flag,
 * page entries, and whether a non-default look was used.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.AbTestManager;
import com.google.common.base.Joiner;

import java.util.HashSet;
import java.util.Set;

public class SaveFeatureEvent extends FlurryBaseEvent {

    public final Set<String> featureNames = new HashSet<>();

    public SaveFeatureEvent(@NonNull Set<String> features,
                            String lookName,
                            @NonNull YMKSaveEvent.Page page,
                            int faceCount,
                            boolean isMultipleEdit) {
        // The version is looked up by event name rather than given as a literal.
        super("YMK_Save_Feature", FlurryBaseEvent.getVersionForEvent("YMK_Save_Feature"));
        params = newBaseMap();

        // Copying into a HashSet collapses duplicates, and the join then follows hash order rather
        // than input order.
        featureNames.addAll(features);
        String featureNameList = joinFeatureNames();

        if (!featureNameList.isEmpty()) {
            params.put("feature_name", featureNameList);
        }
        params.put("group_type", AbTestManager.getLobbyGroupKey());
        params.put("operation", "save");
        params.put("face_count", String.valueOf(faceCount));
        params.put("multiple_face_edit", yesOrNo(isMultipleEdit));
        // The page writes its own entries into the same map.
        page.putPage(params);
        params.put("look_use", isLookUsed(lookName));
    }

    private String joinFeatureNames() {
        return !featureNames.isEmpty() ? Joiner.on('^').join(featureNames) : "";
    }

    public final String yesOrNo(boolean value) {
        return value ? "yes" : "no";
    }

    public final String isLookUsed(String lookName) {
        // Example: null or "" gives "no", "default_original_looks" gives "no", and any other name
        // gives "yes".
        boolean lookUsed = !TextUtils.isEmpty(lookName) && !TextUtils.equals("default_original_looks", lookName);
        return yesOrNo(lookUsed);
    }

}
