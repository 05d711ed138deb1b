/*
 * Extends the QR code screen: after the parent sets up, it locks the screen to landscape when the
 * current brand allows it, then wires and hides the collage close button.
 */
package com.torletro.youcammakeup.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.PhotoQRCodeActivity;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;

/**
 * QR code page in landscape, for brands that enable it.
 */
public class LandscapePhotoQRCodeActivity extends PhotoQRCodeActivity implements LandscapeMarker {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent runs first so any layout it sets is in place before the view lookup below.
        super.onCreate(savedInstanceState);

        // If the brand does not enable landscape, the orientation is left unchanged.
        if (ConsultationModeUnit.getCurrentBrand().isLandscapeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        View homeButton = findViewById(R.id.collageCloseButton);
        // A layout without this id yields null, which skips both the listener and the hiding.
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Would open the consultation link, but the button is hidden just below.
                    ConsultationModeUnit.openConsultationLink(LandscapePhotoQRCodeActivity.this);
                }
            });
            // GONE also removes the button from layout, so it takes no space.
            homeButton.setVisibility(View.GONE);
        }
    }
}
