package com.torletro.clgpuimage;

public class OffscreenRenderer {
}
