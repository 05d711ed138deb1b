/*
 * Holds a server response listing hot animation categories, each with an id and a list of items
 * named by guid and guid type. Every property has a private setter, so the values are filled by
 * Gson rather than by callers. Equality, hash and string forms of the response, Category and
 * CategoryItem all compare field by field. Two responses therefore match only when their category
 * lists match element by element, in order.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AnimationHotCategoryResponse : GsonBaseResponse() {
    /**
     * Left unset until deserialization fills it, so toString, hashCode, or equals against a
     * different object throws UninitializedPropertyAccessException before then.
     */
    lateinit var results: List<Category>
        private set

    override fun toString(): String {
        return "GetAnimationHotCategoryResponse(results=$results)"
    }

    override fun hashCode(): Int {
        return results.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnimationHotCategoryResponse) return false

        if (results != other.results) return false

        return true
    }

    @Gsonlizable
    class Category {
        var categoryId: Long = 0L
            private set
        lateinit var items: List<CategoryItem>
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Category) return false

            if (categoryId != other.categoryId) return false
            if (items != other.items) return false

            return true
        }

        override fun hashCode(): Int {
            var result = categoryId.hashCode()
            // Mixes the two fields with the usual multiplier 31; for example, categoryId 2 and an
            // items hash of 5 give 31*2+5 = 67.
            result = 31 * result + items.hashCode()
            return result
        }

        override fun toString(): String {
            return "Category(categoryId=$categoryId, items=$items)"
        }
    }

    @Gsonlizable
    class CategoryItem {
        lateinit var guid: String
            private set
        lateinit var guidType: String
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategoryItem) return false

            if (guid != other.guid) return false
            if (guidType != other.guidType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = guid.hashCode()
            result = 31 * result + guidType.hashCode()
            return result
        }

        override fun toString(): String {
            return "Item(guid=$guid, guidType=$guidType)"
        }
    }
}
