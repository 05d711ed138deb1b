/*
 * Resolves data-binding layouts for this module and lists two other mappers as dependencies. The
 * layout table and the tagged-id table are both created empty. With them empty, getLayoutId
 * returns 0 and getDataBinder returns null, so no binding object is built here. A binder call
 * either returns null or throws when a layout is listed as tagged but its view has no tag.
 */
package com.torletro.beautycircle;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    public static class LayoutIds {
        public static final HashMap<String, Integer> layoutIdMap = new HashMap<>(0);
    }

    public static final SparseIntArray sTaggedIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.renvivel.billing.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent objectID , View view , int layoutId ) {
        // SparseIntArray.get gives 0 for a missing key, so a layout id not in sTaggedIds (say 5)
        // returns null. The throw below is reached only for a listed id whose view has no tag.
        if (sTaggedIds.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent objectID , View[] view , int layoutId ) {
        // A null or empty array returns null before any element is read, and only the first view's
        // tag is checked.
        if (view == null || view.length == 0 || sTaggedIds.get(layoutId) <= 0 || view[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId( String tag ) {
        Integer tmpVal;
        if (tag == null) {
            return 0;
        }
        // An unknown tag, like a null tag, maps to 0.
        Integer tmpVal2 = LayoutIds.layoutIdMap.get(tag);
        if (tmpVal2 == null) {
            tmpVal = 0;
        } else {
            tmpVal = tmpVal2;
        }
        return tmpVal.intValue();
    }
}
