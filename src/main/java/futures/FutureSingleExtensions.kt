package futures

import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.Single
import java.util.concurrent.Executor

/** The Kotlin callers' form of FutureSingles.toSingle: the future's result as a Single, delivered on executor. */
fun <V> ListenableFuture<V>.asSingle(executor: Executor): Single<V> = FutureSingles.toSingle(this, executor)
