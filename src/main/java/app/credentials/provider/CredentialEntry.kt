package app.credentials.provider

import android.app.PendingIntent
import android.app.slice.Slice
import android.app.slice.SliceSpec
import android.graphics.drawable.Icon
import android.net.Uri
import androidx.credentials.R
import java.time.Instant
import java.util.Collections

/**
 * Implements a [BaseCredentialEntry] that can be written into a [Slice].
 *
 * [type] is a [String] type of credential, e.g. "password".
 *
 * [userName] is the username of the credential.
 *
 * [pendingIntent] is the [PendingIntent] added as the action of the slice.
 *
 * [icon] is the [Icon] shown for this entry.
 *
 * [lastUsedTime] the last time the credential was used.
 *
 * [autoAllowed] whether or not the credential is auto allowed.
 *
 * [credentialTypeDisplayName] is the display name of the credential type.
 */
class CredentialEntry : BaseCredentialEntry {

    /**
     * The type of the credential, i.e. "passkey" or "password" etc.
     */
    override val type: String

    /**
     * The username or email of the account.
     */
    val userName: CharSequence

    /**
     * The PendingIntent added as the action of the slice built from this entry.
     */
    val pendingIntent: PendingIntent

    /** The display name of the account. */
    val displayName: CharSequence?

    /**
     * Represents the icon that is displayed for this entry.
     */
    val icon: Icon

    /**
     * The last time this [CredentialEntry] was used to log in.
     */
    val lastUsedTime: Instant?

    /**
     * Whether this [CredentialEntry] is "auto allowed".
     */
    val autoAllowed: Boolean

    /** The "credential type" display name. */
    val credentialTypeDisplayName: CharSequence?

    /** When set, [hasDefaultIcon] reports [autoSelectFromOptionEnabled] instead of checking the icon. */
    private val autoSelectEnabled: Boolean

    /** Value reported by [hasDefaultIcon] when [autoSelectEnabled] is set. */
    private val autoSelectFromOptionEnabled: Boolean

    /**
     * Whether the auto-select-from-option hint is added to the slice.
     */
    val autoSelectFromOption: Boolean

    /**
     * Returns if this instance is built with a default icon.
     */
    fun hasDefaultIcon(): Boolean {
        // Returns the same result as SliceHelper.isAutoSelectable. With autoSelectEnabled that is
        // autoSelectFromOptionEnabled; otherwise it is whether the icon is the ic_other_sign_in
        // resource. buildSlice uses this result to decide whether to add the
        // SLICE_HINT_DEFAULT_ICON_RES_ID item.
        return SliceHelper.isAutoSelectable(this)
    }

    /**
     * Constructs a [CredentialEntry].
     *
     * @param type the type of the credential, i.e. "passkey" or "password" etc.
     * @param credentialTypeDisplayName the display name of the credential type
     * @param userName the username or email of the account.
     * @param displayName the optional display name of the current account.
     * @param credentialOptionId the id that represents this entry.
     * @param pendingIntent the [PendingIntent] added as the action of the slice.
     * @param icon the [Icon] for this entry.
     * @param lastUsedTime the last time this [CredentialEntry] was used to log in
     * @param autoAllowed whether this [CredentialEntry] is auto allowed.
     * @param deduplicationId optional id written into the slice.
     */
    @JvmOverloads
    internal constructor(
        type: String,
        userName: CharSequence,
        pendingIntent: PendingIntent,
        icon: Icon,
        lastUsedTime: Instant? = null,
        autoAllowed: Boolean = false,
        credentialOptionId: CredentialOptionId,
        credentialTypeDisplayName: CharSequence? = null,
        displayName: CharSequence? = null,
        autoSelectEnabled: Boolean = false,
        autoSelectFromOptionEnabled: Boolean = false,
        autoSelectFromIcon: Boolean = false,
        deduplicationId: String? = null,
        affiliatedDomain: CharSequence? = null,
        isDefaultIconPreferred: Boolean = false
    ) : super(
        credentialOptionId,
        deduplicationId,
        affiliatedDomain,
        isDefaultIconPreferred
    ) {
        this.type = type
        this.userName = userName
        this.credentialTypeDisplayName = credentialTypeDisplayName
        this.displayName = displayName
        this.pendingIntent = pendingIntent
        this.icon = icon
        this.lastUsedTime = lastUsedTime
        this.autoAllowed = autoAllowed
        this.autoSelectEnabled = autoSelectEnabled
        this.autoSelectFromOptionEnabled = autoSelectFromOptionEnabled
        // autoSelectFromOption takes the autoSelectFromIcon argument. Only this value decides
        // whether buildSlice adds SLICE_HINT_AUTO_SELECT_FROM_OPTION.
        this.autoSelectFromOption = autoSelectFromIcon
    }

    companion object {
        /**
         * @hide
         */
        @JvmStatic
        fun createSlice(credentialEntry: CredentialEntry): Slice? {
            // Never returns null even though the type allows it: buildSlice either returns a Slice
            // or throws.
            return SliceHelper.buildSlice(credentialEntry)
        }
    }

    /** @hide */
    object SliceHelper {
        @JvmStatic
        fun isAutoSelectable(entry: CredentialEntry): Boolean {
            // When autoSelectEnabled is set, the icon is never inspected. Otherwise the type check
            // short-circuits first, so resId is only read for TYPE_RESOURCE icons.
            return if (entry.autoSelectEnabled) {
                entry.autoSelectFromOptionEnabled
            } else entry.icon.type == Icon.TYPE_RESOURCE &&
                    entry.icon.resId == R.drawable.ic_other_sign_in
        }

        /** @hide */
        @JvmStatic
        fun buildSlice(entry: CredentialEntry): Slice {
            // credentialOptionId, deduplicationId, affiliatedDomain and isDefaultIconPreferred
            // come from BaseCredentialEntry.
            val type: String = entry.type
            val userName: CharSequence = entry.userName
            val credTypeDisplayName: CharSequence? = entry.credentialTypeDisplayName
            val pendingIntent: PendingIntent = entry.pendingIntent
            val displayName: CharSequence? = entry.displayName
            val lastUsedTime: Instant? = entry.lastUsedTime
            val icon: Icon = entry.icon
            val autoAllowed: Boolean = entry.autoAllowed
            val credentialOptionId: CredentialOptionId = entry.credentialOptionId
            val deduplicationId: CharSequence? = entry.deduplicationId
            val affiliatedDomain: CharSequence? = entry.affiliatedDomain
            val isDefaultIconPreferred: Boolean = entry.isDefaultIconPreferred

            // The spec carries the credential type with revision 1. Each item is identified only
            // by its hint string, so the hint strings must stay exactly as written. autoAllowed
            // and isDefaultIconPreferred are written as "true"/"false" text rather than ints.
            // Optional text fields are passed as they are, null included.
            val sliceBuilder = Slice.Builder(
                Uri.EMPTY, SliceSpec(
                    type,
                    /*revision=*/1
                )
            )
                .addText(
                    displayName,  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_TYPE_DISPLAY_NAME"
                    )
                )
                .addText(
                    userName,  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_USER_NAME"
                    )
                )
                .addText(
                    credTypeDisplayName,  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_CREDENTIAL_TYPE_DISPLAY_NAME"
                    )
                )
                .addText(
                    if (autoAllowed) "true" else "false",  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_AUTO_ALLOWED"
                    )
                )
                .addText(
                    credentialOptionId.getId(),  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_OPTION_ID"
                    )
                )
                .addText(
                    deduplicationId,  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_DEDUPLICATION_ID"
                    )
                )
                .addText(
                    affiliatedDomain,  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_AFFILIATED_DOMAIN"
                    )
                )
                .addIcon(
                    icon,  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_PROFILE_ICON"
                    )
                )
                .addText(
                    if (isDefaultIconPreferred) "true" else "false",  /*subType=*/null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_IS_DEFAULT_ICON_PREFERRED"
                    )
                )

            // If the default icon check throws IllegalStateException, only this hint is left out
            // and the slice is still built.
            try {
                if (entry.hasDefaultIcon()) {
                    // The flag is carried by the item being present, and its value is always 1.
                    // When hasDefaultIcon() is false, no item is written, so readers must test for
                    // the hint rather than for a 0.
                    sliceBuilder.addInt(
                        1,  /*subType=*/
                        null,
                        listOf(
                            "androidx.credentials.provider.credentialEntry.SLICE_HINT_DEFAULT_ICON_RES_ID"
                        )
                    )
                }
            } catch (e: IllegalStateException) {
                // The default icon hint is left out in this case.
            }
            // Uses the same presence-only encoding: a missing item means false.
            if (entry.autoSelectFromOption) {
                sliceBuilder.addInt(
                    1,  /*subType=*/
                    null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_AUTO_SELECT_FROM_OPTION"
                    )
                )
            }

            // A null lastUsedTime adds no item. The value is stored as epoch milliseconds, e.g.
            // Instant.ofEpochSecond(2) becomes 2000L, and sub-millisecond precision is dropped. An
            // Instant outside the Long millisecond range makes toEpochMilli throw
            // ArithmeticException.
            if (lastUsedTime != null) {
                sliceBuilder.addLong(
                    lastUsedTime.toEpochMilli(),  /*subType=*/
                    null,
                    listOf(
                        "androidx.credentials.provider.credentialEntry.SLICE_HINT_LAST_USED_TIME_MILLIS"
                    )
                )
            }

            // The action's sub-slice uses sliceBuilder as its parent and carries only the
            // SLICE_HINT_PENDING_INTENT hint.
            val actionSlice = Slice.Builder(sliceBuilder)
                .addHints(Collections.singletonList("androidx.credentials.provider.credentialEntry.SLICE_HINT_PENDING_INTENT"))
                .build()
            // The PendingIntent is attached after all data items and before the parent slice is
            // built.
            sliceBuilder.addAction(pendingIntent,  /*s=*/actionSlice,  /*subType=*/null)
            return sliceBuilder.build()
        }
    }
}
