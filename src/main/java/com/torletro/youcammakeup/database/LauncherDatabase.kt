/*
 * Gives one shared Room database, at version 1, holding the launcher look table, and reaches it
 * through getLauncherDao. getInstance builds it on the first call with the shared query executor
 * and returns that same object afterwards. No migrations or destructive fallback are registered.
 */
package com.torletro.youcammakeup.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.launcher3.LauncherLookDao
import app.launcher3.RoomQueryExecutor
import app.launcher4.DatabaseLauncherLook

@Database(entities = [DatabaseLauncherLook::class], version = 1)
abstract class LauncherDatabase : RoomDatabase() {

    abstract fun getLauncherDao(): LauncherLookDao

    companion object {
        @Volatile
        private lateinit var INSTANCE: LauncherDatabase

        fun getInstance(context: Context): LauncherDatabase {
            // Checked again inside the lock, so threads racing past the first check build the
            // database only once.
            if (!::INSTANCE.isInitialized)
                synchronized(this) {
                    if (!::INSTANCE.isInitialized) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            return INSTANCE
        }

        private fun buildDatabase(context: Context): LauncherDatabase {
            return Room.databaseBuilder(context, LauncherDatabase::class.java, "launcher_database")
                .setQueryExecutor(RoomQueryExecutor.executor)
                .build()
        }
    }

}
