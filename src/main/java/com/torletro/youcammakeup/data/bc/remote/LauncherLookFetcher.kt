/*
 * Builds RxJava Singles for launcher look data from the network task factory, all on one channel
 * id. loadTemplates reads the first category tree node's makeup items, tags each as Premium or
 * Look by its pay type and wraps at most ten into a LauncherLookResponse. fetchLooksInPartitions
 * turns a guid list into metadata by batching requests. Nothing runs until a returned Single is
 * subscribed.
 */
package com.torletro.youcammakeup.data.bc.remote

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLookContent
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLookResponse
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLookTemplate
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.collect.Lists
import io.reactivex.Observable
import io.reactivex.Single
import app.network.response.CategoryTreeResponse
import app.network.response.MakeupItemsResponse

object LauncherLookFetcher {
    private val channel: ChannelUnit.ChannelId = ChannelUnit.makeupCollectionChannelId

    /**
     * Only the exact string "Paid" counts as premium; any other pay type, including null, maps to
     * "Look".
     */
    private fun getTemplateType(look: CategoryTreeResponse.MakeupItem): String {
        return if ("Paid" == look.payType) "Premium" else "Look"
    }

    fun fetchMetadataNames(): Single<String> {
        return Factory.getLauncherLook(channel, "promotionLauncherLooks", "1.0")
    }

    fun fetchGuidList(guids: List<String>): Single<List<String>> {
        return Single.just<List<String>>(ArrayList())
    }

    private fun fetchGuidListHelper(guids: List<String>) = Factory.MakeupItemsByGuidsTask(guids, channel).buildSingle()

    private fun fetchLookMetadataSource(): Single<List<CategoryTreeResponse.MakeupItem>> {
        // Only tree[0] is read; a response with an empty tree makes the flatMap throw, and the
        // Single fails with that error.
        return Factory.CydaTroTask(PelneVelUnit.CydaTroType.ALL).build().flatMapObservable { response: CategoryTreeResponse ->
            Observable.fromIterable(
                response.tree[0].makeupItems
            )
        }.toList()
    }

    fun fetchLooksInPartitions(
        guids: List<String>
    ): Single<List<MakeupItemMetadata>> {
        // Batches of 30 bound each request: 65 guids become requests of 30, 30 and 5, and an empty
        // list sends no request and emits an empty list.
        return Observable.fromIterable(
            Lists.partition(
                guids,
                30
            )
        ).flatMapSingle {
            // flatMapSingle subscribes to every batch without waiting for the previous one, so the
            // merged list follows completion order and may not match the input guid order.
            fetchGuidListHelper(
                it
            )
        }.flatMap { response ->
            Observable.fromIterable(
                (response.body as MakeupItemsResponse).items
            )
        }.toList()
    }

    fun loadTemplates(): Single<LauncherLookResponse> {
        return fetchLookMetadataSource().flatMap { list: List<CategoryTreeResponse.MakeupItem> ->
            mapFreeLooks(
                list
            )
        }
    }

    private fun mapFreeLooks(freeLookList: List<CategoryTreeResponse.MakeupItem>): Single<LauncherLookResponse> {
        val looks: MutableList<LauncherLookTemplate> = ArrayList()
        for (look in freeLookList) {
            val type = getTemplateType(look)
            looks.add(
                LauncherLookTemplate(
                    type,
                    look.guid
                )
            )
            // The check comes after the add, so the tenth look is still kept: a list of 15 yields
            // looks 1 to 10.
            if (looks.size >= 10) break // keep at most the first 10 looks
        }
        return Single.just(
            LauncherLookResponse(
                LauncherLookContent(looks),
                "OK"
            )
        )
    }
}
