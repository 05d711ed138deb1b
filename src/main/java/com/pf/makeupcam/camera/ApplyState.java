package com.pf.makeupcam.camera;

/**
 * The live effect controller's apply state (ApplyEffectCtrl.applyState). Nothing
 * reads or writes any part of it, so it holds nothing.
 */
public final class ApplyState {
}
