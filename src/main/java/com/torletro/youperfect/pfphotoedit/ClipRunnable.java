/*
 * Wraps a clip and a force-redraw flag so that running it calls
 * TextureRectangle.runPerspectiveEffectFilter on that clip, with null for the other two arguments.
 */
package com.torletro.youperfect.pfphotoedit;

public final class ClipRunnable implements Runnable {
    public final TextureRectangle clip;
    public final boolean forceRedraw;

    public ClipRunnable(TextureRectangle clip, imaging.ImageSource source,
                        boolean forceRedraw, progress.ProgressListener listener) {
        this.clip = clip;
        this.forceRedraw = forceRedraw;
    }

    @Override
    public final void run() {
        TextureRectangle.runPerspectiveEffectFilter(clip, null, forceRedraw, null);
    }
}
