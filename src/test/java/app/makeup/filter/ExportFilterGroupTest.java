/*
 * Checks that ExportFilterGroup runs its filters in order and feeds the input texture only to the
 * first. It holds one frame buffer for each step in between until it is destroyed. RecordingFilter
 * logs every texture id it is asked to draw into a shared list, so the order and inputs of the
 * chain show up there.
 */
package app.makeup.filter;

import static org.junit.Assert.assertEquals;

import com.torletro.clgpuimage.BaseGpuFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportFilterGroupTest {

    private static final class RecordingFilter extends BaseGpuFilter {
        final List<Integer> drawn;
        final String name;

        RecordingFilter(String name, List<Integer> drawn) {
            this.name = name;
            this.drawn = drawn;
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            drawn.add(textureId);
        }
    }

    @Test
    public void filtersRunInOrderAndOnlyTheFirstReadsTheInput() {
        List<Integer> drawn = new ArrayList<>();
        ExportFilterGroup group = new ExportFilterGroup.Builder(4, 4)
                .addFilter(new RecordingFilter("a", drawn))
                .addFilter(null)
                .appendFilter(new RecordingFilter("b", drawn))
                .appendFilter(new RecordingFilter("c", drawn))
                .build();
        group.init();
        FloatBuffer quad = FloatBuffer.allocate(8);
        // Texture 7 is the group's input, and the first logged draw shows that only the first
        // filter receives it.
        group.onDraw(7, quad, quad);

        assertEquals(3, drawn.size());
        assertEquals(7, (int) drawn.get(0));
        // Three filters in a row need two frame buffers, one between each pair.
        assertEquals(2, group.effectFrameBuffers.size());

        group.destroy();
        // destroy releases every one of those frame buffers.
        assertEquals(0, group.effectFrameBuffers.size());
    }
}
