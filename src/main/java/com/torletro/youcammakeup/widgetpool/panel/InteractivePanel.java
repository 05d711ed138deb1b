package com.torletro.youcammakeup.widgetpool.panel;

/**
 * An edit panel that can tell the makeup menu it is not taking input right now; the menu treats
 * every other panel as interactive.
 */
public interface InteractivePanel {
    boolean isInteractive();
}
