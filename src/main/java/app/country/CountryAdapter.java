/*
 * Supplies the rows of a country picker list. The constructor copies CountryInfo.COUNTRIES into a
 * private list, selects the entry whose locale code matches the given code, and shows the whole
 * list. filterCountries narrows the visible rows by a case-insensitive substring match on labels.
 * getView draws each visible row with its label and activates the row whose entry is the current
 * selection. getCount, getCountryAt and getView all read visibleCountries, which initSelection
 * sets during construction.
 */
package app.country;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import country.CountryInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Holds every country and is never reassigned. visibleCountries is either this same list
     * instance or a filtered copy of it.
     */
    public final List<CountryInfo> allCountries;
    public List<CountryInfo> visibleCountries;
    /**
     * Starts as CountryInfo.EMPTY, so the selection is never null when no locale code matches.
     */
    public CountryInfo selectedCountry = CountryInfo.EMPTY;

    public CountryAdapter(Context context, String selectedLocaleCode) {
        this.context = context;
        this.allCountries = new LinkedList<>();
        allCountries.addAll(CountryInfo.COUNTRIES);

        initSelection(allCountries, selectedLocaleCode);
    }

    public void filterCountries(String keyword) {
        // A null or empty keyword restores the full list instead of filtering.
        if (TextUtils.isEmpty(keyword)) {
            visibleCountries = allCountries;
        } else {
            // Both sides are lower-cased with Locale.US, so matching does not depend on the device
            // locale. For example, the keyword "AN" matches a label "France".
            String lowerCaseKeyword = keyword.toLowerCase(Locale.US);
            List<CountryInfo> filtered  = new LinkedList<>();
            for (CountryInfo countryInfo : allCountries) {
                // Entries with a null label are skipped rather than matched.
                if (countryInfo.getLabel() != null && countryInfo.getLabel().toLowerCase(Locale.US).contains(lowerCaseKeyword)) {
                    filtered.add(countryInfo);
                }
            }
            visibleCountries = filtered;
        }
        notifyDataSetChanged();
    }

    public CountryInfo getSelectedCountry() {
        return selectedCountry;
    }

    /**
     * An out-of-range position, such as -1 or the list size, returns CountryInfo.EMPTY instead of
     * throwing.
     */
    public CountryInfo getCountryAt(int position) {
        if (position >= 0 && position < visibleCountries.size()) {
            return visibleCountries.get(position);
        } else {
            return CountryInfo.EMPTY;
        }
    }

    public String getCountryName(CountryInfo country) {
        return country.getLabel();
    }

    public final void initSelection(List<CountryInfo> list, String selectedLocaleCode) {
        // The loop does not stop at a match, so if several locale codes match, the last one wins.
        // A null selectedLocaleCode never matches, and the selection keeps its previous value.
        for (final CountryInfo c : list) {
            if (c.getLocaleCode().equalsIgnoreCase(selectedLocaleCode)) {
                this.selectedCountry = c;
            }

            // Logs every entry, not only the matching one.
            Log.infoCallSite("locale : \t" + c);
        }

        visibleCountries = list;
    }

    public void setSelectedCountry(CountryInfo country) {
        selectedCountry = country;
        // Redraws the rows so the activated state moves to the new selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleCountries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must lie inside visibleCountries; unlike getCountryAt, there is no range
        // check here.
        CountryInfo country = visibleCountries.get(position);
        View view = convertView;
        // Reuses the recycled row when one is given and inflates a new one only otherwise.
        if (view == null) {
            view = View.inflate(context, R.layout.item_country, null);
        }
        ((TextView) view.findViewById(R.id.country_name)).setText(getCountryName(country));
        // Compares by identity, so only the exact instance held as the selection is activated.
        view.setActivated(selectedCountry == country);
        return view;
    }
}
