/*
 * Models a SKU listing: result holds SKU types, each with tag groups whose tags list guids, plus
 * an info map from a string key to a subType.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class SkuResponse : GsonBaseResponse(){

	/**
	 * This property is lateinit, so reading it before assignment throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var result : SkuResult
		private set

	@Gsonlizable
	class SkuResult{
		val skuTypes:List<SkuType> = emptyList()
		val info:SkuInfo2 = SkuInfo2()
	}

	@Gsonlizable
	class SkuType{
		val skuType:String = ""
		val tagGroups:List<TagGroup> = emptyList()
		val guid3Ds:List<String> = emptyList()
	}

	@Gsonlizable
	class TagGroup{
		val tagGroup:String = ""
		val tags:List<Tag> = emptyList()
		val isFreeTag:Boolean = false
		private val imgURL:String = ""
	}

	@Gsonlizable
	class Tag{
		private val tagId:Int = -1
		val tag:String = ""
		val guids:List<String> = emptyList()
		private val imgURL:String = ""
	}

	@Gsonlizable
	class SkuInfo2{
		val items:Map<String,SubType> = emptyMap()
	}

	@Gsonlizable
	class SubType{
		val subType:String = ""
	}

}
