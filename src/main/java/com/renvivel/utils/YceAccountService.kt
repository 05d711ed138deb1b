package com.renvivel.utils

import android.app.Activity
import android.content.Context
import com.renvivel.model.network.account.UserInfo
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.YceInitResult

/**
 * Interface for YCE account management operations.
 * 
 * This interface provides methods for handling user authentication,
 * session management, and account information.
 */
interface YceAccountService {
    
    /**
     * Sign out method.
     * 
     * @param bSignOut sign-out flag
     * @param bSyncAccount account sync flag
     */
    fun signOut(bSignOut: Boolean, bSyncAccount: Boolean)
    
    /**
     * Opens the sign-in flow.
     * 
     * @param activity The activity for launching the sign-in UI
     * @param email An email address, or null
     */
    fun showSignIn(activity: Activity, email: String?)
    
    /**
     * Updates the BC access token.
     * 
     * @param bcAccessToken The new BC access token
     */
    fun updateBcAccessToken(bcAccessToken: String)
    
    /**
     * Checks if the user is currently logged in.
     * 
     * @return true if user is logged in, false otherwise
     */
    fun isLoggedIn(): Boolean
    
    /**
     * Checks if the current user is a newly registered user.
     * 
     * @return true if this is a new user account, false for existing users
     */
    fun isNewUser(): Boolean
    
    /**
     * Gets the current user's display name.
     * 
     * @return The user's display name, or null if not available
     */
    fun getDisplayName(): String?
    
    /**
     * Gets the current user's email address.
     * 
     * @return The user's email address, or null if not available
     */
    fun getEmail(): String?
    
    /**
     * Saves the user's email address.
     * 
     * @param email The email address to save
     */
    fun saveEmail(email: String)
    
    /**
     * Gets the current user's locale setting.
     * 
     * @return The user's locale string
     */
    fun getLocale(): String
    
    /**
     * Gets the current user's unique identifier.
     * 
     * @return The user's ID
     */
    fun getUserId(): String?
    
    /**
     * Gets the current user's username.
     * 
     * @return The user's username
     */
    fun getUserName(): String?
    
    /**
     * Fetches the YCE init result.
     * 
     * @return The init result, or null if not available
     */
    suspend fun fetchInitResult(): YceInitResult?
    
    fun getAccountType(): AccountType

    /**
     * Returns null when no user information is available.
     */
    fun getUserInfo(): UserInfo?

    fun clearAccount()

    /**
     * Marks whether a registration flow is in progress.
     */
    fun setRegistering(isRegistering: Boolean)

    fun openWebPage(context: Context, title: String, url: String)

    fun saveBcAccessToken(bcAccessToken: String)

}
