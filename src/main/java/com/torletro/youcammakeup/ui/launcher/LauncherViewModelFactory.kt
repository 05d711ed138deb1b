/*
 * Builds LauncherViewModel instances for ViewModelProvider, passing in the two repositories, the
 * tracker and the Application given to this factory's constructor. A request for any other class
 * throws IllegalArgumentException.
 */
package com.torletro.youcammakeup.ui.launcher

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torletro.youcammakeup.repository.bc.DefaultBCRepository
import com.torletro.youcammakeup.repository.nonbc.LauncherLookRepository

class LauncherViewModelFactory(private val bcRepository: DefaultBCRepository,
                               private val launcherLookRepository: LauncherLookRepository,
                               private val launcherMinerix: LauncherMinerixTracker,
                               private val application: Application) : ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    @Suppress("Unchecked_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts requests for LauncherViewModel itself or any of its
        // supertypes, so the unchecked cast to T holds in every case that reaches it.
        if (modelClass.isAssignableFrom(LauncherViewModel::class.java)) {
            return LauncherViewModel(
                bcRepository,
                launcherLookRepository,
                launcherMinerix,
                application
            ) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
