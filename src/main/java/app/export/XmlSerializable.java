package app.export;

import java.io.IOException;

/**
 * Implementations write their own attributes and child elements through the shared helper, which
 * drops default or empty values.
 */
public interface XmlSerializable {
    /**
     * Serialize our element
     */
    void writeElements(XmlSerializerHelper serializerHelper) throws IOException;

    /**
     * Called while the start tag is still open, so it must run before any child element or text is
     * written.
     */
    void writeAttributes(XmlSerializerHelper serializerHelper);

    float getStrength();

    String getName();

    boolean isEnabled();
}
