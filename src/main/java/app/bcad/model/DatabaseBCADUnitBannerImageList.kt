/*
 * Room entity holding nine image path strings for a banner, one for each kind (banner, static,
 * video) and aspect ratio (16:9, 20:9, 4:3), keyed by listId.
 */
package app.bcad.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When embedded in DatabaseBCADUnitItem, these fields, listId included, become columns of that
 * item's row.
 */
@Entity
data class DatabaseBCADUnitBannerImageList (
        @ColumnInfo val banner16to9      : String,
        @ColumnInfo val banner20to9      : String,
        @ColumnInfo val banner4to3       : String,
        @ColumnInfo val static16to9      : String,
        @ColumnInfo val static20to9      : String,
        @ColumnInfo val static4to3       : String,
        @ColumnInfo val video16to9       : String,
        @ColumnInfo val video20to9       : String,
        @ColumnInfo val video4to3        : String,
        @PrimaryKey var listId           : Long = 0
)
