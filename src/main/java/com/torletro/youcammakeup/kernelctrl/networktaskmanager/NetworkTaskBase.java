/*
 * Empty base class with no fields or methods of its own.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

public class NetworkTaskBase {}
