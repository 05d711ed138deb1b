/*
 * Models a template listing: templates lists Template entries, each with download details,
 * TemplateItem items and localized names, and each item has its own localized titles. Private
 * snake_case or all-lowercase fields are exposed through camelCase getters, so other code reads
 * supportType instead of support_type.
 */
package app.network.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TemplateResponse: GsonBaseResponse(){

	val templates : List<Template> = emptyList()
	
	@Gsonlizable
	class HdInfo{
		// Maps the payload key "HD" onto hdItem; without this annotation the key would not match
		// the property name.
		@SerializedName("HD")
        val hdItem : String = ""	
	}
	
	@Gsonlizable
	class Template{
		val downloadFileSize : Long = 0
		val lastModified : Long = 0
		private val type : String = ""
		val guid : String =""
		val name : String = ""
		val thumbnail : String = ""
		val expireddate : String = ""
		val promotionEndDate : String = ""
		private val support_type : List<String> = emptyList()
		private val usage_type : String = ""
		val downloadurl : String = ""
		private val downloadchecksum : String = ""
		val publishdate : String = ""
		val items : List<TemplateItem> = emptyList()
		val info : HdInfo = HdInfo()
        val i18n: List<LocalizedName> = emptyList()
        /**
         * These are read-only views of the private fields above, and they return the stored values
         * unchanged.
         */
        val supportType: List<String>
            get() = support_type
        val usageType: String
            get() = usage_type
        val downloadChecksum: String
            get() = downloadchecksum
	}

	@Gsonlizable
	class TemplateItem{
		val itemGUID : String = ""
		val title : String = ""
		val description : String = ""
		val note : String = ""
        val thumbnailURL = ""
        val i18n: List<LocalizedTitle> = emptyList()
	}

    @Gsonlizable
    class LocalizedTitle {
        val lang: String = ""
        val title: String = ""
        val description: String = ""
    }


    @Gsonlizable
    class LocalizedName {
        val lang: String = ""
        val name: String = ""
    }

    @Gsonlizable
    class DownloadInfo {
        val downloadCheckSum: String = ""
        val downloadFileSize = 0L
        val downloadURL: String = ""
    }
}
