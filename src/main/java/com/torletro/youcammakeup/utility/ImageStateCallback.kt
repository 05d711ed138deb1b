/*
 * Adapts a captured set of image arguments into a Function1<Boolean, Unit>. The Ref boxes are
 * shared, so writes through them are seen by holders of the same Ref.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import kotlin.jvm.internal.Ref
import kotlin.jvm.functions.Function1

class ImageStateCallback(
  private val key: String,
  private val conf: Ref.ObjectRef<String?>,
  private val result: Ref.ObjectRef<String?>,
  private val imageState: ImageStateInfo,
  private val outImagePath: Ref.ObjectRef<String?>,
  private val attachImageUrl: Ref.ObjectRef<String?>,
  private val now: Long
) : Function1<Boolean, Unit> {
  override fun invoke(originImg: Boolean) = ImageStateUtils.decodeAndProcessImage(
      key, conf, result, imageState, outImagePath, attachImageUrl, now, originImg)
}
