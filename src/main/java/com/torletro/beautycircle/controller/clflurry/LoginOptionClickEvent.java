package com.torletro.beautycircle.controller.clflurry;

/**
 * The login option tapped on the Beauty Circle register screen ("email", "facebook", "back" ...).
 * Its callers only create it, and the event has no name, so nothing is sent.
 */
public final class LoginOptionClickEvent {
    public final String option;

    public LoginOptionClickEvent(String option) {
        this.option = option;
    }
}
