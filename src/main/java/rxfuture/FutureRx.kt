package rxfuture

import com.google.common.util.concurrent.ListenableFuture
import futures.FutureConverter
import io.reactivex.Single
import java.util.concurrent.Executor

/**
 * The future as an rx Single that succeeds or fails with it; the future's callbacks run on the
 * given executor (see FutureConverter.toSingle).
 */
fun <V> ListenableFuture<V>.toSingle(executor: Executor): Single<V> = FutureConverter.toSingle(this, executor)
