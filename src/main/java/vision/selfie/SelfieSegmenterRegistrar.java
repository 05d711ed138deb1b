package vision.selfie;

import common.ComponentContext;

/**
 * Registers the SegmenterFactory component, built from the container's ComponentContext.
 */
public final class SelfieSegmenterRegistrar implements com.google.firebase.components.g_2 {

  @Override
  public final Object a(com.google.firebase.components.d_2 componentContainer) {
    return new SegmenterFactory(componentContainer.a(ComponentContext.class));
  }
}
