/*
 * Static helpers that resolve the eyelash item info for a palette. Template names load
 * asynchronously for the palette's guid and channel, the first name is taken, and its pattern info
 * is looked up for that channel. The protected constructor passes nulls to the adapter base.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.EyelashesPaletteAdapter;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import app.pattern.SkuPanelAdapter;

import java.util.List;

import io.reactivex.Single;

public class EyelashPanelData extends SkuPanelAdapter<ColorListAdapter.ColorItem, Object, EyelashesPaletteAdapter.EyelashPaletteData> {

    protected EyelashPanelData() {
        super(null, null);
    }

    public static Single<YMKPrimitiveData.ItemInfo> loadEyelashData(SkuUnit.PaletteHolder paletteHolder, ChannelUnit.ChannelId channelId) {

        return PanelDataCenter.loadTemplateNamesAsync(paletteHolder.getGuid(), null, channelId)
                .map(names -> firstOrEmpty(names))
                .map(name -> toDataItem(channelId, name));
    }

    public static YMKPrimitiveData.ItemInfo toDataItem(ChannelUnit.ChannelId channelId, String itemName) {
        return PanelDataCenter.findPatternInfo(itemName, channelId);
    }

    public static String firstOrEmpty(List<String> patternNames) {
        // When CollectionUtils reports the list as empty, an empty string is returned instead of
        // indexing, and that string is still passed on to the pattern lookup.
        return CollectionUtils.isCollectionEmpty(patternNames) ? "" : patternNames.get(0);
    }



}
