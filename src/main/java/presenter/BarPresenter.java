package presenter;

/**
 * What presents the layer panel's option bars; MultiLayerPanel keeps a field of this type and calls
 * no member of it.
 */
public interface BarPresenter {
}
