package com.torletro.youperfect.pfphotoedit;

/**
 * A layer the editor keeps for itself (not one of the user's clips): it is left out of the layer
 * count.
 */
public interface ReservedObject {
}
