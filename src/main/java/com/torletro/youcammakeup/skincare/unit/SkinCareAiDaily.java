/*
 * Holds the data model and helpers for a skin-analysis feature. The Score enum ties engine feature
 * keys and string resources to the per-category fields of a SkinRecord, and helpers map each score
 * to a title and a BeautyMode. Saved state is one LocalSkinRecord, stored as a string in the
 * "SKINCARE" preferences under LOCAL_SKIN_RECORD. Each load trims the list to its newest dated
 * record and writes it back if anything was trimmed; save and update replace the list with the
 * single record given. Other helpers build image paths, dump a record to external storage on a
 * background task, crop a square face region and drive the score widgets held by ScoreViews.
 */
package com.torletro.youcammakeup.skincare.unit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.Preferences;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.DateUtils2;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;

import app.context.PfCommon;
import app.ui.DeviceCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SkinCareAiDaily {

    /**
     * Each constant carries the engine's feature key, used by fromEngineFeature, and the string
     * resource that getTitle resolves.
     */
    public enum Score {
        ALL                 ("",               R.string.skin_care_detect_detail_all),
        SPOT                ("age_spot",       R.string.skin_care_detect_detail_spot),
        WRINKLE             ("wrinkle",        R.string.skin_care_detect_detail_wrinkle),
        TEXTURE             ("texture",        R.string.skin_care_detect_detail_texture),
        DARK_CIRCLE         ("dark_circle_v2", R.string.skin_care_detect_detail_dark_circle),
        EYEBAG              ("eye_bag",        R.string.skin_care_detect_detail_eyebag),
        REDNESS             ("redness",        R.string.skin_care_detect_detail_redness),
        OILINESS            ("oiliness",       R.string.skin_care_detect_detail_oiliness),
        PORE                ("pore",           R.string.skin_care_detect_detail_pores),
        MOISTURE            ("moisture",       R.string.skin_care_detect_detail_moisture),
        RADIANCE            ("radiance",       R.string.skin_care_detect_detail_radiance),
        ;

        @StringRes  final int stringResId;
        final String engineFeature;

        Score(String engineFeature, @StringRes int stringResId) {
            this.engineFeature = engineFeature;
            this.stringResId = stringResId;
        }

        /**
         * Returns a new array on each call, in declaration order, so a caller may reorder it
         * without affecting other callers.
         */
        public static Score[] getAllScores() {
            return new Score[] { ALL, SPOT, WRINKLE, TEXTURE, DARK_CIRCLE, EYEBAG, REDNESS, OILINESS, PORE, MOISTURE, RADIANCE };
        }

        public String getTitle() {
            return PfCommon.getContext().getString(stringResId);
        }

        /**
         * Linear scan over values(). A key that matches no constant, null included since
         * String.equals(null) is false, falls back to ALL, so callers cannot tell an unknown key
         * from the overall score.
         */
        public static Score fromEngineFeature(String engineFeature){
            for (final Score score : Score.values()) {
                if (score.engineFeature.equals(engineFeature)) {
                    return score;
                }
            }
            return ALL;
        }

        /**
         * Picks the SkinRecord field for this constant; a null record yields defaultValue, e.g.
         * getScoreValue(null, -1) returns -1. The AssertionError after the switch is reached only
         * if a constant has no case, because Java needs a terminating statement there.
         */
        public int getScoreValue(@Nullable SkinRecord skinRecord, int defaultValue) {
            if (skinRecord == null) {
                return defaultValue;
            }
            switch (this) {
                case ALL:           return skinRecord.totalScore;
                case SPOT:          return skinRecord.spot;
                case WRINKLE:       return skinRecord.wrinkle;
                case TEXTURE:       return skinRecord.texture;
                case DARK_CIRCLE:   return skinRecord.darkCircle;
                case EYEBAG:        return skinRecord.eyebag;
                case REDNESS:       return skinRecord.redness;
                case OILINESS:      return skinRecord.oiliness;
                case PORE:          return skinRecord.pore;
                case MOISTURE:      return skinRecord.moisture;
                case RADIANCE:      return skinRecord.radiance;
            }
            throw new AssertionError("unknown type " + name());
        }
    }

    public static class DeviceInfo extends Model {
        public String model;
        public String manufacture;
    }

    /**
     * One int field per Score category plus totalScore, which Score.ALL reads.
     */
    public static class SkinRecordBase extends Model {
        public Date time;
        public int totalScore;
        public int spot;
        public int wrinkle;
        public int texture;
        public int darkCircle;
        public int eyebag;

        public int redness;
        public int oiliness;
        public int pore;
        public int moisture;
        public int radiance;

        public int skinAge;
        public int skinType;
        public DeviceInfo deviceInfo;
    }

    /**
     * trimSkinRecords ranks records by date, not by the inherited time field, which
     * saveSkinRecordToFile uses for its file name.
     */
    public static class SkinRecord extends SkinRecordBase {
        public String uid;
        public Date date;
        public boolean isDeleted;
        public Uri originalPath;
        public Uri thumbnailPath;

        public Uri avatarUrl;
        public Uri originalUrl;
    }

    /**
     * The container serialized into preferences; after any loadLocalSkinRecord its list is
     * non-null and holds at most one record.
     */
    public static class LocalSkinRecord extends Model {
        public ArrayList<SkinRecord> skinRecordList;
    }

    public static final List<Score> basicScores;
    public static final List<Score> extendedScores;
    static {
        // basicScores leads with ALL plus four categories; extendedScores omits ALL and lists all
        // ten categories. Both lists are immutable.
        basicScores = ImmutableList.of(Score.ALL, Score.SPOT, Score.WRINKLE, Score.TEXTURE, Score.DARK_CIRCLE);
        extendedScores = ImmutableList.of(Score.SPOT, Score.WRINKLE, Score.TEXTURE, Score.DARK_CIRCLE, Score.EYEBAG,
                Score.REDNESS, Score.OILINESS, Score.PORE, Score.MOISTURE, Score.RADIANCE);
    }

    /**
     * Nested holder, so the Preferences object is built when LoggerHolder is first accessed, which
     * happens through getPrefs.
     */
    public static class LoggerHolder {
        public static final Preferences Logger = new Preferences("SKINCARE");
    }

    public static Preferences getPrefs() {
        return LoggerHolder.Logger;
    }

    /**
     * Fire-and-forget: writes skinRecord.toString() to external storage on a PromisedTask and
     * reports the outcome only by toast. A null record does nothing; a non-null record must have a
     * non-null time, since its millisecond value names the file.
     */
    public static void saveSkinRecordToFile(final SkinRecord skinRecord) {
        new PromisedTask<Void, Void, Void>() {
            @Override public Void process(final Void params) {
                if (skinRecord != null) {
                    Exception ee = null;
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/torletro/ymk/skincare/" + skinRecord.time.getTime() + ".txt";
                    File file = new File(filePath);
                    // mkdirs is tried only when the parent is missing; if it fails, a toast is
                    // shown and the write is skipped.
                    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                        ToastUtils.showToastMessageDefaultGravity("Create directory failed");
                    } else {
                        // try-with-resources closes the writer and then the stream. The exception
                        // is kept in ee so it is logged and toasted after both are closed.
                        try (FileOutputStream ins = new FileOutputStream(filePath);
                             OutputStreamWriter wtr = new OutputStreamWriter(ins)) {
                                wtr.write(skinRecord.toString());
                                ToastUtils.showToastMessageDefaultGravity("Save record to : " + filePath);
                        } catch (Exception e) {
                            ee = e;
                        }
                        if (ee != null) {
                            Log.errorWithThrowable("SkinCareAiDaily", "saveSkinRecordToFile exception", ee);
                            ToastUtils.showToastMessageDefaultGravity("Write file failed : " + ee);
                        }
                    }
                }
                return null;
            }
        }.execute2(null);
    }

    /**
     * Never returns null: if parsing throws or gives null, the finally block substitutes an empty
     * record with an empty list, and the parse error is only logged.
     */
    public static LocalSkinRecord loadLocalSkinRecord() {
        LocalSkinRecord localSkinRecord = null;
        try {
            localSkinRecord = Model.parseModel(LocalSkinRecord.class, getPrefs().getString("LOCAL_SKIN_RECORD", ""));
        } catch (Exception e) {
            Log.errorWithThrowable("SkinCareAiDaily", "[getLocalSkinRecord]", e);
        } finally {
            if (localSkinRecord == null) {
                localSkinRecord = new LocalSkinRecord();
            }
            if (localSkinRecord.skinRecordList == null) {
                localSkinRecord.skinRecordList = new ArrayList<>();
            } else if (trimSkinRecords(localSkinRecord)) {
                getPrefs().putString("LOCAL_SKIN_RECORD", localSkinRecord.toString());
            }
        }
        return localSkinRecord;
    }

    /**
     * Keeps only the record with the latest date and returns true whenever the list had two or
     * more entries. Example: dates Mon, Wed, Tue leave [Wed] and return true. Null or undated
     * entries are skipped, so if all of them are, the list ends empty. Ties keep the earlier
     * entry, because after() is strict. The list must be non-null.
     */
    public static boolean trimSkinRecords(LocalSkinRecord localSkinRecord) {
        if (localSkinRecord.skinRecordList.size() <= 1) {
            return false;
        }
        SkinRecord newestSkinRecord = null;
        for (SkinRecord skinRecord : localSkinRecord.skinRecordList) {
            if (skinRecord == null || skinRecord.date == null) {
                continue;
            }
            if (newestSkinRecord == null || skinRecord.date.after(newestSkinRecord.date)) {
                newestSkinRecord = skinRecord;
            }
        }
        localSkinRecord.skinRecordList.clear();
        if (newestSkinRecord != null) {
            localSkinRecord.skinRecordList.add(newestSkinRecord);
        }
        return true;
    }

    /**
     * Synchronized on the class, like updateLocalSkinRecord, so the two cannot interleave their
     * load and write. The loaded list is discarded and replaced by skinResult alone; the load
     * itself may already have written a trimmed value.
     */
    public synchronized static void saveLocalSkinRecord(SkinRecord skinResult) {
        try {
            LocalSkinRecord localSkinRecord = loadLocalSkinRecord();
            localSkinRecord.skinRecordList.clear();
            localSkinRecord.skinRecordList.add(skinResult);
            getPrefs().putString("LOCAL_SKIN_RECORD", localSkinRecord.toString());
        } catch (Exception e) {
            Log.errorWithThrowable("SkinCareAiDaily", "[addLocalSkinRecord]", e);
        }
    }

    /**
     * Like saveLocalSkinRecord, but replaces only when a record is already stored. It returns
     * false when none is stored or when an exception is caught and logged.
     */
    public synchronized static boolean updateLocalSkinRecord(SkinRecord skinResult) {
        try {
            LocalSkinRecord localSkinRecord = loadLocalSkinRecord();
            if (CollectionUtils.isCollectionEmpty(localSkinRecord.skinRecordList)) {
                return false;
            }
            localSkinRecord.skinRecordList.clear();
            localSkinRecord.skinRecordList.add(skinResult);
            getPrefs().putString("LOCAL_SKIN_RECORD", localSkinRecord.toString());
            return true;
        } catch (Exception e) {
            Log.errorWithThrowable("SkinCareAiDaily", "[updateLocalSkinRecord]", e);
        }
        return false;
    }


    /**
     * Returns the single stored record, or null when nothing is stored.
     */
    @Nullable
    public static SkinRecord getLocalSkinRecord() {
        LocalSkinRecord localSkinRecord = loadLocalSkinRecord();
        if (CollectionUtils.isCollectionEmpty(localSkinRecord.skinRecordList)) {
            return null;
        }
        return localSkinRecord.skinRecordList.get(0);
    }

    /**
     * View ids in the same order as Score.getAllScores(), so index i matches the i-th score there;
     * despite the name, these are view ids, not string ids.
     */
    public static final int[] scoreStringIds = new int[] {
            R.id.skin_care_all,
            R.id.skin_care_spot,
            R.id.skin_care_wrinkle,
            R.id.skin_care_texture,
            R.id.skin_care_dark_circle,
            R.id.skin_care_eyebag,
            R.id.skin_care_redness,
            R.id.skin_care_oiliness,
            R.id.skin_care_pore,
            R.id.skin_care_moisture,
            R.id.skin_care_radiance
    };

    /** The same view ids, under the name SkinCareDetailDialog reads. */
    public static final int[] scoreViewIds = scoreStringIds;

    /**
     * Null, ALL, MOISTURE and RADIANCE fall back to the generic blemish-removal title; OILINESS
     * maps to the shine-removal string.
     */
    @Nullable
    public static String getScoreTitle(Score score) {
        String title = ResourceUtils.getString4(R.string.skin_care_blemish_removal);
        if (score == null)
            return title;
        switch (score) {
            case ALL:           break;
            case SPOT:          return ResourceUtils.getString4(R.string.skin_care_remove_spot);
            case WRINKLE:       return ResourceUtils.getString4(R.string.skin_care_remove_wrinkle);
            case TEXTURE:       return ResourceUtils.getString4(R.string.skin_care_remove_texture);
            case DARK_CIRCLE:   return ResourceUtils.getString4(R.string.skin_care_remove_dark_circle);
            case EYEBAG:        return ResourceUtils.getString4(R.string.skin_care_remove_eyebag);
            case REDNESS:       return ResourceUtils.getString4(R.string.skin_care_remove_redness);
            case OILINESS:      return ResourceUtils.getString4(R.string.skin_care_remove_shine);
            case PORE:          return ResourceUtils.getString4(R.string.skin_care_remove_pores);
            case MOISTURE:
            case RADIANCE:      break;
        }
        return title;
    }

    /**
     * ALL shares SPOT's UNEVEN_SKINTONE mode. TEXTURE, MOISTURE, RADIANCE and a null score have no
     * mode and return null.
     */
    @Nullable
    public static BeautyMode getBeautyMode(Score score) {
        if (score == null)
            return null;
        switch (score) {
            case ALL:
            case SPOT:          return BeautyMode.UNEVEN_SKINTONE;
            case WRINKLE:       return BeautyMode.WRINKLE_REMOVAL;
            case DARK_CIRCLE:   return BeautyMode.DARK_CIRCLE_REMOVAL;
            case EYEBAG:        return BeautyMode.EYE_BAG_REMOVAL;
            case REDNESS:       return BeautyMode.REDNESS_REMOVAL;
            case OILINESS:      return BeautyMode.SHINE_REMOVAL;
            case PORE:          return BeautyMode.PORE_REMOVAL;
            case TEXTURE:
            case MOISTURE:
            case RADIANCE:      break;
        }
        return null;
    }

    /**
     * Lives under the app's internal files directory, so it needs no storage permission, unlike
     * saveSkinRecordToFile.
     */
    public static String getSkinCareDirectory() {
        return Globals.getAppContext().getFilesDir().getPath() + File.separator + "SkinCare";
    }

    /**
     * Original and thumbnail share one directory and the uid, told apart only by the "_ori" and
     * "_thumb" suffixes.
     */
    public static String getOriginalImagePath(String uid) {
        return getSkinCareDirectory() + File.separator + uid + "_ori.jpg";
    }

    public static String getThumbnailImagePath(String uid) {
        return getSkinCareDirectory() + File.separator + uid + "_thumb.jpg";
    }

    /**
     * A fixed-width 14-digit timestamp, so file names built from it sort chronologically as plain
     * strings.
     */
    public static String formatDateForFileName(Date date){
        return DateUtils2.formatDateWithPattern(date, "yyyyMMddHHmmss");
    }

    public static Bitmap cropFaceBitmap(Bitmap faceBitmap, UIFaceRect face) {
        int faceImageWidth = faceBitmap.getWidth();
        int faceImageHeight= faceBitmap.getHeight();

        int faceLeftX = face.getLeft();
        int faceRightX = face.getRight();
        int faceTop = face.getTop();
        int faceBottom = face.getBottom();
        int faceWidth = faceRightX - faceLeftX;
        int faceHeight = faceBottom - faceTop;
        int faceCenterX = faceLeftX + faceWidth/2;
        int faceCenterY = faceTop + faceHeight/2;

        // The box reaches 0.75 face heights above the centre and 0.65 below. Example: a face rect
        // from (100,100) to (300,300) in a 1000x1000 image has centre (200,200); top = 200 - 150 =
        // 50 and bottom = 200 + 130 = 330, giving a span of 280.
        double heightUpScale = 1.5, heightDownScale = 1.3;
        int tempFaceTop = Math.max(0, faceCenterY - (int)(faceHeight*heightUpScale/2.0));
        int tempFaceBottom = Math.min(faceImageHeight, faceCenterY + (int)(faceHeight*heightDownScale/2.0));

        int heightHalved = (tempFaceBottom - tempFaceTop) / 2;

        // The width takes the height span, centred on the face, to make the crop square: here left
        // = 60 and right = 340.
        int tempFaceLeftX = Math.max(0, faceCenterX - heightHalved);
        int tempFaceRightX = Math.min(faceImageWidth, faceCenterX + heightHalved);

        // Clamping at an image edge can shorten one side, so the shorter side sets the square.
        // Here it is min(280, 280) = 280, cropping (60,50) at 280x280; in a 300-wide image, right
        // clamps to 300 and cropSize becomes 240.
        int cropSize = Math.min(tempFaceBottom - tempFaceTop, tempFaceRightX - tempFaceLeftX);
        // Width-limited crop: re-center the square vertically around the face
        if (Math.abs(cropSize - (tempFaceBottom - tempFaceTop)) > 1) {
            // A difference of 1 is ignored as rounding. For the 300-wide case, 240 ×
            // 1.1538461538461537 / 2 truncates to 138, so top = 200 - 138 = 62, and the crop is
            // (60,62) at 240x240.
            tempFaceTop = Math.max(0, faceCenterY - (int)(cropSize * 1.1538461538461537 / 2.0));
            // Shifts the square up so its bottom stays inside the image.
            if (tempFaceTop + cropSize > faceImageHeight) {
                tempFaceTop = faceImageHeight - cropSize;
            }
        }
        return Bitmap.createBitmap(faceBitmap, tempFaceLeftX, tempFaceTop, cropSize, cropSize);
    }


    /**
     * Wraps one score widget. value caches the last score shown and starts at -1, so the first
     * setScore with any other value always updates the text.
     */
    public static class ScoreViews {
        public View rootView;
        public TextView scoreText;
        public View loadingIcon;
        public LottieAnimationView loadingAnimation;
        public int value = -1;

        /**
         * A null view leaves every child field null; each method null-checks, so the wrapper then
         * does nothing.
         */
        public ScoreViews(View view) {
            rootView = view;
            if (view != null) {
                scoreText = (TextView)rootView.findViewById(R.id.score_value);
                loadingIcon = rootView.findViewById(R.id.loadingIcon);
                loadingAnimation = rootView.findViewById(R.id.loadingAnimation);
            }
        }

        public View getView() {
            return rootView;
        }

        /**
         * DeviceCheck.isEnabled() picks which indicator is in use: the static icon is hidden, or
         * the Lottie animation is hidden and also cancelled so it stops running.
         */
        public void hideLoading() {
            if(DeviceCheck.isEnabled()){
                if(loadingIcon != null){
                    loadingIcon.setVisibility(View.GONE);
                }
            } else{
                if(loadingAnimation != null){
                    loadingAnimation.setVisibility(View.GONE);
                    loadingAnimation.cancelAnimation();
                }
            }
        }

        /**
         * A repeated score is skipped, and a score of 0 shows blank text. value is updated before
         * setText, so if setText throws, the error is logged and a later call with the same score
         * is skipped.
         */
        public void setScore(int score) {
            if (value == score) {
                return;
            }
            value = score;
            try {
                if (scoreText != null) {
                    scoreText.setText(score != 0 ? String.valueOf(score) : "");
                }
            } catch (Throwable e) {
                Log.error("SkinCareAiDaily","SkinDetailViews setValue " + e);
            }
        }

        /**
         * Calls setSelected only when the state actually changes.
         */
        public void setSelected(boolean selected) {
            if (rootView != null && selected != rootView.isSelected()) {
                rootView.setSelected(selected);
            }
        }
    }

}
