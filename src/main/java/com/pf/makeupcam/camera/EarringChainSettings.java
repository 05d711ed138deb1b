/*
 * Holds one chain's settings as plain fields: an anchor index, a base point, three axis vectors
 * and a per-axis scale, each split into x, y and z floats. Copy overwrites all sixteen fields from
 * another instance, so a caller can refill an existing object instead of allocating a new one.
 */
package com.pf.makeupcam.camera;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class EarringChainSettings
{
    /**
     * Upper bound on the number of chains, exposed as a constant; nothing in this class checks it.
     */
    public static final int MAX_CHAIN_COUNT = 50;

    /**
     * -1 is the unset default until Copy or another writer stores an index.
     */
    int anchor = -1;

    float base_x      = 0.0f;
    float base_y      = 0.0f;
    float base_z      = 0.0f;

    float axis1_x     = 0.0f;
    float axis1_y     = 0.0f;
    float axis1_z     = 0.0f;

    float axis2_x     = 0.0f;
    float axis2_y     = 0.0f;
    float axis2_z     = 0.0f;

    float axis3_x     = 0.0f;
    float axis3_y     = 0.0f;
    float axis3_z     = 0.0f;

    float axis_scale_x = 0.0f;
    float axis_scale_y = 0.0f;
    float axis_scale_z = 0.0f;

    public void Copy(EarringChainSettings rhs)
    {
        // A null source leaves this object unchanged rather than throwing.
        if (rhs == null) return;

        this.anchor = rhs.anchor;

        this.base_x = rhs.base_x;
        this.base_y = rhs.base_y;
        this.base_z = rhs.base_z;

        this.axis1_x = rhs.axis1_x;
        this.axis1_y = rhs.axis1_y;
        this.axis1_z = rhs.axis1_z;

        this.axis2_x = rhs.axis2_x;
        this.axis2_y = rhs.axis2_y;
        this.axis2_z = rhs.axis2_z;

        this.axis3_x = rhs.axis3_x;
        this.axis3_y = rhs.axis3_y;
        this.axis3_z = rhs.axis3_z;

        this.axis_scale_x = rhs.axis_scale_x;
        this.axis_scale_y = rhs.axis_scale_y;
        this.axis_scale_z = rhs.axis_scale_z;
    }
}
