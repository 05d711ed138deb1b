/*
 * Builds analytics events for the looks store, each carrying an operation, the current source, and
 * an optional look and category. The source lives in one static field shared by every event built
 * afterwards. Only restoreFromIntentIfHasOne changes it, by reading what saveToIntent wrote into
 * an Intent, so the sender must save before the receiver restores.
 */
package com.torletro.youcammakeup.clflurry;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.Objects;

public class YMKLooksStoreEvent extends BaseEvent
{
    /**
     * Starts as NONE, which adds no source parameter, until an Intent restores another value.
     */
    private static Source lastSource = Source.NONE;

    private static void setSource(Source source)
    {
        YMKLooksStoreEvent.lastSource = source;
    }

    public enum Operation
    {
        SHOW                ("show")
        {
            @Override
            public void addParams(Map<String, String> params)
            {
                super.addParams(params);
                // SHOW also calls BaseEvent.addExtraParams after putting the operation name.
                BaseEvent.addExtraParams(params);
            }
        },
        CATEGORY            ("category"),
        DOWNLOAD            ("download"),
        USE                 ("use"),
        INFORMATION         ("information"),
        LIVE_CAM            ("livecam"),
        PREMIUM_COLLECTION  ("premium_collection"),;

        private final String name;

        Operation(final String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public void addParams(Map<String, String> params)
        {
            params.put("operation", getName());
        }
    }

    public enum Source
    {
        DEEP_LINK       ("deeplink"),
        TEMPLATE_STORE  ("template_store"),
        LIVE_CAME_MORE  ("livecam_more"),
        PHOTO_EDIT_MORE ("photo_edit_more"),
        /**
         * Its name is the empty string, so saving and then restoring NONE gives NONE again.
         */
        NONE("")
        {
            @Override
            public void addParams(Map<String, String> params)
            {
                // Do nothing, so the source will be ignored.
            }
        };

        private final String name;

        Source(final String name)
        {
            this.name = name;
        }

        private String getName()
        {
            return name;
        }

        public void addParams(Map<String, String> params)
        {
            params.put("source", getName());
        }

        public static YMKLooksStoreEvent.Source fromName(final String name)
        {
            final YMKLooksStoreEvent.Source[] sources = values();

            for (YMKLooksStoreEvent.Source source : sources)
            {
                // Compares against the stored name, not the constant name, so "deeplink" returns
                // DEEP_LINK. Any name that matches nothing, null included, ends in the
                // AssertionError below.
                if (source.name.equals(name))
                {
                    return source;
                }
            }

            throw new AssertionError();
        }

        public static void restoreFromIntentIfHasOne(final Intent intent)
        {
            final String name = intent.getStringExtra("SourceClassName");
            // Only an Intent written by saveToIntent carries this class name, so other Intents
            // leave lastSource unchanged.
            if (Objects.equals(YMKLooksStoreEvent.Source.class.getName(), name))
            {
                YMKLooksStoreEvent.setSource(YMKLooksStoreEvent.Source.fromName(intent.getStringExtra("Source")));
            }
        }

        public void saveToIntent(final Intent intent)
        {
            intent.putExtra("Source", getName());
            intent.putExtra("SourceClassName", YMKLooksStoreEvent.Source.class.getName());
        }
    }

    public YMKLooksStoreEvent(final Operation operation,
                              final String lookId,
                              final String category )
    {
        super("YMK_Looks_Store", "7");

        Map<String, String> params = createParams();
        operation.addParams(params);
        YMKLooksStoreEvent.lastSource.addParams(params);

        // An empty or null lookId or category is left out of the parameters instead of being sent
        // blank.
        if (!TextUtils.isEmpty(lookId)) {
            params.put("look", lookId);
        }

        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }

        setParams(params);
    }
}
