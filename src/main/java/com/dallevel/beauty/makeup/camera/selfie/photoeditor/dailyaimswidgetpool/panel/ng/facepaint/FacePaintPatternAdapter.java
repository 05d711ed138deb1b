/*
 * Lists the downloaded face art patterns as thumbnails behind a leading none row. It also keeps a
 * set of selected pattern names that callers fill and clear. The constructor loads the rows at
 * once through loadPatterns, which can be called again to rebuild them. getPatternNames reads the
 * base class's selected positions, not the name set, so the two selections are kept apart.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facepaint;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class FacePaintPatternAdapter extends BaseFragmentAdapter<ContourTypes.ItemModel, FacePaintPatternAdapter.FacePaintViewHolder> {
    /**
     * Filled only through addSelectedPattern and emptied by clearSelectedPatterns; as a set, a
     * name added twice is stored once.
     */
    private final Set<String> selectedPatterns = new HashSet<>();

    public FacePaintPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        loadPatterns();
    }

    Set<String> getSelectedPatterns() {
        // Returns the live set rather than a copy, so changes the caller makes show up here.
        return selectedPatterns;
    }

    void clearSelectedPatterns() {
        selectedPatterns.clear();
    }

    void addSelectedPattern(String name) {
        selectedPatterns.add(name);
    }

    public void loadPatterns() {
        final List<ContourTypes.ItemModel> items = new ArrayList<>();
        items.add(noneItem);
        // Only names that PanelDataCenter reports as downloaded become rows below. If two of five
        // listed patterns are downloaded, the list holds three items: none plus two.
        List<String> patterns = PanelDataCenter.getPatterns(BeautyMode.FACE_ART,true);

            for(int i=0;i<patterns.size();i++){
               if(PanelDataCenter.isPatternDownloaded(patterns.get(i))){
                   // Each row wraps a SkuItem built from PanelKernel.DEFAULT_SKU and the pattern
                   // name.
                   items.add(new ContourTypes.ItemModel(new SkuItems.SkuItem(PanelKernel.DEFAULT_SKU, patterns.get(i))));
               }

            }

        setItems(items);
    }

    public List<String> getPatternNames() {
        List<String> value = new ArrayList<>();
        // Names come out in the order getSelectedPositions yields them.
        for (int webShot : getSelectedPositions()) {
            // TextUtils.isEmpty treats null and "" alike, so selected items without a pattern name
            // are skipped.
            if(!TextUtils.isEmpty(getItem(webShot).getPatternName())){
                value.add(getItem(webShot).getPatternName());
            }

        }
        return value;
    }

    @Override
    protected ContourTypes.ItemModel createItem(SkuItems.SkuItem skuItem) {
        return new ContourTypes.ItemModel(skuItem);
    }

    @Override
    public void onBindViewHolder(FacePaintViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A row is drawn activated exactly when its position is selected in the base class.
        holder.itemView.setActivated(isItemSelected(position));
        holder.setThumbnail(getItem(position).getThumbnail());
    }

    @Override
    protected int getPatternViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Only none positions get the NONE layout; all other rows use PATTERN.
        return (isNonePosition(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    static enum ViewType implements AdapterTypes.ViewTypeFactory<FacePaintViewHolder> {

        NONE {
            @Override
            public FacePaintViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new FacePaintViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public FacePaintViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_face_paint, parent, false);
                return new FacePaintViewHolder(view);
            }
        };
    }

    static class FacePaintViewHolder extends ContourTypes.ItemViewHolder {
        public FacePaintViewHolder(View itemView) {
            super(itemView);
        }
    }
}
