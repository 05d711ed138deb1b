/*
 * Moshi adapter for Java array types. Its factory takes only array types without qualifier
 * annotations, asks Moshi for the element adapter and wraps the result in nullSafe. Reading
 * collects elements into a list, then copies them into an array of the component class, while
 * writing walks the array by reflection, so one adapter serves both object and primitive arrays.
 */
package com.squareup.moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public final class ArrayJsonAdapter extends JsonAdapter<Object> {
  public static final Factory FACTORY = new Factory() {
    @Override public @Nullable JsonAdapter<?> create(
        Type type, Set<? extends Annotation> annotations, Moshi moshi) {
      Type elementType = Types.arrayComponentType(type);
      // arrayComponentType gives null for a type that is not an array, so the factory declines and
      // Moshi tries its other factories.
      if (elementType == null) return null;
      if (!annotations.isEmpty()) return null;
      // Array.newInstance needs a Class, so a generic element type is reduced to its raw class:
      // for List<String>[] the array is built as List[].
      Class<?> elementClass = Types.getRawType(elementType);
      JsonAdapter<Object> elementAdapter = moshi.adapter(elementType);
      // Wrapped in nullSafe, so fromJson and toJson below never handle a JSON null or a null
      // array themselves.
      return new ArrayJsonAdapter(elementClass, elementAdapter).nullSafe();
    }
  };

  public final Class<?> componentType;
  public final JsonAdapter<Object> elementAdapter;

  public ArrayJsonAdapter(Class<?> componentType, JsonAdapter<Object> elementAdapter) {
    this.componentType = componentType;
    this.elementAdapter = elementAdapter;
  }

  @Override public Object fromJson(JsonReader reader) {
    List<Object> list = new ArrayList<>();
    reader.beginArray();
    while (reader.hasNext()) {
      list.add(elementAdapter.fromJson(reader));
    }
    reader.endArray();
    // The length is only known after endArray, hence the list: for [1,2,3] read into int[], three
    // boxed values are collected and Array.set unboxes each into a new int[3].
    Object array = Array.newInstance(componentType, list.size());
    for (int i = 0; i < list.size(); i++) {
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  @Override public void toJson(JsonWriter writer, Object value) {
    writer.beginArray();
    for (int i = 0, size = Array.getLength(value); i < size; i++) {
      elementAdapter.toJson(writer, Array.get(value, i));
    }
    writer.endArray();
  }

  @Override public String toString() {
    return elementAdapter + ".array()";
  }
}
