package listener;

/**
 * What the layer editor (GLPhotoEditView) tells its host about the user's edits.
 */
public interface EditEventListener {

    /**
     * The selected layer changed; -1 when nothing is selected.
     */
    void onSelectionChanged(int index);

    void onContentChanged();

    void onTextRemoved();

    void onStrokeChanged();

    /**
     * The automatic mask (subject detection) finished, found or not.
     */
    void onAutoDetectResult(boolean success);
}
