package app.launcher

/**
 * A column of launcher tiles.
 * If only one item in the column, put it to top, bottom item set to null.
 */
data class TileColumn(val topItem: LauncherTile, val bottomItem: LauncherTile?)
