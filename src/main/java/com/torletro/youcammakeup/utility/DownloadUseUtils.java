package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.Intent;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;

/**
 * The "download and use" hand-over: a store, deep link or feature screen puts a {@link UseTemplate}
 * into the intent of the screen that applies it (extra "EXTRA_KEY_DOWNLOADED_TEMPLATE", with the
 * boolean extra "is_from_web_store" marking a template launch). One app-wide flag tells whether the
 * template handed over last has been applied: callers clear it right before they hand a new one over
 * and set it once the template is applied, so a template is applied at most once.
 */
public final class DownloadUseUtils {
    public static final String EXTRA_TEMPLATE = "EXTRA_KEY_DOWNLOADED_TEMPLATE";
    public static final String EXTRA_FROM_WEB_STORE = "is_from_web_store";

    private static volatile boolean templateApplied;

    private DownloadUseUtils() {
    }

    public static void setDownloadUsed(boolean used) {
        setTemplateApplied(used);
    }

    public static void setAutoDownload(boolean used) {
        setTemplateApplied(used);
    }

    public static void setDownloadEnabled(boolean used) {
        setTemplateApplied(used);
    }

    // The applied flag, under the names its callers use.
    public static void setTemplateApplied(boolean applied) {
        templateApplied = applied;
    }

    public static void setApplied(boolean applied) {
        setTemplateApplied(applied);
    }

    public static void setTemplateUsed(boolean used) {
        setTemplateApplied(used);
    }

    public static void setDownloadUse(boolean used) {
        setTemplateApplied(used);
    }

    public static void setDownloadUsing(boolean used) {
        setTemplateApplied(used);
    }

    public static void setUsingTemplate(boolean used) {
        setTemplateApplied(used);
    }

    public static void setFromDownload(boolean used) {
        setTemplateApplied(used);
    }

    public static void setEnabled(boolean used) {
        setTemplateApplied(used);
    }

    public static void setFlowBlocking(boolean used) {
        setTemplateApplied(used);
    }

    public static void setCleanBackStack(boolean used) {
        setTemplateApplied(used);
    }

    public static boolean isTemplateApplied() {
        return templateApplied;
    }

    public static void putUseFlag(Intent intent, boolean fromWebStore) {
        markIntentTemplate(intent, fromWebStore);
    }

    public static void setFromDownloadPanel(Intent intent, boolean fromWebStore) {
        markIntentTemplate(intent, fromWebStore);
    }

    public static void markDownloadUse(Intent intent, boolean fromWebStore) {
        markIntentTemplate(intent, fromWebStore);
    }

    // The intent mark of a template launch, under the names its callers use.
    public static void markIntentTemplate(Intent intent, boolean fromWebStore) {
        intent.putExtra(EXTRA_FROM_WEB_STORE, fromWebStore);
    }

    /** The template the activity was started with, or null. */
    public static UseTemplate getDownloadedTemplate(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        Serializable extra = activity.getIntent().getSerializableExtra(EXTRA_TEMPLATE);
        return extra instanceof UseTemplate ? (UseTemplate) extra : null;
    }

    public static UseTemplate getUseTemplate(Activity activity) {
        return getDownloadedTemplate(activity);
    }

    /** The template the activity carries that has not been applied yet, or null. */
    public static UseTemplate getPendingUseItem(Activity activity) {
        return templateApplied ? null : getDownloadedTemplate(activity);
    }

    /** The activity's template, read off the caller's thread (null travels in the reference). */
    public static Single<AtomicReference<UseTemplate>> observeUseTemplate(final Activity activity) {
        return Single.fromCallable(() -> new AtomicReference<>(getUseTemplate(activity)));
    }

    /** Removes the template from the activity's intent, so it is not applied again. */
    public static void clearUseTemplate(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().removeExtra(EXTRA_TEMPLATE);
        }
    }

    public static void clear(Activity activity) {
        clearUseTemplate(activity);
    }

    /** A screen that handles the template itself takes it over: it is removed from its intent. */
    public static void attach(Activity activity) {
        clearUseTemplate(activity);
    }

    /**
     * What to apply: a look (typeGUID) or a pattern/palette pair, a background, or an effect pack item,
     * with the makeup and beauty mode to open.
     */
    public static class UseTemplate implements Serializable {
        private static final long serialVersionUID = 1L;

        public String typeGUID = "";
        public MakeupMode makeupMode = MakeupMode.UNDEFINED;
        public BeautyMode beautyMode = BeautyMode.UNDEFINED;
        public ItemSubType itemSubType = ItemSubType.NONE;
        public String patternGuid = "";
        public String paletteGuid = "";
        public String backgroundGuid = "";
        public String effectPackGuid = "";
        public String effectItemGuid = "";
        public String templateId = "";
        public String version = "";
        public String fileName = "";
        public boolean isSubItem;
        public String subItemGuid = "";
        public boolean downloadNeeded = true;
        public transient Runnable successCallback;
        public transient Runnable failureCallback;

        protected UseTemplate() {
        }

        /** The key of a pattern/palette template of a beauty mode. */
        public static String buildTemplateKey(BeautyMode beautyMode, String patternGuid, String paletteGuid) {
            return (beautyMode != null ? beautyMode.name() : "") + "_" + (patternGuid != null ? patternGuid : "")
                    + "_" + (paletteGuid != null ? paletteGuid : "");
        }

        public String getGuid() {
            return typeGUID;
        }

        public String getThumbnailUrl() {
            return patternGuid;
        }

        public String getSourceUrl() {
            return paletteGuid;
        }

        @Override
        public String toString() {
            return "UseTemplate{typeGUID=" + typeGUID + ", makeupMode=" + makeupMode + ", beautyMode=" + beautyMode
                    + ", itemSubType=" + itemSubType + ", pattern=" + patternGuid + ", palette=" + paletteGuid
                    + ", background=" + backgroundGuid + ", pack=" + effectPackGuid + ", item=" + effectItemGuid
                    + ", templateId=" + templateId + "}";
        }

        /** Builds a template; each setter stands under the names its callers use. */
        public static class UseTemplateBuilder {
            private final UseTemplate template = new UseTemplate();

            public UseTemplateBuilder setGuid(String guid) {
                template.typeGUID = guid != null ? guid : "";
                return this;
            }

            public UseTemplateBuilder setTemplateName(String guid) {
                return setGuid(guid);
            }

            public UseTemplateBuilder v(String guid) {
                return setGuid(guid);
            }

            public UseTemplateBuilder setMakeupMode(MakeupMode makeupMode) {
                template.makeupMode = makeupMode;
                return this;
            }

            public UseTemplateBuilder makeupMode(MakeupMode makeupMode) {
                return setMakeupMode(makeupMode);
            }

            public UseTemplateBuilder s(MakeupMode makeupMode) {
                return setMakeupMode(makeupMode);
            }

            public UseTemplateBuilder setBeautyMode(BeautyMode beautyMode) {
                template.beautyMode = beautyMode;
                return this;
            }

            public UseTemplateBuilder beautyMode(BeautyMode beautyMode) {
                return setBeautyMode(beautyMode);
            }

            public UseTemplateBuilder l(BeautyMode beautyMode) {
                return setBeautyMode(beautyMode);
            }

            public UseTemplateBuilder setItemSubType(ItemSubType itemSubType) {
                template.itemSubType = itemSubType != null ? itemSubType : ItemSubType.NONE;
                return this;
            }

            public UseTemplateBuilder itemSubType(ItemSubType itemSubType) {
                return setItemSubType(itemSubType);
            }

            public UseTemplateBuilder setPatternGuid(String guid) {
                template.patternGuid = guid;
                return this;
            }

            public UseTemplateBuilder setPaletteGuid(String guid) {
                template.paletteGuid = guid;
                return this;
            }

            public UseTemplateBuilder setBackgroundGuid(String guid) {
                template.backgroundGuid = guid;
                return this;
            }

            public UseTemplateBuilder setPackGuid(String guid) {
                template.effectPackGuid = guid;
                return this;
            }

            public UseTemplateBuilder setItemGuid(String guid) {
                template.effectItemGuid = guid;
                return this;
            }

            public UseTemplateBuilder setTemplateId(String templateId) {
                template.templateId = templateId;
                return this;
            }

            public UseTemplateBuilder setVersion(String version) {
                template.version = version;
                return this;
            }

            public UseTemplateBuilder setFileName(String fileName) {
                template.fileName = fileName;
                return this;
            }

            public UseTemplateBuilder isSubItem(boolean isSubItem) {
                template.isSubItem = isSubItem;
                return this;
            }

            public UseTemplateBuilder subItemGuid(String guid) {
                template.subItemGuid = guid;
                return this;
            }

            public UseTemplateBuilder setDownloadNeeded(boolean downloadNeeded) {
                template.downloadNeeded = downloadNeeded;
                return this;
            }

            public UseTemplateBuilder setSuccessCallback(Runnable callback) {
                template.successCallback = callback;
                return this;
            }

            public UseTemplateBuilder setFailureCallback(Runnable callback) {
                template.failureCallback = callback;
                return this;
            }

            public UseTemplate build() {
                return template;
            }

            public UseTemplate m() {
                return build();
            }
        }

        public static class Builder extends UseTemplateBuilder {
        }
    }
}
