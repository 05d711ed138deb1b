package com.torletro.youcammakeup.unit.effectPack;

import com.google.common.collect.ImmutableSet;
import com.torletro.youcammakeup.selfie.SelfieEffectLookup;

import java.util.Set;

/**
 * The effect packs' order and origin: the packs that ship with the app (SelfieEffectLookup's
 * built-in packs) need no download.
 */
public final class EffectPackOrderUnit {

    /** The GUIDs of the packs built into the app. */
    public static final Set<String> BUILT_IN_PACKS = ImmutableSet.of(
            SelfieEffectLookup.EffectPacks.portrait.guid,
            SelfieEffectLookup.EffectPacks.moodMoments.guid,
            SelfieEffectLookup.EffectPacks.food.guid,
            SelfieEffectLookup.EffectPacks.scenery.guid,
            SelfieEffectLookup.EffectPacks.artistic.guid);

    /** Packs a makeup item's effect must not download: the built-in ones. */
    public static final Set<String> EXCLUDED_GUIDS = BUILT_IN_PACKS;

    private EffectPackOrderUnit() {
    }

    /** The order of the effect packs in the effect panel. */
    public static final class PackOrder {
        private PackOrder() {
        }

        /** One pack's entry in that order. */
        public static final class Unit {
        }
    }
}
