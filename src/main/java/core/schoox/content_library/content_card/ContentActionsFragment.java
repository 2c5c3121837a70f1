/*
 * Shows the actions a user can take on one library item and launches the screen or request each
 * action needs. It observes itemData on the ContentViewModel shared with the host activity, and
 * each emission goes through renderContent. renderContent handles the loading, error and empty
 * states, and otherwise rebuilds the action list from the item's flags. Taps come back through
 * onActionClicked, which uses the action key to pick a method that either starts an activity with
 * the item's data in a Bundle or, for saving, posts to the server. The view model is fetched in
 * onAttach, which must happen before onViewCreated subscribes to it.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.content_library.Activity_EditExpirationDate;
import core.schoox.content_library.Activity_ElementEdit;
import core.schoox.content_library.Activity_Share;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

import app.catalog.LibraryItem;

import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ContentActionsFragment extends BaseFragment implements ActionAdapter.ActionClickListener {
    /**
     * The last rendered item with a nonzero resource id; the action methods read it, so they
     * depend on renderContent having run first.
     */
    private LibraryItem content;
    /**
     * The academy from the application singleton, fetched again on each render that reaches
     * buildActions.
     */
    private Academy session;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ActionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Action entries rebuilt in place by buildActions; this same list instance is handed to the
     * adapter.
     */
    private ArrayList actions = new ArrayList();

    /**
     * αντικείμενο μοντελου το οποίο είναι μοιραζόμενο με το host activity
     */
    private ContentViewModel viewModel;


    private void bindViews(View root) {

        // The adapter reports taps back to this fragment through ActionClickListener.
        adapter = new ActionAdapter(this);
        recyclerView = root.findViewById(ViewIds.actionsRecyclerView);
        progressBar = root.findViewById(ViewIds.progressBar);
    }

    public ContentActionsFragment() {
    }

    public static ContentActionsFragment newInstance() {
        return new ContentActionsFragment();
    }

    private void openAddTo() {

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "add to");

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_ElementAddTo.class);
        Bundle bundle = new Bundle();
        // This action reads the element id from the view model, while the other actions use
        // content.getResourceId().
        bundle.putInt("element_id", viewModel.getElementId());
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void openAddToAcademy() {

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "share to academy");

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_AddToAcademy.class);
        Bundle bundle = new Bundle();
        bundle.putInt("element_id", content.getResourceId());
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void openEdit() {

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "edit");

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_ElementEdit.class);

        Bundle bundle = new Bundle();
        bundle.putInt("element_id", content.getResourceId());
        bundle.putString("description", content.getDescription());
        bundle.putString("title", content.getTitle());
        bundle.putString("image", content.getImage());
        // The language extra carries the item's metadata object as a Serializable.
        bundle.putSerializable("language", content.getMetadata());
        bundle.putStringArrayList("tags", content.getTags());
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void openExpirationDate() {

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_EditExpirationDate.class);
        Bundle bundle = new Bundle();
        // The expiration date extra is set from getLanguage(), formatted by
        // DateTimeUtils.formatStoredDate, and only when that string is non-empty; otherwise the
        // extra is left out.
        if (!content.getLanguage().isEmpty()) {
            bundle.putString(Activity_EditExpirationDate.expirationDateExtra, DateTimeUtils.formatStoredDate(content.getLanguage()));
        }
        // The delete-files flag is taken from isFavorite().
        bundle.putBoolean(Activity_EditExpirationDate.deleteFilesExtra, content.isFavorite());
        bundle.putInt(Activity_EditExpirationDate.elementIdExtra, content.getResourceId());
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void shareInSchoox() {

        // The analytics category name falls back to "Single Item" when the view model's search
        // text is null or empty; openShareDialog and shareStandard use the same rule.
        String catName = AppUtils.nullIfEmpty(viewModel.getSearchText()) == null ? "Single Item" : viewModel.getSearchText();
        AnalyticsHelper.logAssetEvent("resource_share", content, catName);

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "share in schoox");

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        // The content id is put as a long here and in shareWithGroup, while the other screens
        // receive int extras.
        bundle.putLong("contentId", content.getResourceId());
        bundle.putString("type", "share");
        bundle.putString("action", "share_advanced");
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void openShareDialog() {

        String catName = AppUtils.nullIfEmpty(viewModel.getSearchText()) == null ? "Single Item" : viewModel.getSearchText();

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_ElementShare.class);
        Bundle bundle = new Bundle();
        // The whole item is passed as a Serializable along with the derived category name.
        bundle.putSerializable("content", content);
        bundle.putString("category_name", catName);
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void shareWithGroup() {

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "share with group in schoox");

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("contentId", content.getResourceId());
        bundle.putString("type", "share");
        bundle.putString("action", "share_with_group");
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void shareStandard() {

        String catName = AppUtils.nullIfEmpty(viewModel.getSearchText()) == null ? "Single Item" : viewModel.getSearchText();
        AnalyticsHelper.logAssetEvent("resource_share", content, catName);

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "share in schoox");

        Intent activity = new Intent(Application_Schoox.getInstance(), Activity_Share.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("element", content);
        bundle.putInt("elementId", content.getResourceId());
        bundle.putInt("share_type", 512);
        activity.putExtras(bundle);
        startActivity(activity);
    }

    private void saveToLibrary() {

        AppUtils.logEvent(Application_Schoox.getInstance(), "content", "action", "save");

        String title = content.getTitle();
        String description = content.getDescription();
        String url;

        HashMap hashMap = new HashMap();
        HashMap params = new HashMap();

        // A null file size selects the bookmark endpoint, which receives the image and the URL;
        // otherwise the uploader endpoint receives the library id. The two paths also send libOn
        // differently, as "on" and "true".
        if (content.getFileSize() == null) //χωρίς αρχείο: αποθήκευση ως bookmark
        {
            url = AppUtils.baseUrl + "tools/bookmark/save.php";
            params.put("title", title);
            params.put("description", description);
            params.put("privacy", "on");
            params.put("thumb", content.getImage());
            params.put("url", content.getUrl());
            params.put("libOn", "on");
        } else {
            url = AppUtils.baseUrl + "uploader/ajax/save.php";
            params.put("title", title);
            params.put("description", description);
            params.put("privacy", "on");
            params.put("library_id", String.valueOf(content.getResourceId()));
            params.put("libOn", "true");
        }

        // executeSave expects the endpoint under "url" and the form fields under "params".
        hashMap.put("url", url);
        hashMap.put("params", params);
        executeSave(hashMap);
    }

    private void executeSave(HashMap hashMap) {

        new PostTask(hashMap, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                AppUtils.showConnectionError(getActivity());
            }

            @Override
            public void onStart() {
                // The progress bar stays visible from onStart until onFinish hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject json) {

                // Only an explicit saved value of true shows the confirmation; any other
                // successful response shows nothing.
                if (json.has("saved") && json.optBoolean("saved", false)) {
                    AppUtils.showAlert(getActivity(), AppUtils.translate("Item has been saved in your Personal Library"));
                }
            }
        }).execute();
    }

    /**
     * Runs on every itemData emission and checks in this order: null hides everything; a selected
     * item means loading; position -1000 shows the item's label in an alert; resource id 0 hides
     * the list; any other item becomes the current content and the actions are rebuilt.
     */
    private void renderContent(LibraryItem data) {
        if (data == null) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // isSelected() drives the progress bar, and while it is true nothing else is rendered.
        progressBar.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);

        if (data.isSelected()) {
            return;
        }

        if (data.getPosition() == -1000) {
            recyclerView.setVisibility(View.GONE);
            AppUtils.showAlert(getActivity(), data.getLabel());
            return;
        }

        if (data.getResourceId() == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        content = data;
        session = Application_Schoox.getInstance().getAcademy();

        buildActions();

        // A new layout manager and the adapter are set again on each render, so the list is
        // rebound from scratch.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setItems(actions);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Entries are added in this order: edit, save, share, add to academy, add to, expiration date.
     * Each one appears only when its flag on content is true.
     */
    private void buildActions() {
        actions.clear();
        if (content.isEditableFlag()) {
            ActionItem action = new ActionItem();
            action.setKey("edit");
            action.setLabel(AppUtils.translate("Edit"));
            actions.add(action);
        }
        if (content.isRated()) {
            ActionItem action = new ActionItem();
            action.setKey("save");
            action.setLabel(AppUtils.translate("Save in Personal Library"));
            actions.add(action);
        }
        if (content.isLicensed()) {
            ActionItem action = new ActionItem();
            // Choosing the share key: approved and read gives share; not read gives share_advanced
            // if available, otherwise share_standard; read but not approved gives
            // share_with_groups. Every flag combination sets a key, and all of them use the same
            // label.
            if (content.isApproved() && content.isRead()) {
                action.setKey("share");
            } else if (!content.isRead()) {
                if (content.isAvailable()) action.setKey("share_advanced");
                else action.setKey("share_standard");
            } else if (!content.isApproved()) {
                action.setKey("share_with_groups");
            }
            action.setLabel(AppUtils.translate("Share\u2026"));
            actions.add(action);
        }
        if (content.isFeatured()) {
            ActionItem action = new ActionItem();
            action.setKey("share_to_academy");
            action.setLabel(AppUtils.translate("Add to Academy"));
            actions.add(action);
        }

        if (content.isPinned()) {
            ActionItem action = new ActionItem();
            action.setKey("add_to");
            action.setLabel(AppUtils.translate("Add to\u2026"));
            actions.add(action);
        }

        if (content.isRecent()) {
            ActionItem action = new ActionItem();
            action.setKey("expiration_date");
            action.setLabel(AppUtils.translate("Edit Expiration Date"));
            actions.add(action);
        }
    }


    @Override
    public void onActionClicked(ActionItem action) {
        // Every key that buildActions sets has a case here; any other key does nothing.
        switch (action.getKey()) {
            case "edit":
                openEdit();
                break;
            case "save":
                saveToLibrary();
                break;
            case "share":
                openShareDialog();
                break;
            case "share_advanced":
                shareInSchoox();
                break;
            case "share_standard":
                shareStandard();
                break;
            case "share_with_groups":
                shareWithGroup();
                break;
            case "share_to_academy":
                openAddToAcademy();
                break;
            case "add_to":
                openAddTo();
                break;
            case "expiration_date":
                openExpirationDate();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The view model is scoped to the activity, so this fragment and HistoryFragment get the
        // same ContentViewModel instance as the host.
        viewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View root = inflater.inflate(LayoutIds2.fragmentContentActions, null);
        bindViews(root);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Using the view lifecycle owner stops updates when the view is destroyed, and LiveData
        // delivers the current value as soon as the observer becomes active.
        viewModel.itemData.observe(getViewLifecycleOwner(), new Observer<LibraryItem>() {
            @Override
            public void onChanged(LibraryItem contentResponse) {
                renderContent(contentResponse);
            }
        });
    }
}
