package com.torletro.beautycircle.utility.js;

/** Script actions that a web page host runs through its JsEventHandler. */
public final class JsActions {
    private JsActions() {
    }

    /** A JsEventHandler event given as the script that it runs. */
    public interface JsEvent extends JsEventHandler.JsEvent {
    }
}
