package vision.selfie;

import common.ComponentContext;

/**
 * Registers the SegmenterFactory component, built from the container's ComponentContext.
 */
public final class SelfieSegmenterRegistrar implements com.google.firebase.components.ComponentFactory {

  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    return new SegmenterFactory(componentContainer.get(ComponentContext.class));
  }
}
