/*
 * Holds one object's physical settings: a validity flag, mass, length, three radii, rotation,
 * damping, a parent index and base and center points. Mass and length default to 1, the parent
 * index to -1, the flag to false and every other float to 0. Copy overwrites all fields from
 * another instance and does nothing when given null.
 */
package com.pf.makeupcam.camera;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public final class EarringObjectSettings
{
    public static final int MAX_OBJECT_COUNT = 50;

    /**
     * Stays false until Copy from a valid instance, or another writer, sets it.
     */
    boolean is_valid = false;

    float mass       = 1.0f;
    float length     = 1.0f;
    float radius_x   = 0.0f;
    float radius_y   = 0.0f;
    float radius_z   = 0.0f;
    float rotation   = 0.0f;
    float damping    = 0.0f;

    /**
     * -1 is the unset default.
     */
    int parent_index = -1;

    float base_x     = 0.0f;
    float base_y     = 0.0f;
    float base_z     = 0.0f;

    float center_x   = 0.0f;
    float center_y   = 0.0f;
    float center_z   = 0.0f;

    public void Copy(EarringObjectSettings rhs)
    {
        if (rhs == null) return;

        is_valid         = rhs.is_valid;
        mass             = rhs.mass;
        length           = rhs.length;
        radius_x         = rhs.radius_x;
        radius_y         = rhs.radius_y;
        radius_z         = rhs.radius_z;
        rotation         = rhs.rotation;
        damping          = rhs.damping;
        parent_index     = rhs.parent_index;

        base_x           = rhs.base_x;
        base_y           = rhs.base_y;
        base_z           = rhs.base_z;
        center_x         = rhs.center_x;
        center_y         = rhs.center_y;
        center_z         = rhs.center_z;
    }
}
