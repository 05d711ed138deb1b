package cameracore;

/**
 * Receives, on the thread of the controller's handler, what the processing thread made of a preview
 * frame.
 */
public interface LiveDataListener {
    void onLiveData(Object data);
}
