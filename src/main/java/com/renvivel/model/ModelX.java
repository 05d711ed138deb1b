package com.renvivel.model;

/**
 * Base of the Beauty Circle makeup models that mirror an XML document (beautycircle/model/Makeup):
 * each public field of a subclass is a child element of the same name, an {@link Attribute} field
 * is an attribute of the element, and a {@link ValueElement} is an element that carries a value.
 */
public class ModelX {

    /** An XML attribute of the element that the owning model stands for. */
    public static class Attribute {
    }

    /** An element that carries a value and may hold attributes and child elements of its own. */
    public static class ValueElement extends ModelX {
    }
}
