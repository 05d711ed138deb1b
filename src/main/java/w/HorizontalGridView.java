package w;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid that lays its items out in one row: the brush sizes of the multi-layer brush panel and the
 * colour swatches of the text bubble menu. It is a GridView whose column count follows its adapter's
 * item count, so item clicks, selection and checked items are the list view's own.
 */
public class HorizontalGridView extends GridView {
    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateColumns();
        }
    };

    public HorizontalGridView(Context context) {
        super(context);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(countObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(countObserver);
        }
        updateColumns();
    }

    private void updateColumns() {
        ListAdapter adapter = getAdapter();
        setNumColumns(adapter == null ? 1 : Math.max(1, adapter.getCount()));
    }
}
