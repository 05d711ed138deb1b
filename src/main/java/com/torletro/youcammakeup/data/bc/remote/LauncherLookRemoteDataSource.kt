/*
 * Produces the launcher look list as a DataResult by chaining RxJava calls to LauncherLookFetcher
 * and blocking on the result inside a coroutine on an IO dispatcher. A remote look configuration
 * string is parsed first; when it holds templates they drive the guid list, otherwise the category
 * tree templates from loadTemplates are used. Either way the templates become a guid list,
 * metadata is fetched in batches and given each template's type, then mapped to LauncherLook
 * objects. One fetch runs at a time, and each outcome is also posted to a LiveData.
 */
package com.torletro.youcammakeup.data.bc.remote

import androidx.lifecycle.MutableLiveData
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLook
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLookResponse
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLookTemplate
import com.torletro.youcammakeup.utility.DataResult
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.utility.Log
import app.moshi.MoshiProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicBoolean

class LauncherLookRemoteDataSource(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    private val resultLiveData = MutableLiveData<DataResult<List<LauncherLook>>>()
    private val fetchInFlight = AtomicBoolean(false)

    /**
     * Being a getter, every read builds a new chain, and each subscription requests the templates
     * again.
     */
    private val loadLookMetadata: Single<List<MakeupItemMetadata>>
        get() = LauncherLookFetcher.loadTemplates()
            .flatMap { nonMSRResponse ->
                return@flatMap buildLookMetadata(nonMSRResponse)
            }

    private fun buildLookMetadata(nonMSRResponse: LauncherLookResponse): Single<List<MakeupItemMetadata>> {
        // Guids stay in template order, which buildLookGuidList relies on when it pairs them with
        // the returned list by position.
        val makeupCollectionGuidList = nonMSRResponse.result.contents
            .filter { it.type == "MakeupCollection" }
            .map { lookTemplate -> lookTemplate.guid }

        return LauncherLookFetcher.fetchGuidList(makeupCollectionGuidList)
            .map { firstLookInMakeupCollectionGuidList ->
                buildLookGuidList(nonMSRResponse.result.contents, firstLookInMakeupCollectionGuidList)
            }
            .flatMap { lookGuidList ->
                lookGuidList.forEach { Log.warn(TAG, "launcher look display guid = $it") }
                LauncherLookFetcher.fetchLooksInPartitions(lookGuidList)
            }
            .map { lookMetadataList ->
                val lookTypeMap: MutableMap<String, String> = mutableMapOf()
                // If a guid appears in several templates, the type of the last one wins.
                nonMSRResponse.result.contents.forEach { lookTemplate ->
                    lookTypeMap[lookTemplate.guid] = lookTemplate.type
                }
                // set the remote type for metadata
                val newLookMetadataList: MutableList<MakeupItemMetadata> = mutableListOf()
                // Items whose guid replaced a MakeupCollection entry are looked up under that new
                // guid, so the lookup yields null unless that guid is also a template in contents.
                lookMetadataList.forEach { metadata ->
                    metadata.setType(lookTypeMap[metadata.getGuid()])
                    newLookMetadataList.add(metadata)
                }
                newLookMetadataList
            }
    }

    // Replaces each MakeupCollection entry with the guid of the first look in that collection
    private fun buildLookGuidList(
        contents: List<LauncherLookTemplate>,
        firstLookInMakeupCollectionGuidList: List<String>
    ): List<String> {
        val lookGuidList: MutableList<String> = mutableListOf()
        var index = 0
        contents.forEach { lookTemplate ->
            if (lookTemplate.type == "MakeupCollection") {
                // Post-increment uses the current index and then advances it: contents [Look A,
                // MakeupCollection C1, Premium B, MakeupCollection C2] with list [x, y] give [A,
                // x, B, y]; the list needs one entry per MakeupCollection template, or indexing
                // throws.
                index.also { index++ }.let {
                    lookGuidList.add(firstLookInMakeupCollectionGuidList[it])
                }
            } else {
                lookGuidList.add(lookTemplate.guid)
            }
        }
        return lookGuidList
    }

    suspend fun fetchLauncherLooks(): DataResult<List<LauncherLook>> = withContext(ioDispatcher) {
        if (!fetchInFlight.compareAndSet(false, true)) {
            return@withContext DataResult.MessageResult()
        }
        resultLiveData.postValue(DataResult.MessageResult())
        try {
            val metadataList: List<MakeupItemMetadata> = run {
                LauncherLookFetcher.fetchMetadataNames().flatMap { response ->
                    Log.warn(TAG, "response = $response")
                    // A plain substring test: a payload without the text "result" goes to the
                    // fallback, but one that contains it and fails to parse throws and ends as an
                    // ErrorResult.
                    if (response!!.contains("result")) {
                        val launcherLookResponse = MoshiProvider.moshi
                            .adapter(LauncherLookResponse::class.java)
                            .fromJson(response)!!
                        // An empty template list also falls back, so an empty remote configuration
                        // still yields the fallback looks.
                        if (launcherLookResponse.result.contents.isNotEmpty()) {
                            buildLookMetadata(launcherLookResponse)
                        } else {
                            loadLookMetadata
                        }
                    } else {
                        loadLookMetadata
                    }
                }
            }.run {
                // Blocks the dispatcher thread until the whole chain finishes; an error in any
                // step comes back wrapped in an ExecutionException and is handled by the catch.
                Uninterruptibles.getUninterruptibly(toFuture())!!
            }

            val launcherLookList = metadataList.map { metadata ->
                Log.debug(
                    TAG,
                    "metadata item: guid = ${metadata.getGuid()}, thumbnailURI = ${metadata.getThumbnailUrl()}"
                )
                LauncherLook(
                    metadata.getType(),
                    metadata.getGuid(),
                    metadata.getName(),
                    metadata.getDescription(),
                    metadata.getThumbnailUrl().toString(),
                    metadata.isSupportPhoto(),
                    metadata.isSupportCamera()
                )
            }
            resultLiveData.postValue(DataResult.SuccessResult(launcherLookList))
            DataResult.SuccessResult(launcherLookList)
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "getLauncherLooks()", e)
            resultLiveData.postValue(DataResult.ErrorResult(e))
            DataResult.ErrorResult(e)
        } finally {
            // Cleared on every exit path so later calls can fetch again.
            fetchInFlight.set(false)
        }
    }

    companion object {
        private const val TAG = "LauncherLookRemoteDataSource"
    }
}
