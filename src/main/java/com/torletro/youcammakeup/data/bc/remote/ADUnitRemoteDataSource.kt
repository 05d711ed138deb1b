/*
 * Fetches ad unit items for a list of ad unit ids on an IO dispatcher. It flattens each response's
 * items into database item objects and returns them as a DataResult, posting the same result to a
 * LiveData. An AtomicBoolean lets only one fetch run at a time, and a call that arrives meanwhile
 * returns at once without touching the network. The network task's future is awaited by blocking
 * the dispatcher thread.
 */
package com.torletro.youcammakeup.data.bc.remote

import app.bcad.model.DatabaseBCADUnitBannerImageList
import app.bcad.model.DatabaseBCADUnitItem
import androidx.lifecycle.MutableLiveData
import com.torletro.youcammakeup.utility.DataResult
import com.torletro.youcammakeup.utility.PeriodicCache
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class ADUnitRemoteDataSource(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    private val resultLiveData = MutableLiveData<DataResult<List<DatabaseBCADUnitItem>>>()
    /**
     * Holds true from a successful compareAndSet until the finally block, so it guards the whole
     * fetch and mapping, not just the network call.
     */
    private val inFlight = AtomicBoolean(false)

    suspend fun fetchAdUnits(adUnitId: List<String>): DataResult<List<DatabaseBCADUnitItem>> = withContext(ioDispatcher) {
        // compareAndSet checks and claims in one atomic step, so of two concurrent callers exactly
        // one proceeds; the other gets a bare MessageResult and nothing is posted for it.
        if (!inFlight.compareAndSet(false, true)) {
            return@withContext DataResult.MessageResult()
        }
        // Marking the fetch as in flight for observers before the network call; every path below
        // replaces this value, and the flag above is cleared when the fetch ends.
        resultLiveData.postValue(DataResult.MessageResult())
        try {
            Log.warn(TAG, "adUnitId: $adUnitId")
            // getUninterruptibly blocks until the task finishes and defers thread interrupts; a
            // failed task surfaces as an ExecutionException and lands in the catch below.
            val temp = Uninterruptibles.getUninterruptibly(
                Factory.AdUnitIdsTask(adUnitId, PeriodicCache.LauncherAdUnit).setForce(true).withCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED).build().toFuture()
            )
            // Each item takes the ad unit id of the response it came from, so two responses with 3
            // and 2 items yield one flat list of 5 entries in response order.
            val databaseBCADUnitItems = temp.getProducts().flatMap { adUnitResponse ->
                adUnitResponse.getAdUnitItems().map {
                    DatabaseBCADUnitItem(
                        adUnitResponse.getAdUnit().getAdUnitID(),
                        it.getAdUnitItemID(),
                        it.getEndDate(),
                        it.isQueen(),
                        it.getActionURL(),
                        it.getWeight(),
                        it.getMinAppVersion(),
                        it.getAdImageURL(),
                        it.getLastModified(),
                        it.getType(),
                        it.getOrder(),
                        it.getBannerTitle(),
                        it.getFeatureName(),
                        DatabaseBCADUnitBannerImageList(
                            it.getBannerImageList()!!.getBanner16to9(),
                            it.getBannerImageList()!!.getBanner20to9(),
                            it.getBannerImageList()!!.getBanner4to3(),
                            it.getBannerImageList()!!.getStatic16to9(),
                            it.getBannerImageList()!!.getStatic20to9(),
                            it.getBannerImageList()!!.getStatic4to3(),
                            it.getBannerImageList()!!.getVideo16to9(),
                            it.getBannerImageList()!!.getVideo20to9(),
                            it.getBannerImageList()!!.getVideo4to3()
                        ),
                        it.isPremium()
                    )
                }
            }
            resultLiveData.postValue(DataResult.SuccessResult(databaseBCADUnitItems))
            Log.warn(TAG, "ADUnitRemoteDataSource databaseBCADUnitItems: $databaseBCADUnitItems")
            return@withContext DataResult.SuccessResult(databaseBCADUnitItems)
        } catch (e: Exception) {
            Log.error(TAG, "Exception: $e")
            resultLiveData.postValue(DataResult.ErrorResult(e))
            return@withContext DataResult.ErrorResult(e)
        } finally {
            // Runs on success and on failure alike, so a failed fetch never leaves later calls
            // locked out.
            inFlight.set(false)
        }
    }

    companion object {
        private const val TAG = "ADUnitRemoteDataSource"
    }
}
