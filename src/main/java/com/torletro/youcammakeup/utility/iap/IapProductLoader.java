package com.torletro.youcammakeup.utility.iap;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.template.PanelDataCenter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import io.reactivex.Single;

/**
 * The premium looks that stand in the looks database: the guids of the selectable look types whose
 * source is a premium look or a premium collection (the two source types PelneVelRepository keeps as
 * premium). It only lists them; whether they may be used stays with the purchase state.
 */
public final class IapProductLoader {

    private IapProductLoader() {
    }

    /** The premium looks of every supported mode. */
    public static Single<Collection<String>> loadPremiumCollections() {
        return loadPremiumCollections(Arrays.asList(PanelDataCenter.SupportMode.values()));
    }

    /** The premium looks of the given supported modes, premium looks first, then the collections' looks. */
    public static Single<Collection<String>> loadPremiumCollections(List<PanelDataCenter.SupportMode> supportModes) {
        List<String> typeKeys = PanelDataCenter.LookType.getSelectableKeys();
        List<String> modeNames = Lists.transform(supportModes, PanelDataCenter.SupportMode::name);
        return PanelDataCenter.queryLookGuids(typeKeys, modeNames, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
                .zipWith(PanelDataCenter.queryLookGuids(typeKeys, modeNames, YMKPrimitiveData.SourceType.MAKEUP_COLLECTION),
                        (premium, collection) -> ImmutableList.<String>builder().addAll(premium).addAll(collection).build());
    }
}
