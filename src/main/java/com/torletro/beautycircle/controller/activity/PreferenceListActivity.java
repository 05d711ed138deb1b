/*
 * Lists the preference files returned by FeatureFlags.getSharedPreferenceFiles, each with its size
 * on disk, and opens the info screen for a tapped name through Intents.openPreferenceInfo.
 * onCreate collects the names, with extensions stripped, into a sorted set before super.onCreate.
 * loadItems fills a fixed section from the "PrefHotList" intent extra, and populateList adds the
 * names matching the filter. Sizes come from getPrefFileSize and are formatted by formatSize.
 */
package com.torletro.beautycircle.controller.activity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import com.torletro.beautycircle.Intents;
import featureflags.FeatureFlags;

public class PreferenceListActivity extends BaseInfoActivity {
    /**
     * The TreeSet keeps names sorted and merges duplicates; "a.xml" and "a.bak" both become "a"
     * and are shown once.
     */
    public final Set<String> prefNames = new TreeSet<>();
    /**
     * Absolute path of the preference directory, or null when FeatureFlags returns no directory.
     */
    public String prefDirPath;

    @Override
    public void populateList(final String filter) {
        for (String item : prefNames) {
            if (item == null) {
                continue;
            }
            if (matchesFilter(item, filter)) {
                long fileSize = getPrefFileSize(item);
                View v = new PreferenceItemView(this)
                        .setTitle(highlightMatches(item, filter))
                        .setOnClickListener(itemClickListener)
                        .setValue(formatSize(fileSize))
                        .build();
                v.setTag(item);
                filteredList.addView(v);
            }
        }
    }

    @Override
    public void loadItems() {
        Intent intent = getIntent();
        List<String> items = intent.getStringArrayListExtra("PrefHotList");
        // A missing or empty extra leaves the fixed section hidden.
        if (items == null || items.isEmpty()) {
            return;
        }
        findViewById(R.id.fixed_title).setVisibility(View.VISIBLE);
        fixedList.setVisibility(View.VISIBLE);
        for (String item : items) {
            if (item == null) {
                continue;
            }
            long fileSize = getPrefFileSize(item);
            // Hot-list names are shown unfiltered and without match highlighting.
            View v = new PreferenceItemView(this)
                    .setTitle(item)
                    .setOnClickListener(itemClickListener)
                    .setValue(formatSize(fileSize))
                    .build();
            v.setTag(item);
            fixedList.addView(v);
        }
    }

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tagName = (String) v.getTag();
            Intents.openPreferenceInfo(PreferenceListActivity.this, tagName);
        }
    };

    /**
     * The same builder as its parent, set to the long item layout.
     */
    public static class PreferenceItemView extends w.PreferenceItemView.Builder {
        public PreferenceItemView(Context context) {
            super(context);
            setLayoutRes(R.layout.pf_preference_long_view);
        }
    }

    private static boolean matchesFilter(String target, String filter) {
        if (target == null || filter == null) {
            return false;
        }
        return filter.isEmpty() || target.toLowerCase(Locale.US).contains(filter.toLowerCase(Locale.US));
    }

    /**
     * Cuts at the last dot: "app.settings.xml" gives "app.settings". A name without a dot is
     * returned unchanged, and null gives null.
     */
    public static String stripExtension (String filename) {
        if (filename == null) {
            return null;
        }

        int pos = filename.lastIndexOf(".");
        if (pos >= 0) {
            filename = filename.substring(0, pos);
        }
        return filename;
    }

    public final long getPrefFileSize(String filename) {
        // Looks for name + ".xml" under prefDirPath. File.length returns 0 when the file does not
        // exist, so a name with no matching file shows 0 bytes.
        return new File(prefDirPath + "/" + filename + ".xml").length();
    }

    public final CharSequence formatSize(long bytes) {
        // E.g. 1536 bytes gives "1.50 KB (1,536 Bytes)".
        String message = String.format(Locale.US, "%.2f KB (%,d Bytes)", bytes / 1024f, bytes);
        // Sizes above CapacityUnit.KBS.toBytes(10) are wrapped in red font markup and returned as
        // parsed HTML; smaller sizes stay a plain String.
        if (bytes > CapacityUnit.KBS.toBytes(10L)) {
            // Highlight preference for storage size > 10KB
            message = "<font color=\"#ff0000\">" + message + "</font>";
            return StringUtils.fromHtml(message);
        }
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefDirPath and prefNames are filled before super.onCreate, so both are set while the
        // base class's creation runs.
        File prefDir = FeatureFlags.getPrefDirectory();
        prefDirPath = prefDir != null ? prefDir.getAbsolutePath() : null;
        File[] files = FeatureFlags.getSharedPreferenceFiles();
        if (files != null) {
            for (File file : files) {
                String name = stripExtension(file.getName());
                prefNames.add(name);
            }
        }

        super.onCreate(savedInstanceState);
        setPageTitle("All Preferences");
        if (prefDirPath != null) {
            ((TextView)findViewById(R.id.filtered_title)).setText(prefDirPath);
        }
    }
}
