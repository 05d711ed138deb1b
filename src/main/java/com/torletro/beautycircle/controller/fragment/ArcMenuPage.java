package com.torletro.beautycircle.controller.fragment;

/** A page that the launcher's arc menu belongs to while it is the selected tab. */
public interface ArcMenuPage {
}
