/*
 * Read-only description of a look: its id, preview path, thumbnail and source URLs, display texts,
 * BeautyMode type, an untyped extra value, category and premium, visible and favorite flags.
 */
package app.look;

import com.pf.ymk.model.BeautyMode;

public interface LookInfo {
    String getLookId();

    String getPreviewPath();

    String getThumbnailUrl();

    String getSourceUrl();

    String getName();

    String getAuthor();

    String getDescription();

    BeautyMode getType();

    Object getExtra();

    String getCategory();

    boolean isPremium();

    boolean isVisible();

    boolean isFavorite();
}
