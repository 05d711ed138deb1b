/*
 * Declares a final class implementing Listener with no members of its own.
 */
package com.torletro.youcammakeup.activity;

import listener.Listener;

public final class PlaceholderListener implements Listener {
}
