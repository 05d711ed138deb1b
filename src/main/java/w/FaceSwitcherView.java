/*
 * Draws a frame around each face rectangle, with a separate frame marking the selected face, and
 * finds which face a touch point falls in. setFaces stores enlarged copies of the rectangles and
 * triggers a redraw. onDraw paints every frame into an offscreen bitmap the size of the view and
 * then copies that bitmap onto the canvas. initView must have run first, because it loads both
 * nine-patch frames and computes the margin that setFaces adds around each face.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;

import java.util.ArrayList;
import java.util.List;

public class FaceSwitcherView extends View {
    public Paint paint;
    public NinePatch normalFrame;
    public NinePatch selectedFrame;

    public int selectedFace;
    public List<RectF> faces;
    public int frameOffset;
    public int hoverIndex;

    public Bitmap buffer;
    public Canvas bufferCanvas;
    public Rect scratchRect;

    public FaceSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each rectangle is grown by frameOffset on every side, so the frame surrounds the face
     * instead of covering it. A new list is built and the caller's rectangles are left untouched.
     */
    public void setFaces(List<RectF> faces, int selected) {
        List<RectF> tmp = new ArrayList<>();

        for (RectF r : faces) {
            tmp.add(new RectF(r.left - frameOffset, r.top - frameOffset, r.right + frameOffset, r.bottom + frameOffset));
        }

        this.faces = tmp;
        selectedFace = selected;
        invalidate();
    }

    public final void initView() {
        // In the layout editor nothing is loaded, so the paint, the frames and scratchRect stay
        // null and frameOffset stays 0.
        if (isInEditMode()) {
            return;
        }
        paint = new Paint();
        paint.setColor(Color.WHITE);

        hoverIndex = 0;
        // -1 means no face is selected.
        selectedFace = -1;

        Bitmap n = BitmapFactory.decodeResource(getResources(), R.drawable.faceframe_n);
        Bitmap s = BitmapFactory.decodeResource(getResources(), R.drawable.faceframe_s);

        normalFrame = new NinePatch(n, n.getNinePatchChunk(), null);
        selectedFrame = new NinePatch(s, s.getNinePatchChunk(), null);

        // The margin is 32.5 percent of the selected frame bitmap's width; a width of 40 gives 13.
        frameOffset = (int) (s.getWidth() * 0.325f);

        scratchRect = new Rect();
    }

    /**
     * Returns the index of the first enlarged rectangle that contains the point, or -1 if none
     * does. setFaces must have been called first, because iterating a null list throws.
     */
    public int faceAt(float x, float y) {
        int i = 0;
        for (RectF face : faces) {
            if (face.contains(x, y)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (faces != null && !faces.isEmpty()) {
            // The buffer is reallocated only when the view size changes; the old bitmap is
            // recycled first so its pixels are freed.
            if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
                if (buffer != null) {
                    buffer.recycle();
                    buffer = null;
                }
                buffer = Bitmaps.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
            }

            // Clearing to transparent removes the previous frame's drawing, since the buffer is
            // reused.
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (RectF face : faces) {
                // roundOut turns the float rectangle into the smallest integer Rect that encloses
                // it.
                face.roundOut(scratchRect);
                normalFrame.draw(bufferCanvas, scratchRect);
            }

            // The selected frame is drawn after all the normal frames, so it sits on top of its
            // face's normal frame. An index that is out of range is ignored.
            if (selectedFace >= 0 && faces.size() > selectedFace) {
                faces.get(selectedFace).roundOut(scratchRect);
                selectedFrame.draw(bufferCanvas, scratchRect);
            }
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    public void setSelectedFacePosition(int position) {
        this.selectedFace = position;
        // A negative position is stored but does not trigger a redraw.
        if (position >= 0) {
            invalidate();
        }
    }

}
