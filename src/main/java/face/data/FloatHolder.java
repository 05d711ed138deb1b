/*
 * A mutable box for a single public float value.
 */
package face.data;

import proguard.annotation.KeepPublicClassMemberNames;

@KeepPublicClassMemberNames
public class FloatHolder {
    public float value;
}
