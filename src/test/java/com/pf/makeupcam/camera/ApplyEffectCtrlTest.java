/*
 * Covers four ApplyEffectCtrl paths. An effect built and applied through EffectBuilder marks the
 * camera look custom. filterEffects keeps an eyewear effect whose mask has an image. An eye-shadow
 * configuration prepares a face from an empty payload with zero pattern counts. A face-art
 * template reaches the live filter under "fentaRix". Each ApplyEffectCtrl wraps a
 * LiveMakeupRenderer made with java.lang.reflect.Proxy. LiveSettingCtrl is a shared singleton, so
 * the first test resets it before asserting.
 */
package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.camera.CameraCtrl;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyEffectCtrlTest {

    @Test
    public void aModeEditMakesTheCameraLookCustom() {
        LiveSettingCtrl settings = LiveSettingCtrl.getInstance();
        // clearAll and setModified(false) reset singleton state an earlier test may have left, so
        // the first assertion starts from a known state.
        settings.clearAll();
        settings.setModified(false);
        settings.activate(BeautyMode.LIP_STICK);
        assertFalse(CameraCtrl.isCustomLookApplied());

        // The proxy answers every renderer call with null; a call to a method returning a
        // primitive would throw NullPointerException.
        LiveMakeupRenderer renderer = (LiveMakeupRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveMakeupRenderer.class}, (proxy, method, args) -> null);
        ApplyEffectCtrl ctrl = new ApplyEffectCtrl(renderer, 1, null);
        // The user turns face reshape off in its panel: the save-my-look button may save.
        ctrl.new EffectBuilder(BeautyMode.FACE_RESHAPE, false).build().apply();
        assertTrue(CameraCtrl.isCustomLookApplied());
        // A look the camera applies is the one its trial gates and look re-apply read (getAlignMode).
        YMKPrimitiveData.Payload2 look = new YMKPrimitiveData.Payload2(YMKPrimitiveData.Payload2.EMPTY);
        settings.setLook(look);
        assertSame(look, settings.getAlignMode());
    }

    @Test
    public void anEyewearWhoseMaskHasAnImageStaysInTheLook() {
        // The mask is stored under "glasses", the same id the eyewear effect names, and its second
        // field holds an image path.
        LiveSettingCtrl.getInstance().putMasks("glasses", Collections.singletonList(
                new YMKPrimitiveData.Mask("glasses", "/sku/glasses.png", "", "", "", "", 0)));
        YMKPrimitiveData.Effect eyewear = new YMKPrimitiveData.Effect(BeautyMode.EYE_WEAR, "glasses", null, null, null, null);
        // A size of 1 means the eyewear effect was kept.
        assertEquals(1, ApplyEffectCtrl.filterEffects(Collections.singletonList(eyewear)).size());
    }

    @Test
    public void anEyeShadowIsPreparedFromItsCollectedMasks() {
        LiveMakeupRenderer renderer = (LiveMakeupRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveMakeupRenderer.class}, (proxy, method, args) -> null);
        ApplyEffectCtrl ctrl = new ApplyEffectCtrl(renderer, 1, null);
        // An empty payload and colour list, so no masks are collected for the face.
        ApplyEffectCtrl.EffectBuilder builder = ctrl.new EffectBuilder(BeautyMode.EYE_SHADOW)
                .setPayload(new MakeupSettingsList(Collections.emptyList())).setColors(Collections.emptyList());
        ApplyEffectCtrl.EyeShadowConfiguration shadow = ctrl.new EyeShadowConfiguration(builder);
        // Prepares face index 0.
        shadow.onPrepareFace(builder, 0);
        assertEquals(0, shadow.leftPatternCounts[0]);
    }

    @Test
    public void aPreparedFaceArtTextureGoesToTheLiveFilter() {
        CLMakeupLiveFilter filter = new CLMakeupLiveFilter();
        LiveMakeupRenderer renderer = (LiveMakeupRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveMakeupRenderer.class}, (proxy, method, args) -> "getFilter".equals(method.getName()) ? filter : null);
        ApplyEffectCtrl ctrl = new ApplyEffectCtrl(renderer, 1, null);
        ApplyEffectCtrl.FentaRixConfiguration faceArt = ctrl.new FentaRixConfiguration(ctrl.new EffectBuilder(BeautyMode.FACE_ART));
        // The texture as the prepare composes it (the engine stand-in composes none).
        faceArt.template = new CLMakeupLiveFilter.LiveFentaRixTemplate();
        // One face, index 0, with an empty second list.
        faceArt.applyFaces(Collections.singletonList(0), Collections.emptyList());
        // The first "fentaRix" parameter must be the very template object that was set.
        assertSame(faceArt.template, filter.getFeatureParameters("fentaRix")[0]);
    }
}
