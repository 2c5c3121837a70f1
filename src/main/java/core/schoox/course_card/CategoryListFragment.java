/*
 * Shows course categories in a RecyclerView and reports the chosen one to a
 * CategorySelectionListener. newInstance packs the categories, the create flag and the edited
 * course into the arguments, and onCreateView reads them back. onCreateView builds an
 * OptionAdapter with this fragment as its select listener. In edit mode it also preselects the
 * course's own category and reports it at once. Later taps arrive through onOptionSelected and are
 * forwarded in the same way.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.discussion2.CourseInfo;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.skills.model.OptionSpinnerAdapter;

public class CategoryListFragment extends Fragment implements OptionAdapter.OptionSelectListener {

    private RecyclerView recyclerView;
    private boolean isCreate;
    OptionSpinnerAdapter.SpinnerItem selectedCategory;
    /**
     * Raw list whose elements are cast to OptionSpinnerAdapter.SpinnerItem when one is picked out.
     */
    private ArrayList categories;
    private CourseInfo editCourse;
    private CategorySelectionListener listener;

    /**
     * The categories and course go in the arguments as Serializable. The listener is only held in
     * a field; a fragment recreated by the system takes its host activity in onAttach.
     */
    public static CategoryListFragment newInstance(boolean isCreate, ArrayList categories, CourseInfo editCourse, CategorySelectionListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("categories", categories);
        args.putBoolean("isCreate", isCreate);
        args.putSerializable("editCourse", editCourse);

        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance takes precedence; the host context is used only when
        // none was given, as after system recreation.
        if (listener == null && context instanceof CategorySelectionListener)
            listener = (CategorySelectionListener) context;
    }

    @Override
    public void onOptionSelected(OptionSpinnerAdapter.SpinnerItem item) {
        AppUtils.log("onCategorySelected");
        if (listener != null)
            listener.onCategoryChanged(true, item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragment_category_list, null);
        recyclerView = root.findViewById(ViewIds.categories_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        categories = (ArrayList) getArguments().getSerializable("categories");
        isCreate = getArguments().getBoolean("isCreate");
        // Reset on every view creation, so the preselection comes only from the arguments: choices
        // made in the adapter are forwarded but never stored here.
        selectedCategory = null;
        if (!isCreate) {
            editCourse = (CourseInfo) getArguments().getSerializable("editCourse");
            // Matched through SpinnerItem equality using the id as a string. If the course's
            // category is not in the list, j is -1 and nothing is preselected.
            int j = categories.indexOf(new OptionSpinnerAdapter.SpinnerItem(Integer.toString(editCourse.getCategoryId()), editCourse.getCategoryName(), true));
            if (j >= 0) {
                selectedCategory = (OptionSpinnerAdapter.SpinnerItem) categories.get(j);
                if (listener != null)
                    listener.onCategoryChanged(true, selectedCategory);
            }
        }
        // Passing this routes each row selection back to onOptionSelected.
        recyclerView.setAdapter(new OptionAdapter(getActivity(), categories, selectedCategory, this));
        return root;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The shown code always passes true for hasChanged.
     */
    protected interface CategorySelectionListener {
        void onCategoryChanged(boolean hasChanged, OptionSpinnerAdapter.SpinnerItem selectedItem);
    }
}
