package com.torletro.beautycircle.model.network;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.pf.common.utility.LocaleTags;
import com.torletro.uma.UMAUniqueID;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

/**
 * A user's feedback (the feedback screens, the test settings' export): the app and device facts it
 * is sent with, the report the user writes, and the files that go with it.
 */
public final class NetworkFeedback {

    private NetworkFeedback() {
    }

    /**
     * The app and device facts a feedback is sent with, the store country and the paths of the files
     * to attach. Travels between the feedback screens as an intent extra.
     */
    public static class FeedbackConfig implements Serializable {
        public String product = "";
        public String timeZone = "";
        /** Told by no caller that fills it; stays empty. */
        public String sr = "";
        public String language = "";
        public String vendor = "";
        public String model = "";
        public String resolution = "";
        public String umaId = "";
        public String codeName = "";
        public boolean rooted;
        public String storeCountry = "";
        public List<String> attachmentPath = new ArrayList<>();

        /** The facts of this app and device now. */
        public static FeedbackConfig create(@NonNull Context context) {
            final FeedbackConfig config = new FeedbackConfig();
            config.product = context.getPackageName();
            config.timeZone = TimeZone.getDefault().getID();
            config.language = LocaleTags.getLocaleTag();
            config.vendor = Build.MANUFACTURER;
            config.model = Build.MODEL;
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            config.resolution = metrics.widthPixels + "x" + metrics.heightPixels;
            config.umaId = UMAUniqueID.getId(context);
            config.codeName = Build.DEVICE;
            config.rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
            return config;
        }

        /** Copies the facts of another config into this one. */
        public final void copyFrom(@NonNull FeedbackConfig other) {
            product = other.product;
            timeZone = other.timeZone;
            sr = other.sr;
            language = other.language;
            vendor = other.vendor;
            model = other.model;
            resolution = other.resolution;
            umaId = other.umaId;
            codeName = other.codeName;
            rooted = other.rooted;
            storeCountry = other.storeCountry;
            attachmentPath = new ArrayList<>(other.attachmentPath);
        }
    }

    /** A feedback as it is sent: the config's facts with the user's text, mail address and files. */
    public static class FeedbackReport extends FeedbackConfig {
        public String description = "";
        public String email = "";
        public ArrayList<NetworkFile.Attachment> attachments = new ArrayList<>();

        public FeedbackReport(@NonNull FeedbackConfig config, String description, String email) {
            copyFrom(config);
            this.description = description;
            this.email = email;
            for (String path : attachmentPath) {
                attachments.add(new NetworkFile.Attachment(path));
            }
        }
    }

    /** A feedback's files as exported (the test settings copy them out). */
    public static class FeedbackData {
        public final Collection<NetworkFile.UploadFileInfo> files;

        public FeedbackData(@NonNull Collection<NetworkFile.UploadFileInfo> files) {
            this.files = files;
        }
    }

    /** The files a feedback request attaches. */
    public static class FeedbackRequest {
        public final List<NetworkFile.AttachmentInfo> attachments;

        public FeedbackRequest(@NonNull List<NetworkFile.AttachmentInfo> attachments) {
            this.attachments = attachments;
        }
    }
}
