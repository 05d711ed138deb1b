package com.torletro.beautycircle.model;

/**
 * Base of the notification models; each kind of notification extends it.
 */
public class NotificationList {
}
