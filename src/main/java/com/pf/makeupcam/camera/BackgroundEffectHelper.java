/*
 * Turns a BackgroundConfig into background effects on two GPUImageBackgroundFilter instances:
 * background stickers go to the secondary filter and overlay stickers to the primary one.
 * setConfig swaps in a new EffectSet, whose constructor sets the filters' capture flags. Its
 * prepare step decodes still images and solid colours into pixel buffers, and gives each animated
 * sticker a decode info that holds a slot from the shared engine. applyEffects uploads the
 * prepared static textures, while stopAnimations and refreshEffects drive the animation decode
 * calls. setConfig releases the old set before building the new one, so its engine slots and
 * filter textures are freed first.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil.AlignMode;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.context.PfCommon;
import imaging.BitmapUtils;
import imageutil.ColorBitmapUtils;

public class BackgroundEffectHelper {
    /**
     * filter1 becomes the primary (overlay) filter and filter2 the secondary (background) filter.
     */
    public static BackgroundEffectHelper create(Context context,
                                                GPUImageBackgroundFilter filter1,
                                                GPUImageBackgroundFilter filter2,
                                                Object target) {
        return new BackgroundEffectHelper(context, filter1, filter2, target);
    }

    public final Object target;
    public final Context appContext;
    public final GPUImageBackgroundFilter primaryFilter;
    public final GPUImageBackgroundFilter secondaryFilter;
    /**
     * Last config given to setConfig; null until then, so the first setConfig call always rebuilds
     * the effects.
     */
    public BackgroundConfig config;
    /**
     * Shared engine instance that hands out the decode slots animated stickers hold until release.
     */
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    /**
     * Replaced as a whole by setConfig; never null after construction.
     */
    public EffectSet effects;

    public BackgroundEffectHelper(Context context,
                                  GPUImageBackgroundFilter filter1,
                                  GPUImageBackgroundFilter filter2,
                                  Object target) {
        // Runs before the filter fields are assigned, so the EffectSet constructor sees both
        // filters as null and sets no capture flag; the config has no setting, so nothing is
        // prepared either.
        effects = new EffectSet(this, new BackgroundConfig(null));
        appContext = context.getApplicationContext();
        primaryFilter = filter1;
        secondaryFilter = filter2;
        this.target = target;
    }

    /**
     * Uploads every prepared static texture; animated stickers are not touched here.
     */
    public void applyEffects() {
        effects.applyTextures();
    }

    /**
     * Calls EffectSet.start, which asks each background animation and then each overlay animation
     * to decode its next frame.
     */
    public void stopAnimations() {
        effects.start();
    }

    /**
     * Calls startDecode on every animation. If the set has at least one animation, it then
     * releases the whole set, animations and static textures alike. The EffectSet object stays in
     * place with released set.
     */
    public void refreshEffects() {
        effects.updateAnimations();
        if (!EffectSet.getOverlayAnimations(effects).isEmpty() || !EffectSet.getBackgroundAnimations(effects).isEmpty()) {
            EffectSet.releaseEffects(effects, this);
        }
    }

    @NonNull
    public static byte[] toRgbaBytes(@NonNull Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "bitmap is null!!!");

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // getRowBytes can exceed width * 4 when rows are padded, which is why the two are compared
        // below.
        final int stride = bitmap.getRowBytes();

        // Throws only when both hold: the config is not ARGB_8888 and stride / width is not 4. A
        // non-ARGB_8888 bitmap with four bytes per pixel still passes.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 && (stride / width) != 4) {
            throw new IllegalArgumentException("Unsupported bitmap!!! config=" + bitmap.getConfig()
                    + ", stride=" + stride
                    + ", width=" + width);
        }

        // copyPixelsToBuffer writes whole rows including any padding, so the buffer is sized
        // stride * height.
        final ByteBuffer buffer = ByteBuffer.allocate(stride * height);
        bitmap.copyPixelsToBuffer(buffer);

        byte[] rgba = buffer.array();
        // Rows are tightly packed when stride equals width * 4, and the backing array is then
        // returned unchanged.
        if (width == (stride / 4)) {
            return rgba;
        }

        // The real pixel length for width of image is only width * bit count,
        // and the extra bits are just padding for memory alignment.
        byte[] buf = new byte[(width * height) * 4];
        // Example: width 100 and stride 416 give 104 != 100, so each row copies 400 bytes from
        // offset i * 416 to offset i * 400, dropping 16 padding bytes.
        for (int i = 0; i < height; i++) {
            System.arraycopy(rgba, i * stride, buf, i * width * 4, width * 4);
        }
        return buf;
    }

    /**
     * Rebuilds when there is no current config, the new one is null, or id/themeId differ. A
     * config with the same id and themeId is ignored even if its stickers or version changed. A
     * null config yields a set with capture disabled and nothing prepared.
     */
    public void setConfig(BackgroundConfig config) {
        if (this.config == null || config == null || !this.config.hasSameSettingAs(config)) {
            this.config = config;
            EffectSet.releaseEffects(effects, BackgroundEffectHelper.this);
            effects = new EffectSet(BackgroundEffectHelper.this, config);
        }
    }

    /**
     * Prepared effects for one config: decoded static textures and animation decode infos, each
     * split into overlay and background lists.
     */
    public static final class EffectSet {
        public final BackgroundConfig config;
        public final BackgroundEffectHelper owner;
        public final List<EffectTexture> overlayTextures = new ArrayList<>();
        public final List<EffectTexture> backgroundTextures = new ArrayList<>();
        public final List<BackgroundDecodeInfo> overlayAnimations = new ArrayList<>();
        public final List<BackgroundDecodeInfo> backgroundAnimations = new ArrayList<>();
        /**
         * Set to true once release has run.
         */
        public boolean released;

        public static void releaseEffects(EffectSet effectSet, BackgroundEffectHelper parent) {
            effectSet.release(parent);
        }

        /**
         * Asks each info to decode its next frame, in list order.
         */
        public static void startAll(Iterable<BackgroundDecodeInfo> container) {
            for (BackgroundDecodeInfo info : container) {
                info.decodeNext();
            }
        }

        public final void startOverlays() {
            startAll(overlayAnimations);
        }

        public final void startBackgrounds() {
            startAll(backgroundAnimations);
        }

        /**
         * Capture is switched on for both filters only when the config carries a setting.
         * Otherwise capture is turned off and nothing is prepared. A null owner skips all of this.
         */
        public EffectSet(BackgroundEffectHelper owner, BackgroundConfig newConfig) {
            this.owner = owner;
            this.config = newConfig;

            boolean hasBackgroundSetting = newConfig != null && newConfig.getBackgroundSetting() != null;

            if (owner != null) {
                if (owner.secondaryFilter != null) {
                    owner.secondaryFilter.setCaptureEnabled(hasBackgroundSetting);
                }
                if (owner.primaryFilter != null) {
                    owner.primaryFilter.setCaptureEnabled(hasBackgroundSetting);
                }

                if (hasBackgroundSetting) {
                    this.prepare(owner);
                }
            }
        }

        public static List<BackgroundDecodeInfo> getOverlayAnimations(EffectSet effectSet) {
            return effectSet.overlayAnimations;
        }

        public static List<BackgroundDecodeInfo> getBackgroundAnimations(EffectSet effectSet) {
            return effectSet.backgroundAnimations;
        }

        /**
         * Walks background stickers, then overlay stickers. Each index counts only stickers that
         * were not skipped, because a transparent colour or a failed decode continues before
         * index++. With stickers [transparent colour, animated], the animated one gets index 0.
         */
        public final void prepare(BackgroundEffectHelper owner) {
            {
                int index = 0;
                for (BackgroundConfig.StickerItem sticker : config.getBackgroundSetting().backgroundStickers) {
                    // Animated stickers are not decoded here; each takes an engine slot and a
                    // decode info that produces frames later.
                    if (sticker.stickerType.equals("animated")) {
                        final int decodeIndex = owner.engine.allocateSlot();
                        BackgroundDecodeInfo info = new BackgroundDecodeInfo.BackgroundFaceDecodeInfo(owner,
                                sticker,
                                config.getBackgroundSetting().directory,
                                decodeIndex,
                                index);
                        backgroundAnimations.add(info);
                    } else {
                        Bitmap backgroundBitmap;
                        if (sticker.stickerType.equalsIgnoreCase("color")) {
                            if (ColorBitmapUtils.isTransparent(sticker.backgroundColor)) {
                                Log.debug("BackgroundHelper", "don't need to prepare effect for transparent color");
                                continue;
                            }
                            // Colour stickers store the hex colour without '#', so the prefix is
                            // added for Color.parseColor.
                            backgroundBitmap = ColorBitmapUtils.fromColor(Color.parseColor("#" + sticker.backgroundColor));
                        } else {
                            backgroundBitmap = BitmapUtils.decodeBitmap(PfCommon.getContext(),
                                    config.getBackgroundSetting().directory + "/" + sticker.fileName,
                                    BitmapUtils.DECODE_OPTIONS);
                        }
                        // A background bitmap that fails to decode is skipped, like on the overlay
                        // path.
                        if (backgroundBitmap == null) {
                            Log.warn("BackgroundHelper", "backgroundBitmap is null. path: " + config.getBackgroundSetting().directory + "/" + sticker.fileName, new NotAnError());
                            continue;
                        }
                        // Goes through toRgbaBytes, so the buffer holds exactly width * height * 4
                        // tightly packed bytes.
                        final ByteBuffer buffer = ByteBuffer.wrap(toRgbaBytes(backgroundBitmap));
                        backgroundTextures.add(new EffectTexture(buffer,
                                AlignMode.fromName(sticker.alignMode),
                                backgroundBitmap.getWidth(),
                                backgroundBitmap.getHeight()));
                    }
                    index++;
                }
            }

            {
                int index = 0;
                // Same skip and index rules as the background loop, but animated overlays get a
                // BackgroundBlurDecodeInfo.
                for (BackgroundConfig.StickerItem sticker : config.getBackgroundSetting().overlayStickers) {
                    if (sticker.stickerType.equals("animated")) {
                        {
                            final int decodeIndex = owner.engine.allocateSlot();
                            BackgroundDecodeInfo info = new BackgroundDecodeInfo.BackgroundBlurDecodeInfo(owner,
                                    sticker,
                                    config.getBackgroundSetting().directory,
                                    decodeIndex,
                                    index);
                            overlayAnimations.add(info);
                        }
                    } else {
                        Bitmap overlayBitmap;
                        if (sticker.stickerType.equalsIgnoreCase("color")) {
                            if (ColorBitmapUtils.isTransparent(sticker.backgroundColor)) {
                                Log.debug("BackgroundHelper", "don't need to prepare effect for transparent color");
                                continue;
                            }
                            overlayBitmap = ColorBitmapUtils.fromColor(Color.parseColor("#" + sticker.backgroundColor));
                        } else {
                            overlayBitmap = BitmapUtils.decodeBitmap(PfCommon.getContext(),
                                    config.getBackgroundSetting().directory + "/" + sticker.fileName,
                                    BitmapUtils.DECODE_OPTIONS);
                        }
                        if (overlayBitmap != null) {
                            // Unlike the background path, the bitmap's pixels are copied directly,
                            // so any row padding stays in the buffer.
                            final ByteBuffer buffer = ByteBuffer.allocate(overlayBitmap.getByteCount());
                            overlayBitmap.copyPixelsToBuffer(buffer);
                            overlayTextures.add(new EffectTexture(buffer,
                                    AlignMode.fromName(sticker.alignMode),
                                    overlayBitmap.getWidth(),
                                    overlayBitmap.getHeight()));
                        } else {
                            Log.warn("BackgroundHelper", "backgroundBitmap is null. path: " + config.getBackgroundSetting().directory + "/" + sticker.fileName, new NotAnError());
                        }
                    }
                    index++;
                }
            }
        }

        /**
         * Background textures go to the secondary filter and overlay textures to the primary
         * filter, in list order. The lists are kept, so calling this again uploads the same
         * buffers again.
         */
        public void applyTextures() {
            for (EffectTexture texture : backgroundTextures) {
                owner.secondaryFilter.uploadStaticTexture(EffectTexture.getPixels(texture),
                        EffectTexture.getWidth(texture),
                        EffectTexture.getHeight(texture),
                        EffectTexture.getAlignMode(texture),
                        true);
            }

            for (EffectTexture texture : overlayTextures) {
                owner.primaryFilter.uploadStaticTexture(EffectTexture.getPixels(texture),
                        EffectTexture.getWidth(texture),
                        EffectTexture.getHeight(texture),
                        EffectTexture.getAlignMode(texture),
                        true);
            }
        }

        public void start() {
            startBackgrounds();
            startOverlays();
        }

        /**
         * Animations are released first, then static textures; afterwards all four lists are empty
         * and both filters have dropped both kinds of texture.
         */
        public final void release(BackgroundEffectHelper owner) {
            this.releaseAnimations(owner);
            this.clearTextures();

            released = true;
        }

        /**
         * Uses this.owner's filters, not the owner passed to release.
         */
        public final void clearTextures() {
            this.overlayTextures.clear();
            this.backgroundTextures.clear();

            this.owner.secondaryFilter.releaseStaticTexture();
            this.owner.primaryFilter.releaseStaticTexture();
        }

        /**
         * For each animation, startDecode runs before its slot goes back to the engine. Each list
         * is cleared only after all its slots are returned, and then the matching filter drops its
         * animated texture.
         */
        public final void releaseAnimations(BackgroundEffectHelper owner) {
            for (BackgroundDecodeInfo overlayAnimation : overlayAnimations) {
                overlayAnimation.startDecode();
                owner.engine.releaseSlot(overlayAnimation.decodeIndex);
            }
            overlayAnimations.clear();
            owner.primaryFilter.releaseAnimatedTexture();
            for (BackgroundDecodeInfo backgroundAnimation : backgroundAnimations) {
                backgroundAnimation.startDecode();
                owner.engine.releaseSlot(backgroundAnimation.decodeIndex);
            }
            backgroundAnimations.clear();
            owner.secondaryFilter.releaseAnimatedTexture();
        }

        /**
         * Background animations first, then overlays; slots and lists are left as they are.
         */
        public void updateAnimations() {
            for (BackgroundDecodeInfo e : backgroundAnimations) {
                e.startDecode();
            }
            for (BackgroundDecodeInfo e : overlayAnimations) {
                e.startDecode();
            }
        }

        /**
         * Pixel buffer plus the width, height and alignment needed to upload it to a filter.
         */
        public static class EffectTexture {
            public ByteBuffer pixels;
            public AlignMode alignMode;
            public int width;
            public int height;

            public EffectTexture(ByteBuffer pixels, AlignMode alignMode, int width, int height) {
                this.pixels = pixels;
                this.alignMode = alignMode;
                this.width = width;
                this.height = height;
            }

            public static ByteBuffer getPixels(EffectTexture texture) {
                return texture.pixels;
            }

            public static int getWidth(EffectTexture texture) {
                return texture.width;
            }

            public static int getHeight(EffectTexture texture) {
                return texture.height;
            }

            public static AlignMode getAlignMode(EffectTexture texture) {
                return texture.alignMode;
            }
        }
    }
}
