/*
 * Geometry helpers for axis-aligned boxes. resolveOverlaps walks every ordered pair of boxes and
 * uses overlapRatio to pick out pairs that overlap only partly. It then asks
 * shouldSplitHorizontally which axis to cut along and moves the facing edges of both boxes to the
 * middle of their shared band. The boxes are changed in place, so callers see the edits through
 * their own references.
 */
package crop.geometry

import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object BBoxUtils {
    // 2 bbox 重疊的比例
    fun overlapRatio(r1: RectF, r2: RectF): Float {
        // Overlap is measured against the smaller box, so a small box lying fully inside a big one
        // gives 1.
        val overlapWidth = min(r1.right, r2.right) - max(r1.left, r2.left)
        val overlapHeight = min(r1.bottom, r2.bottom) - max(r1.top, r2.top)

        if (!(overlapWidth > 0 && overlapHeight > 0)) return 0f
        val overlapArea = overlapWidth * overlapHeight

        val r1Area = r1.width() * r1.height()
        val r2Area = r2.width() * r2.height()
        return overlapArea / min(r1Area, r2Area)
    }

    // 要切 2 個 image, 要決定是要水平切還是直直切
    fun shouldSplitHorizontally(r1: RectF, r2: RectF): Boolean {
        val intersectWidth = min(r1.right, r2.right) - max(r1.left, r2.left)
        val intersectHeight = min(r1.bottom, r2.bottom) - max(r1.top, r2.top)
        // Each ratio is shared length over the combined span on that axis; true means the boxes
        // overlap less along x, so the cut runs through that band in x.
        val widthRatio = intersectWidth / (max(r1.right, r2.right) - min(r1.left, r2.left))
        val heightRatio = intersectHeight / (max(r1.bottom, r2.bottom) - min(r1.top, r2.top))
        return widthRatio < heightRatio
    }

    // 消除 bboxes 的 overlap
    fun resolveOverlaps(bboxes: MutableList<RectF>) {
        for (i in bboxes.indices) {
            for (j in 0 until bboxes.size) {
                if (i != j) {
                    val r1 = bboxes[i]
                    val r2 = bboxes[j]
                    val ratio = overlapRatio(r1, r2)
                    // Only overlaps under half are trimmed; heavier ones are left alone. Example:
                    // (0,0,10,10) and (8,0,20,10) give 20/100 = 0.2, split along x, overlap 1, so
                    // both boxes meet at x = 9.
                    if (ratio != 0f && !(ratio >= 0.5f)) {
                        if (shouldSplitHorizontally(r1, r2)) {
                            if (r1.left < r2.left) {
                                val overlap = abs(r1.right - r2.left) / 2
                                r1.right -= overlap
                                r2.left += overlap

                            } else {
                                val overlap = abs(r2.right - r1.left) / 2
                                r1.left += overlap
                                r2.right -= overlap

                            }
                        } else {
                            if (r1.top < r2.top) {
                                val overlap = abs(r1.bottom - r2.top) / 2
                                r1.bottom -= overlap
                                r2.top += overlap

                            } else {
                                val overlap = abs(r2.bottom - r1.top) / 2
                                r1.top += overlap
                                r2.bottom -= overlap
                            }
                        }
                        bboxes[i] = r1
                        bboxes[j] = r2
                    }
                }
            }
        }
    }
}
