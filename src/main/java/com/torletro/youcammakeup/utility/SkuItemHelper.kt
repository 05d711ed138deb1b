/*
 * Resolves the display details of a makeup item (SKU, item name, product name, brand, feature
 * type, image path) for use elsewhere. The worker-thread entry points first look up the SkuInfo,
 * either from the default flow or from a channel account, against the currently selected SKUs.
 * Both then call getItemInfoForSku, which chooses how to name the item from the beauty mode. The
 * naming helpers query the local database, so callers must run them off the main thread.
 */
package com.torletro.youcammakeup.utility

import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.palette.ColorInfoQuery
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.unit.sku.SkuUnit
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import app.multilayer.DatabaseHelper
import pattern.palette.db.PeltaRelCatalog
import threading.ThreadChecks
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class SkuItemHelper {
  /**
   * Immutable result holder. Text fields are empty strings instead of null when there is nothing
   * to show.
   */
  class ItemInfo(val sku: SkuInfo, val itemName: String, val productName: String, val brandName: String, val featureType: String, val imagePath: String) {
    companion object {
      /**
       * Shared placeholder for the "perfect" SKU, with all text fields empty.
       */
      @JvmField
      val PERFECT_ITEM = ItemInfo(SkuManager.perfectSkuInfo, "", "", "", "", "")
    }
  }

  companion object {
    @WorkerThread
    @JvmStatic
    fun getItemInfo(beautyMode: BeautyMode, skuItemGuid: String): SkuItemHelper.ItemInfo {
      // Fails fast on the main thread, because the SKU lookup and the name helpers read storage.
      ThreadChecks.assertWorkerThread()
      val sku = SkuManager.createDefaultSkuFlow().getSkuInfo(skuItemGuid, SkuUnit.getSelectedSkus())
      return getItemInfoForSku(beautyMode, skuItemGuid, sku)
    }

    @WorkerThread
    @JvmStatic
    fun getItemInfoForChannel(beautyMode: BeautyMode, skuItemGuid: String, channelId: ChannelUnit.ChannelId): SkuItemHelper.ItemInfo {
      ThreadChecks.assertWorkerThread()
      // Same as getItemInfo, but the SKU is looked up through the task bound to the given channel
      // account.
      val sku = SkuManager.newSkuTaskFromAccount(channelId).getSkuInfo(skuItemGuid, SkuUnit.getSelectedSkus())
      return getItemInfoForSku(beautyMode, skuItemGuid, sku)
    }

    @JvmStatic
    fun getItemInfoForSku(beautyMode: BeautyMode, skuItemGuid: String, sku: SkuInfo): SkuItemHelper.ItemInfo {
      val skuId = sku.getGuid()
      var itemName = ""
      var productName = ""
      var brandName = ""
      var featureType = ""
      var imagePath = ""
      // A "Perfect" SKU, or an empty SKU or item GUID, returns an ItemInfo with every text field
      // empty.
      if ("Perfect" != skuId && !TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(skuItemGuid)) {
        featureType = beautyMode.featureType.toString()
        val templateItemName: String? = sku.getTemplateId(skuItemGuid)
        // A template ID on the SKU takes priority over the mode-specific name lookup.
        itemName = if (TextUtils.isEmpty(templateItemName)) {
          getItemName(beautyMode, skuId, skuItemGuid)
        } else {
          templateItemName!!
        }
        val metadata = sku.metadata
        productName = getSkuDisplayName(metadata)
        brandName = sku.getMetadataDescription()

        // Eye shadow, and builds where isYmk4b is true, use the menu image. Every other case uses
        // the popup image.
        imagePath = if (beautyMode == BeautyMode.EYE_SHADOW || PackageUtils.isYmk4b()) sku.getMenuPath() else sku.getMenuPopupPath()
      }
      return ItemInfo(sku, itemName, productName, brandName, featureType, imagePath)
    }

    @WorkerThread
    @JvmStatic
    fun getItemName(beautyMode: BeautyMode, skuGuid: String, itemGuid: String): String =
      when (beautyMode) {
        BeautyMode.BLUSH,
        BeautyMode.SKIN_TONER,
        BeautyMode.EYE_LINES,
        BeautyMode.EYE_LASHES,
        BeautyMode.EYE_BROW,
        BeautyMode.LIP_STICK,
        BeautyMode.HAIR_DYE -> getColorNumber2(itemGuid)
        BeautyMode.WIG,
        BeautyMode.EYE_WEAR,
        BeautyMode.HAIR_BAND,
        BeautyMode.NECKLACE,
        BeautyMode.EARRINGS,
        BeautyMode.HAT -> getLocalizedItemName(itemGuid)
        BeautyMode.FACE_CONTOUR,
        BeautyMode.EYE_SHADOW,
        BeautyMode.EYE_CONTACT -> SkuManager.createDefaultSkuFlow().getSkuInfoByGuid(skuGuid).getThumbnail(itemGuid)!!
        else -> SkuManager.createDefaultSkuFlow().getSkuInfoByGuid(skuGuid).getThumbnail(itemGuid)!!
      }

    /**
     * Returns an empty string when no palette exists for the item.
     */
    @WorkerThread
    @JvmStatic
    fun getColorNumber2(itemGuid: String): String =
      ColorInfoQuery.getPalette(DatabaseHelper.getDatabase(), itemGuid)?.getColorNumber() ?: ""

    @WorkerThread
    @JvmStatic
    fun getLocalizedItemName(itemGuid: String): String =
      PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(), itemGuid)?.let {
        PanelDataCenter.DeprecatedLocalizedText(it.getNameJson()).getText()
      } ?: ""

    /**
     * Prefers the long name and falls back to the short name when the long name is empty.
     */
    @JvmStatic
    fun getSkuDisplayName(metadata: SkuMetadata): String {
      var skuName = metadata.getLongName()
      if (TextUtils.isEmpty(skuName)) {
        skuName = metadata.getName()
      }
      return skuName
    }
  }
}
