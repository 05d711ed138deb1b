/*
 * A mutable box for a single public int value.
 */
package face.data;

import proguard.annotation.KeepPublicClassMemberNames;

@KeepPublicClassMemberNames
public class IntHolder {
    public int value;
}
