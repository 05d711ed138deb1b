/*
 * Moshi adapter for List, Collection and Set. The factory matches the raw type exactly and picks
 * an ArrayList-backed adapter for List or Collection and a LinkedHashSet-backed one for Set, each
 * wrapped in nullSafe. The two static builders resolve the element adapter and supply
 * newCollection through an anonymous subclass, which fromJson fills from a JSON array and which
 * toJson writes back in iteration order.
 */
package com.squareup.moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public abstract class CollectionJsonAdapter<C extends Collection<T>, T>
    extends JsonAdapter<C> {
  public static final Factory FACTORY = new Factory() {
    @Override public @Nullable JsonAdapter<?> create(
        Type type, Set<? extends Annotation> annotations, Moshi moshi) {
      Class<?> rawType = Types.getRawType(type);
      if (!annotations.isEmpty()) return null;
      // Comparison is by identity, so a type declared as ArrayList or HashSet does not match and
      // the factory returns null for it.
      if (rawType == List.class || rawType == Collection.class) {
        return newArrayListAdapter(type, moshi).nullSafe();
      } else if (rawType == Set.class) {
        // A LinkedHashSet keeps first-seen order and drops repeats: ["a","b","a"] reads as [a, b].
        return newLinkedHashSetAdapter(type, moshi).nullSafe();
      }
      return null;
    }
  };

  public final JsonAdapter<T> elementAdapter;

  public CollectionJsonAdapter(JsonAdapter<T> elementAdapter) {
    this.elementAdapter = elementAdapter;
  }

  public static <T> JsonAdapter<Collection<T>> newArrayListAdapter(Type type, Moshi moshi) {
    Type elementType = Types.collectionElementType(type, Collection.class);
    JsonAdapter<T> elementAdapter = moshi.adapter(elementType);
    return new CollectionJsonAdapter<Collection<T>, T>(elementAdapter) {
      @Override public Collection<T> newCollection() {
        return new ArrayList<>();
      }
    };
  }

  public static <T> JsonAdapter<Set<T>> newLinkedHashSetAdapter(Type type, Moshi moshi) {
    // Resolving against Collection.class also finds the element type of a Set, since Set extends
    // Collection.
    Type elementType = Types.collectionElementType(type, Collection.class);
    JsonAdapter<T> elementAdapter = moshi.adapter(elementType);
    return new CollectionJsonAdapter<Set<T>, T>(elementAdapter) {
      @Override public Set<T> newCollection() {
        return new LinkedHashSet<>();
      }
    };
  }

  public abstract C newCollection();

  @Override public C fromJson(JsonReader reader) {
    C result = newCollection();
    reader.beginArray();
    while (reader.hasNext()) {
      result.add(elementAdapter.fromJson(reader));
    }
    reader.endArray();
    // An empty JSON array yields an empty collection, not null; null only comes through the
    // nullSafe wrapper.
    return result;
  }

  @Override public void toJson(JsonWriter writer, C value) {
    writer.beginArray();
    for (T element : value) {
      elementAdapter.toJson(writer, element);
    }
    writer.endArray();
  }

  @Override public String toString() {
    return elementAdapter + ".collection()";
  }
}
