package listener;

/**
 * The source a color chooser's items report to; the chooser keeps it and hands it to each item.
 */
public interface ItemListener {
}
