package panel;

/**
 * The host of the edit panels; EditViewActivity implements it. No member is called through it.
 */
public interface PanelHost {
}
