package com.torletro.youperfect.pfphotoedit;

/**
 * A layer that decides whether touches may pick it; layers without it are always touchable.
 */
public interface TouchableObject {

    boolean isTouchable();
}
