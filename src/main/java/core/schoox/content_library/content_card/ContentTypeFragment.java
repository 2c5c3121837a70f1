/*
 * Lists the kinds of destination an item can be shared into, based on the current academy's
 * feature flags, and reports a tapped kind to a TypeSelectionListener. initViews builds the list
 * synchronously while the view is inflated, with no view model or request involved. Each option
 * carries a type number from 0 to 5: courses as lecture, courses as material, learning paths,
 * groups, in-class events and virtual events. These are the same numbers that
 * SelectDestinationsFragment.updateEmptyState distinguishes.
 */
package core.schoox.content_library.content_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

public class ContentTypeFragment extends BaseFragment implements ShareOptionAdapter.OptionClickListener {

    private RecyclerView recyclerView;
    private ShareOptionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TypeSelectionListener listener;
    private ProgressBar progressBar;
    /**
     * Read once, when the fragment object is constructed, so an existing fragment does not see
     * later changes to the application's academy.
     */
    private Academy academy = Application_Schoox.getInstance().getAcademy();
    /**
     * Raw list of ShareOption filled by buildTypeItems; it is cleared before each build, so
     * options are never duplicated.
     */
    private ArrayList typeItems = new ArrayList();

    private void initViews(View v) {
        progressBar = v.findViewById(ViewIds.content_types_progress);
        recyclerView = v.findViewById(ViewIds.content_types_list);
        // The spinner is shown and hidden within this same call, because buildTypeItems returns
        // without waiting on anything.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        adapter = new ShareOptionAdapter(this);
        buildTypeItems();
        progressBar.setVisibility(View.GONE);
        // When no feature is enabled the list simply stays hidden.
        if (!typeItems.isEmpty()) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setItems(typeItems);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is kept only in a field, so a fragment rebuilt by the system has a null
     * listener.
     */
    public static ContentTypeFragment newInstance(TypeSelectionListener listener) {
        ContentTypeFragment fragment = new ContentTypeFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Options appear in the order of the checks here. For example, an academy with curricula and
     * groups but no courses or events gets two options: type 2, then type 3.
     */
    private void buildTypeItems() {
        typeItems.clear();

        if (academy.getHasAllCourses() || academy.getHasNonCorpCourses() || academy.getHasMyTrainingCourses()) {
            ShareOption option1 = new ShareOption();
            option1.setType(0);
            option1.setLabel(AppUtils.translate("Courses - as Lecture"));
            typeItems.add(option1);

            ShareOption option2 = new ShareOption();
            option2.setType(1);
            option2.setLabel(AppUtils.translate("Courses - as Material"));
            typeItems.add(option2);
        }

        if (academy.getHasCurricula() || academy.getHasMyTrainingCurricula()) {
            ShareOption c_option = new ShareOption();
            c_option.setType(2);
            c_option.setLabel(AppUtils.translate("Learning paths - as Material"));
            typeItems.add(c_option);
        }

        if (academy.getHasGroups()) {
            ShareOption g_option = new ShareOption();
            g_option.setType(3);
            g_option.setLabel(AppUtils.translate("Groups"));
            typeItems.add(g_option);
        }

        // An event option needs both a general event flag and the flag for that event kind. For
        // example, events enabled with only the virtual flag set gives type 5 alone.
        if (academy.getHasEvents() || academy.getHasMyTrainingEvents()) {
            if (academy.getHasIltEvents()) {
                ShareOption e_option1 = new ShareOption();
                e_option1.setType(4);
                e_option1.setLabel(AppUtils.translate("In-class event Material"));
                typeItems.add(e_option1);
            }

            if (academy.getHasVcEvents()) {
                ShareOption e_option2 = new ShareOption();
                e_option2.setType(5);
                e_option2.setLabel(AppUtils.translate("Virtual event Material"));
                typeItems.add(e_option2);
            }
        }
    }

    @Override
    public void onOptionClicked(int type) {
        listener.onTypeChosen(type);
    }

    public interface TypeSelectionListener {
        void onTypeChosen(int type);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(LayoutIds2.fragment_content_type, null);
        initViews(v);
        return v;
    }
}
