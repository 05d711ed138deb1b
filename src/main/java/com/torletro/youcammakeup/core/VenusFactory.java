/*
 * Creates the engine objects used by the core package. The live engine and the skin beautifier are
 * both built on the shared loader from VenusPhotoHolder.getInstance(), so the live engine takes
 * that loader's model lock. newPhotoInstance instead returns a new, separate loader. LiveVenusImpl
 * adds a model helper that is rebuilt from each config passed to setModelConfig.
 */
package com.torletro.youcammakeup.core;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.VenusModelHelper;

import proguard.annotation.Keep;

/** Creates Venus instances. */
@Keep
final class VenusFactory {
    private VenusFactory() {}

    @Keep
    public static BaseVenusLive newLiveInstance() {
        return new LiveVenusImpl(VenusPhotoHolder.getInstance());
    }

    @Keep
    public static VenusPhotoModelLoader newPhotoInstance() {
        return new VenusPhotoModelLoader();
    }

    @Keep
    public static VenusSkinBeautifier newSkinBeautifyInstance() {
        return new VenusSkinBeautifier(VenusPhotoHolder.getInstance());
    }

    //region Implementation Classes

    public static final class LiveVenusImpl extends BaseVenusLive implements ModelCallback {
        /**
         * Replaced as a whole on each setModelConfig call; volatile so other threads see the
         * newest helper.
         */
        public volatile VenusModelHelper modelHelper;

        public LiveVenusImpl(@NonNull VenusPhotoModelLoader modelLoader) {
            super(modelLoader);
        }

        @Override
        public void setModelConfig(@NonNull VenusConfig.ModelConfig modelConfig) {
            modelHelper = new VenusModelHelper(modelConfig);
        }
    }

    //endregion
}
