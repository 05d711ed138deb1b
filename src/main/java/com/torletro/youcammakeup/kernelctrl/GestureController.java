package com.torletro.youcammakeup.kernelctrl;

import java.util.UUID;

/**
 * Which handler the photo viewer's touches go to, by the handler's id: GestureDispatcher.instanceId
 * sends them to the dispatcher's press/drag/release listeners (such as the removal brush); another id
 * (such as the viewer's own) leaves them to the viewer.
 */
public class GestureController {
    private volatile UUID gestureHandler;

    public void setGestureHandler(UUID handlerId) {
        gestureHandler = handlerId;
    }

    public UUID getGestureHandler() {
        return gestureHandler;
    }
}
