/*
 * Decides, per SKU selection, whether the contour and highlight intensity seek bars are shown. The
 * constructor builds one visibility rule for each seek bar that is supplied, contour first, then
 * highlight; a null seek bar simply gets no rule. Callers pass the current item subtype and item
 * holders to applyToAll, and every rule hides its bar when it matches and shows it otherwise.
 * setAllVisible forces all bars into one state without consulting the rules.
 */
package com.torletro.youcammakeup.unit.sku;

import android.view.View;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.List;

public class SkuSeekBarGroup {
    // seekbar visibility dependency rule
    public abstract static class SeekBarVisibilityRule {
        public final SeekBarUnit seekBarUnit;
        public SeekBarVisibilityRule(SeekBarUnit seekBarUnit) {
            this.seekBarUnit = seekBarUnit;
        }
        public abstract boolean matchesItem(SkuUnit.ItemHolder<?> itemHolder);
        public abstract boolean matchesSubType(ItemSubType subType, SkuUnit.ItemHolder<?>... itemHolders);

        /**
         * For CONTOUR and HIGHLIGHT the subtype-aware test decides alone. For any other subtype
         * the bar is hidden as soon as one holder with a non-null button holder matches, so
         * holders without a button holder are skipped and an empty holder list yields false (bar
         * visible).
         */
        public final boolean matchesAny(ItemSubType subType, SkuUnit.ItemHolder<?>... itemHolders) {
            if (subType == ItemSubType.CONTOUR || subType == ItemSubType.HIGHLIGHT) {
                return matchesSubType(subType, itemHolders);
            } else {
                for (SkuUnit.ItemHolder<?> ith : itemHolders) {
                    if (ith.getButtonHolder() != null && matchesItem(ith)) {
                        return true;
                    }
                }
                return false;
            }
        }

        public void updateVisibility(ItemSubType subType, SkuUnit.ItemHolder<?>... itemHolders) {
            final boolean visible = !matchesAny(subType, itemHolders);
            setVisibility(visible);
        }

        public void setVisibility(boolean visible) {
            // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
            seekBarUnit.setVisibilityMode(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds at most two rules, in contour-then-highlight order; applyToAll and setAllVisible walk
     * it in that order.
     */
    public final List<SeekBarVisibilityRule> seekBarRules = new ArrayList<>(2);

    public SkuSeekBarGroup(@Nullable SeekBarUnit contourSeekBar, @Nullable SeekBarUnit highlightSeekBar) {
        // build ContourIntensity/HighlightIntensity SeekBar visibility rule
        if (contourSeekBar != null) {
            seekBarRules.add(new SeekBarVisibilityRule(contourSeekBar) {
                @Override
                public boolean matchesItem(SkuUnit.ItemHolder<?> itemHolder) {
                    return itemHolder.getSkuInfo().hidesContourIntensity(itemHolder.getGuid());
                }

                @Override
                public boolean matchesSubType(ItemSubType subType, SkuUnit.ItemHolder<?>... itemHolders) {
                    // Only the first PaletteHolder counts: its result is returned at once and
                    // later holders are never examined; with no PaletteHolder the bar stays
                    // visible.
                    for (SkuUnit.ItemHolder<?> ith : itemHolders) {
                        if (ith instanceof SkuUnit.PaletteHolder) {
                            SkuUnit.PaletteHolder ph = (SkuUnit.PaletteHolder) ith;
                            // && binds tighter than ||, so this reads (single colour or single
                            // selected index, and subtype CONTOUR) or the SKU hides contour
                            // intensity. Example: under CONTOUR, a 3-colour palette with 2
                            // selected indices is hidden only if hidesContourIntensity is true,
                            // while a 1-colour palette is hidden regardless.
                            return (ph.getItem().getColorCount() == 1 || ph.getColorIndices().size() == 1) && subType == ItemSubType.CONTOUR
                                    || matchesItem(ph);
                        }
                    }
                    return false;
                }
            });
        }
        if (highlightSeekBar != null) {
            seekBarRules.add(new SeekBarVisibilityRule(highlightSeekBar) {
                @Override
                public boolean matchesItem(SkuUnit.ItemHolder<?> itemHolder) {
                    return itemHolder.getSkuInfo().hidesHighlightIntensity(itemHolder.getGuid());
                }

                @Override
                public boolean matchesSubType(ItemSubType subType, SkuUnit.ItemHolder<?>... itemHolders) {
                    for (SkuUnit.ItemHolder<?> ith : itemHolders) {
                        if (ith instanceof SkuUnit.PaletteHolder) {
                            SkuUnit.PaletteHolder ph = (SkuUnit.PaletteHolder) ith;
                            // Same shape as the contour rule, but the fallback test is
                            // hidesPaletteHighlightIntensity rather than matchesItem, which
                            // matchesAny still uses for other subtypes.
                            return (ph.getItem().getColorCount() == 1 || ph.getColorIndices().size() == 1) && subType == ItemSubType.HIGHLIGHT
                                    || isHighlightApplicable(ph);
                        }
                    }
                    return false;
                }

                public boolean isHighlightApplicable(SkuUnit.ItemHolder<?> itemHolder) {
                    return itemHolder.getSkuInfo().hidesPaletteHighlightIntensity(itemHolder.getGuid());
                }
            });
        }
    }

    /**
     * Recomputes every bar from the same subtype and holders; the rules do not depend on each
     * other.
     */
    public void applyToAll(ItemSubType subType, SkuUnit.ItemHolder<?>... itemHolders) {
        for (SeekBarVisibilityRule rule : seekBarRules) {
            rule.updateVisibility(subType, itemHolders);
        }
    }

    /**
     * Bypasses the rules entirely; the next applyToAll call recomputes visibility from the current
     * selection.
     */
    public void setAllVisible(boolean visible) {
        for (SeekBarVisibilityRule rule : seekBarRules) {
            rule.setVisibility(visible);
        }
    }
}
