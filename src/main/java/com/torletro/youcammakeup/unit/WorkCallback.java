package com.torletro.youcammakeup.unit;

/**
 * A pair of callbacks around a task: {@link #execute()} starts the work and {@link #undo()} reverts it.
 */
public interface WorkCallback {
    /**
     * Execute work.
     */
    void execute();

    /**
     * Undo the {@link #execute()}.
     */
    void undo();
}
