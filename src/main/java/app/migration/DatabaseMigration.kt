/*
 * Base for one schema step that moves a database from startVersion to endVersion.
 */
package app.migration

import androidx.sqlite.db.SupportSQLiteDatabase

abstract class DatabaseMigration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {
    abstract fun migrate(db: SupportSQLiteDatabase)
}
