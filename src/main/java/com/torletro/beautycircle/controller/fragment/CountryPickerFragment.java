/*
 * Builds a country list in code: an optional search field sits above a list that fills the
 * remaining height, both backed by a CountryAdapter created from the argument's locale code. The
 * country the adapter reports as selected right after creation is kept as preActivated. Each tap
 * first selects the tapped country in the adapter and then forwards the click. getActivatedCountry
 * and restoreActivatedCountry both work on the adapter, so they return null or do nothing until
 * onCreateView has run.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.country.CountryAdapter;
import country.CountryInfo;

import com.torletro.beautycircle.model.Country;

/**
 * A searchable list of the app's countries. The country whose locale code the arguments name is
 * activated first; a tap activates another one and is passed on to the item click listener, and
 * restoreActivatedCountry() goes back to the first one.
 */
public class CountryPickerFragment extends Fragment {
    private static final String BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE = "BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE";
    private static final String BUNDLE_KEY_SHOW_CURRENT_COUNTRY = "BUNDLE_KEY_SHOW_CURRENT_COUNTRY";
    private static final String BUNDLE_KEY_SHOW_SEARCH_BAR = "BUNDLE_KEY_SHOW_SEARCH_BAR";

    private CountryAdapter adapter;
    /**
     * Stays EMPTY until onCreateView reads the adapter's selection.
     */
    private CountryInfo preActivated = CountryInfo.EMPTY;
    /**
     * The click lambda reads this field at each tap, so it can be set before or after the view
     * exists.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so both flags are false and the code is "".
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        adapter = new CountryAdapter(requireContext(), args.getString(BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE, ""));
        // Read after the adapter is built, so it reflects whatever the adapter resolved from the
        // code.
        preActivated = adapter.getSelectedCountry();

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Selection is updated before the listener runs, so a listener calling
            // getActivatedCountry sees the tapped country.
            adapter.setSelectedCountry(adapter.getCountryAt(position));
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        if (args.getBoolean(BUNDLE_KEY_SHOW_SEARCH_BAR, false)) {
            EditText search = new EditText(requireContext());
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Refilters with the full current text after every edit.
                    adapter.filterCountries(s.toString());
                }
            });
            root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A height of 0 with weight 1 lets the list take all the space left below the search
        // field.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (args.getBoolean(BUNDLE_KEY_SHOW_CURRENT_COUNTRY, false)) {
            // Searches allCountries, not the filtered rows; it returns -1 when preActivated is not
            // in the list, and then the list is not scrolled.
            int position = adapter.allCountries.indexOf(preActivated);
            if (position >= 0) {
                list.setSelection(position);
            }
        }
        return root;
    }

    /** The activated country, or null when none is. */
    public Country getActivatedCountry() {
        CountryInfo selected = adapter == null ? CountryInfo.EMPTY : adapter.getSelectedCountry();
        // Both null and the EMPTY value mean nothing is activated.
        if (selected == null || selected == CountryInfo.EMPTY) {
            return null;
        }
        // For example, language "en" and country "US" give an en_US locale, with names shown in
        // the device's default locale.
        return new Country(new Locale(selected.getLanguageCode(), selected.getCountryCode()), Locale.getDefault());
    }

    /** Activates again the country that was activated when the list opened. */
    public void restoreActivatedCountry() {
        if (adapter != null) {
            adapter.setSelectedCountry(preActivated);
        }
    }
}
