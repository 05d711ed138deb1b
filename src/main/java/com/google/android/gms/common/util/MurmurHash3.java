/*
 * Computes the 32-bit x86 MurmurHash3 of a byte range with a seed. It mixes four-byte
 * little-endian blocks, then up to three tail bytes, then runs a final avalanche.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * 32 bit murmur hash 3.
 */
@KeepForSdk
public class MurmurHash3 {
  @KeepForSdk
  public static int murmurhash3_x86_32(byte[] data, int offset, int length, int seed) {
    // Offset just past the last whole 4-byte block. For example, length 7 at offset 2 gives 4 + 2
    // = 6, leaving 3 tail bytes.
    int end = (length & ~3) + offset;
    for (; offset < end; offset += 4) {
      // The top byte needs no 0xff mask because shifting it left by 24 pushes its sign-extension
      // bits out of the int.
      int k = (data[offset] & 0xff | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | data[offset + 3] << 24) * -862048943;
      int h = seed ^ (k << 15 | k >>> 17) * 461845907;
      seed = (h >>> 19 | h << 13) * 5 - 430675100;
    }
    int tail = 0;
    // Remaining 1 to 3 bytes; cases fall through on purpose.
    switch (length & 3) {
      case 3:
        tail = (data[end + 2] & 0xff) << 16;
      case 2:
        tail |= (data[end + 1] & 0xff) << 8;
      case 1:
        {
          int k = (data[end] & 0xff | tail) * -862048943;
          seed ^= (k >>> 17 | k << 15) * 461845907;
          break;
        }
      default:
        break;
    }
    // Mixing in the length makes inputs that differ only by trailing zero bytes hash differently.
    int h = seed ^ length;
    int mixed = (h ^ h >>> 16) * -2048144789;
    int result = (mixed ^ mixed >>> 13) * -1028477387;
    return result ^ result >>> 16;
  }

  private MurmurHash3() {}
}
