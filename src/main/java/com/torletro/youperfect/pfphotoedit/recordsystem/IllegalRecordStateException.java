package com.torletro.youperfect.pfphotoedit.recordsystem;

/**
 * Logged when the editor's undo/redo records and its layers disagree (a record names a layer or
 * state that is not there).
 */
public class IllegalRecordStateException extends IllegalStateException {

    public IllegalRecordStateException() {
        super("Unexpected record state");
    }
}
