package vision.selfie;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Registers the SegmenterFactory component, built from the container's MlKitContext.
 */
public final class SelfieSegmenterRegistrar implements com.google.firebase.components.ComponentFactory {

  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    return new SegmenterFactory(componentContainer.get(MlKitContext.class));
  }
}
