package cameracore;

import android.os.Handler;
import android.os.Message;

import camview.MessageIds;

/**
 * Takes preview frames off the camera thread: process() keeps only the newest frame (one that
 * arrives while another waits replaces it), and the thread hands a copy of each frame it takes to
 * the handler as a camview_core_msg_livedataprocess_ok message (obj = the NV21 bytes, arg1/arg2 =
 * width/height).
 */
public class ProcessingThread extends Thread {
    private final Handler handler;
    private final LiveDataListener listener;
    private final Object lock = new Object();
    private byte[] pending;
    private int pendingWidth;
    private int pendingHeight;
    private boolean running = true;

    public ProcessingThread(Handler handler, LiveDataListener listener) {
        super("LiveDataProcessing");
        this.handler = handler;
        this.listener = listener;
    }

    public void process(byte[] data, int width, int height) {
        synchronized (lock) {
            pending = data;
            pendingWidth = width;
            pendingHeight = height;
            lock.notifyAll();
        }
    }

    public void stopProcessing() {
        synchronized (lock) {
            running = false;
            pending = null;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            byte[] frame;
            int width;
            int height;
            synchronized (lock) {
                while (running && pending == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                frame = pending.clone();
                width = pendingWidth;
                height = pendingHeight;
                pending = null;
            }
            Message message = handler.obtainMessage(MessageIds.camview_core_msg_livedataprocess_ok, width, height, frame);
            handler.sendMessage(message);
        }
    }
}
