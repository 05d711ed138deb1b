/*
 * Runs a block while holding every lock in a list. The locks are taken in list order, each waiting
 * at most timeout milliseconds, and are released in reverse order afterwards. A timed-out lock, or
 * an exception from locking or from the block, yields null, so callers can't tell that apart from
 * a block that returned null.
 */
package app.common.util

import com.pf.common.utility.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

object LockUtils {

    inline fun <T> withLocks(
        locks: List<ReentrantLock>,
        timeout: Long = 300,
        tag: String = "LockUtils",
        crossinline block: () -> T
    ): T? {
        // With no locks the block runs outside the try, so its exceptions propagate instead of
        // becoming null.
        if (locks.isEmpty()) {
            return block()
        }

        val acquired = mutableListOf<ReentrantLock>()

        return try {
            // 嘗試依序獲取所有鎖，任何單一鎖失敗即立即中斷所有鎖
            for (lock in locks) {
                if (!lock.tryLock(timeout, TimeUnit.MILLISECONDS)) {
                    // 鎖定失敗，解鎖已獲取的鎖並返回 null
                    acquired.reversed().forEach {
                        try {
                            it.unlock()
                        } catch (e: Exception) {
                            Log.errorWithThrowable(tag, "unlock exception: $e", e)
                        }
                    }
                    // Emptying the list stops the finally block from unlocking these locks a
                    // second time.
                    acquired.clear()
                    return null
                }
                acquired.add(lock)
            }

            // 所有鎖定成功，執行區塊
            block()

        } catch (e: Exception) {
            Log.errorWithThrowable(tag, "withLocks exception: $e", e)
            null
        } finally {
            // 確保所有已獲取的鎖都被釋放
            acquired.reversed().forEach {
                try {
                    it.unlock()
                } catch (e: Exception) {
                    Log.errorWithThrowable(tag, "unlock exception: $e", e)
                }
            }
        }
    }
}
