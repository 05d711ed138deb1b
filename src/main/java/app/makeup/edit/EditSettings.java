/*
 * Holds six independent slots of edit items plus an enabled flag, and copies items at the
 * boundary. setX copies the item it is given, getX returns a copy, and the copy constructor clones
 * every slot, so callers never share an item with these settings through those methods. The
 * setXFields and setXActive methods instead change the slot's item in place, creating an empty one
 * first if the slot is null. applyStylistTransforms later refreshes the lip and blush transforms
 * from the Stylist singleton for items marked dirty. The layer-named methods near the end map onto
 * the same six slots.
 */
package app.makeup.edit;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.Stylist;

/**
 * The public slot fields can be read and written directly, which bypasses the copying the
 * accessors do.
 */
public class EditSettings {
    public EditItem primaryItem;
    public EditItem secondaryItem;
    public EditItem tertiaryItem;
    public EditItem lipItem;
    public EditItem blushItem;
    public EditItem extraItem;
    public boolean enabled;

    public EditSettings() {
        // A new instance starts enabled with all six slots empty, so hasLayers is false until an
        // item is set.
        this.enabled = true;
    }

    public EditSettings(EditSettings copy) {
        // Each slot is cloned separately and a null slot stays null, so the copy shares no item
        // with the original.
        this.primaryItem = copy.primaryItem != null ? copy.primaryItem.clone() : null;
        this.secondaryItem = copy.secondaryItem != null ? copy.secondaryItem.clone() : null;
        this.tertiaryItem = copy.tertiaryItem != null ? copy.tertiaryItem.clone() : null;
        this.lipItem = copy.lipItem != null ? copy.lipItem.clone() : null;
        this.blushItem = copy.blushItem != null ? copy.blushItem.clone() : null;
        this.extraItem = copy.extraItem != null ? copy.extraItem.clone() : null;
        this.enabled = copy.enabled;
    }

    /**
     * A null slot counts as inactive, so empty slots and switched-off items are treated alike.
     */
    public static boolean isActive(EditItem item) {
        return item != null && item.active;
    }

    /** Whether any slot holds an active item, a layer to render. */
    public boolean hasLayers() {
        return isActive(primaryItem) || isActive(secondaryItem) || isActive(tertiaryItem)
                || isActive(lipItem) || isActive(blushItem) || isActive(extraItem);
    }

    /** Empties every slot: the settings then hold no layer. */
    public void resetLayers() {
        // Only the slots are cleared; the enabled flag keeps its value.
        primaryItem = null;
        secondaryItem = null;
        tertiaryItem = null;
        lipItem = null;
        blushItem = null;
        extraItem = null;
    }

    public EditItem getTertiaryItem() {
        // Returns a copy, so changes to the returned item do not reach this slot; call the setter
        // to store them.
        return tertiaryItem != null ? tertiaryItem.clone() : null;
    }

    public void setLipItem(@Nullable EditItem lipItem) {
        this.lipItem = lipItem != null ? lipItem.clone() : null;
    }

    public void setLipItemFields(boolean active,
                                 boolean ignored,
                                 boolean mirrored,
                                 boolean dirty,
                                 String name,
                                 UIFacePoint pointC,
                                 UIFacePoint pointD,
                                 UITransform transform) {
        // The lip item is made on demand, so calling this on an empty slot fills it rather than
        // failing.
        if (this.lipItem == null) {
            this.lipItem = new EditItem();
        }
        this.lipItem.active = active;
        this.lipItem.mirrored = mirrored;
        this.lipItem.dirty = dirty;
        this.lipItem.name = name;
        // The points and transform are stored as passed, not copied, so the caller's objects
        // become part of this item.
        this.lipItem.pointC = pointC;
        this.lipItem.pointD = pointD;
        this.lipItem.transform = transform;
        // applied is always reset to false here, unlike setBlushItemFields, which takes applied
        // from its caller.
        this.lipItem.applied = false;
    }

    public void setBlushItem(@Nullable EditItem blushItem) {
        this.blushItem = blushItem != null ? blushItem.clone() : null;
    }

    public void setBlushItemFields(boolean active,
                                   boolean ignored,
                                   boolean mirrored,
                                   boolean dirty,
                                   String name,
                                   UIFacePoint pointC,
                                   UIFacePoint pointD,
                                   UITransform transform,
                                   boolean applied) {
        // Works like setLipItemFields, except that the caller's applied value is stored.
        if (this.blushItem == null) {
            this.blushItem = new EditItem();
        }
        this.blushItem.active = active;
        this.blushItem.mirrored = mirrored;
        this.blushItem.dirty = dirty;
        this.blushItem.name = name;
        this.blushItem.pointC = pointC;
        this.blushItem.pointD = pointD;
        this.blushItem.transform = transform;
        this.blushItem.applied = applied;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrimaryItem(@Nullable EditItem primaryItem) {
        this.primaryItem = primaryItem != null ? primaryItem.clone() : null;
    }

    public void setPrimaryItemFields(boolean active,
                                     boolean ignored,
                                     boolean mirrored,
                                     boolean dirty,
                                     String name,
                                     UIFacePoint pointA,
                                     UIFacePoint pointB,
                                     int level,
                                     UITransform transform) {
        // A missing item is created first; the remaining fields keep whatever the existing item
        // had.
        if (this.primaryItem == null) {
            this.primaryItem = new EditItem();
        }
        this.primaryItem.active = active;
        this.primaryItem.mirrored = mirrored;
        this.primaryItem.dirty = dirty;
        this.primaryItem.name = name;
        // Only the primary slot takes a level here; the secondary, tertiary and extra field
        // setters leave level untouched.
        this.primaryItem.level = level;
        this.primaryItem.pointA = pointA;
        this.primaryItem.pointB = pointB;
        this.primaryItem.transform = transform;
    }

    public void setSecondaryItem(@Nullable EditItem secondaryItem) {
        this.secondaryItem = secondaryItem != null ? secondaryItem.clone() : null;
    }

    public void setSecondaryItemFields(boolean active,
                                       boolean ignored,
                                       boolean mirrored,
                                       boolean dirty,
                                       String name,
                                       UIFacePoint pointA,
                                       UIFacePoint pointB,
                                       UITransform transform) {
        // Same pattern as the primary setter but without a level, so an existing item keeps its
        // old level.
        if (this.secondaryItem == null) {
            this.secondaryItem = new EditItem();
        }
        this.secondaryItem.active = active;
        this.secondaryItem.mirrored = mirrored;
        this.secondaryItem.dirty = dirty;
        this.secondaryItem.name = name;
        this.secondaryItem.pointA = pointA;
        this.secondaryItem.pointB = pointB;
        this.secondaryItem.transform = transform;
    }

    public void setExtraItem(@Nullable EditItem extraItem) {
        this.extraItem = extraItem != null ? extraItem.clone() : null;
    }

    public void setExtraItemFields(boolean active,
                                   boolean ignored,
                                   boolean mirrored,
                                   boolean dirty,
                                   String name,
                                   UIFacePoint pointA,
                                   UIFacePoint pointB,
                                   UITransform transform) {
        if (this.extraItem == null) {
            this.extraItem = new EditItem();
        }
        this.extraItem.active = active;
        this.extraItem.mirrored = mirrored;
        this.extraItem.dirty = dirty;
        this.extraItem.name = name;
        this.extraItem.pointA = pointA;
        this.extraItem.pointB = pointB;
        this.extraItem.transform = transform;
    }

    public void setTertiaryItem(@Nullable EditItem tertiaryItem) {
        this.tertiaryItem = tertiaryItem != null ? tertiaryItem.clone() : null;
    }

    public void setTertiaryItemFields(boolean active,
                                      boolean ignored,
                                      boolean mirrored,
                                      boolean dirty,
                                      String name,
                                      UIFacePoint pointA,
                                      UIFacePoint pointB,
                                      UITransform transform) {
        if (this.tertiaryItem == null) {
            this.tertiaryItem = new EditItem();
        }
        this.tertiaryItem.active = active;
        this.tertiaryItem.mirrored = mirrored;
        this.tertiaryItem.dirty = dirty;
        this.tertiaryItem.name = name;
        this.tertiaryItem.pointA = pointA;
        this.tertiaryItem.pointB = pointB;
        this.tertiaryItem.transform = transform;
    }

    public void setPrimaryActive(boolean active) {
        // An empty slot gets a fresh item with every other field at its default (null name, points
        // and transform, flags false), and only active is set.
        if (this.primaryItem == null) {
            this.primaryItem = new EditItem();
        }
        this.primaryItem.active = active;
    }

    public void setSecondaryActive(boolean active) {
        if (this.secondaryItem == null) {
            this.secondaryItem = new EditItem();
        }
        this.secondaryItem.active = active;
    }

    public void setExtraActive(boolean active) {
        if (this.extraItem == null) {
            this.extraItem = new EditItem();
        }
        this.extraItem.active = active;
    }

    public void setLipActive(boolean active) {
        if (this.lipItem == null) {
            this.lipItem = new EditItem();
        }
        this.lipItem.active = active;
    }

    public void setTertiaryActive(boolean active) {
        if (this.tertiaryItem == null) {
            this.tertiaryItem = new EditItem();
        }
        this.tertiaryItem.active = active;
    }

    public void setBlushActive(boolean active) {
        if (this.blushItem == null) {
            this.blushItem = new EditItem();
        }
        this.blushItem.active = active;
    }

    public void applyStylistTransforms() {
        // Only an item that is both active and dirty gets a new transform; dirty is cleared first,
        // so a second call does nothing until something marks the item dirty again.
        if (this.lipItem != null && this.lipItem.active && this.lipItem.dirty) {
            this.lipItem.dirty = false;
            // The transform now comes from the Stylist singleton's current lip transform,
            // replacing whatever was stored.
            this.lipItem.transform = Stylist.getInstance().getLipTransform();
        }
        // Blush follows the same rule; the other four slots are never refreshed here.
        if (this.blushItem != null && this.blushItem.active && this.blushItem.dirty) {
            this.blushItem.dirty = false;
            this.blushItem.transform = Stylist.getInstance().getBlushTransform();
        }
    }

    public EditItem getLipItem() {
        // Same copy-out rule as the other getters: a null slot returns null, otherwise a clone.
        return lipItem != null ? lipItem.clone() : null;
    }

    public EditItem getBlushItem() {
        return blushItem != null ? blushItem.clone() : null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public EditItem getPrimaryItem() {
        return primaryItem != null ? primaryItem.clone() : null;
    }

    public EditItem getSecondaryItem() {
        return secondaryItem != null ? secondaryItem.clone() : null;
    }

    public EditItem getExtraItem() {
        return extraItem != null ? extraItem.clone() : null;
    }

    // The accessory layers under the names the beautifier applies them by, in the slots' order:
    // left, right, neck, underlying (lip colour), top (blusher), wig.
    public EditItem getLeftLayer() {
        return getPrimaryItem();
    }

    public void setLeftLayer(@Nullable EditItem item) {
        setPrimaryItem(item);
    }

    public EditItem getRightLayer() {
        return getSecondaryItem();
    }

    public void setRightLayer(@Nullable EditItem item) {
        setSecondaryItem(item);
    }

    public EditItem getNeckLayer() {
        return getTertiaryItem();
    }

    public void setNeckLayer(@Nullable EditItem item) {
        setTertiaryItem(item);
    }

    public EditItem getUnderlyingLayer() {
        return getLipItem();
    }

    public void setUnderlyingLayer(@Nullable EditItem item) {
        setLipItem(item);
    }

    public EditItem getTopLayer() {
        return getBlushItem();
    }

    public void setTopLayer(@Nullable EditItem item) {
        setBlushItem(item);
    }

    public EditItem getWigLayer() {
        return getExtraItem();
    }

    public void setWigLayer(@Nullable EditItem item) {
        setExtraItem(item);
    }

    /**
     * Holds one slot's state: flags, a name, a level, up to four face points and a transform. The
     * primary, secondary, tertiary and extra slots fill points A and B; the lip and blush slots
     * fill C and D.
     */
    public static class EditItem {
        public boolean applied = false;
        public boolean active = false;
        public boolean dirty = false;
        public boolean mirrored;
        public int level;
        public String name;
        public UIFacePoint pointA;
        public UIFacePoint pointB;
        public UIFacePoint pointC;
        public UIFacePoint pointD;
        public UITransform transform;

        @Override
        public EditItem clone() {
            // Builds a new instance directly instead of calling Object.clone, so no
            // CloneNotSupportedException can arise. Every field is carried over.
            EditItem clone = new EditItem();
            clone.active = this.active;
            clone.mirrored = this.mirrored;
            clone.dirty = this.dirty;
            clone.name = this.name;
            clone.level = this.level;
            // Each point gets its own UIFacePoint copy and a null point stays null, so the clone
            // never shares a point with the source.
            clone.pointA = this.pointA != null ? new UIFacePoint(this.pointA) : null;
            clone.pointB = this.pointB != null ? new UIFacePoint(this.pointB) : null;
            clone.pointC = this.pointC != null ? new UIFacePoint(this.pointC) : null;
            clone.pointD = this.pointD != null ? new UIFacePoint(this.pointD) : null;
            clone.transform = UITransform.copyOf(this.transform);
            clone.applied = this.applied;
            return clone;
        }
    }
}
