package com.torletro.youcammakeup.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.torletro.youcammakeup.consultation.ConsultationModeUnit;

/**
 * The live camera in landscape, for brands that enable it (IntentLauncher picks it for a landscape caller).
 */
public class CameraLandscapeActivity extends CameraActivity implements LandscapeMarker {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConsultationModeUnit.getCurrentBrand().isLandscapeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
