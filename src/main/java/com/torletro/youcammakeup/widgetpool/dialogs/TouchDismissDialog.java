/*
 * Shows a hint dialog only the first time its type is requested, tracked by a boolean preference
 * per type. createDialogIfFirstShow looks up the layout and preference key for the type, marks it
 * shown, and returns a new dialog, or returns null. Any click on the content view dismisses the
 * dialog.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.EnumMap;
import java.util.Map;

import app.dialog.BaseDialog;

public class TouchDismissDialog extends BaseDialog {

    /**
     * CAMERA_LIVE_MAKEUP_HINT is the only registered type. A type without an entry makes
     * createDialogIfFirstShow return null.
     */
    private static final Map<Type, DialogConfig> configs = new EnumMap<>(Type.class);
    static {
        configs.put(
            Type.CAMERA_LIVE_MAKEUP_HINT,
            new DialogConfig("HAS_SHOWN_INTRO_CAMERA_LIVE_MAKEUP_HINT", R.layout.camera_live_makeup_hint)
        );
    }

    public enum Type {
        CAMERA_LIVE_MAKEUP_HINT
    }

    public static Dialog createDialogIfFirstShow(Activity ownerActivity, Type type) {
        DialogConfig config = configs.get(type);
        if (config == null) {
            return null;
        }

        // The flag is written before the dialog is returned, so later calls return null even if
        // the caller never shows this one.
        if (!PreferenceHelper.readBoolean(config.prefKey, false)) {
            PreferenceHelper.writeBoolean(config.prefKey, true);
            return new TouchDismissDialog(ownerActivity, config.layoutRes);
        }

        return null;
    }

    private static final class DialogConfig {
        final String prefKey;
        final int layoutRes;

        private DialogConfig(String prefKey, int layoutRes) {
            this.prefKey = prefKey;
            this.layoutRes = layoutRes;
        }
    }

    public TouchDismissDialog(Activity ownerActivity, int layoutRes) {
        super(ownerActivity, layoutRes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A click anywhere on the inflated content view closes the dialog.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
