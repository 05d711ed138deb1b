package com.torletro.clgpuimage;

/**
 * The live fun-sticker filter of the camera.
 */
public class CLStickerLiveFilter {

    /**
     * The sticker state of one face and frame as the live engine reports it (MakeupFrameData):
     * which face stickers' and scene stickers' decoders restart, and which are shown. Each flag
     * array has one entry per sticker; they are sized for the engine's 14 decode slots
     * (BaseVenusLive.allocateSlot), the most stickers a template can take.
     */
    public static class StickerData {
        public final boolean[] reset_decoder = new boolean[14];
        public final boolean[] is_face_sticker_displayed = new boolean[14];
        public final boolean[] reset_scene_decoder = new boolean[14];
        public final boolean[] is_scene_displayed = new boolean[14];
    }
}
