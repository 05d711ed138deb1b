package com.torletro.youcammakeup.camera.panel.paging;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The look list of the camera's looks panel: the looks of the category tab that the panel has
 * selected (all looks while none is selected).
 */
public class LiveLookAdapter extends LookEffectAdapter<LookEffectItem.BaseLookItem> {
    private final CameraLookPanel panel;

    public LiveLookAdapter(@NonNull CameraLookPanel panel, LiveCamController cameraHelper) {
        super(panel, cameraHelper);
        this.panel = panel;
    }

    /** The selected category's looks; the panel keeps them to build their items. */
    @Override
    public Single<List<String>> fetchLookKeys() {
        PelneVelUnit.CategoryMetadata category = panel.getCategory();
        if (category == null) {
            return super.fetchLookKeys();
        }
        return PelneVelUnit.getLookIds(category, SUPPORTED_MODES, true).map(ids -> {
            List<PelneVelUnit.LookInfo> looks = new ArrayList<>();
            for (PelneVelUnit.LookId id : ids) {
                looks.add(new PelneVelUnit.LookInfo(id.getGuid(), id.getType()));
            }
            panel.insertLookCategories(looks);
            panel.lookKeys.clear();
            for (PelneVelUnit.LookInfo look : panel.getLookCategories()) {
                panel.lookKeys.add(look.getGuid());
            }
            return getLookKeys();
        });
    }
}
