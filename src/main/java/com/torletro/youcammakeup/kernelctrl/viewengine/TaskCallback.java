package com.torletro.youcammakeup.kernelctrl.viewengine;

import imagebuffer.ImageBufferHandle;

/**
 * The callback of a ViewEngine task.
 */
public interface TaskCallback {
    /**
     * Called when the task is cancelled.
     *
     * @param type  The type of cancellation.
     * @param name  The name of the cancelled task.
     * @param metadata  The metadata about the task.
     */
    void onTaskCancelled(ViewEngine.TaskCancelType type, String name, Object metadata);

    /**
     * The interface for the callee to return the result of a task.
     * @param bufferHandle  The object to handle the ImageBuffer.
     * @param metadata  The metadata about the task.
     */
    void onTaskResult(ImageBufferHandle bufferHandle, Object metadata);

    /**
     * The interface for the callee to send a simple message, like error or warning.
     * @param errorString  The message.
     * @param metadata  The metadata about the task.
     */
    void onTaskMessage(String errorString, Object metadata);
}
