/*
 * Loads the classic collage templates for two photos. Loader.load() wraps the lookup in a Single;
 * when subscribed, it asks the shared CollageTemplateSource to load its classic templates and
 * takes the list stored under photo count 2.
 */
package com.torletro.youcammakeup.consultation;

import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource.CollageTemplateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;

/**
 * The collage templates of consultation mode: the classic templates stored on the device for the
 * look's two photos (before and after).
 */
public final class ConsultationCollageTemplates {

    private ConsultationCollageTemplates() {
    }

    public static final class Loader {
        public Single<List<CollageTemplateItem>> load() {
            return Single.fromCallable(() -> {
                final CollageTemplateSource source = CollageTemplateSource.getInstance();
                source.loadClassic();
                final HashMap<Integer, List<CollageTemplateItem>> byCount = source.classicTemplates.get(CollageTemplateSource.ItemType.CLASSIC);
                final List<CollageTemplateItem> templates = byCount != null ? byCount.get(2) : null;
                // A missing CLASSIC map or a missing entry for count 2 gives an empty list, not
                // null. A found list is copied, so callers can change the result without touching
                // the source's map.
                return templates != null ? new ArrayList<>(templates) : new ArrayList<>();
            });
        }
    }
}
