/*
 * Describes one joint by two indices, both -1 until set, and an x, y, z position; Copy overwrites
 * all five fields from another instance and ignores a null source.
 */
package com.pf.makeupcam.camera;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class EarringJointSettings
{
    public static final int MAX_JOINT_COUNT = 50;

    int index1 = -1;
    int index2 = -1;

    float position_x = 0.0f;
    float position_y = 0.0f;
    float position_z = 0.0f;

    public void Copy(EarringJointSettings rhs)
    {
        if (rhs == null) return;

        index1 = rhs.index1;
        index2 = rhs.index2;

        position_x = rhs.position_x;
        position_y = rhs.position_y;
        position_z = rhs.position_z;
    }
}
