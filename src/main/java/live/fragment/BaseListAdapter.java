/*
 * Abstract BaseAdapter with an empty constructor; subclasses supply the adapter's abstract
 * methods.
 */
package live.fragment;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
    public BaseListAdapter() {
    }

}
