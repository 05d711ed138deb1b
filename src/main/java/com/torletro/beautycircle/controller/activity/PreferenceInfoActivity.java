/*
 * Shows every key of the store named by the "PrefTagName" intent extra and lets the user copy,
 * edit, delete or add entries. onCreate builds preferences from that name. populateList calls
 * refreshEntries to take a sorted text snapshot of preferences.getAll() and draws the entries
 * whose key or value matches the filter. Tapping a row opens an action list; editing goes through
 * showEditDialog, which picks its dialog by the stored value's runtime type. Adding runs from the
 * top bar's right button through showMoreOption and addMenuItem, which record selectedType, to
 * saveNewEntry. Every write is followed by applyFilter(filterQuery, true) with the current query.
 */
package com.torletro.beautycircle.controller.activity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;
import com.pf.common.utility.ModelPathDecoders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import w.dialogs.AlertDialog.TextInputListener;
import w.dialogs.AlertDialog.ThemedBuilder;
import com.torletro.youcammakeup.utility.ToastUtils;

public class PreferenceInfoActivity extends BaseInfoActivity{
    /**
     * Read and written by every handler here; it is created in onCreate before super.onCreate and
     * is null until then.
     */
    public ModelPathDecoders preferences;
    /**
     * Class name of the value type picked from the add menu, e.g. java.lang.Integer for "Add
     * Integer"; showMoreOption resets it to null, and saveNewEntry writes nothing while it is
     * null.
     */
    public String selectedType;
    /**
     * Maps each key to its display text and is rebuilt by refreshEntries on every populateList
     * call. Iteration follows sorted key order because this LinkedHashMap is filled from a
     * TreeMap.
     */
    public Map<String,String> entries;

    @Override
    public void populateList(final String filter) {
        // The snapshot is taken first so that edits, deletions and additions made through the
        // dialogs are included.
        refreshEntries();
        // Old rows are removed so each call draws the result from scratch instead of appending to
        // the previous one.
        filteredList.removeAllViews();
        int count = 0;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // A row is shown when either the key or the value text matches; e.g. filter "dark"
            // shows key "theme" whose value is "DarkMode".
            if (matchesFilter(entry.getKey(), filter) || matchesFilter(entry.getValue(), filter)) {
                View v = new ListItemBuilder(this)
                        .setTitle(highlightMatches(entry.getKey(), filter))
                        .setOnClickListener(itemClickListener)
                        .setValue(highlightMatches(entry.getValue(), filter))
                        .build();
                // The key is kept as the row's tag, and itemClickListener reads it back to know
                // which entry was tapped.
                v.setTag(entry.getKey());
                filteredList.addView(v);
                // count feeds the "RESULT [n]" heading set just below.
                count++;
            }
        }
        ((TextView)findViewById(R.id.filtered_title)).setText("RESULT [" +
                count + "]");
    }

    /**
     * Nothing is preloaded here; all rows come from populateList.
     */
    @Override
    public void loadItems() {
    }

    /**
     * Opens a copy, edit and delete action list for the key stored in the tapped row's tag.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String key = (String) v.getTag();
            AlertDialog.Builder dialog = new AlertDialog.Builder(PreferenceInfoActivity.this);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(PreferenceInfoActivity.this, android.R.layout.select_dialog_item);
            // The chosen action is identified later by comparing the item's text with these same
            // string resources, not by its position.
            arrayAdapter.add(getString(R.string.bc_expert_preference_copy));
            arrayAdapter.add(getString(R.string.bc_expert_preference_edit));
            arrayAdapter.add(getString(R.string.bc_expert_preference_delete));
            dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copy reads the live value from preferences rather than the display text, so
                    // a key whose value is null copies nothing and shows no toast.
                    if (getString(R.string.bc_expert_preference_copy).equals(arrayAdapter.getItem(which))) {
                        Object value = preferences.getAll().get(key);
                        if (value != null) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(null, String.valueOf(value));
                            clipboard.setPrimaryClip(clip);
                            ToastUtils.show("Copy Value to Clipboard: " + value);
                        }
                    } else if (getString(R.string.bc_expert_preference_edit).equals(arrayAdapter.getItem(which))) {
                        // The action list is closed before the edit dialog opens, so only the edit
                        // dialog remains on screen.
                        dialog.dismiss();
                        showEditDialog(key);
                    } else if (getString(R.string.bc_expert_preference_delete).equals(arrayAdapter.getItem(which))) {
                        // The key is removed at once with no confirmation step, then the current
                        // filter is re-applied.
                        preferences.removeKey(key);
                        ToastUtils.show("Key Removed: " + key);
                        applyFilter(filterQuery, true);
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * True when filter is empty, or when target contains filter with both lower-cased under
     * Locale.US; e.g. target "UserName" and filter "name" give "username" containing "name", so
     * true. A null target or a null filter always gives false.
     */
    private static boolean matchesFilter(String target, String filter) {
        if (target == null || filter == null) {
            return false;
        }
        return filter.isEmpty() || target.toLowerCase(Locale.US).contains(filter.toLowerCase(Locale.US));
    }

    /**
     * Each menu item captures its own type string. The click stores it in selectedType before
     * asking for a key name, so the later saveNewEntry call uses the type of the item that was
     * actually clicked.
     */
    public final void addMenuItem(Menu menu, String title, final String theType) {
        menu.add(title)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        selectedType = theType;
                        new ThemedBuilder(PreferenceInfoActivity.this)
                                .setInputTextStyle()
                                .setFullScreen()
                                .setTitle("Key Name:")
                                .setCanceledOnTouchOutside2(true)
                                .setNegativeButton(R.string.bc_dialog_button_cancel, null)
                                .setPositiveButton(R.string.bc_dialog_button_ok, new TextInputListener() {
                                    @Override
                                    public void onInput(DialogInterface dialog, int which, String text) {
                                        saveNewEntry(text);
                                    }
                                }).show4();
                        return true;
                    }
                });
    }

    /**
     * Creates the key with a default of selectedType's type: "" for String, 0, 0L, 0.0f or false.
     * A key whose current value is non-null is refused with a toast and nothing is written. A type
     * string matching none of the five branches writes nothing but still re-applies the filter.
     */
    public final void saveNewEntry(String key) {
        if (selectedType == null) {
            return;
        }
        if (preferences.getAll().get(key) != null) {
            ToastUtils.show("Key already exist: " + key);
            return;
        }
        if (selectedType.equals(String.class.getName())) {
            preferences.putString(key, "");
        } else if (selectedType.equals(Integer.class.getName())) {
            preferences.putInt(key, 0);
        } else if (selectedType.equals(Long.class.getName())) {
            preferences.putLong(key, 0L);
        } else if (selectedType.equals(Float.class.getName())) {
            preferences.putFloat(key, 0.0f);
        } else if (selectedType.equals(Boolean.class.getName())) {
            preferences.putBoolean(key, false);
        }
        applyFilter(filterQuery, true);
    }

    /**
     * Copies preferences.getAll() into a TreeMap so keys come out in ascending String order, then
     * stores each value's String.valueOf text. A null value becomes "[null]", so every value in
     * entries is non-null text.
     */
    public void refreshEntries() {
        entries = new LinkedHashMap<>();
        Map<String, ?> allEntries = preferences.getAll();
        // Sort entries by key
        TreeMap<String, ?> sorted = new TreeMap<>(allEntries);
        for (Map.Entry<String, ?> entry : sorted.entrySet()) {
            Object object = entry.getValue();
            entries.put(entry.getKey(), object == null? "[null]" : String.valueOf(object));
        }
    }

    /**
     * Looks the value up again and branches on its runtime class, so the dialog follows what is
     * stored now. A missing or null value only shows "Key not exist" and stops.
     */
    public final void showEditDialog(final String key) {
        Object value = preferences.getAll().get(key);
        if (value == null) {
            ToastUtils.show("Key not exist: " + key);
            return;
        }
        // String values are written back exactly as typed, with no parsing.
        if (value instanceof String) {
            new ThemedBuilder(this)
                    .setInputTextStyle()
                    .setFullScreen()
                    .setTitle("[String] " + key)
                    .setInputText(preferences.getString(key, ""))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButton(R.string.bc_dialog_button_cancel, null)
                    .setPositiveButton(R.string.bc_dialog_button_ok, new TextInputListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            preferences.putString(key, text);
                            ToastUtils.show(key + ":\n" + preferences.getString(key, ""));
                            applyFilter(filterQuery, true);
                        }
                    })
                    .show4();

        } else if (value instanceof Integer) {
            new ThemedBuilder(this)
                    .setInputTextStyle()
                    .setFullScreen()
                    .setTitle("[Integer] " + key)
                    .setInputText(String.valueOf(preferences.getInt(key, 0)))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButton(R.string.bc_dialog_button_cancel, null)
                    .setPositiveButton(R.string.bc_dialog_button_ok, new TextInputListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            // A parse failure, e.g. "12a", or "3000000000" which is beyond int
                            // range, shows a toast and returns before anything is written.
                            try {
                                preferences.putInt(key, Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                ToastUtils.show("Invalid value: " + text);
                                return;
                            }
                            // The toast reads the value back from preferences, so it shows what
                            // was actually stored.
                            ToastUtils.show(key + ":\n" + preferences.getInt(key, 0));
                            applyFilter(filterQuery, true);
                        }
                    })
                    .show4();

        } else if (value instanceof Long) {
            new ThemedBuilder(this)
                    .setInputTextStyle()
                    .setFullScreen()
                    .setTitle("[Long] " + key)
                    .setInputText(String.valueOf(preferences.getLong(key, 0L)))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButton(R.string.bc_dialog_button_cancel, null)
                    .setPositiveButton(R.string.bc_dialog_button_ok, new TextInputListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            try {
                                // The same rule as the Integer branch applies here, with the wider
                                // long range.
                                preferences.putLong(key, Long.parseLong(text));
                            } catch (NumberFormatException e) {
                                ToastUtils.show("Invalid value: " + text);
                                return;
                            }
                            ToastUtils.show(key + ":\n" + preferences.getLong(key, 0L));
                            applyFilter(filterQuery, true);
                        }
                    })
                    .show4();

        } else if (value instanceof Float) {
            new ThemedBuilder(this)
                    .setInputTextStyle()
                    .setFullScreen()
                    .setTitle("[Float] " + key)
                    .setInputText(String.valueOf(preferences.getFloat(key, 0.0f)))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButton(R.string.bc_dialog_button_cancel, null)
                    .setPositiveButton(R.string.bc_dialog_button_ok, new TextInputListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            try {
                                // Float.parseFloat also accepts forms such as "1e3", which is
                                // stored as 1000.0.
                                preferences.putFloat(key, Float.parseFloat(text));
                            } catch (NumberFormatException e) {
                                ToastUtils.show("Invalid value: " + text);
                                return;
                            }
                            ToastUtils.show(key + ":\n" + preferences.getFloat(key, 0.0f));
                            applyFilter(filterQuery, true);
                        }
                    })
                    .show4();

        } else if (value instanceof Boolean) {
            // Item order fixes each index's meaning: position 0 is false and 1 is true. This
            // matches the preselected index computed from the current value and the which == 1
            // test below.
            List<String> boolList = new ArrayList<>();
            String falseString = getString(R.string.bc_expert_preference_false);
            String trueString = getString(R.string.bc_expert_preference_true);
            boolList.add(falseString);
            boolList.add(trueString);
            new ThemedBuilder(this)
                    .setRadioGroup(boolList, preferences.getBoolean(key, false) ? 1 : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The value is written as soon as a radio button is chosen; there is
                            // no separate OK step.
                            preferences.putBoolean(key, which == 1);
                            ToastUtils.show(key + ":\n" + preferences.getBoolean(key, false));
                            applyFilter(filterQuery, true);
                        }
                    })
                    .setCanceledOnTouchOutside2(true)
                    .setTitle("[Boolean] " + key)
                    .show4();

        } else {
            // Any other runtime type gets only this toast and cannot be edited here.
            ToastUtils.show("Object type not support");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String prefFileName = intent.getStringExtra("PrefTagName");

        // preferences is built before super.onCreate, so it is already set while the base class's
        // creation runs.
        preferences = new ModelPathDecoders(prefFileName);
        super.onCreate(savedInstanceState);
        setPageTitle(prefFileName);
        // The right text button is made visible; its clicks reach onRightBtnClick.
        findViewById(R.id.top_bar_right_text_btn).setVisibility(View.VISIBLE);
    }

    /** The top bar's right button (its onClick in the layout) calls this. */
    public void onRightBtnClick(View v) {
        showMoreOption(v);
    }

    /**
     * Builds a fresh popup on each call with one add item for each of the five supported types.
     * selectedType is cleared first so a choice from an earlier popup is not reused.
     */
    public void showMoreOption(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        selectedType = null;
        addMenuItem(menu, "Add String", String.class.getName());
        addMenuItem(menu, "Add Integer", Integer.class.getName());
        addMenuItem(menu, "Add Long", Long.class.getName());
        addMenuItem(menu, "Add Float", Float.class.getName());
        addMenuItem(menu, "Add Boolean", Boolean.class.getName());
        popup.show();
    }
}
