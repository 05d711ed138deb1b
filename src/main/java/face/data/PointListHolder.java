/*
 * A mutable holder for a public list of PointF points that starts empty.
 */
package face.data;

import android.graphics.PointF;

import java.util.ArrayList;

import proguard.annotation.KeepPublicClassMemberNames;

@KeepPublicClassMemberNames
public class PointListHolder {
    public ArrayList<PointF> point_list = new ArrayList<>();
}
