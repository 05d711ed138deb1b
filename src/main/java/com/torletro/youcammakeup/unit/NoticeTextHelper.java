/*
 * Shows the notice text view on an activity when YMKNetworkAPI says a notice should be shown,
 * doing all its work in the constructor.
 */
package com.torletro.youcammakeup.unit;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * A helper class for showing a `notice` text on the page.
 */

public class NoticeTextHelper {

    public NoticeTextHelper(@NonNull Activity activity) {
        if (YMKNetworkAPI.shouldShowNotice()) {
            View noticeTextView = activity.findViewById(R.id.notice_text);
            // The view may still be an uninflated ViewStub; inflating it gives the real view,
            // which is then made visible.
            if (noticeTextView instanceof ViewStub)
                noticeTextView = ((ViewStub) noticeTextView).inflate();
            noticeTextView.setVisibility(View.VISIBLE);
        }
    }

}
