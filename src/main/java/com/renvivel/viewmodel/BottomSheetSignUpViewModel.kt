/*
 * Drives Google sign-in from a bottom sheet through the Credential Manager, Firebase and the BC
 * account service, and reports progress to the view. The chain runs launchCredentialManager →
 * handleCredential → signInWithFirebase → onFirebaseSignInComplete → onIdTokenReceived →
 * authenticateWithBc. Depending on the result, it then goes to signUpWithBc, deleteOnlyYceAccount,
 * shareAccount or fetchUserInfo. Each branch must end by clearing _loading, and most failures also
 * post to _failure or emit a dialog event. One-shot outcomes travel through three SharedFlows,
 * while loading, failure and user info are LiveData the view observes.
 */
package com.renvivel.viewmodel

import android.app.Activity
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.PfCommon
import com.google.android.gms.tasks.Task
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.AccountLogoutHelper
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.AccType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiException
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.AuthWithBcResult
import com.renvivel.yce.model.InvalidAuthentication
import com.renvivel.yce.model.NotRegisteredError
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.SignUpWithBcResult
import com.renvivel.yce.model.YceUserAuth
import com.renvivel.yce.model.YceUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import request.signing.YcePreferences

class BottomSheetSignUpViewModel : ViewModel() {

    /**
     * Set to true by launchCredentialManager and authenticateWithBc; each terminal branch of the
     * chain sets it back to false, so a branch that skips this leaves the spinner running.
     */
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = _loading

    /**
     * Holds only the latest failure; a LiveData replays it to new observers, unlike the dialog
     * events.
     */
    private val _failure = MutableLiveData<ApiFailure>()
    val failure: LiveData<ApiFailure> get() = _failure

    /**
     * Null is posted when the Firebase sign-in task fails, so observers can tell a cleared user
     * from one never loaded.
     */
    private val _userInfo = MutableLiveData<YceUserInfo?>()
    val userInfo: LiveData<YceUserInfo?> get() = _userInfo

    /**
     * MutableSharedFlow() with no replay or buffer: emit suspends until current collectors take
     * the value, and if nothing is collecting the event is dropped, so the view must collect
     * before the chain starts.
     */
    private val dialogChannel: MutableSharedFlow<YceAlertDialogType> by lazy {
        MutableSharedFlow()
    }
    private val authChannel: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }
    private val signUpChannel: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    private val firebaseAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val credentialManager: CredentialManager by lazy { CredentialManager.create(PfCommon.getApplicationContext()) }
    /**
     * Written inside the same coroutine just before authChannel or signUpChannel emits, so a
     * collector reading isFromSignUp() on receipt sees false after sign-in and true after sign-up.
     */
    private var fromSignUp = false
    fun isFromSignUp(): Boolean = fromSignUp

    // 提供一個 dialogEvents Flow，給 View 收集
    val dialogEvents: SharedFlow<YceAlertDialogType>
        get() = dialogChannel.asSharedFlow()

    // 提供一個 authStateFlow Flow，給 View 收集
    val authStateFlow: SharedFlow<Boolean>
        get() = authChannel.asSharedFlow()

    // authStateFlow under the name the opening tutorial binds (Google sign-in succeeded).
    val signInFlow: SharedFlow<Boolean>
        get() = authStateFlow

    // 提供一個 signUpStateFlow Flow，給 View 收集
    val signUpStateFlow: SharedFlow<Boolean>
        get() = signUpChannel.asSharedFlow()

    /**
     * 包裝方法：發射一個 YceAlertDialogType 到 dialogChannel
     */
    private fun emitDialogEvent(type: YceAlertDialogType) {
        // emit is a suspend function, so the non-suspending callers above go through a coroutine
        // here.
        viewModelScope.launch {
            dialogChannel.emit(type)
        }
    }

    // -------------------------------------------------
    // 以下是 signInWithFirebase → authenticateWithBc → … 的邏輯
    // -------------------------------------------------

    private fun onFirebaseSignInComplete(task: Task<AuthResult>) {
        // Firebase Task listeners added without an executor run on the main thread, which is why
        // LiveData.value can be set directly in these callbacks.
        if (task.isSuccessful) {
            val email = firebaseAuth.currentUser?.email
            // getIdToken(true) forces a fresh Firebase ID token; that Firebase token, not the
            // Google token from the credential, is what authenticateWithBc and signUpWithBc
            // receive as idToken.
            firebaseAuth.currentUser?.getIdToken(true)
                ?.addOnSuccessListener { result -> onIdTokenReceived(email, result) }
                ?.addOnFailureListener { e -> onFirebaseSignInFailure(e) }
        } else {
            _loading.value = false
            // This branch posts a failure but emits no dialog, unlike a failure in fetching the ID
            // token, which shows UnableToSignInOtherIssue.
            _failure.value = ApiException(task.exception ?: Throwable("signInWithCredential:failure"))
            _userInfo.value = null
        }
    }

    private fun onIdTokenReceived(email: String?, result: GetTokenResult) {
        // A missing email becomes "" and is later stored through YceApiRepositoryUtils.setEmail.
        result.token?.let { idToken ->
            authenticateWithBc(idToken, email.orEmpty())
        } ?: run {
            // A null token ends the chain quietly: loading is cleared with no failure and no
            // dialog.
            _loading.value = false
        }
    }

    private fun onFirebaseSignInFailure(e: Exception) {
        _loading.value = false
        _failure.value = ApiException(e)
        emitDialogEvent(YceAlertDialogType.UnableToSignInOtherIssue)
    }

    fun signInWithFirebase(idToken: String) {
        // The second argument is the access token, not needed when an ID token is given.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener { task -> onFirebaseSignInComplete(task) }
    }

    fun authenticateWithBc(idToken: String, email: String) {
        viewModelScope.launch {
            _loading.value = true
            try {
                // The catch below handles exceptions raised while making this call; server
                // outcomes arrive through onFailure and onSuccess instead.
                YceApiRepositoryUtils.authWithBc(AccType.google, idToken, object : ResultCallback<AuthWithBcResult> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        // Only NotRegisteredError leads to sign-up; every other failure clears
                        // loading and shows the generic dialog.
                        if (apiFailure is NotRegisteredError) {
                            if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                                // With a stored eternal id, eternal user info is refreshed first.
                                // The eternal access token is forwarded to signUpWithBc only when
                                // that user has no email; otherwise null is sent. If the refresh
                                // fails, _failure still receives the original NotRegisteredError,
                                // and only the dialog type follows the refresh error: network
                                // errors give UnableToSignInNetworkIssue, all others give
                                // UnableToSignInOtherIssue.
                                getEternalUserInfo(
                                    onSuccessCallback = { userInfo ->
                                        val accessToken = if (userInfo.email == null)
                                            EternalPrefs.getEternalAccountInfo()?.accessToken else null
                                        signUpWithBc(idToken, email, accessToken)
                                    },
                                    onFailureCallback = { error ->
                                        _loading.value = false
                                        _failure.value = apiFailure
                                        val dialogType = if (error is ApiNetworkError) {
                                            YceAlertDialogType.UnableToSignInNetworkIssue
                                        } else {
                                            YceAlertDialogType.UnableToSignInOtherIssue
                                        }
                                        emitDialogEvent(dialogType)
                                    })
                            } else {
                                // With no eternal account there is nothing to refresh, so sign-up
                                // goes ahead without an access token.
                                signUpWithBc(idToken, email, null)
                            }
                        } else {
                            _loading.value = false
                            _failure.value = apiFailure
                            emitDialogEvent(YceAlertDialogType.UnableToSignInOtherIssue)
                        }
                    }

                    override fun onSuccess(data: AuthWithBcResult) {
                        // A result without a BC access token is treated as an account that exists
                        // only on the Yce side, and it goes to deleteOnlyYceAccount below.
                        data.bcAccessToken?.let {
                            YcePreferences.store.apply {
                                setUserAuth(YceUserAuth(
                                    AccType.google,
                                    data.accessToken,
                                    data.refreshToken,
                                    data.eternalId,
                                    data.bcAccessToken
                                ))
                                // A returning sign-in marks first-time as false, whereas
                                // signUpWithBc takes it from the server's firstTime flag.
                                setSignIn(true)
                                setPrevSignInEmail("")
                                setFirstTime(false)
                            }

                            // The emit runs in its own coroutine, so the steps below start without
                            // waiting for collectors to receive it.
                            viewModelScope.launch {
                                fromSignUp = false
                                authChannel.emit(true)
                            }

                            // isFromSignUp is false here, so fetchUserInfo will not seed the
                            // eternal user info on this path.
                            data.accessToken?.let { token ->
                                if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                                    shareAccount(token, false)
                                } else {
                                    fetchUserInfo(token, false)
                                }
                            } ?: run {
                                _loading.value = false
                                _failure.value = ApiCommonError("access token is null")
                            }

                            // setRegistering(false) marks a plain sign-in; signUpWithBc sets true
                            // at the same step.
                            YceApiRepositoryUtils.apply {
                                setEmail(email)
                                setRegistering(false)
                                setBcAccessToken(data.bcAccessToken)
                                updateBcAccessToken(data.bcAccessToken)
                            }
                        } ?: run {
                            // Loading stays on here; deleteOnlyYceAccount clears it on every
                            // outcome, including a null access token.
                            deleteOnlyYceAccount(data.accessToken)
                        }
                    }
                })
            } catch (e: Exception) {
                // Picks the dialog from the exception: network errors give
                // UnableToSignInNetworkIssue, anything else gives UnableToSignInOtherIssue.
                _loading.value = false
                _failure.value = ApiException(e)
                val dialogType = if (YceApiRepositoryUtils.isNetworkError(e)) {
                    YceAlertDialogType.UnableToSignInNetworkIssue
                } else {
                    YceAlertDialogType.UnableToSignInOtherIssue
                }
                emitDialogEvent(dialogType)
            }
        }
    }

    // -------------------------------------------------
    // 其他 viewModel 輔助方法
    // -------------------------------------------------

    fun deleteOnlyYceAccount(accessToken: String?) {
        // A null token cannot fetch the account, so the flow just stops the spinner.
        if (accessToken == null) {
            _loading.value = false
            return
        }
        viewModelScope.launch {
            try {
                // Passes true to getUserInfo so the account id is looked up before the delete
                // call.
                YceApiRepositoryUtils.getUserInfo(accessToken, true, object : ResultCallback<YceUserInfo> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        _loading.value = false
                        _failure.value = apiFailure
                    }
                    override fun onSuccess(data: YceUserInfo) {
                        // Only the first linked account is used; an empty or null list ends with
                        // loading cleared and nothing deleted.
                        val accId = data.accounts?.firstOrNull()?.accId
                        if (accId != null) {
                            viewModelScope.launch {
                                YceApiRepositoryUtils.deleteOnlyYceAccount(accessToken, accId, object : ResultCallback<String> {
                                    override fun onFailure(apiFailure: ApiFailure) {
                                        // A failed delete only clears loading; no failure or
                                        // dialog is reported.
                                        _loading.value = false
                                    }
                                    override fun onSuccess(data: String) {
                                        _loading.value = false
                                        // AccountBeenDeleted is shown only after the server
                                        // confirms the delete.
                                        emitDialogEvent(YceAlertDialogType.AccountBeenDeleted)
                                    }
                                })
                            }
                        } else {
                            _loading.value = false
                        }
                    }
                })
            } catch (e: Exception) {
                _loading.value = false
                _failure.value = ApiException(e)
            }
        }
    }

    fun getEternalUserInfo(
        onSuccessCallback: (YceUserInfo) -> Unit,
        onFailureCallback: (ApiFailure) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Without a stored eternal id the coroutine returns, and neither callback runs.
                val id = EternalPrefs.getEternalAccountInfo()?.eternalId ?: return@launch
                // async immediately followed by await behaves like a direct call.
                // updateEternalToken returns whether the token refresh worked and reports its own
                // failure through the lambda, which forwards it to onFailureCallback.
                val isUpdateSuccess = async {
                    YceApiRepositoryUtils.updateEternalToken(id) { apiFailure ->
                        onFailureCallback(apiFailure)
                    }
                }.await()

                // A false result or a missing access token after the refresh ends here, with no
                // further callback from this method.
                if (isUpdateSuccess) {
                    EternalPrefs.getEternalAccountInfo()?.accessToken?.let { accessToken ->
                        YceApiRepositoryUtils.getUserInfo(accessToken, false, object : ResultCallback<YceUserInfo> {
                            override fun onFailure(apiFailure: ApiFailure) = onFailureCallback(apiFailure)
                            override fun onSuccess(data: YceUserInfo) {
                                EternalPrefs.saveEternalUserInfo(data.toJson())
                                onSuccessCallback(data)
                            }
                        })
                    }
                }
            } catch (e: Exception) {
                val failure = if (YceApiRepositoryUtils.isNetworkError(e)) {
                    // e.message.toString() gives "null" when the exception has no message.
                    ApiNetworkError(e.message.toString())
                } else {
                    ApiException(e)
                }
                onFailureCallback(failure)
            }
        }
    }

    fun fetchUserInfo(accessToken: String, isFromSignUp: Boolean = false) {
        viewModelScope.launch {
            try {
                // Named isRemote = true, unlike the eternal lookup above, which passes false.
                YceApiRepositoryUtils.getUserInfo(accessToken, isRemote = true, object : ResultCallback<YceUserInfo> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        _loading.value = false
                        // Only an invalid session logs out and shows HaveBeenSignedOut; other
                        // failures just stop loading and leave _failure unchanged.
                        if (apiFailure is InvalidAuthentication) {
                            AccountLogoutHelper.logout()
                            emitDialogEvent(YceAlertDialogType.HaveBeenSignedOut)
                        }
                    }

                    override fun onSuccess(data: YceUserInfo) {
                        _userInfo.value = data

                        // Seeds the stored eternal user info only on the sign-up path, and only
                        // when no eternal userId is stored yet, so an existing record is never
                        // overwritten here.
                        if (isFromSignUp && EternalPrefs.getEternalUserInfo()?.userId == null) {
                            EternalPrefs.saveEternalUserInfo(data.toJson())
                        }
                        // Loading is cleared only after userInfo is posted, so observers never see
                        // loading off with stale user data.
                        _loading.value = false
                    }
                })
            } catch (e: Exception) {
                _loading.value = false
                _failure.value = ApiException(e)
            }
        }
    }

    fun shareAccount(accessToken: String, isFromSignUp: Boolean) {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.shareAccount(accessToken, object : ResultCallback<ShareResult> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        _loading.value = false
                        _failure.value = apiFailure
                    }

                    override fun onSuccess(data: ShareResult) {
                        // With no stored auth, the token swap is skipped but user info is still
                        // fetched.
                        val userAuth = YcePreferences.store.getUserAuth()
                        if (userAuth != null) {
                            YcePreferences.store.apply {
                                setSharingAccount(true)
                                // copy keeps account type, eternal id and BC token, replacing just
                                // the access and refresh tokens returned by the share call.
                                setUserAuth(userAuth.copy(
                                    accessToken = data.accessToken,
                                    refreshToken = data.refreshToken
                                ))
                            }
                        }
                        // Fetches with the accessToken passed into this method, not the one
                        // returned by the share call.
                        fetchUserInfo(accessToken, isFromSignUp)
                    }
                })
            } catch (e: Exception) {
                _loading.value = false
                _failure.value = ApiException(e)
            }
        }
    }

    fun signUpWithBc(idToken: String, email: String, accessToken: String? = null) {
        // Captured before the request, so it reflects whether an eternal account existed when
        // sign-up started, not after the response.
        val isFromSignUp = EternalPrefs.getEternalAccountInfo()?.eternalId == null
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.signUpWithBc(AccType.google, idToken, accessToken, object : ResultCallback<SignUpWithBcResult> {
                    override fun onFailure(apiFailure: ApiFailure) {
                        _loading.value = false
                        _failure.value = apiFailure
                        emitDialogEvent(YceAlertDialogType.UnableToSignInOtherIssue)
                    }

                    override fun onSuccess(data: SignUpWithBcResult) {
                        // Unlike authenticateWithBc, a missing BC token here triggers no account
                        // deletion.
                        data.bcAccessToken?.let {
                            YcePreferences.store.apply {
                                setUserAuth(YceUserAuth(
                                    AccType.google,
                                    data.accessToken,
                                    data.refreshToken,
                                    data.eternalId,
                                    data.bcAccessToken
                                ))
                                setSignIn(true)
                                setPrevSignInEmail("")
                                // A null firstTime counts as false.
                                setFirstTime(data.firstTime == true)
                                markDeviceRegistered()
                            }

                            // The signUpChannel collector reading isFromSignUp() sees true.
                            viewModelScope.launch {
                                fromSignUp = true
                                signUpChannel.emit(true)
                            }

                            // Without an eternal id, fetchUserInfo always receives true, so a new
                            // eternal user record can be seeded.
                            data.accessToken?.let { token ->
                                if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                                    shareAccount(token, isFromSignUp)
                                } else {
                                    fetchUserInfo(token, true)
                                }
                            } ?: run {
                                _loading.value = false
                                _failure.value = ApiCommonError("access token is null")
                            }

                            YceApiRepositoryUtils.apply {
                                setEmail(email)
                                // Marks this session as a registration, in contrast to the false
                                // set after a plain sign-in.
                                setRegistering(true)
                                setBcAccessToken(data.bcAccessToken)
                                updateBcAccessToken(data.bcAccessToken)
                            }
                        } ?: run {
                            // Without a BC token, loading is cleared and the dialog is shown.
                            _loading.value = false
                            emitDialogEvent(YceAlertDialogType.AccountBeenDeleted)
                        }
                    }
                })
            } catch (e: Exception) {
                // This catch emits a dialog but, unlike authenticateWithBc, leaves _failure
                // unchanged.
                _loading.value = false
                val dialogType = if (YceApiRepositoryUtils.isNetworkError(e)) {
                    YceAlertDialogType.UnableToSignInNetworkIssue
                } else {
                    YceAlertDialogType.UnableToSignInOtherIssue
                }
                emitDialogEvent(dialogType)
            }
        }
    }

    // -------------------------------------------------
    // handleCredential / launchCredentialManager
    // -------------------------------------------------

    fun handleCredential(credential: Credential) {
        // Only Google ID token credentials continue down the chain; any other credential type just
        // stops loading.
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            signInWithFirebase(googleIdTokenCredential.idToken)
        } else {
            // No failure or dialog is posted for an unexpected credential type.
            _loading.value = false
        }
    }

    fun launchCredentialManager(activity: Activity) {
        // The builder takes the server client id, which the account service gives as its display
        // name (YceApiUtils).
        val googleIdOption = GetSignInWithGoogleOption.Builder(YceApiRepositoryUtils.apiCallback?.getDisplayName().orEmpty())
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // LiveData.value must be set on the main thread, and the loading flag is written on the
        // line below.
        viewModelScope.launch(Dispatchers.Main) {
            _loading.value = true
            try {
                val result = credentialManager.getCredential(activity, request)
                handleCredential(result.credential)
            } catch (_: GetCredentialException) {
                // GetCredentialException also covers the user dismissing the picker, so it stops
                // loading silently rather than showing an error.
                _loading.value = false
            }
        }
    }
}
