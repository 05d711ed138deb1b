/*
 * Gives the app a single shared Room database, at schema version 7, over the two ad-unit tables,
 * and exposes their DAO. Callers use getInstance, which builds the database on the first call and
 * returns the same object after that. Going from version 6 to 7 runs the migration below. Any
 * other version gap makes Room wipe the data and rebuild it.
 */
package com.torletro.youcammakeup.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.launcher3.AdUnitContentDao
import app.launcher3.RoomQueryExecutor
import app.bcad.model.DatabaseBCADUnitBannerImageList
import app.bcad.model.DatabaseBCADUnitItem

@Database(entities = [DatabaseBCADUnitItem::class, DatabaseBCADUnitBannerImageList::class], version = 7)
@TypeConverters
abstract class BCDatabase : RoomDatabase() {

    abstract val editorChoiceDao: AdUnitContentDao

    companion object {
        @Volatile
        private lateinit var INSTANCE: BCDatabase

        fun getInstance(context: Context): BCDatabase {
            // The first check skips the lock once the database exists. The second check, inside
            // the lock, stops two threads that both passed the first check from building it twice.
            if (!::INSTANCE.isInitialized)
                synchronized(this) {
                    if (!::INSTANCE.isInitialized) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            return INSTANCE
        }

        private fun buildDatabase(context: Context): BCDatabase {
            return Room.databaseBuilder(context, BCDatabase::class.java, "bc_database")
                    .setQueryExecutor(RoomQueryExecutor.executor)
                    .addMigrations(MIGRATION_6_7)
                    .fallbackToDestructiveMigration()
                    .build()
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The 6 to 7 step only removes this table. IF EXISTS keeps the step from failing
                // when the table is already gone.
                database.execSQL("DROP TABLE IF EXISTS bc_editor_choice")
            }
        }
    }

}
