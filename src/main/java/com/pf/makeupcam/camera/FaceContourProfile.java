/*
 * Describes a byte image region: a data buffer, a start point, width, height, stride and a
 * 3D-template flag. The constructor leaves the buffer null and every size at zero. AllocByteArray
 * sizes the buffer as stride × height, and InitWithDummyData installs a 16x16 buffer filled with
 * the value 2.
 */
package com.pf.makeupcam.camera;

import android.graphics.Point;

import java.util.Arrays;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class FaceContourProfile {
    public byte[] m_data;
    public Point m_roi_start;
    public int m_width;
    public int m_height;
    public int m_stride;
    public boolean m_is_3d_template =false;

    public FaceContourProfile()
    {
        m_data = null;
        m_roi_start = new Point(0,0);
        m_width = 0;
        m_height = 0;
        m_stride = 0;
    }

    public void AllocByteArray(int width, int height, int stride)
    {
        // The buffer is reallocated only when a dimension changes; otherwise the old bytes are
        // kept. For example, two calls with 640, 480, 640 allocate 307200 bytes once.
        if (m_width != width || m_height != height || m_stride != stride)
        {
            m_width = width;
            m_height = height;
            m_stride = stride;
            m_data = new byte[m_stride * m_height];
        }
    }

    public void InitWithDummyData()
    {
        m_width = 16;
        m_height = 16;
        m_stride = 16;
        m_data = new byte[m_stride * m_height];
        // Unlike AllocByteArray, this always replaces the buffer and also resets the start point
        // and the 3D flag.
        Arrays.fill(m_data, (byte)2);
        m_roi_start = new Point(0,0);
        m_is_3d_template =false;
    }
}
