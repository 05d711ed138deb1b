/*
 * Filters the tag groups, tags and guids of a cached SkuResponse for one feature type and an
 * optional item subtype. findTagValues calls getTemplatesInGroup, which calls
 * getTemplateCategories, and each level runs tag guids through filterGuids against the list from
 * getValidGuids. All lookups read the shared cachedTemplates field, and they return empty lists
 * while it is null or has no sku types. Guids are restricted only for eyebrow and face-contour
 * features; for other features every tag with a non-empty guid list passes.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import android.text.TextUtils
import app.network.response.SkuResponse
import com.torletro.youcammakeup.template.SkuTemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import validation.Preconditions2

object TemplateTagFilter {
    /**
     * Read by every lookup below, and marked volatile so that a replacement made on another thread
     * becomes visible to readers.
     */
    @Volatile
    @JvmField
    var cachedTemplates: SkuResponse? = null

    @JvmStatic
    fun findTagValues(
        featureType: String,
        tagGroup: String,
        targetTag: String,
        itemSubType: ItemSubType?
    ): List<String> {
        // Group matching is done by getTemplatesInGroup, so the tag here comes only from groups
        // that passed its filters.
        val templatesInGroup: List<SkuResponse.Tag> = getTemplatesInGroup(
            featureType,
            tagGroup,
            itemSubType
        )

        // The first tag whose name equals targetTag decides the result. Later duplicates are
        // ignored, and no match gives an empty list.
        for (tag in templatesInGroup) {
            if (Preconditions2.equal(
                    tag.tag,
                    targetTag
                )
            ) {
                val guids: List<String> =
                    getValidGuids(featureType, itemSubType)
                return filterGuids(
                    tag.guids,
                    guids,
                    featureType
                )
            }
        }
        return listOf()
    }

    @JvmStatic
    fun getTemplateCategories(
        featureType: String,
        itemSubType: ItemSubType?
    ): List<SkuResponse.TagGroup> {
        // The field is read once into a local so that the null check and the loop use the same
        // snapshot; getValidGuids reads the field again on its own.
        val cachedTemplates: SkuResponse? = cachedTemplates
        if (cachedTemplates == null || CollectionUtils.isCollectionEmpty(cachedTemplates.result.skuTypes)) {
            return listOf()
        }

        // The first sku type matching either the feature type or the subtype name is used, since
        // the method returns inside the loop.
        for (skuType in cachedTemplates.result.skuTypes) {
            if (Preconditions2.equal(
                    skuType.skuType,
                    featureType
                ) || Preconditions2.equal(
                    skuType.skuType,
                    itemSubType?.getName()
                )
            ) {
                val validTagGroups: MutableList<SkuResponse.TagGroup> = ArrayList()
                // Valid guids are looked up with featureType, even when the sku type matched by
                // subtype name.
                val validGuids: List<String> =
                    getValidGuids(featureType, itemSubType)

                for (tagGroup in skuType.tagGroups) {
                    val tags: MutableList<SkuResponse.Tag> = ArrayList()
                    for (tag in tagGroup.tags) {
                        if (!CollectionUtils.isCollectionEmpty(
                                filterGuids(
                                    tag.guids,
                                    validGuids,
                                    featureType
                                )
                            )
                        ) {
                            tags.add(tag)
                        }
                    }
                    // A group is kept only if at least one tag has guids left after filtering, its
                    // name is non-empty and it is not a free tag. The original group is added with
                    // all its tags, because the filtered list only decides inclusion. This is why
                    // getTemplatesInGroup filters the tags again.
                    if (!CollectionUtils.isCollectionEmpty(
                            tags
                        ) && !TextUtils.isEmpty(tagGroup.tagGroup)
                        && !tagGroup.isFreeTag
                    ) {
                        validTagGroups.add(tagGroup)
                    }
                }
                return validTagGroups
            }
        }
        return listOf()
    }

    @JvmStatic
    fun getTemplatesInGroup(
        featureType: String,
        targetGroup: String,
        itemSubType: ItemSubType?
    ): List<SkuResponse.Tag> {
        val categories: List<SkuResponse.TagGroup> =
            getTemplateCategories(featureType, itemSubType)

        // Matches by name among the groups already kept by getTemplateCategories, and the first
        // equal name wins.
        for (tagGroup in categories) {
            if (Preconditions2.equal(
                    tagGroup.tagGroup,
                    targetGroup
                )
            ) {
                val validTagList: MutableList<SkuResponse.Tag> = ArrayList()
                val validGuids: List<String> =
                    getValidGuids(featureType, itemSubType)

                for (tag in tagGroup.tags) {
                    if (!CollectionUtils.isCollectionEmpty(
                            filterGuids(
                                tag.guids,
                                validGuids,
                                featureType
                            )
                        )
                    ) {
                        validTagList.add(tag)
                    }
                }
                return validTagList
            }
        }
        return listOf()
    }

    fun filterGuids(
        allGuids: List<String>,
        validGuids: List<String>,
        featureType: String
    ): List<String> {
        val guids: MutableList<String> = ArrayList()
        val beautyMode: BeautyMode? = SkuTemplateUtils.beautyModeForName(
            featureType
        )
        // Only these two modes are restricted. With allGuids [a, b, c] and validGuids [b],
        // EYE_BROW gives [b], while any other mode returns [a, b, c] and ignores validGuids.
        if (beautyMode == BeautyMode.EYE_BROW || beautyMode == BeautyMode.FACE_CONTOUR) {
            for (guid in allGuids) {
                if (validGuids.contains(guid)) {
                    guids.add(guid)
                }
            }
        } else {
            guids.addAll(allGuids)
        }
        return guids
    }

    fun getValidGuids(
        featureType: String,
        itemSubType: ItemSubType?
    ): List<String> {
        val cachedTemplates: SkuResponse? = cachedTemplates
        if (cachedTemplates == null || CollectionUtils.isCollectionEmpty(cachedTemplates.result.skuTypes)) {
            return listOf()
        }

        // For face contour the guids come from info.items, not from skuTypes. For example, items
        // {g1: the given subtype, g2: HIGHLIGHT_CONTOUR, g3: another} give [g1, g2], in the map's
        // key order.
        if (SkuTemplateUtils.beautyModeForName(featureType) == BeautyMode.FACE_CONTOUR) {
            val subTypes: Map<String, SkuResponse.SubType> =
                cachedTemplates.result.info.items
            val guids: MutableList<String> = ArrayList()
            if (!subTypes.isEmpty()) {
                for (guid in subTypes.keys) {
                    if (Preconditions2.equal(
                            subTypes[guid]?.subType,
                            itemSubType?.getName()
                        ) || Preconditions2.equal(
                            subTypes[guid]?.subType,
                            ItemSubType.HIGHLIGHT_CONTOUR.getName()
                        )
                    ) {
                        guids.add(guid)
                    }
                }
            }
            return guids
        }
        for (skuType in cachedTemplates.result.skuTypes) {
            if (Preconditions2.equal(
                    featureType,
                    skuType.skuType
                )
            ) {
                // Returns a new ArrayList copy, so changes made by the caller don't reach the
                // cached list.
                return ArrayList(skuType.guid3Ds)
            }
        }

        return listOf()
    }
}
