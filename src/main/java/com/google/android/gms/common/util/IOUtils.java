/*
 * Moves bytes between streams. copyStream pumps an input into an output through a buffer of a
 * chosen size. readInputStreamFully collects a whole stream into a byte array by calling it with a
 * 1024-byte buffer. closeQuietly lets both of them optionally close the streams without a close
 * failure escaping.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.ShowFirstParty;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utils to handle data between streams.
 */
@KeepForSdk
@ShowFirstParty
public final class IOUtils {
  private IOUtils() {}

  /**
   * Null is ignored and an IOException from close is swallowed, so cleanup in a finally block
   * cannot replace an exception already thrown.
   */
  @KeepForSdk
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // ignored
      }
    }
  }

  private static long copyStreamDefault(InputStream inputStream, OutputStream outputStream, boolean z) throws IOException {
    return copyStream(inputStream, outputStream, z, 1024);
  }

  @KeepForSdk
  public static long copyStream(InputStream inputStream, OutputStream outputStream, boolean closeStreams, int i) throws IOException {
    byte[] bArr = new byte[i];
    long j = 0;
    try {
      int read = inputStream.read(bArr, 0, i);
      while (read != -1) {
        // For example, a 2500-byte input with i of 1024 might read 1024, 1024 and 452 bytes, then
        // -1, returning 2500.
        j += (long) read;
        outputStream.write(bArr, 0, read);
        read = inputStream.read(bArr, 0, i);
      }
      return j;
    } finally {
      if (closeStreams) {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
      }
    }
  }

  /**
   * Reads until end of stream. closeStreams decides whether the input gets closed, since closing
   * the in-memory output has no effect.
   */
  @KeepForSdk
  public static byte[] readInputStreamFully(InputStream inputStream, boolean closeStreams) throws IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    copyStreamDefault(inputStream, byteArrayOutputStream, closeStreams);
    return byteArrayOutputStream.toByteArray();
  }
}
