/*
 * Marker interfaces extending SharedPreferences and its Editor, adding no members.
 */
package com.pf.common.utility;

import android.content.SharedPreferences;

public interface EditablePreferences extends SharedPreferences
{
    interface Editor extends SharedPreferences.Editor {
    }
}
