package com.torletro.youcammakeup.unit.event;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.template.MyLookUtils;
import com.torletro.youcammakeup.template.PanelDataCenter;

/**
 * Sharing a look to the Beauty Circle (the look-sharing page): the switch of a contest's look
 * upload and the base of the share flow that runs once the account has a token.
 */
public final class LookShare {

    private LookShare() {
    }

    /**
     * Whether contest posts go out without their look file. Nothing stores this switch,
     * so it is off: the look file is uploaded.
     */
    public static boolean isLookUploadDisabled() {
        return false;
    }

    /**
     * The share flow of one look: on the token, the page builds the look's pictures, uploads the
     * look file (uploadLook) and opens the post screen (share).
     */
    public abstract static class BaseShareTask implements AccountManager.AccountTokenCallback {
        protected final Activity activity;
        protected final String guid;
        protected final PanelDataCenter.LookType lookType;
        /**
         * The account's token. AccountManager.getAccountToken runs the callback at once when the
         * account has one, so the token read when the task is made is the one it is ready with.
         */
        protected final String accountToken;
        /** The look's pictures and file, once the page has built them. */
        protected MyLookUtils.MyLookImage myLookImage;

        protected BaseShareTask(Activity activity, String guid, PanelDataCenter.LookType lookType) {
            this.activity = activity;
            this.guid = guid;
            this.lookType = lookType;
            this.accountToken = AccountManager.getAccountToken();
        }

        /** Uploads the look file, then shares with its address. */
        protected abstract void uploadLook();

        /** Opens the post screen; the look's address is null when the look was not uploaded now. */
        protected abstract void share(@Nullable Uri extLookUrl);

        /** Adds a sub-picture to the post; a missing one adds nothing. */
        protected void addSubImage(ShareInActivity.ShareInParam param, @Nullable Uri subImage) {
            if (subImage != null) {
                param.subImageUriList.add(subImage);
            }
        }

        /** The look's address: the one just uploaded, else the one of an earlier upload. */
        @Nullable
        protected String toLookUrl(@Nullable Uri extLookUrl) {
            if (extLookUrl != null) {
                return extLookUrl.toString();
            }
            return myLookImage != null ? myLookImage.lookUrl : null;
        }
    }
}
