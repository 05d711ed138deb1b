/*
 * Lays out children as a frame layout does, but inside a reference box sized and placed as
 * fractions of the container. aspectWidth and aspectHeight set how many units each side is split
 * into; refWidth and refHeight give the box size in those units, and offsetX and offsetY give its
 * start, with -1 meaning unset. onMeasure first runs measureContents to size the container from
 * its children, then may derive a zero side from the aspect ratio, and finally
 * measureChildrenWithSpec measures every child again against the box. onLayout places each child
 * by gravity, either in the padded area or, when an offset is set, in the box.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.multilayer.StyleableResources;

/**
 * 能依照容器大小调整相对(尺寸)资料
 */
public class ChildPosAndSizeFrameLayout extends ViewGroup {

    /**
     * Reused buffer of children that match the parent on an axis during a non-exact measure pass;
     * cleared at the start of each measureContents.
     */
    public final ArrayList <View> pendingViews;
    public int aspectWidth;         //长宽比:width方向
    public int aspectHeight;        //长宽比:height方向
    /**
     * Box width in aspectWidth units; -1 lets the box run from offsetX to the far edge.
     */
    public int refWidth;            //基准比较值 (width方向)  
    public int refHeight;           //基准比较值 (height方向)  
    public int offsetX;             //基准点偏移X
    public int offsetY;             // 基准点偏移Y

    public ChildPosAndSizeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildPosAndSizeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pendingViews = new ArrayList <View>(1);

        aspectWidth = -1;
        aspectHeight = -1;
        refWidth = -1;
        refHeight = -1;
        offsetX = -1;
        offsetY = -1;

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.FixedAspectRatioLayoutArgs);
        // Indices into the styleables; an absent attribute keeps -1.
        aspectWidth = a.getInteger(1, -1);
        aspectHeight = a.getInteger(0, -1);
        a.recycle();

        final TypedArray pa = context.obtainStyledAttributes(attrs, StyleableResources.ChildPosAndSizeLayoutArgs);
        refWidth = pa.getInteger(3, -1);
        refHeight = pa.getInteger(0, -1);
        offsetX = pa.getInteger(1, -1);
        offsetY = pa.getInteger(2, -1);
        pa.recycle();
    }

    @Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ChildPosAndSizeLayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Width and height come through the constructor; margins and gravity are copied only when
        // the source type carries them.
        final ChildPosAndSizeLayoutParams p = new ChildPosAndSizeLayoutParams(lp);
        if (lp instanceof MarginLayoutParams) {
            final MarginLayoutParams m = (MarginLayoutParams) lp;
            p.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            p.gravity = ((FrameLayout.LayoutParams) lp).gravity;
        }
        return p;
    }

    @Override
    public ChildPosAndSizeLayoutParams generateDefaultLayoutParams() {
        // Children without params fill the container.
        return new ChildPosAndSizeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // ViewGroup converts any other type through generateLayoutParams on add, so the casts to
        // ChildPosAndSizeLayoutParams during measure and layout hold.
        return lp instanceof ChildPosAndSizeLayoutParams;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureContents(widthMeasureSpec, heightMeasureSpec);
        // The -1 defaults are non-zero, so this branch also runs when no aspect is set; with both
        // at -1 the ratio is 1 and a zero side copies the other.
        if (aspectWidth != 0 && aspectHeight != 0) {
            int newWidth = getMeasuredWidth();
            int newHeight = getMeasuredHeight();
            if (newHeight == 0 && newWidth != 0) {
                // E.g. width 900 with aspect 16 by 9 gives 900 * 9 / 16 = 506.25, rounded to 506.
                newHeight = (int) Math.round(newWidth * ((double) aspectHeight / (double) aspectWidth));
                setMeasuredDimension(newWidth, newHeight);
            } else if (newWidth == 0 && newHeight != 0) {
                newWidth = (int) Math.round(newHeight * ((double) aspectWidth / (double) aspectHeight));
                setMeasuredDimension(newWidth, newHeight);
            }
            // Runs after the final setMeasuredDimension, so children end up measured against the
            // reference box, not against the specs used in measureContents.
            measureChildrenWithSpec();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(left, top, right, bottom);
    }

    public final void measureChildrenWithSpec() {
        final int parentWidth = getMeasuredWidth();
        final int parentHeight = getMeasuredHeight();

        // Box sizes are taken from the content area inside the padding.
        final int childWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        final int childHeight = parentHeight - getPaddingTop() - getPaddingBottom();

        final int refWidth = resolveSize(childWidth, aspectWidth, this.refWidth, offsetX);
        final int refHeight = resolveSize(childHeight, aspectHeight, this.refHeight, offsetY);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        final int widthSpec;
        final int heightSpec;

        // Checks this container's own layout width, not the children's: a matching container
        // passes the box size as an exact spec, otherwise only as an unspecified hint.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(refWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(refWidth, MeasureSpec.UNSPECIFIED);
        }

        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(refHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(refHeight, MeasureSpec.UNSPECIFIED);
        }

        measureChildren(widthSpec, heightSpec);
    }

    public void measureContents(int widthMeasureSpec, int heightMeasureSpec) {

        final int count = getChildCount();
        // True unless both specs are exact; only then may children that match the parent need a
        // second measure once the container size is known.
        final boolean mConstrained = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? false : true;

        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        pendingViews.clear();

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // These are this container's own layout width and height, not measure-spec modes, so
        // getLayoutParams must already be set.
        final int widthMode = getLayoutParams().width;
        final int heightMode = getLayoutParams().height;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A spec of 0 is UNSPECIFIED with size 0, so the child gets an exact box width
                // while its height is unbounded.
                if (widthMode == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Unlike measureChildrenWithSpec, the box here is derived from the full spec
                    // size, with padding included.
                    final int refWidth = resolveSize(widthSize, aspectWidth, this.refWidth, offsetX);
                    final int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(refWidth, MeasureSpec.EXACTLY);
                    measureChildWithMargins(child, newWidthMeasureSpec, 0, 0, 0);
                } else if (widthMode == ViewGroup.LayoutParams.WRAP_CONTENT && heightMode == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int refHeight = resolveSize(heightSize, aspectHeight, this.refHeight, offsetY);
                    final int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(refHeight, MeasureSpec.EXACTLY);
                    measureChildWithMargins(child, 0, 0, newHeightMeasureSpec, 0);
                } else if (widthMode == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int refWidth = resolveSize(widthSize, aspectWidth, this.refWidth, offsetX);
                    final int refHeight = resolveSize(heightSize, aspectHeight, this.refHeight, offsetY);
                    final int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(refWidth, MeasureSpec.EXACTLY);
                    final int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(refHeight, MeasureSpec.EXACTLY);
                    measureChildWithMargins(child, newWidthMeasureSpec, 0, newHeightMeasureSpec, 0);
                } else if (widthMode == ViewGroup.LayoutParams.WRAP_CONTENT && heightMode == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Both axes wrapping: children are measured with no constraint on either axis.
                    measureChildWithMargins(child, 0, 0, 0, 0);
                } else {
                    // Fixed sizes or other combinations pass the container's specs through
                    // unchanged.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }

                final ChildPosAndSizeLayoutParams lp = (ChildPosAndSizeLayoutParams) child.getLayoutParams();
                // Tracks the largest child plus its margins, which becomes the wanted content
                // size.
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Merges the children's too-small flags so resolveSizeAndState can report them;
                // the height state is shifted into its half of the int.
                childState = View.combineMeasuredStates(childState, child.getMeasuredState());
                if (mConstrained) {
                    if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        pendingViews.add(child);
                    }
                }
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        // Minimum height is applied here, minimum width inline below.
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(View.resolveSizeAndState(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec, childState), View.resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        final int pendingViewSize = pendingViews.size();
        // Children that match the parent are measured again only when there are two or more of
        // them; a single one keeps its first measurement.
        if (pendingViewSize > 1) {
            for (int i = 0; i < pendingViewSize; i++) {
                final View child = pendingViews.get(i);

                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                final int childWidthMeasureSpec;
                final int childHeightMeasureSpec;

                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Matching children now take the container's measured size, padding included,
                    // minus their own margins.
                    final int width = getMeasuredWidth() - lp.leftMargin - lp.rightMargin;

                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int height = getMeasuredHeight() - lp.topMargin - lp.bottomMargin;

                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {

        // Unlike ViewGroup's version, matching children get the spec size minus their margins as
        // an exact size whatever the spec mode; others go through getChildMeasureSpec, which
        // subtracts the margins from what the spec allows.
        final int size = getChildCount();
        final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                final int childWidthMeasureSpec;
                final int childHeightMeasureSpec;

                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int width = measureWidth - lp.leftMargin - lp.rightMargin;

                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    final int height = measureHeight - lp.topMargin - lp.bottomMargin;

                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    public void layoutChildren(int l, int t, int r, int b) {
        final int count = getChildCount();
        final int parentLeft = this.getPaddingLeft();
        final int parentRight = r - l - this.getPaddingRight();
        final int parentTop = this.getPaddingTop();
        final int parentBottom = b - t - this.getPaddingBottom();
        final int parentWidth = parentRight - parentLeft;
        final int parentHeight = parentBottom - parentTop;
        // The same padded area measureChildrenWithSpec used, provided the view is laid out at its
        // measured size.
        final int childRefWidth = resolveSize(parentWidth, aspectWidth, refWidth, offsetX);
        final int childRefHeight = resolveSize(parentHeight, aspectHeight, refHeight, offsetY);
        // Start of the reference box, past the padding, as a share of the parent size. E.g. width
        // 1000, aspectWidth 4 and offsetX 1 give 250.
        final int childRefOffsetX = parentLeft + Math.round((float) parentWidth * offsetX / aspectWidth);
        // Same for the vertical axis, e.g. height 800, aspectHeight 4 and offsetY 2 give 400 below
        // the top padding.
        final int childRefOffsetY = parentTop + Math.round((float) parentHeight * offsetY / aspectHeight);

        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ChildPosAndSizeLayoutParams lp = (ChildPosAndSizeLayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                final int GRAVITY_DEFAULT = Gravity.START | Gravity.TOP;
                // -1 is the unset gravity of FrameLayout params; unset children go to start and
                // top.
                final int gravity = lp.gravity == -1 ? GRAVITY_DEFAULT : lp.gravity;
                // Passing 0 as the layout direction resolves START and END as left-to-right.
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, 0);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                final int childLeft;
                final int childTop;

                // Without an x offset the child is aligned in the padded area, and the box plays
                // no part horizontally.
                if (offsetX == -1) {
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            // Centering shifts by left minus right margin, so equal margins
                            // cancel.
                            childLeft = parentLeft + (parentWidth - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = parentRight - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = parentLeft + lp.leftMargin;
                            break;
                    }
                } else {
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            // E.g. box start 250, box width 500 and child width 100 give 250 + 200
                            // = 450 before margins.
                            childLeft = childRefOffsetX + (childRefWidth - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = childRefOffsetX + childRefWidth - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = childRefOffsetX + lp.leftMargin;
                            break;
                    }
                }

                // The vertical axis follows the same rule, keyed on offsetY.
                if (offsetY == -1) {
                    switch (verticalGravity) {
                        case Gravity.CENTER_VERTICAL:
                            childTop = parentTop + (parentHeight - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = parentBottom - height - lp.bottomMargin;
                            break;
                        case Gravity.TOP:
                        default:
                            childTop = parentTop + lp.topMargin;
                            break;
                    }
                } else {
                    switch (verticalGravity) {
                        case Gravity.CENTER_VERTICAL:
                            childTop = childRefOffsetY + (childRefHeight - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = childRefOffsetY + childRefHeight - height - lp.bottomMargin;
                            break;
                        case Gravity.TOP:
                        default:
                            childTop = childRefOffsetY + lp.topMargin;
                            break;
                    }
                }

                // The child keeps its measured size; only its position depends on the box.
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    /**
     * Returns the part of parentSize covered by viewSize units out of refSize. With parent 1000
     * and refSize 4, viewSize 2 gives 500, and viewSize -1 with pivot 1 gives 750, the span from
     * the offset to the end. refSize -1, or viewSize and pivot both -1, gives the whole 1000. It
     * takes four arguments, so it does not clash with View.resolveSize.
     */
    public static int resolveSize(int parentSize, int refSize, int viewSize, int viewPivot) {
        if (refSize == -1) {
            return parentSize;
        }
        if (viewSize == -1) {
            if (viewPivot == -1) {
                return parentSize;
            }
            return Math.round((float) parentSize * (refSize - viewPivot) / refSize);
        }else{
            return Math.round((float) parentSize * (viewSize) / refSize);
        }
    }

    /**
     * Adds no fields; the distinct type lets checkLayoutParams recognise this layout's params,
     * while gravity and margins come from FrameLayout.LayoutParams.
     */
    public static class ChildPosAndSizeLayoutParams extends FrameLayout.LayoutParams {

        public ChildPosAndSizeLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public ChildPosAndSizeLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public ChildPosAndSizeLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
