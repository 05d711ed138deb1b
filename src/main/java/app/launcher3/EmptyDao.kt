package app.launcher3

import androidx.room.Dao

/**
 * An empty Dao.
 */
@Dao
interface EmptyDao
