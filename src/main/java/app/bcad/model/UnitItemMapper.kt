/*
 * Converts stored ad unit rows into LauncherBannerItem objects one to one, keeping list order.
 * Each field is passed by position, and the embedded image list is rebuilt as a BannerImageListDto
 * from the same nine strings in the same order. The row's id and the embedded listId are not
 * carried into the result.
 */
package app.bcad.model

import launcher.BannerImageListDto
import launcher.LauncherBannerItem

// Missing titles and feature names become empty strings.
fun List<DatabaseBCADUnitItem>.toDomainItems() : List<LauncherBannerItem> {
    // Arguments are positional, so their order must match the constructor parameters of
    // LauncherBannerItem and BannerImageListDto; swapping two same-typed strings would compile
    // silently. An empty input list gives an empty result.
    return map { item->
        LauncherBannerItem(
                 item.adUnitID
                ,item.adUnitItemID
                ,item.endDate
                ,item.queen
                ,item.actionURL
                ,item.weight
                ,item.minAppVersion
                ,item.adImageURL
                ,item.lastModified
                ,item.type
                ,item.order
                ,item.bannerTitle?: ""
                ,item.featureName?: ""
                ,BannerImageListDto(
                    item.bannerImageList.banner16to9
                    ,item.bannerImageList.banner20to9
                    ,item.bannerImageList.banner4to3
                    ,item.bannerImageList.static16to9
                    ,item.bannerImageList.static20to9
                    ,item.bannerImageList.static4to3
                    ,item.bannerImageList.video16to9
                    ,item.bannerImageList.video20to9
                    ,item.bannerImageList.video4to3
                )
                ,item.isPremium
        )
    }
}
