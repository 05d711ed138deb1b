package com.torletro.beautycircle.model;

/**
 * Model for notification ad
 */
public class NotificationAd extends NotificationList {
}
