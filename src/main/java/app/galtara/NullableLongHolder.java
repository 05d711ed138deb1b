/*
 * Holds one boxed Long that may be null, through plain accessors.
 */
package app.galtara;

public class NullableLongHolder {
    public Long value;

    public void setValue(Long v) {
        value = v;
    }

    public Long getValue() {
        return value;
    }
}
