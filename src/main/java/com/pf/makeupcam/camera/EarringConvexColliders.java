/*
 * Stores collider geometry as five flat lists: per-collider vertex and triangle counts, a shared
 * list of vertex coordinates, triangle indices and ellipsoid parameters. Copy replaces each list's
 * contents with the source's contents, element by element. This object keeps its own five list
 * instances, so later changes to the source's lists do not show up here.
 */
package com.pf.makeupcam.camera;

import java.util.ArrayList;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class EarringConvexColliders
{
    ArrayList<Integer> vertex_counts      = new ArrayList<Integer>();
    ArrayList<Float>   vertices           = new ArrayList<Float>();
    ArrayList<Integer> triangle_counts    = new ArrayList<Integer>();
    ArrayList<Integer> triangle_indices   = new ArrayList<Integer>();
    ArrayList<Float>   ellipsoid_params   = new ArrayList<Float>();

    public void Copy(EarringConvexColliders rhs)
    {
        // A null source returns before any list is cleared, so the existing contents survive.
        if (rhs == null) return;

        // Clearing first is required; without it the source entries would be appended after the
        // old ones and the counts would no longer match the data.
        vertex_counts.clear();
        for (int i = 0; i < rhs.vertex_counts.size(); i++)
        {
            vertex_counts.add(rhs.vertex_counts.get(i));
        }

        vertices.clear();
        for (int i = 0; i < rhs.vertices.size(); i++)
        {
            vertices.add(rhs.vertices.get(i));
        }

        triangle_counts.clear();
        for (int i = 0; i < rhs.triangle_counts.size(); i++)
        {
            triangle_counts.add(rhs.triangle_counts.get(i));
        }

        triangle_indices.clear();
        for (int i = 0; i < rhs.triangle_indices.size(); i++)
        {
            triangle_indices.add(rhs.triangle_indices.get(i));
        }

        ellipsoid_params.clear();
        for (int i = 0; i < rhs.ellipsoid_params.size(); i++)
        {
            ellipsoid_params.add(rhs.ellipsoid_params.get(i));
        }
    }
}
