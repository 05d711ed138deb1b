/*
 * Carries one shared look's guid, URLs, author id and post id, each nullable, with a completeness
 * check and a readable string form.
 */
package app.look.share

class SharedUserCreatedLookInfo(val lookGuid: String? = null,
                                val lookUrl: String? = null,
                                val lookThumbnailUrl: String? = null,
                                val authorUserId: Long? = null,
                                val postId: Long? = null) {
    /**
     * postId is not checked, so an entry with no post id still counts as complete.
     */
    val isComplete: Boolean
        get() = (lookGuid != null) && (lookUrl != null) && (lookThumbnailUrl != null) && (authorUserId != null)

    override fun toString(): String {
        return "lookGuid $lookGuid, lookUrl $lookUrl, lookThumbnailUrl $lookThumbnailUrl, authorUserId $authorUserId, postId $postId"
    }
}
