/*
 * Backs a single-choice list in a RecyclerView in which each row is a radio button inflated from a
 * template. A row is checked when its position equals selectedIndex. A click reads the position
 * tagged on the clicked view and makes it the selection. It then rebinds every row so only that
 * one stays checked, and finally notifies the optional listener.
 */
package w.dialogs;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;


import java.util.List;

public class ChoiceDialogAdapter extends RecyclerView.Adapter<ChoiceDialogAdapter.ViewHolder> implements View.OnClickListener {

    public final List<String> items;
    public int selectedIndex;
    public OnItemClickListener itemClickListener;

    /**
     * A selectedIndex outside the list, such as -1, leaves every row unchecked.
     */
    public ChoiceDialogAdapter(List<String> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boolean shouldBeCheck = position == selectedIndex;
        holder.radioButton.setChecked(shouldBeCheck);
        holder.radioButton.setText(items.get(position));
        // The position is stored as the tag so that onClick() can recover which row was hit.
        holder.itemView.setTag(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final AppCompatRadioButton btn = (AppCompatRadioButton) layoutInflater.inflate(R.layout.pf_alert_dialog_android_style_radio_button_template, parent, false);
        // The adapter itself handles clicks for every row it creates.
        btn.setOnClickListener(this);
        return new ViewHolder(btn);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        selectedIndex = (int) v.getTag();
        // A full refresh is needed to uncheck the previously selected row as well as check the new
        // one.
        notifyDataSetChanged();
        if (itemClickListener != null) itemClickListener.onItemClick(v, selectedIndex);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatRadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item view is the inflated radio button, and findViewById also matches the view
            // itself, not just its descendants.
            radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
        }
    }
}
