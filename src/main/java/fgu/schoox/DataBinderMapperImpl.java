/*
 * Data-binding mapper for this module that binds no layouts itself; collectDependencies hands the
 * lookup on to the base-adapters mapper and the core.schoox mapper.
 */
package fgu.schoox;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty table, so get returns 0 for every layoutId, the tag check never throws, and both
     * getDataBinder overloads return null; the array overload also returns null for a null or
     * empty array.
     */
    private static final SparseIntArray tagRequirements = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        ArrayList<DataBinderMapper> deps = new ArrayList<DataBinderMapper>(2);
        deps.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        deps.add(new core.schoox.DataBinderMapperImpl());
        return deps;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (tagRequirements.get(layoutId) > 0 &&
                view.getTag() == null)
            throw new RuntimeException("view must have a tag");
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0)
            return null;
        if (tagRequirements.get(layoutId) > 0 &&
                views[0].getTag() == null)
            throw new RuntimeException("view must have a tag");
        return null;
    }
}
