/*
 * Base class of Moshi adapters: subclasses implement reading from a JsonReader and writing to a
 * JsonWriter, and the final methods build on those two. toJson(T) goes through
 * toJson(BufferedSink), which wraps the sink in a JsonWriter, and then returns the buffer's text.
 * fromJson(String) feeds the text to a JsonReader and checks that nothing follows the value.
 * nullSafe wraps an adapter so that JSON null and Java null bypass it, and Factory is how Moshi
 * finds an adapter for a given type.
 */
package com.squareup.moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

import okio.Buffer;
import okio.BufferedSink;

/**
 * Java对象与JSON互相转换.
 * 使用Moshi构建Adapter.
 *
 * @param <T> 自定义的目标类型.
 */
public abstract class JsonAdapter<T> {


    /**
     * 读取JSON对象.
     */
    @CheckReturnValue
    public abstract @Nullable
    T fromJson(JsonReader jsonReader);

    /**
     * 构造JSON String.
     * Returns a JSON document for {@code value}.
     */
    @CheckReturnValue
    public final String toJson(@Nullable T value) {
        Buffer buffer = new Buffer();
        try {
            // 保持对IOException的捕获可编译
            if (false) {
                throw new IOException();
            }
            toJson(buffer, value);
        } catch (IOException e) {
            throw new AssertionError(e); // No I/O writing to a Buffer.
        }
        return buffer.readUtf8();
    }

    /**
     * 生成JSON.
     */
    public final void toJson(BufferedSink sink, @Nullable T value) {
        JsonWriter jsonWriter = JsonWriter.of(sink);
        toJson(jsonWriter, value);
    }

    /**
     * 写入JSONWriter.
     */
    public abstract void toJson(JsonWriter writer, @Nullable T value);


    /**
     * create returns null to decline a type, as the array and collection factories do for types or
     * annotations they do not handle.
     */
    public interface Factory {
        @CheckReturnValue
        @Nullable
        JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi);
    }

    @CheckReturnValue
    public final @Nullable T fromJson(String json) {
        JsonReader reader = JsonReader.of(new Buffer().writeUtf8(json));
        T value = fromJson(reader);
        // isLenient is checked first, so a lenient adapter returns without peeking. Otherwise the
        // value is returned only when the reader is at END_DOCUMENT, and if it is not, this throws
        // JsonDataException.
        if (isLenient() || reader.peek() == JsonReader.Token.END_DOCUMENT) return value;
        throw new JsonDataException("JSON document was not fully consumed.");
    }

    /**
     * Subclasses that accept trailing data override this; the nullSafe wrapper forwards it.
     */
    public boolean isLenient() {
        return false;
    }


    @CheckReturnValue
    public final JsonAdapter<T> nullSafe() {
        final JsonAdapter<T> delegate = this;
        return new JsonAdapter<T>() {
            @Nullable
            @Override
            public T fromJson(JsonReader reader) {
                // nextNull consumes the null token and returns null, so the delegate never sees a
                // JSON null.
                if (reader.peek() == JsonReader.Token.NULL) {
                    return reader.nextNull();
                }
                return delegate.fromJson(reader);
            }

            // Forwarded so that fromJson(String) applies the delegate's own rule on trailing
            // input.
            @Override
            public boolean isLenient() {
                return delegate.isLenient();
            }

            @Override
            public void toJson(JsonWriter writer, @Nullable T value) {
                if (value == null) {
                    writer.nullValue();
                } else {
                    delegate.toJson(writer, value);
                }
            }

            @Override
            public String toString() {
                return delegate + ".nullSafe()";
            }
        };
    }
}
