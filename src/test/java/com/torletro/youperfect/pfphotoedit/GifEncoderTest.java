/*
 * Checks that GIF bytes written by GifEncoder decode through Android's BitmapFactory to the
 * frame's size and pixel colours. The encoder is called in the order start, addFrame once per
 * frame, then finish, and each call is given the same output stream.
 */
package com.torletro.youperfect.pfphotoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GifEncoderTest {

    @Test
    public void writtenGifDecodesToTheFramesColours() throws Exception {
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // A single blue corner pixel on a red field shows that a second colour survives encoding,
        // not only a uniform fill; (39, 29) is the last pixel of the 40 by 30 frame.
        frame.setPixel(39, 29, Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(out, 40, 30);
        encoder.addFrame(out, frame, 100);
        encoder.addFrame(out, frame, 100);
        encoder.finish(out);

        byte[] gif = out.toByteArray();
        // Only one bitmap comes back from decoding the two-frame GIF, and the checks below expect
        // it to match the frame.
        Bitmap decoded = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertNotNull(decoded);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        assertEquals(Color.RED, decoded.getPixel(0, 0));
        assertEquals(Color.BLUE, decoded.getPixel(39, 29));
    }
}
