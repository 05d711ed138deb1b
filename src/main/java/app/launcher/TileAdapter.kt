package app.launcher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

/**
 * The launcher's horizontal tile list (LauncherTileBinder.buildAdapter): one item per [TileColumn],
 * the main tile on top and the banner tile, when there is one, below it. A tile shows its drawable
 * (or else its image resource) and its name, and clicking it runs the tile's own listener.
 */
class TileAdapter(private val columns: List<TileColumn>) : RecyclerView.Adapter<TileAdapter.ColumnHolder>() {

    class ColumnHolder(view: View) : RecyclerView.ViewHolder(view) {
        val top: View = view.findViewById(R.id.launcherTileTop)
        val topImage: ImageView = view.findViewById(R.id.launcherTileTopImage)
        val topName: TextView = view.findViewById(R.id.launcherTileTopName)
        val bottom: View = view.findViewById(R.id.launcherTileBottom)
        val bottomImage: ImageView = view.findViewById(R.id.launcherTileBottomImage)
        val bottomName: TextView = view.findViewById(R.id.launcherTileBottomName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColumnHolder =
        ColumnHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_launcher_tile_column, parent, false))

    override fun getItemCount(): Int = columns.size

    override fun onBindViewHolder(holder: ColumnHolder, position: Int) {
        val column = columns[position]
        bindTile(column.topItem, holder.top, holder.topImage, holder.topName)
        val bottomItem = column.bottomItem
        if (bottomItem == null) {
            // A column with one tile keeps the lower cell empty (invisible, so the rows stay aligned).
            holder.bottom.visibility = View.INVISIBLE
            holder.bottom.setOnClickListener(null)
        } else {
            holder.bottom.visibility = View.VISIBLE
            bindTile(bottomItem, holder.bottom, holder.bottomImage, holder.bottomName)
        }
    }

    private fun bindTile(tile: LauncherTile, cell: View, image: ImageView, name: TextView) {
        if (tile.drawable != null) {
            image.setImageDrawable(tile.drawable)
        } else {
            image.setImageResource(tile.imageResource)
        }
        name.text = tile.tileName
        cell.setOnClickListener(tile.onClickListener)
    }
}
