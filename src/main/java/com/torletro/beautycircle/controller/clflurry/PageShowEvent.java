package com.torletro.beautycircle.controller.clflurry;

/**
 * A Beauty Circle page was shown (the register screen on resume). Its callers only create it, and
 * the event has no name and its flag is not read, so nothing is sent.
 */
public final class PageShowEvent {
    public final boolean flag;

    public PageShowEvent(boolean flag) {
        this.flag = flag;
    }
}
