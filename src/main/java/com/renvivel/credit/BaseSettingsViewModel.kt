/*
 * Holds the settings screen's state as LiveData plus a dialog-event flow, and runs account
 * deletion, sign-out, token fetch and avatar upload. Deletion and sign-out first cancel account
 * sharing when an eternal id is stored and the user is signed in, then call the server. Their
 * callbacks clear auth state or log out, request an eternal access token when an eternal id
 * exists, and run the caller's lambda. Avatar upload is a chain: setAvatarBitmap stores a
 * thumbnail, uploadAvatar asks for an upload URL, uploadFile sends JPEG bytes, and updateUserInfo
 * records the returned id as the avatar. Callback classes beside this one write results back
 * through the internal mutable accessors.
 */
package com.renvivel.credit

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import androidx.credentials.CredentialManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.PfCommon
import com.google.firebase.auth.FirebaseAuth
import com.renvivel.utils.AccountLogoutHelper
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.ApiException
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.GetReqUrlResult
import com.renvivel.yce.model.InvalidAuthentication
import com.renvivel.yce.model.InvalidParametersError
import com.pf.common.utility.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import request.signing.YcePreferences
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException

/**
 * ViewModel base for settings-related operations: user info, logout, and delete account.
 */
open class BaseSettingsViewModel : ViewModel() {

    companion object;

    /**
     * Busy flag for delete, sign-out and eternal-token work; set true at the start and cleared by
     * whichever callback, catch or token step ends the operation.
     */
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Latest failure; plain exceptions are wrapped in ApiException so observers always receive an
     * ApiFailure.
     */
    private val _error = MutableLiveData<ApiFailure>()
    val error: LiveData<ApiFailure> = _error

    private val _tokenLoading = MutableLiveData(false)
    val tokenLoading: LiveData<Boolean> = _tokenLoading

    private val _credit = MutableLiveData(0)
    val credit: LiveData<Int> = _credit

    private val _progress = MutableLiveData(0)
    val progress: LiveData<Int> = _progress

    private val _info = MutableLiveData<CreditInfoModel>()
    val info: LiveData<CreditInfoModel> = _info

    /**
     * Built with no replay and no buffer: an event emitted while nothing collects is dropped, and
     * while collectors exist emit suspends until they take it.
     */
    private val _dialogEvents: MutableSharedFlow<YceAlertDialogType> by lazy {
        MutableSharedFlow()
    }

    /**
     * Read-only view; each read returns a new wrapper over the same underlying flow.
     */
    val dialogEvents: SharedFlow<YceAlertDialogType>
        get() = _dialogEvents.asSharedFlow()

    private val _isUploading = MutableLiveData(false)
    val isUploading: LiveData<Boolean> = _isUploading

    /**
     * Holds the 480x480 thumbnail from setAvatarBitmap, or null; uploadFile reads it only after
     * the upload URL has arrived.
     */
    private val _avatarBitmap = MutableLiveData<Bitmap?>()
    val avatarBitmap: LiveData<Bitmap?> = _avatarBitmap

    /**
     * Set false when an avatar upload starts; set true again only through mutableReady by the
     * callback classes.
     */
    private val _isReady = MutableLiveData(false)
    val isReady: LiveData<Boolean> = _isReady

    // The request callbacks beside this class (UserTokenCallback, UserInfoCallback ...) post to
    // these from the request threads.
    internal val mutableLoading get() = _loading
    internal val mutableError get() = _error
    internal val mutableTokenLoading get() = _tokenLoading
    internal val mutableCount get() = _credit
    internal val mutableProgress get() = _progress
    internal val mutableCreditInfo get() = _info
    internal val mutableUploading get() = _isUploading
    internal val mutableReady get() = _isReady

    /**
     * Serialises getUserToken calls.
     */
    private val mutex = Mutex()

    internal val firebaseAuth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * Built from the application context at construction, so the manager does not hold an
     * activity.
     */
    internal val credentialManager: CredentialManager =
        CredentialManager.create(PfCommon.getApplicationContext())

    init {
        // The result is discarded; this only touches the lazy firebaseAuth on an IO thread.
        viewModelScope.launch(Dispatchers.IO) {
            firebaseAuth.getCurrentUser()
        }
    }

    private fun compressBitmap(bmp: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // Quality 90 of 100; the returned bytes are exactly the payload uploadFile sends.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        val bytes = baos.toByteArray()
        return bytes
    }

    /**
     * Sharing is cancelled first only when both conditions hold; on success deletion runs inside
     * the success lambda, and on failure emitDialogEventFor clears loading and reports. The catch
     * covers only exceptions thrown while these calls are made.
     */
    fun cancelSharingAndDeleteAccount(
        accessToken: String?,
        accId: String?,
        bcAccessToken: String?,
        onAccountDeleted: () -> Unit
    ) {
        viewModelScope.launch {
            try {
                _loading.value = true
                // True only when account info exists and its eternalId is non-null.
                val hasEternalId = EternalPrefs.getEternalAccountInfo()?.eternalId != null
                if (hasEternalId && YcePreferences.isSignIn()) {
                    YceApiRepositoryUtils.cancelSharingAccount(
                        { deleteAccountWithBc(accessToken, accId, bcAccessToken, onAccountDeleted) },
                        { failure -> emitDialogEventFor(failure) }
                    )
                } else {
                    deleteAccountWithBc(accessToken, accId, bcAccessToken, onAccountDeleted)
                }
            } catch (e: Exception) {
                _loading.value = false
                _error.value = ApiException(e)
            }
        }
    }

    /**
     * Missing accessToken or accId ends at once with the signed-out dialog. A null bcAccessToken
     * deletes only the Yce account; otherwise the BC variant runs. The success paths differ: the
     * Yce-only one clears auth state, the BC one calls logout.
     */
    internal suspend fun deleteAccountWithBc(
        accessToken: String?, accId: String?, bcAccessToken: String?,
        callback: (() -> Unit)
    ) {
        if (accessToken == null || accId == null) {
            // postValue queues the update for the main thread, so this works whatever thread the
            // caller is on.
            _loading.postValue(false)
            emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
            return
        }
        try {
            _loading.value = true
            if (bcAccessToken == null) {
                Log.error("deleteAccountWithBc", "bcAccessToken is null")
                YceApiRepositoryUtils.deleteOnlyYceAccount(
                    accessToken,
                    accId,
                    object : ResultCallback<String> {
                        override fun onFailure(apiFailure: ApiFailure) {
                            _loading.postValue(false)
                            // Auth and parameter errors both count as signed out here: local auth
                            // is cleared, the caller's callback still runs, then the dialog
                            // follows. Any other failure only goes to error.
                            when (apiFailure) {
                                is InvalidAuthentication -> {
                                    AccountLogoutHelper.clearAuthState()
                                    // The elvis fires only when there is no eternal id, because
                                    // getEternalAccessToken returns Unit; with an id, loading is
                                    // cleared inside getEternalAccessToken instead.
                                    EternalPrefs.getEternalAccountInfo()?.eternalId?.let {
                                        getEternalAccessToken(it)
                                    } ?: _loading.postValue(false)
                                    callback.invoke()
                                    emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
                                }

                                is InvalidParametersError -> {
                                    AccountLogoutHelper.clearAuthState()
                                    EternalPrefs.getEternalAccountInfo()?.eternalId?.let {
                                        getEternalAccessToken(it)
                                    } ?: _loading.postValue(false)
                                    callback.invoke()
                                    emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
                                }

                                else -> {
                                    _error.postValue(apiFailure)
                                }
                            }
                        }

                        override fun onSuccess(data: String) {
                            AccountLogoutHelper.clearAuthState()
                            EternalPrefs.getEternalAccountInfo()?.eternalId?.let {
                                getEternalAccessToken(it)
                            } ?: _loading.postValue(false)
                            callback.invoke()
                        }
                    }
                )
                // Stops here so the BC deletion below is not also attempted.
                return
            }
            YceApiRepositoryUtils.deleteAccountWithBc(
                accessToken,
                accId,
                bcAccessToken,
                object : ResultCallback<String> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        _loading.postValue(false)
                        when (apiFailure) {
                            is InvalidAuthentication -> {
                                AccountLogoutHelper.logout()
                                emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
                            }

                            else -> {
                                _error.postValue(apiFailure)
                            }
                        }
                    }

                    override fun onSuccess(data: String) {
                        // Loading is cleared before logout; with an eternal id the token fetch
                        // below sets it false again once its request returns.
                        _loading.postValue(false)
                        AccountLogoutHelper.logout()
                        EternalPrefs.getEternalAccountInfo()?.eternalId?.let {
                            getEternalAccessToken(it)
                        } ?: _loading.postValue(false)
                        callback.invoke()
                    }
                })

        } catch (e: Exception) {
            _loading.value = false
            _error.value = ApiException(e)
        }
    }

    /**
     * Same gating as cancelSharingAndDeleteAccount: sharing is cancelled only with a stored
     * eternal id and an active sign-in, then signOut runs from the success lambda.
     */
    fun cancelSharingAndSignOut(
        isGoogle: Boolean,
        refreshToken: String,
        bcAccessToken: String,
        onSignOut: () -> Unit
    ) {
        viewModelScope.launch {
            try {
                _loading.value = true
                val hasEternalId = EternalPrefs.getEternalAccountInfo()?.eternalId != null
                if (hasEternalId && YcePreferences.isSignIn()) {
                    YceApiRepositoryUtils.cancelSharingAccount(
                        { signOut(isGoogle, refreshToken, bcAccessToken, onSignOut) },
                        { failure -> emitDialogEventFor(failure) }
                    )
                } else {
                    signOut(isGoogle, refreshToken, bcAccessToken, onSignOut)
                }
            } catch (e: Exception) {
                _loading.value = false
                _error.value = ApiException(e)
            }
        }
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread. Only InvalidAuthentication
     * logs out and shows the signed-out dialog; other failures are reported through error.
     */
    internal fun emitDialogEventFor(failure: ApiFailure) {
        _loading.value = false
        when (failure) {
            is InvalidAuthentication -> {
                AccountLogoutHelper.logout()
                emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
            }

            else -> {
                _error.value = failure
            }
        }
    }

    internal fun emitDialogEvent(type: YceAlertDialogType) {
        // Launched so callers need not suspend; an event still pending when viewModelScope is
        // cancelled is lost.
        viewModelScope.launch {
            _dialogEvents.emit(type)
        }
    }

    fun getEternalAccessToken(eternalId: String) {
        viewModelScope.launch {
            YceApiRepositoryUtils.getEternalAccessToken(eternalId, EternalTokenCallback(this@BaseSettingsViewModel))
            // Loading is cleared once the getEternalAccessToken call returns in this coroutine,
            // independent of what EternalTokenCallback later reports.
            _loading.value = false
        }
    }

    /**
     * Makes no request of its own: it only runs successCallback in viewModelScope, and does
     * nothing when the callback is null.
     */
    fun getEternalUserInfo(successCallback: (() -> Unit)?) {
        viewModelScope.launch {
            successCallback?.invoke()
        }
    }

    fun uploadAvatar() {
        // Without a stored access token nothing is uploaded; the flags stay untouched and only an
        // error is reported.
        val accessToken = YcePreferences.getUserAuth()?.accessToken
        if (accessToken != null) {
            _isUploading.value = true
            _isReady.value = false
            getUploadUrl(accessToken)
        } else {
            _error.value = ApiException(Exception("token is null"))
        }
    }

    fun getUploadUrl(accessToken: String) {
        viewModelScope.launch {
            // Describes a single JPEG named image.jpg; the upload URL returned for it is passed on
            // to uploadFile together with the token.
            val files = listOf(mapOf("contentType" to "image/jpg", "fileName" to "image.jpg"))
            YceApiRepositoryUtils.getReqUrl(files, true, object : ResultCallback<GetReqUrlResult> {
                override fun onFailure(apiFailure: ApiFailure) {
                    _isUploading.value = false
                    _error.value = apiFailure
                }

                override fun onSuccess(data: GetReqUrlResult) {
                    // The token captured in uploadAvatar is carried through, since updateUserInfo
                    // needs it after the upload.
                    uploadFile(data, accessToken)
                }
            })
        }
    }

    internal fun uploadFile(getReqUrlResult: GetReqUrlResult, accessToken: String) {
        viewModelScope.launch {
            // The bitmap is read when the URL arrives, so a later setAvatarBitmap call before then
            // changes what is uploaded.
            val bmp = _avatarBitmap.value
            if (bmp != null) {
                val data = compressBitmap(bmp)

                YceApiRepositoryUtils.uploadFile(getReqUrlResult, data, object : ResultCallback<String> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        _isUploading.value = false
                        // Only InvalidAuthentication logs out and shows the signed-out dialog;
                        // other failures are reported through error.
                        when (apiFailure) {
                            is InvalidAuthentication -> {
                                AccountLogoutHelper.logout()
                                emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
                            }
                            else -> {
                                _error.value = apiFailure
                            }
                        }
                    }
                    override fun onSuccess(data: String) {
                        // The string the upload returns is used as the new avatar id.
                        updateUserInfo(accessToken, data)
                    }

                })
            } else {
                // isUploading is reset and an error is reported when the bitmap is missing, before
                // the report, which throws with the default printer.
                _isUploading.value = false
                _error.value = ApiException(Exception("avatarBitmap is null"))
                Log.wtfFromThrowable("BaseSettingsViewModel", Exception("avatarBitmap is null"))
            }
        }
    }

    /**
     * Token fetch serialised by the mutex. The lock is held only while getToken runs, so
     * if that call returns before its callback fires, a second request can start before the first
     * one reports back.
     */
    fun getUserToken(callback: (() -> Unit)?) {
        viewModelScope.launch {
            // Only one token request runs at a time
            mutex.withLock {
                try {
                    _tokenLoading.value = true
                    YceApiRepositoryUtils.getToken(UserTokenCallback(this@BaseSettingsViewModel, callback))
                } catch (e: CancellationException) {
                    _tokenLoading.value = false
                    throw e
                } catch (e: Exception) {
                    _error.value = ApiException(e)
                    _tokenLoading.value = false
                }
            }
        }
    }

    /**
     * On success auth state is cleared before onSignOut runs; on failure loading is cleared and
     * the failure reported, with no local sign-out.
     */
    internal suspend fun signOut(
        isGoogle: Boolean,
        refreshToken: String,
        bcAccessToken: String,
        onSignOut: () -> Unit
    ) {
        try {
            YceApiRepositoryUtils.signOutWithBc(refreshToken, bcAccessToken, object : ResultCallback<String> {
                override fun onFailure(apiFailure: ApiFailure) {
                    _loading.postValue(false)
                    _error.postValue(apiFailure)
                }
                override fun onSuccess(data: String) {
                    _loading.postValue(false)
                    AccountLogoutHelper.clearAuthState()
                    onSignOut.invoke()
                }

            })

        } catch (e: Exception) {
            _loading.value = false
            _error.value = ApiException(e)
        }
    }

    fun setAvatarBitmap(bitmap: Bitmap?) {
        // extractThumbnail scales and centre-crops to 480x480: a 1920x1080 image scales to about
        // 853x480, and its middle 480 columns are kept. Null clears the avatar.
        _avatarBitmap.value = bitmap?.let { ThumbnailUtils.extractThumbnail(it, 480, 480) }
    }

    private fun updateUserInfo(accessToken: String, avatarId: String) {
        viewModelScope.launch {
            // The callback reloads the user info once the update succeeded.
            YceApiRepositoryUtils.updateUserInfo(YcePreferences.getUserInfo()?.altName.orEmpty(), avatarId, UpdateUserInfoCallback(this@BaseSettingsViewModel, accessToken))
        }
    }

    /** UploadFileCallback's follow-up: the uploaded file's id becomes the avatar id. */
    internal fun updateUserInfoFor(accessToken: String?, bcId: String) {
        // A null token ends the chain silently, with no error posted.
        accessToken?.let { updateUserInfo(it, bcId) }
    }

    /** UpdateUserInfoCallback's follow-up: reloads the user info with the same token. */
    internal fun fetchUserInfoFor(accessToken: String?) {
        // A null token ends the chain silently, with no error posted.
        accessToken?.let { getUserInfo(it) }
    }

    private fun getUserInfo(accessToken: String) {
        viewModelScope.launch {
            // UserInfoCallback receives the result and writes it back through the internal mutable
            // accessors.
            YceApiRepositoryUtils.getUserInfo(accessToken, true, UserInfoCallback(this@BaseSettingsViewModel))
        }
    }
}
