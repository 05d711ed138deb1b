/*
 * Runs a color sub-menu with two palettes, a fill grid and a border grid, switched by two tabs
 * that share one opacity slider, and reports user choices through ColorSubMenuCallback. When the
 * activity is created it builds both palettes from defaultColors, binds the listeners, and then
 * seeds and observes four LiveData values on a ViewModel scoped to the host page. The fill palette
 * can also gain saved history colors and a pending color, which are inserted after index 0. Colors
 * are held both as ARGB ints (fillColor, borderColor) and as strings in fillColors and
 * borderColors, whose positions match the grid adapter positions. refreshSelections turns the ints
 * back into strings, appends any color missing from the lists, then checks and scrolls to the
 * match. With customColorsEnabled, fill position 0 acts as the picker entry rather than as a
 * color.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.photoedit.status.PhotoStatusViewModel;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import page.BasePageFragment;
import w.HorizontalGridView;
import android.widget.AdapterView;

public class ColorSubMenuFragment extends Fragment {
    /**
     * Palette shared by both grids; each entry is an ARGB hex string that Color.parseColor
     * accepts. Lookups compare case-insensitively against formatColor output, so formatColor(0)
     * matches the first entry, which is also the slot treated as the picker when custom colors are
     * enabled.
     */
    public static final String defaultColors[] = {"#00000000", "#ffffffff", "#ff000000", "#ffe4e4e4", "#ffdfdaf5", "#fffce1fa",
            "#fffff5cc", "#ffe8ffe2", "#ffd6f6ff", "#ffff8fca", "#ffab6fc0", "#ffff7c7c",
            "#ffff3a70", "#ffffd2d3", "#ffe3b4b6", "#ffba9fb2", "#ffebcda7", "#ffe9b9a1",
            "#ffb6c5b2", "#ff97a58c", "#ffc2daf2", "#ff93aec9", "#ffbdaa9c", "#ffbd9157",
            "#ff704e20", "#ffab7984", "#ff975257", "#ffaa0001", "#fff72030", "#fffc8b00",
            "#ffffba00", "#fffffe03", "#ffa4db27", "#ff59d638", "#ff3c7e34", "#ff1b4a29",
            "#ff17bbc5", "#ff0395dd", "#ff0078ff", "#ff4547ad", "#ff6545ad", "#ffa306ba"};

    /**
     * Receives color and opacity changes; every call site checks it for null, so the fragment
     * works without one.
     */
    public ColorSubMenuCallback callback;
    public HorizontalGridView fillGrid;
    /**
     * Fill palette strings in grid order: position i here is the item at adapter position i, so
     * additions and removals must touch both.
     */
    public List<String> fillColors;
    /**
     * Starts as a mutable copy of defaultColors; addCustomColor appends to it.
     */
    public List<String> borderColors = new ArrayList<>(Arrays.asList(defaultColors));
    /**
     * -1 means nothing is checked in that grid; clearFillChecks and clearBorderChecks reset these
     * to -1.
     */
    public int fillSelectedIndex = -1;
    public int borderSelectedIndex = -1;
    public HorizontalGridView borderGrid;
    public View fillTab;
    public View borderTab;
    public SeekBar opacitySeekBar;
    /**
     * Opacities use the 0-100 scale shared by the seek bar and the callback.
     */
    public int fillOpacity = 100;
    public int borderOpacity = 100;
    /**
     * ARGB ints; a fillColor of 0 is treated as no fill chosen yet by setupViews, selectFillColor
     * and refreshSelections.
     */
    public int fillColor = 0;
    public int borderColor = 0;
    public View rootView;
    /**
     * When true, the border tab is opened at start and refreshSelections syncs the border grid
     * instead of the fill grid.
     */
    public boolean showBorderFirst = false;
    /**
     * Turns on the picker entry at fill position 0, saved history colors, long-click on the fill
     * grid and deletion of custom colors.
     */
    public boolean customColorsEnabled;

    /**
     * Held weakly so the sub-menu does not keep its host page alive; the host's ViewModel store
     * supplies the shared state.
     */
    public WeakReference<BasePageFragment> hostRef;
    /**
     * Stops setupViews from auto-selecting fill position 1 when fillColor is 0.
     */
    public boolean autoSelectDisabled;
    /**
     * When non-null and custom colors are enabled, inserted at fill position 1, ahead of the saved
     * history.
     */
    public String pendingColor;

    public ColorSubMenuFragment() {
    }

    /**
     * Formats as eight uppercase hex digits of the ARGB value, e.g. 0xFFE4E4E4 gives "#FFE4E4E4"
     * and -1 gives "#FFFFFFFF"; Locale.US keeps the output independent of the device locale.
     */
    public static String formatColor(int i) {
        return String.format(Locale.US, "#%08X", i);
    }

    /**
     * Seeds each observed value with the fragment's current field before observing, so the first
     * emission does not overwrite local state. The observers are tied to this fragment's view
     * lifecycle, which must have been created before this call. Nothing happens if the host is
     * unset or has been collected.
     */
    public void observeViewModel() {
        if (hostRef != null && hostRef.get() != null) {
            // The ViewModel comes from the host's store, so other fragments of that host share
            // these LiveData values; the four map in order to border color, fill color, fill
            // opacity and border opacity.
            PhotoStatusViewModel photoStatusViewModel = new ViewModelProvider(hostRef.get()).get(PhotoStatusViewModel.class);
            photoStatusViewModel.getSelectedColor().setValue(borderColor);
            photoStatusViewModel.getSelectedColor().observe(getViewLifecycleOwner(), this::onBorderColorObserved);

            photoStatusViewModel.getBorderColor2().setValue(fillColor);
            photoStatusViewModel.getBorderColor2().observe(getViewLifecycleOwner(), this::onFillColorObserved);

            photoStatusViewModel.getSelectedLayer().setValue(fillOpacity);
            photoStatusViewModel.getSelectedLayer().observe(getViewLifecycleOwner(), this::onFillOpacityObserved);

            photoStatusViewModel.getZIndex().setValue(borderOpacity);
            photoStatusViewModel.getZIndex().observe(getViewLifecycleOwner(), this::onBorderOpacityObserved);
        }
    }

    /**
     * Stores the value first so a hidden fragment still holds it for the next refresh; the grid is
     * resynced only while visible.
     */
    private void onBorderColorObserved(Integer borderColor) {
        setBorderColor(borderColor);
        if (isVisible()) {
            refreshColors();
        }
    }

    private void onFillColorObserved(Integer borderColor2) {
        setFillColor(borderColor2);
        if (isVisible()) {
            refreshColors();
        }
    }

    private void onFillOpacityObserved(Integer opacity) {
        setFillOpacityValue(opacity);
        if (isVisible()) {
            updateOpacitySeekBar();
        }
    }

    private void onBorderOpacityObserved(Integer opacity) {
        setBorderOpacityValue(opacity);
        if (isVisible()) {
            updateOpacitySeekBar();
        }
    }

    /**
     * The setters only store the value; they neither call the callback nor touch the views, so
     * callers pair them with refreshColors or updateOpacitySeekBar.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
    public void setFillOpacityValue(int fillOpacity) {
        this.fillOpacity = fillOpacity;
    }
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }
    public void setBorderOpacityValue(int borderOpacity) {
        this.borderOpacity = borderOpacity;
    }

    /**
     * Shows whichever opacity belongs to the currently selected tab. The range is 0-100, which
     * matches the callback contract.
     */
    public void updateOpacitySeekBar() {
        if (opacitySeekBar != null) {
            opacitySeekBar.setMax(100);
            opacitySeekBar.setProgress(borderTab != null && borderTab.isSelected() ? borderOpacity : fillOpacity);
        }
    }

    /**
     * Must be set before onActivityCreated, since observeViewModel runs only there and does
     * nothing without a host.
     */
    public void setHost(@NotNull BasePageFragment host) {
        hostRef = new WeakReference<>(host);
    }

    public void setCallback(ColorSubMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs rootView from onCreateView. Builds the fill list and its adapter, builds the border
     * adapter from borderColors, selects the fill tab, optionally auto-selects a fill color and
     * then posts a refresh.
     */
    private void setupViews() {
        fillTab = rootView.findViewById(R.id.colorSelectFillTab);
        borderTab = rootView.findViewById(R.id.colorSelectBorderTab);
        opacitySeekBar = rootView.findViewById(R.id.colorSelectOpacitySeekBar);
        if (opacitySeekBar != null) {
            opacitySeekBar.setMax(100);
            // The slider is pre-set to the opacity of the tab that will be shown; the border tab
            // click in onActivityCreated sets it again.
            opacitySeekBar.setProgress(showBorderFirst ? borderOpacity : fillOpacity);
        }

        // Fill color actions
        fillGrid = rootView.findViewById(R.id.colorSelectGridView);
        fillSelectedIndex = -1;
        // Replaced with a fresh list on each setup, so history or pending colors from an earlier
        // view are not added twice.
        fillColors = getDefaultColors();

        int pickerColorsTotal = 0;
        if (customColorsEnabled) {
            // Pro users get their recently added colors
            if (!IAPInfo.getInstance().shouldShowUpsell()) {
                List<String> history = PreferenceHelper.getInstaFitAddColorList();
                // Counts only history entries; stays 0 when custom colors are off or the upsell is
                // shown, so then no item gets the flag below from history.
                pickerColorsTotal = history.size();
                // Index 0 keeps its default entry, which serves as the picker slot.
                fillColors.addAll(1, history); // Insert from offset 1
            }

            if (pendingColor != null) {
                // Inserted after the history, so it lands at index 1 and pushes the history one
                // place to the right.
                fillColors.add(1, pendingColor); // Insert with offset 1
            }
        }

        List<ColorItem.ColorSwatch> items = new ArrayList<>();
        for (int i = 0; i < fillColors.size(); ++i) {
            // The flag is set exactly on history entries. With two history colors and no pending
            // color the list is [d0, h1, h2, d1, ...] and indices 1-2 are flagged; with a pending
            // color it is [d0, p, h1, h2, d1, ...] and indices 2-3 are flagged, while the pending
            // color at 1 is not.
            boolean selected =
                    i > 0 && (i <= pickerColorsTotal && pendingColor == null ||
                            i != 1 && i <= pickerColorsTotal+1 && pendingColor != null);
            ColorItem.ColorSwatch swatch = new ColorItem.ColorSwatch(fillColors.get(i))
                    .setSelected(selected);
            items.add(swatch);
        }
        ColorItemAdapter cia = createFillAdapter(items);
        // Without custom colors the adapter gets no delete handler, so removeCustomColor cannot be
        // reached through it.
        cia.setListener(customColorsEnabled ? customColorDeleteHandler : null);
        cia.setSpectralEnabled(customColorsEnabled);
        if (fillGrid != null) {
            fillGrid.setAdapter(cia);
        }

        // Border color actions
        borderGrid = rootView.findViewById(R.id.colorSelectBorderGridView);
        List<ColorItem.ColorSwatch> swatches = new ArrayList<>();
        for (String color : borderColors) {
            swatches.add(new ColorItem.ColorSwatch(color));
        }
        ColorItemAdapter adapter = new ColorItemAdapter(getActivity(), swatches, ColorItem.ItemType.BORDER);
        if (borderGrid != null) {
            borderGrid.setAdapter(adapter);
            // The border grid is built but hidden; the tab listeners swap visibility between the
            // two grids.
            borderGrid.setVisibility(View.INVISIBLE);
        }


        if (fillTab != null) {
            fillTab.setSelected(true);
        }

        if (borderTab != null) {
            borderTab.setSelected(false);
        }


        // No fill color yet: select the item right after the picker
        if (fillColor == 0 && customColorsEnabled && !autoSelectDisabled) {
            // Passing false skips the reopen-picker branch. Position 1 is the pending color if
            // any, else the first history color, else the second default entry; the callback fires
            // only if its parsed value is not 0.
            selectFillColor(1, false);
        }

        // Deferred with post so it runs after the grids have laid out the child views that the
        // check and scroll steps walk through.
        refreshColors();
    }

    /**
     * Returns true so the long-click listener can return the result and consume the event.
     */
    public final boolean requestPicker() {
        if (callback != null) {
            callback.onPickerRequested();
        }
        return true;
    }

    /**
     * Looks up the position in borderColors. The bounds check and the color lookup use the border
     * list, matching the border grid the click comes from.
     */
    public final void selectBorderColor(int position) {
        if (borderColors == null || position >= borderColors.size()) {
            return;
        }

        clearBorderChecks();
        if (borderGrid != null) {
            borderGrid.setItemChecked(position, true);
        }
        borderSelectedIndex = position;

        String color = borderColors.get(position);
        int newBorderColor = Color.parseColor(color);
        // Comparing parsed ints means picking a color equal to the current one sends no callback;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (newBorderColor != borderColor) {
            setBorderColor(newBorderColor);
            if (callback != null) {
                callback.onBorderColorChanged(color);
            }
        }
    }

    /**
     * usePicker is true for user clicks and false for programmatic selection. Three cases: reopen
     * the picker while the adapter reports itself selectable, the picker slot at position 0, or a
     * normal color, which is checked and reported only if it differs from fillColor.
     */
    public final void selectFillColor(int position, boolean usePicker) {
        if (fillColors == null || position >= fillColors.size()) {
            return;
        }

        if (customColorsEnabled && ((ColorItemAdapter) fillGrid.getAdapter()).isSelectable() && usePicker) {
            // Click when custom color already selected means open the picker again
            // Current selection stays (the check is placed back on the current fill color)
            requestPicker();
            // formatColor yields uppercase hex, but the lookup ignores case, so the current color
            // is found among lowercase palette entries; fillSelectedIndex is left unchanged by
            // this recheck.
            selectFillColorByName(formatColor(fillColor));
        }
        else if (customColorsEnabled && position == 0) {
            // Picker item
            if (callback != null) {
                callback.onFillColorChanged("PICKER");
            }

            // No fill color yet: clear the selection
            if (fillColor == 0) {
                // fillColor stays 0; only the check marks are removed, so the picker slot does not
                // look chosen.
                clearFillSelection();
            }
        } else {
            clearFillChecks();
            if (fillGrid != null) {
                fillGrid.setItemChecked(position, true);
            }
            fillSelectedIndex = position;

            String color = fillColors.get(position);
            int newFillColor = Color.parseColor(color);
            if (fillColor != newFillColor) {
                setFillColor(newFillColor);
                if (callback != null) {
                    callback.onFillColorChanged(color);
                }
            }
        }
    }

    /**
     * Unchecks the attached items and resets fillSelectedIndex before clearing the grid's own
     * checked state.
     */
    public final void clearFillSelection() {
        clearFillChecks();
        if (fillGrid != null) {
            fillGrid.setItemChecked(-1, true);
        }
    }

    /**
     * Reads fillSelectedIndex when the posted task runs, not when it was posted.
     */
    private void scrollFillToSelection() {
        fillGrid.setSelection(fillSelectedIndex);
    }

    private void scrollBorderToSelection() {
        borderGrid.setSelection(borderSelectedIndex);
    }

    /**
     * Returns the first case-insensitive match, so duplicates resolve to the lowest position; e.g.
     * "#FFE4E4E4" finds "#ffe4e4e4". Returns -1 when absent.
     */
    public final int indexOfFillColor(@NonNull String color) {
        for (int i = 0; i < fillColors.size(); ++i) {
            if (color.equalsIgnoreCase(fillColors.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfBorderColor(@NonNull String color) {
        for (int i = 0; i < borderColors.size(); ++i) {
            if (color.equalsIgnoreCase(borderColors.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public interface ColorSubMenuProvider {

    }

    /**
     * Color strings passed out are the palette strings as stored, so default entries arrive in
     * lowercase eight-digit form such as "#ffe4e4e4", while colors added by addMissingColors
     * arrive as formatColor output.
     */
    public interface ColorSubMenuCallback {
        /**
         * Calls when border color changed
         * @param color hex color format. e.g. #ffff00
         */
        void onBorderColorChanged(String color);

        /**
         * Calls when background color changed
         * @param color hex color format. Or return "PICKER" for picker icon
         */
        void onFillColorChanged(String color);

        /**
         * Calls when a removed custom color was also removed from the saved colors.
         */
        void onCustomColorRemoved();

        /**
         * @param opacity 0-100;
         */
        void onFillOpacityChanged(int opacity);

        /**
         * @param opacity 0-100;
         */
        void onBorderOpacityChanged(int opacity);

        /**
         * Calls when color picker icon clicked.
         */
        void onPickerRequested();
    }

    // Handler for deleting a custom color; passed as null to the adapter when custom colors are disabled.
    public interface CustomColorDeleteListener {
        void onDelete(int position);
    }
    public final CustomColorDeleteListener customColorDeleteHandler = this::removeCustomColor;

    // Adds a color to both the fill and the border palettes.
    public final void addCustomColor(@NonNull String color) {
        if (fillGrid == null || borderGrid == null) {
            return;
        }

        Log.error("ColorSubMenuFragment", "Add new color color: " + color);
        ColorItemAdapter adapter = (ColorItemAdapter) fillGrid.getAdapter();
        fillColors.add(color);
        adapter.add(new ColorItem.ColorSwatch(color));
        adapter.notifyDataSetChanged();

        Log.error("ColorSubMenuFragment", "Add new border color : " + color);
        ColorItemAdapter adapter1 = (ColorItemAdapter) borderGrid.getAdapter();
        borderColors.add(color);
        adapter1.add(new ColorItem.ColorSwatch(color));
        adapter1.notifyDataSetChanged();
    }

    // Base list of colors in the palette.
    public List<String> getDefaultColors() {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and setupViews inserts
        // into the result.
        return new ArrayList<>(Arrays.asList(defaultColors));
    }

    // Creates the adapter for the fill color grid.
    public ColorItemAdapter createFillAdapter(List<ColorItem.ColorSwatch> swatches) {
        return new ColorItemAdapter(getActivity(), swatches, ColorItem.ItemType.FILL);
    }


    /**
     * No-op before onCreateView; otherwise queues refreshSelections on the view's message queue,
     * so it runs later rather than during this call.
     */
    public void refreshColors() {
        if (rootView != null) {
            rootView.post(this::refreshSelections);
        }
    }


    /**
     * Only child views currently attached to the grid are unchecked; fillGrid must already be set.
     */
    public final void clearFillChecks() {
        for (int i = 0; i < fillGrid.getChildCount(); ++i) {
            ColorItem item = (ColorItem) fillGrid.getChildAt(i);
            item.setChecked(false);
        }
        fillSelectedIndex = -1;
    }

    public final void clearBorderChecks() {
        for (int i = 0; i < borderGrid.getChildCount(); ++i) {
            ColorItem item = (ColorItem) borderGrid.getChildAt(i);
            item.setChecked(false);
        }
        borderSelectedIndex = -1;
    }

    /**
     * Clears every choice, then checks the match unless it is the picker slot at 0 under custom
     * colors; fillSelectedIndex is not updated.
     */
    public void selectFillColorByName(String color) {
        int index = indexOfFillColor(color);
        fillGrid.clearChoices();
        if (index != -1 && (!customColorsEnabled || index != 0)) {
            fillGrid.setItemChecked(index, true);
        }
    }

    public final void scrollToFillColor(@NonNull String color) {
        int index = indexOfFillColor(color);
        if (index == -1) {
            Log.error("ColorSubMenuFragment", "gotoColor, can't find color: " + color);
            return;
        }

        // Skips the clear and recheck when the index is already the current selection.
        if (fillSelectedIndex == index) {
            return;
        }

        clearFillChecks();
        fillSelectedIndex = index;
        if (fillGrid != null) {
            fillGrid.setItemChecked(index, true);

            // Scroll if selected item is not visible
            int firstIndex = fillGrid.getFirstVisiblePosition();
            int lastIndex = fillGrid.getLastVisiblePosition();
            // The scroll is posted so the check takes effect first; no scroll happens when the
            // item is already on screen.
            if (fillSelectedIndex < firstIndex || fillSelectedIndex > lastIndex) {
                fillGrid.post(this::scrollFillToSelection);
            }
        }
    }

    public final void scrollToBorderColor(@NonNull String color) {
        int index = indexOfBorderColor(color);
        if (index == -1) {
            Log.error("ColorSubMenuFragment", "gotoBorderColor, can't find color: " + color);
            return;
        }
        if (borderSelectedIndex == index) {
            return;
        }

        clearBorderChecks();
        borderSelectedIndex = index;
        if (borderGrid != null) {
            borderGrid.setItemChecked(index, true);
            // Scroll if selected item is not visible
            int firstIndex = borderGrid.getFirstVisiblePosition();
            int lastIndex = borderGrid.getLastVisiblePosition();
            if (borderSelectedIndex < firstIndex || borderSelectedIndex > lastIndex) {
                borderGrid.post(this::scrollBorderToSelection);
            }
        }
    }

    /**
     * Both branches go through addCustomColor, which appends to both palettes. E.g. fill
     * 0xFF123456 absent from the fill list: "#FF123456" is appended to fill and border; if the
     * border color is the same string, the border lookup then finds it and nothing more is added.
     */
    public final void addMissingColors(@NonNull String curFillColor, @NonNull String curBorderColor) {
        // The current colors might not exist in the fill and border palettes yet
        if (indexOfFillColor(curFillColor) == -1) {
            addCustomColor(curFillColor);
        }
        if (indexOfBorderColor(curBorderColor) == -1) {
            addCustomColor(curBorderColor);
        }
    }

    /**
     * Converts the int colors back to palette strings, so a color set through the ViewModel but
     * absent from the lists is appended before it is selected.
     */
    private void refreshSelections() {
        String curFillColor = formatColor(fillColor);
        String curBorderColor = formatColor(borderColor);

        addMissingColors(curFillColor, curBorderColor);

        // Only one grid is synced, chosen by showBorderFirst and not by the currently selected
        // tab.
        if (showBorderFirst) {
            scrollToBorderColor(formatColor(borderColor));
        } else {
            // formatColor(0) would match the picker slot at index 0, so the selection is cleared
            // instead.
            if (customColorsEnabled && fillColor == 0) {
                // Select 'none'
                clearFillSelection();
            } else {
                scrollToFillColor(curFillColor);
            }
        }
    }

    /**
     * Long-click is bound only with custom colors, matching the history entries that carry the
     * selected flag.
     */
    private void bindListeners() {
        if (opacitySeekBar != null) {
            opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);
        }

        if (fillGrid != null) {
            fillGrid.setOnItemClickListener(fillItemClickListener);
            if (customColorsEnabled) {
                fillGrid.setOnItemLongClickListener(fillItemLongClickListener);
            }
        }

        if (borderGrid != null) {
            borderGrid.setOnItemClickListener(borderItemClickListener);
        }

        if (fillTab != null) {
            fillTab.setOnClickListener(fillTabClickListener);
        }

        if (borderTab != null) {
            borderTab.setOnClickListener(borderTabClickListener);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView, which setupViews and refreshColors depend on.
        return rootView = inflater.inflate(R.layout.text_bubble_submenu_color, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: views are found before listeners bind to them, the border tab click comes
        // after binding so its listener swaps the grids, and observing comes last, once the view
        // lifecycle owner exists.
        setupViews();
        bindListeners();
        if (showBorderFirst) {
            borderTab.performClick();
        }
        observeViewModel();
    }

    /**
     * Passes true so a click on the current custom color can reopen the picker.
     */
    public AdapterView.OnItemClickListener fillItemClickListener = (parent, view, position, id) -> selectFillColor(position, true);
    /**
     * Returns true only after opening the picker for a flagged history item; otherwise returns
     * false so the long click is not consumed.
     */
    public final AdapterView.OnItemLongClickListener fillItemLongClickListener = (parent, view, position, id) -> {
        ColorItemAdapter adapter = (ColorItemAdapter) fillGrid.getAdapter();
        ColorItem.ColorSwatch item = adapter.getItem(position);
        if (item != null && item.selected) {
            return requestPicker();
        }

        return false;
    };
    public AdapterView.OnItemClickListener borderItemClickListener = (parent, view, position, id) -> selectBorderColor(position);

    /**
     * setProgress here is not from the user, so the opacity listener does not report it; it only
     * shows the stored value for this tab.
     */
    public final View.OnClickListener fillTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fillTab != null) {
                fillTab.setSelected(true);
            }

            if (borderTab != null) {
                borderTab.setSelected(false);
            }

            if (fillGrid != null) {
                fillGrid.setVisibility(View.VISIBLE);
            }

            if (borderGrid != null) {
                borderGrid.setVisibility(View.INVISIBLE);
            }

            if (opacitySeekBar != null) {
                opacitySeekBar.setProgress(fillOpacity);
            }
        }
    };

    /**
     * Mirror of the fill tab listener; selecting this tab is what makes opacity drags update
     * borderOpacity.
     */
    public final View.OnClickListener borderTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fillTab != null) {
                fillTab.setSelected(false);
            }

            if (borderTab != null) {
                borderTab.setSelected(true);
            }

            if (fillGrid != null) {
                fillGrid.setVisibility(View.INVISIBLE);
            }

            if (borderGrid != null) {
                borderGrid.setVisibility(View.VISIBLE);
            }

            if (opacitySeekBar != null) {
                opacitySeekBar.setProgress(borderOpacity);
            }
        }
    };

    /**
     * Ignores changes not made by the user, such as tab switches and observer updates, so those
     * never loop back into the callback. With no callback set, dragging does not update the stored
     * opacities either.
     */
    public final SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (callback != null) {
                if (fromUser) {
                    // The tab listeners keep one tab selected, so normally one branch runs per
                    // change.
                    if (fillTab != null && fillTab.isSelected()) {
                        fillOpacity = progress;
                        callback.onFillOpacityChanged(progress);
                    }

                    if (borderTab != null && borderTab.isSelected()) {
                        borderOpacity = progress;
                        callback.onBorderOpacityChanged(progress);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Removes the item only from the fill list, its adapter and the saved preferences; the border
     * palette keeps the color.
     */
    private void removeCustomColor(int position) {
        ColorItemAdapter adapter = (ColorItemAdapter) fillGrid.getAdapter();
        ColorItem.ColorSwatch item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        if (!customColorsEnabled && adapter.isSelectable() && StringUtils.isEmpty(item.color)) {
            return;
        }

        // Records whether the saved list held the color, which decides the callback at the end.
        boolean removed = PreferenceHelper.removeInstaFitAddColor(item.color);

        fillColors.remove(position);
        adapter.remove(item);
        adapter.notifyDataSetChanged();

        if (fillSelectedIndex != -1) {
            // Shifts the selection to follow the removal: with the selection at 5, removing 2
            // reselects 4, removing 5 reselects 5 (now the next color), removing 7 keeps 5.
            // selectFillColor returns without change when the index is past the end.
            int newIndex = position < fillSelectedIndex ? fillSelectedIndex - 1 : fillSelectedIndex;
            selectFillColor(newIndex, false);
        }

        if (removed && callback != null) {
            callback.onCustomColorRemoved();
        }
    }
}
