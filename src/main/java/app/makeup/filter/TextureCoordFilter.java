/*
 * Draws through the base filter but substitutes its own fixed texture coordinates for the
 * caller's. The coordinates are built once from the normal rotation with the third flag set, so
 * every draw uses the same orientation.
 */
package app.makeup.filter;

import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.BaseGpuFilter;
import texture.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureCoordFilter extends BaseGpuFilter {
    public final FloatBuffer textureCoords;

    public TextureCoordFilter() {
        float[] datas = TextureCoords.getRotation(Rotation.NORMAL, false, true);
        // A direct buffer in native byte order, four bytes per float, rewound so that draws read
        // it from the start.
        textureCoords = ByteBuffer.allocateDirect(datas.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoords.put(datas).position(0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer gLVertexBuffer, FloatBuffer gLTextureBuffer) {
        super.onDraw(textureId, gLVertexBuffer, textureCoords);
    }
}
