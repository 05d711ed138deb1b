/*
 * Drives live stickers for one filter by owning the current TemplateSession and swapping it as
 * templates change. setTemplate releases the old session's native slots and builds a new session,
 * whose constructor allocates one slot and FrameProcessor per face and scene sticker. apply() then
 * pushes the template's sticker parameters to the native core and loads face-distortion models,
 * and each frame setStickerData routes the filter's StickerData to the processors. Two locks are
 * held along the way: the native core's own lock and a caller-supplied syncLock.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.pf.common.utility.Log;
import com.pf.ymk.template.FunStickerTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class VisibilityListener {
    public final Context context;
    /**
     * Process-wide core from VenusLiveHolder; its lock, kept in venusLock, is taken around
     * parameter and model loading calls.
     */
    public final BaseVenusLive venusCore = VenusLiveHolder.getInstance();
    public final ReentrantLock venusLock = venusCore.getLock();
    public final CLMakeupLiveFilter filter;
    public final Object syncLock; // guards calls on the filter
    public final int maxFaces = CUIVenusLive.getMaxFaceCount();
    /**
     * Runs before the constructor body but after the venusCore and maxFaces initializers, which
     * the session constructor reads; context, filter and syncLock are still unset at that point.
     */
    public TemplateSession templateState = new TemplateSession(FunStickerTemplate.EMPTY, this);

    public VisibilityListener(Context ctx, CLMakeupLiveFilter f, Object lock) {
        // Keeps the application context so a short-lived context passed in is not retained.
        context = ctx.getApplicationContext();
        filter = f;
        syncLock = lock;
    }

    public static VisibilityListener create(Context c, CLMakeupLiveFilter f, Object lock) {
        return new VisibilityListener(c, f, lock);
    }

    /**
     * Turns off both the face sticker feature and scene stickers; setTemplate calls it for an
     * invalid template.
     */
    public final void disableSticker() {
        filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, false);
        filter.setSceneStickerEnabled(false);
    }

    /**
     * Returns the distortion flags of a valid template whose session is not yet released, else the
     * shared all-false array.
     */
    public boolean[] getFaceDisplayFlags() {
        return templateState.getFlags();
    }

    public boolean hasActiveStickers() {
        return TemplateSession.getTemplate(templateState).isValidTemplate();
    }

    public void setStickerData(List<CLStickerLiveFilter.StickerData> allProcessors) {
        templateState.updateStickers(allProcessors);
    }

    /**
     * Re-inits every processor, and if the session has any stickers, releases its slots and builds
     * a fresh session for the same template with new slots; their parameters reach the core only
     * on the next apply().
     */
    public void refresh() {
        templateState.refreshStickers();
        if (TemplateSession.getFaceStickers(templateState).isEmpty() && TemplateSession.getSceneStickers(templateState).isEmpty()) {
            return;
        }
        TemplateSession.applyTo(templateState, this);
        templateState = new TemplateSession(TemplateSession.getTemplate(templateState), this);
    }

    /**
     * Always releases the current session first; an invalid template also switches stickers off
     * and falls back to an EMPTY session.
     */
    public void setTemplate(@NonNull FunStickerTemplate template) {
        TemplateSession.applyTo(templateState, this);
        if (template.isValidTemplate()) {
            templateState = new TemplateSession(template, this);
        } else {
            Log.warn("FunStickerHelper", "It's an invalid template. GUID=" + template.getGuid());
            disableSticker();
            templateState = new TemplateSession(FunStickerTemplate.EMPTY, this);
        }
    }

    /**
     * Pushes sticker parameters, then loads distortion models, for the current session.
     */
    public void apply() {
        TemplateSession.rebuild(templateState);
    }

    /**
     * for each template, we need a corresponding session to track the state.
     */
    public static final class TemplateSession {
        /**
         * Shared all-false flags returned for invalid or released sessions, sized by
         * LiveMakeupCtrl.getFaceCount() rather than maxFaces.
         */
        public static final boolean[] emptyFlags = new boolean[LiveMakeupCtrl.getFaceCount()];
        public final FunStickerTemplate template;
        public final VisibilityListener owner;
        /**
         * Face processors in template group order, then sticker order within each group;
         * pushToNative walks them in the same order.
         */
        public final List<FrameProcessor> faceStickers = new ArrayList<>();
        public final List<FrameProcessor> sceneStickers = new ArrayList<>();
        /**
         * Face-Distortion(aka.AR-Sticker) state machine  {@link VisibilityListener#getFaceDisplayFlags()}
         */
        public final QueryConstants distortion;
        /**
         * Set once the session's slots are released; getFlags then stops exposing the distortion
         * flags.
         */
        public boolean applied = false;


        public TemplateSession(FunStickerTemplate templ, VisibilityListener helper) {
            template = templ;
            owner = helper;
            distortion = new QueryConstants(owner);
            buildStickers(owner);
        }


        /**
         * Allocates one native slot per sticker. Face stickers carry their group number as session
         * id and their position within the group, while scene stickers use session id -1. Example:
         * groups of 2 and 3 stickers give ids 0,0,1,1,1 with positions 0,1,0,1,2.
         */
        public final void buildStickers(VisibilityListener self) {
            int stickerSession = 0;
            for (FunStickerTemplate.MultiFaceSticker lst : template.getFaces()) {
                int idx = 0;
                for (FunStickerTemplate.BaseSticker sticker : lst.getFaceStickers()) {
                    int slot = self.venusCore.allocateSlot();
                    faceStickers.add((new FrameProcessor.StickerParams(self, distortion, sticker, template.getFolderPath(), slot, idx, stickerSession)).buildIndexed());
                    ++idx;
                }
                ++stickerSession;
            }
            int idx = 0;
            for (FunStickerTemplate.BaseSticker sticker : template.getSceneStickers()) {
                int slot = self.venusCore.allocateSlot();
                sceneStickers.add((new FrameProcessor.StickerParams(self, distortion, sticker, template.getFolderPath(), slot, idx, -1)).buildFull());
                ++idx;
            }
        }

        public static void applyTo(TemplateSession ts, VisibilityListener o) {
            ts.activate(o);
        }

        public static void rebuild(TemplateSession ts) {
            ts.rebuildAll();
        }

        /**
         * Re-inits each processor and returns its handle to the core, then empties both lists so a
         * second call does nothing.
         */
        public final void releaseStickers(VisibilityListener self) {
            for (FrameProcessor p : this.faceStickers) {
                p.init();
                self.venusCore.releaseSlot(p.handle);
            }

            faceStickers.clear();

            for (FrameProcessor p : this.sceneStickers) {
                p.init();
                self.venusCore.releaseSlot(p.handle);
            }

            sceneStickers.clear();
        }

        public final void activate(VisibilityListener self) {
            this.releaseStickers(self);
            applied = true;
        }

        public static FunStickerTemplate getTemplate(TemplateSession ts) {
            return ts.template;
        }

        public final void applyFaceData(CLStickerLiveFilter.StickerData sticker, int rawIdx) {
            applyFlags(
                    faceStickers,
                    sticker.reset_decoder,
                    sticker.is_face_sticker_displayed,
                    rawIdx);
        }

        /**
         * idx counts only processors whose sessionId matches, so resets and displays are indexed
         * by position within that group and need one entry per such processor. Example: ids
         * 0,0,1,1,1 with sessionId 1 map the third processor to index 0. A reset runs before that
         * frame is processed.
         */
        public static void applyFlags(Iterable<FrameProcessor> processors, boolean[] resets, boolean[] displays, int sessionId) {
            int idx = 0;
            for (FrameProcessor p : processors) {
                if (p.sessionId == sessionId) {
                    if (resets[idx]) {
                        p.reset();
                    }
                    p.processFrame(displays[idx]);
                    ++idx;
                }
            }
        }

        /**
         * Only a valid session not yet released exposes its live distortion flags.
         */
        public boolean[] getFlags() {
            if (template.isValidTemplate() && !applied) {
                return distortion.getStateFlags();
            }
            return emptyFlags;
        }

        public final void applyDistortion() {
            distortion.setupModel(template);
        }

        public static List getFaceStickers(TemplateSession ts) {
            return ts.faceStickers;
        }

        public final void applySceneData(CLStickerLiveFilter.StickerData sticker) {
            applyFlags(sceneStickers, sticker.reset_scene_decoder, sticker.is_scene_displayed, -1);
        }

        public static List getSceneStickers(TemplateSession ts) {
            return ts.sceneStickers;
        }

        /**
         * Parameters go to the core before models are loaded; a model failure is handled inside
         * setupModel.
         */
        public final void rebuildAll() {
            pushToNative();
            applyDistortion();
        }

        /**
         * Entry i of data drives face group i; scene display and reset flags are read from
         * data.get(0) alone, so an empty list throws.
         */
        public void updateStickers(List<CLStickerLiveFilter.StickerData> data) {
            int rawIdx = 0;
            for (CLStickerLiveFilter.StickerData owned : data) {
                applyFaceData(owned, rawIdx);
                ++rawIdx;
            }
            applySceneData(data.get(0));
        }

        /**
         * Flattens the template into per-group arrays for the core. The template may have at most
         * maxFaces groups, the outer length, and rows for absent groups stay null with perFrame 0.
         * Each face sticker's processor is found by a running stickerIdx across all groups, which
         * relies on faceStickers keeping template order.
         */
        public final void pushToNative() {
            final int faceCount = owner.maxFaces;
            int faceIdx = 0;
            int stickerIdx = 0;
            int[] perFrame = new int[faceCount];
            int[][] decoderHandleMgr = new int[faceCount][];
            int[][] emitterHandleMgr = new int[faceCount][];
            PointF[][] decoderFaceOffset = new PointF[faceCount][];
            float[][] decoderRatioOfWF = new float[faceCount][];
            float[][] decoderRatioOfDF = new float[faceCount][];
            PointF[][][] decoderAnchor = new PointF[faceCount][][];
            int[][] decoderAnchorSize = new int[faceCount][];
            int[][] decoderParent = new int[faceCount][];

            for (FunStickerTemplate.MultiFaceSticker owned : template.getFaces()) {
                List<FunStickerTemplate.FaceSticker> fs = owned.getFaceStickers();
                final int len = fs.size();
                decoderHandleMgr[faceIdx] = new int[len];
                emitterHandleMgr[faceIdx] = new int[len];
                decoderFaceOffset[faceIdx] = new PointF[len];
                decoderRatioOfWF[faceIdx] = new float[len];
                decoderRatioOfDF[faceIdx] = new float[len];
                decoderAnchor[faceIdx] = new PointF[len][];
                decoderAnchorSize[faceIdx] = new int[len];
                decoderParent[faceIdx] = new int[len];
                perFrame[faceIdx] = len;

                for (int partIdx = 0; partIdx < len; ++partIdx) {
                    FrameProcessor f = faceStickers.get(stickerIdx);
                    decoderHandleMgr[faceIdx][partIdx] = f.width;
                    emitterHandleMgr[faceIdx][partIdx] = f.height;
                    FunStickerTemplate.FaceSticker s = fs.get(partIdx);
                    decoderFaceOffset[faceIdx][partIdx] = s.getModelOffset();
                    decoderRatioOfWF[faceIdx][partIdx] = s.getModelScaleRatio();
                    decoderRatioOfDF[faceIdx][partIdx] = s.getModelDepthRatio();
                    int attrs = s.getImageAnchorPoints().size();
                    decoderAnchor[faceIdx][partIdx] = s.getImageAnchorPoints().toArray(new PointF[attrs]);
                    decoderAnchorSize[faceIdx][partIdx] = attrs;
                    decoderParent[faceIdx][partIdx] = s.getTriggerEvent();
                    ++stickerIdx;
                }

                ++faceIdx;
            }

            // faceIdx is reused from here as the scene sticker count, which is also the last
            // argument to setStickerParams.
            faceIdx = template.getSceneStickers().size();
            int[] sceneIds = new int[faceIdx];
            int[] sceneWidth = new int[faceIdx];
            int[] sceneHeight = new int[faceIdx];
            int[] sceneAlign = new int[faceIdx];
            int[] sceneInsetTop = new int[faceIdx];
            int[] sceneInsetBottom = new int[faceIdx];

            for (int i = 0; i < faceIdx; i++) {
                FrameProcessor f = this.sceneStickers.get(i);
                FunStickerTemplate.SceneSticker s = template.getSceneStickers().get(i);
                sceneIds[i] = s.getTriggerEvent();
                sceneWidth[i] = f.width;
                sceneHeight[i] = f.height;
                sceneAlign[i] = s.getAlignMode();
                sceneInsetTop[i] = s.getCapInsetTop();
                // The bottom inset becomes a distance from the top: height 200 with inset 30 gives
                // 170.
                sceneInsetBottom[i] = f.height - s.getCapInsetBottom();
            }

            // Existing stickers on the filter are reset before new parameters go to the core.
            synchronized (owner.syncLock) {
                owner.filter.resetStickers();
            }
            owner.venusLock.lock();

            try {
                owner.venusCore.setStickerParams(decoderHandleMgr, emitterHandleMgr, decoderFaceOffset, decoderRatioOfWF, decoderRatioOfDF, decoderAnchor, decoderAnchorSize, decoderParent, perFrame, sceneIds, sceneWidth, sceneHeight, sceneAlign, sceneInsetTop, sceneInsetBottom, faceIdx);
                // Only the first extra event is sent.
                if (!template.getExtraEvents().isEmpty()) {
                    FunStickerTemplate.ExtraEvent evt = template.getExtraEvents().get(0);
                    owner.venusCore.setExtraEvent(evt.getTrigger().toVN(), evt.getReact().toVN());
                }
            } finally {
                owner.venusLock.unlock();
            }

            // Each feature is on only when the session has stickers of that kind.
            synchronized (owner.syncLock) {
                owner.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, !this.faceStickers.isEmpty());
                owner.filter.setSceneStickerEnabled(!this.sceneStickers.isEmpty());
            }
        }

        /**
         * Re-inits every processor while keeping their slots.
         */
        public void refreshStickers() {
            for (FrameProcessor p : faceStickers) {
                p.init();
            }

            for (FrameProcessor p : sceneStickers) {
                p.init();
            }
        }
    }
}
