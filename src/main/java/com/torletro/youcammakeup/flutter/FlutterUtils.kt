package com.torletro.youcammakeup.flutter

/** 弹窗不可展示时中止回调后续逻辑，返回 true 表示已中止。 */
inline fun abortIfCannotShow(canShowDialog: Boolean, onAbort: () -> Unit): Boolean {
    // onAbort runs before true is returned, so the caller only needs to return.
    if (!canShowDialog) { onAbort(); return true }
    return false
}

/** 通知关闭并立即置空，保证单次消费，返回 null。 */
inline fun <T : Any> consumeValue(value: T?, onDismiss: (T) -> Unit): T? {
    // The caller must assign the result back to its field to clear it; onDismiss runs only for a
    // non-null value.
    value?.let(onDismiss)
    return null
}

/** 尝试打开 url，成功返回 true；失败时交给 onError 处理并返回 false。 */
inline fun tryOpenUrl(url: String, openUrl: (String) -> Unit, onError: (Throwable) -> Unit): Boolean {
    // Catching Throwable also routes errors, not only exceptions, to onError.
    return try {
        openUrl(url)
        true
    } catch (e: Throwable) {
        onError(e)
        false
    }
}

/** 从 payload 读取并修剪 title，若缺失则 null。 */
fun getPayloadTitle(payload: Map<String, Any?>?): String? =
(payload?.get("title") as? String)?.trim()

/** 从 payload 读取并修剪 url（仅非空），若缺失/为空则 null。 */
fun getPayloadUrl(payload: Map<String, Any?>?): String? =
(payload?.get("url") as? String)?.trim()?.takeIf { it.isNotEmpty() }

/** 销毁所有原生行控制器，避免资源泄漏。 */
fun disposeRowControllers(
    nativeRowControllers: MutableMap<String, MutableMap<Int, SettingsNativeView.Controller>>
) {
    // Disposes every controller before clearing, so none stays reachable once the map is empty.
    nativeRowControllers.values
        .flatMap { it.values }
        .forEach { it.dispose() }
    nativeRowControllers.clear()
}

/** url 是否为 http 或 https 协议。 */
fun isHttpUrl(url: String): Boolean =
    url.startsWith("http://", ignoreCase = true)
            || url.startsWith("https://", ignoreCase = true)

/** 是否处于可操作状态（未 finish、未 destroy、未保存状态）。 */
fun isActivityAlive(isFinishing: Boolean, isDestroyed: Boolean, isStateSaved: Boolean): Boolean =
    !isFinishing && !isDestroyed && !isStateSaved
