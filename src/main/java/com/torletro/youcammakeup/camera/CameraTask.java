/*
 * A single no-argument, no-result action that callers can supply as a lambda or method reference.
 */
package com.torletro.youcammakeup.camera;

@FunctionalInterface
public interface CameraTask {
    void execute();
}
