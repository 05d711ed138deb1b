package com.torletro.beautycircle.utility.js;

/**
 * A command that a web page may call on the app's bridge, by name.
 */
public class JsCommand {
    public final String name;

    public JsCommand(String name) {
        this.name = name;
    }

    /** What a command gives back to the page: the script that the page's event handler runs. */
    public interface Result extends JsEventHandler.JsEvent {
    }
}
