/*
 * Shows a form for creating a new group or editing an existing one. When the view is created,
 * bindViews wires and labels the widgets and hides the form behind a progress bar. An
 * EditingInfoTask then fetches editing info, and populateForm uses it to fill the category list,
 * store the group's permission flags in fields and set each switch's value and visibility. The
 * switch listeners and the category listener keep dependent controls in step. Submitting validates
 * the form, posts a JSON body built from the switches and stored flags, and passes the returned
 * Group to the host activity's GroupFormListener.
 */
package core.schoox.groups;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import app.catalog.Category;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Form for creating a new group or editing an existing one.
 */
public class FormFragment extends Fragment {

    private TextView titleLabel;
    private EditText titleInput;

    private TextView descriptionLabel;
    private EditText descriptionInput;

    private TextView categoryLabel;
    private AppCompatSpinner categorySpinner;

    private TextView libraryLabel;
    private TextView optionalLabel;
    private Switch shareContentSwitch;

    private TextView wallLabel;
    private Switch wallSwitch;
    private Switch wallApprovalSwitch;
    private Switch wallEdit;

    private TextView discussionsLabel;
    private Switch discussionSwitch;

    private TextView teamMembersLabel;
    private Switch guestsSwitch; // canOpenToExternalMembers
    private Switch joinWithoutRequest; // joinRule
    private Switch discussionVisibility; // discussionsVisibility
    private Switch publicSwitch;
    private LinearLayout inviteLayout;
    private TextView privacyNote;

    private Button submitButton;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    private Application_Schoox application;
    private GroupFormListener listener;
    /**
     * Read from the fragment arguments in onCreate; chooses the create or edit action and the
     * submit button's text.
     */
    private boolean isCreate;
    /**
     * Group id from the arguments. It is added to the editing-info request only when it is greater
     * than 0, and it is sent only with the edit action.
     */
    private int groupId;
    /**
     * Together with isExperts, decides the openTo value sent on submit and whether the guests
     * switch is shown. Both are filled from the server's group object in populateForm.
     */
    private boolean canOpenToExternal;
    private boolean isExperts;
    /**
     * Keeps its default false until populateForm runs, so code that reads it before then, such as
     * bindViews, sees false.
     */
    private boolean canCreatePublic;
    /**
     * Server value 1 means the wall is enabled. Any other value, including the default 0, turns
     * the wall switch off.
     */
    private int canPostWallValue;

    /**
     * Assigned in handleEditingInfo and indexed by spinner position, both when the adapter renders
     * and when buildGroupJson reads the categoryId.
     */
    private ArrayList<Category> categories;

    public FormFragment() {
        // Required empty public constructor
    }

    /**
     * Every tap on the submit button goes through validation. The request starts only if all
     * checks pass.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validateAndSubmit();
        }
    };


    /**
     * Title length must be 3 to 255 characters inclusive; for example, "ab" (2) turns the title
     * label red. When the academy id is above 1, category position 0 is rejected. The position-1
     * public-groups check blocks submission without setting hasErrors: it only colours the label,
     * and its else branch is the only path that submits. Error colours are set here but are not
     * reset by this method.
     */
    private void validateAndSubmit() {
        boolean hasErrors = false;

        if (titleInput.getText().length() < 3 || titleInput.getText().length() > 255) {
            titleLabel.setTextColor(getResources().getColor(app.resources2.ColorRes.error));
            hasErrors = true;
        }

        if (application.getSession().getAcadId() > 1 && categorySpinner.getSelectedItemPosition() == 0) {
            categoryLabel.setTextColor(getResources().getColor(app.resources2.ColorRes.error));
            hasErrors = true;
        }

        if (application.getSession().getAcadId() > 1 && categorySpinner.getSelectedItemPosition() == 1
                && application.getSession().hasPublicGroups() && !canCreatePublic && publicSwitch.isShown()) {
            categoryLabel.setTextColor(getResources().getColor(app.resources2.ColorRes.error));
        } else {
            if (!hasErrors) {
                // Proceed with submission
                submitButton.setEnabled(false);
                submitButton.setPressed(true);
                // The empty array is converted to String[] in doInBackground, but sendRequest
                // builds its body from the form and never reads the parameters.
                new SubmitGroupTask().execute(new String[0]);
            }
        }
    }

    /**
     * Raw AsyncTask. The POST runs in doInBackground on a worker thread, and onPostExecute hands
     * the response string to handleSubmitResult on the main thread.
     */
    class SubmitGroupTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] params) {
            return sendRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        protected String sendRequest(String... params) {
            String baseUrl = AppUtils.baseUrl + "mobile/groups.php";
            // The form views are read here on the worker thread, while the task is running.
            String body = buildGroupJson();

            // Returns the response body as a string; a null result is handled in
            // handleSubmitResult.
            return ApiService.INSTANCE.doPostRequest(baseUrl, ApiService.TYPE_JSON, null, body, true);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleSubmitResult((String) object);
        }

        /**
         * The button is restored before any parsing, so the user can retry after a failure. A null
         * response returns with no message from this method. A response that cannot be parsed, or
         * that lacks a "data" object, shows a connection error instead of calling the listener.
         */
        protected void handleSubmitResult(String s) {
            super.onPostExecute(s);
            submitButton.setEnabled(true);
            submitButton.setPressed(false);

            if (s == null) {
                return;
            }

            try {
                JSONObject jo = new JSONObject(s);
                JSONObject jsonObject = jo.getJSONObject("data");
                Group group = Group.fromJson(jsonObject);

                listener.onGroupSubmitted(group);
            } catch (Exception e) {
                AppUtils.showConnectionError(getActivity());
            }
        }
    }

    private String buildGroupJson() {
        JSONObject groupJson = new JSONObject();
        try {
            // Public and joining without a request gives 1, public with a request gives 2, and not
            // public gives 5.
            int joinRule = publicSwitch.isChecked() ?
                    (joinWithoutRequest.isChecked() ? 1 : 2) : 5;

            // openTo depends on the external-members and experts flags of the group
            int openTo = 2;
            // Expert groups use 4 and 5, other groups use 2 and 3. The higher value applies only
            // when external members are allowed and the guests switch is checked. For example,
            // external members allowed, not experts, guests checked gives 3.
            if (!canOpenToExternal) {
                if (isExperts) {
                    openTo = 4;
                } else {
                    openTo = 2;
                }
            } else {
                if (isExperts) {
                    openTo = guestsSwitch.isChecked() ? 5 : 4;
                } else {
                    openTo = guestsSwitch.isChecked() ? 3 : 2;
                }
            }

            if (isCreate) {
                groupJson.put("action", "create_group");
            } else {
                groupJson.put("action", "edit_group");
                groupJson.put("groupId", groupId);
            }
            groupJson.put("title", titleInput.getText());
            groupJson.put("description", descriptionInput.getText());
            // Content, discussions and wall flags are sent as 1 or -1, while the two wall-post
            // options are sent as plain booleans.
            groupJson.put("hasContent", shareContentSwitch.isChecked() ? 1 : -1);
            groupJson.put("hasDiscussions", discussionSwitch.isChecked() ? 1 : -1);
            groupJson.put("canPostWall", wallSwitch.isChecked() ? 1 : -1);
            // These values are sent even when their switches are hidden, so hiding a switch does
            // not clear what it contributes.
            groupJson.put("wallPostApproval", wallApprovalSwitch.isChecked());
            groupJson.put("wallPostEdit", wallEdit.isChecked());
            // Visibility, join and category fields are only sent when the session has a positive
            // academy id.
            if (application.getSession().getAcadId() > 0) {
                groupJson.put("isPublic", publicSwitch.isChecked() ? 1 : -1);
                groupJson.put("openTo", openTo);
                groupJson.put("joinRule", joinRule);
                groupJson.put("acadId", application.getSession().getAcadId() > 0 ? application.getSession().getAcadId() : 0);
                groupJson.put("discussionsVisibility", discussionVisibility.isChecked() ? 1 : -1);
                // Spinner positions map directly onto the categories list because the adapter
                // wraps that same list. An empty list throws here, and the catch below then
                // returns whatever keys were already put.
                groupJson.put("categoryId", categories.get(categorySpinner.getSelectedItemPosition()).getId());
            }

        } catch (Exception e) {}
        return groupJson.toString();
    }

    /**
     * Finds each view, sets translated text and sets initial checked states. Each listener is
     * attached after that switch's own initial setChecked, so setup does not fire it. Listeners
     * may refer to views assigned further down, because they only run once the user or
     * populateForm changes a switch.
     */
    private void bindViews(View root) {
        titleLabel = root.findViewById(app.resources2.ViewIds.title_label);
        titleLabel.setText(AppUtils.translate("Title"));
        titleInput = root.findViewById(app.resources2.ViewIds.title_input);
        titleInput.setHint(AppUtils.translate("Add Group's Title"));

        descriptionLabel = root.findViewById(app.resources2.ViewIds.description_label);
        descriptionLabel.setText(AppUtils.translate("Description"));
        descriptionInput = root.findViewById(app.resources2.ViewIds.description_input);
        descriptionInput.setHint(AppUtils.translate("Add Group's Description"));

        categoryLabel = root.findViewById(app.resources2.ViewIds.category_label);
        categoryLabel.setText(AppUtils.translate("Category"));
        categorySpinner = root.findViewById(app.resources2.ViewIds.category_spinner);

        libraryLabel = root.findViewById(app.resources2.ViewIds.library_label);
        libraryLabel.setText(AppUtils.translate("Group Library"));
        optionalLabel = root.findViewById(app.resources2.ViewIds.optional_label);
        optionalLabel.setText(AppUtils.translate("Optional"));
        shareContentSwitch = root.findViewById(app.resources2.ViewIds.share_content_switch);
        shareContentSwitch.setText(AppUtils.translate("Team Members can share items with the group"));
        shareContentSwitch.setChecked(true);

        wallLabel = root.findViewById(app.resources2.ViewIds.wall_label);
        wallLabel.setText(AppUtils.translate("Group Wall"));
        wallSwitch = root.findViewById(app.resources2.ViewIds.wall_switch);
        wallSwitch.setText(AppUtils.translate("Team Members can post to group wall"));
        // Turning the wall on shows the approval and edit options unless the session is
        // private-only. Turning it off hides them but keeps their checked state.
        wallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (!application.getSession().isPrivateOnly()) {
                        wallApprovalSwitch.setVisibility(View.VISIBLE);
                        wallEdit.setVisibility(View.VISIBLE);
                    }
                } else {
                    wallApprovalSwitch.setVisibility(View.GONE);
                    wallEdit.setVisibility(View.GONE);
                }
            }
        });
        wallApprovalSwitch = root.findViewById(app.resources2.ViewIds.wall_approval_switch);
        wallApprovalSwitch.setText(AppUtils.translate("All wall posts require approval by Admin"));
        wallApprovalSwitch.setChecked(false);
        wallEdit = root.findViewById(app.resources2.ViewIds.wall_edit_switch);
        wallEdit.setText(AppUtils.translate("Team Members can edit their wall posts"));
        wallEdit.setChecked(false);

        discussionsLabel = root.findViewById(app.resources2.ViewIds.discussions_label);
        discussionsLabel.setText(AppUtils.translate("Group Discussions"));
        discussionSwitch = root.findViewById(app.resources2.ViewIds.discussion_switch);
        discussionSwitch.setText(AppUtils.translate("Group has discussion board"));
        discussionSwitch.setChecked(true);
        // Turning discussions on shows the visibility switch and checks it, except in private-only
        // sessions. Turning them off hides and unchecks it, so discussionsVisibility is then sent
        // as -1.
        discussionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (!application.getSession().isPrivateOnly()) {
                        discussionVisibility.setVisibility(View.VISIBLE);
                        discussionVisibility.setChecked(true);
                    }
                } else {
                    discussionVisibility.setVisibility(View.GONE);
                    discussionVisibility.setChecked(false);
                }
            }
        });

        teamMembersLabel = root.findViewById(app.resources2.ViewIds.team_members_label);
        teamMembersLabel.setText(AppUtils.translate("Group Team Members"));
        guestsSwitch = root.findViewById(app.resources2.ViewIds.guests_switch);
        guestsSwitch.setText(AppUtils.translate("Guests can join group"));
        guestsSwitch.setChecked(true);
        // Stays hidden until populateForm finds that the group can open to external members.
        guestsSwitch.setVisibility(View.GONE); // canOpenToExternalMembers
        publicSwitch = root.findViewById(app.resources2.ViewIds.public_switch);
        publicSwitch.setText(AppUtils.translate("Group is public"));
        publicSwitch.setChecked(canCreatePublic);
        // Checking public shows the join switch checked and shows the discussion-visibility switch
        // only if discussions are on. When public groups exist but the user cannot create one, it
        // also moves the category from position 1 back to 0. Unchecking hides and unchecks the
        // join switch, hides discussion visibility and shows the invite section.
        publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    joinWithoutRequest.setVisibility(View.VISIBLE);
                    joinWithoutRequest.setChecked(true);
                    if (discussionSwitch.isChecked()) {
                        discussionVisibility.setVisibility(View.VISIBLE);
                    } else {
                        discussionVisibility.setVisibility(View.GONE);
                    }
                    if (Application_Schoox.getInstance().getSession().hasPublicGroups()
                            && categorySpinner.getSelectedItemPosition() == 1 && !canCreatePublic) {
                        categorySpinner.setSelection(0, true);
                    }
                    inviteLayout.setVisibility(View.GONE);
                } else {
                    joinWithoutRequest.setVisibility(View.GONE);
                    joinWithoutRequest.setChecked(false);
                    discussionVisibility.setVisibility(View.GONE);
                    inviteLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        publicSwitch.setVisibility(canCreatePublic ? View.VISIBLE : View.GONE);
        joinWithoutRequest = root.findViewById(app.resources2.ViewIds.join_without_request_switch);
        joinWithoutRequest.setText(AppUtils.translate("Join without prior request"));
        joinWithoutRequest.setChecked(true);
        joinWithoutRequest.setVisibility(View.GONE);
        discussionVisibility = root.findViewById(app.resources2.ViewIds.discussion_visibility_switch);
        discussionVisibility.setText(AppUtils.translate("Anyone can see discussions"));
        discussionVisibility.setChecked(true);
        discussionVisibility.setVisibility(View.GONE);
        inviteLayout = root.findViewById(app.resources2.ViewIds.invite_layout);
        privacyNote = root.findViewById(app.resources2.ViewIds.privacy_note);

        submitButton = root.findViewById(app.resources2.ViewIds.submit_button);
        if (isCreate) {
            submitButton.setText(AppUtils.translate("Create Group"));
        } else {
            submitButton.setText(AppUtils.translate("Save Changes"));
        }
        submitButton.setOnClickListener(clickListener);

        progressBar = root.findViewById(app.resources2.ViewIds.progress_bar);
        scrollView = root.findViewById(app.resources2.ViewIds.scroll_view);
        // The form stays hidden behind the progress bar until populateForm finishes successfully.
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void populateCategorySpinner() {
        CategoryAdapter adapter = new CategoryAdapter(categories);
        categorySpinner.setAdapter(adapter);
    }

    /**
     * Runs on the main thread after the editing-info request. It reads the group flags first,
     * because the switch values and visibility below depend on them. Several setChecked calls fire
     * the listeners from bindViews, so the explicit settings that follow them are ordered to win.
     */
    private void populateForm(String s) {
        // With no categories, no adapter is set, and the spinner stays empty.
        if (!categories.isEmpty()) populateCategorySpinner();

        JSONObject group;
        boolean hasContent;
        try {
            JSONObject responseJson = new JSONObject(s);
            group = responseJson.getJSONObject("group");
            // Missing keys fall back to false or 0, which gives the most restricted form.
            canOpenToExternal = group.optBoolean("canOpenToExternalMembers", false);
            isExperts = group.optBoolean("isExperts", false);
            canCreatePublic = group.optBoolean("canCreatePublicGroup", false);
            canPostWallValue = group.optInt("canPostWall", 0);
            hasContent = group.optBoolean("contentModule", false);
        } catch (Exception e) {
            // A null response has had its message already.
            if (s != null) AppUtils.showConnectionError(getActivity());
            // The scroll view stays hidden on this path, so a failed load leaves only a blank
            // screen.
            progressBar.setVisibility(View.GONE);
            return;
        }
        titleInput.setText(group.optString("title"));
        String description = group.optString("description");
        if (AppUtils.nullIfEmpty(description) == null) {
            descriptionInput.setText("");
        } else {
            descriptionInput.setText(description);
        }

        // Finds the spinner position of the group's current category. When nothing matches,
        // including when categoryId is absent and optInt yields 0 with no category id equal to 0,
        // position 0 stays selected.
        int selectedPosition = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == group.optInt("categoryId")) {
                selectedPosition = i;
                break;
            }
        }

        // This fires the wall listener. The visibility set just below and the private-only block
        // further down then override what the listener showed.
        wallSwitch.setChecked(canPostWallValue == 1);
        // The category listener is attached further down, so this initial selection does not
        // change the public switch.
        categorySpinner.setSelection(selectedPosition, true);
        if (canPostWallValue == 1) {
            wallEdit.setVisibility(View.VISIBLE);
            wallApprovalSwitch.setVisibility(View.VISIBLE);
        } else {
            wallEdit.setVisibility(View.GONE);
            wallApprovalSwitch.setVisibility(View.GONE);
        }

        wallApprovalSwitch.setChecked(group.optBoolean("wallPostApproval", false));
        wallEdit.setChecked(group.optBoolean("wallPostEdit", false));
        // Without the content module, the share switch is hidden and unchecked, so hasContent is
        // sent as -1.
        if (hasContent) {
            shareContentSwitch.setVisibility(View.VISIBLE);
            shareContentSwitch.setChecked(group.optInt("hasContent", 1) == 1);
        } else {
            shareContentSwitch.setVisibility(View.GONE);
            shareContentSwitch.setChecked(false);
        }
        discussionSwitch.setChecked(group.optInt("hasDiscussions", 1) == 1);
        // Mirrors the openTo table in buildGroupJson: expert groups count 5 as guests allowed,
        // others count 3. A missing key leaves the switch checked.
        if (isExperts) {
            guestsSwitch.setChecked(group.optInt("openTo", 5) == 5);
        } else {
            guestsSwitch.setChecked(group.optInt("openTo", 3) == 3);
        }
        guestsSwitch.setVisibility(canOpenToExternal ? View.VISIBLE : View.GONE);
        publicSwitch.setChecked(group.optInt("isPublic", 1) == 1);
        inviteLayout.setVisibility(publicSwitch.isChecked() ? View.GONE : View.VISIBLE);
        discussionVisibility.setChecked(group.optInt("discussionsVisibility", 1) == 1);
        joinWithoutRequest.setChecked(group.optInt("joinRule", 1) == 1);

        // Private-only sessions hide every public-related control and the wall options, and always
        // show the invite section.
        if (application.getSession().isPrivateOnly()) {
            privacyNote.setText(AppUtils.translate("Created group will be private") + ". \n"
                            + AppUtils.translate("Team Members can join only with invitation"));
            this.categorySpinner.setVisibility(View.GONE);
            this.categoryLabel.setVisibility(View.GONE);
            this.publicSwitch.setVisibility(View.GONE);
            this.inviteLayout.setVisibility(View.VISIBLE);
            this.joinWithoutRequest.setVisibility(View.GONE);
            this.discussionVisibility.setVisibility(View.GONE);
            this.teamMembersLabel.setVisibility(View.GONE);
            this.wallEdit.setVisibility(View.GONE);
            this.wallApprovalSwitch.setVisibility(View.GONE);
        } else {
            privacyNote.setText(AppUtils.translate("Team Members can join only with invitation"));
            this.categorySpinner.setVisibility(View.VISIBLE);
            this.categoryLabel.setVisibility(View.VISIBLE);
            // The switch is shown here even when public groups cannot be created; the check after
            // the category listener hides it again for positions 0 and 1.
            this.publicSwitch.setVisibility(View.VISIBLE);
            if (!publicSwitch.isChecked()) {
                this.joinWithoutRequest.setVisibility(View.GONE);
                this.inviteLayout.setVisibility(View.VISIBLE);

            } else {
                inviteLayout.setVisibility(View.GONE);
            }
            if (!discussionSwitch.isChecked()) {
                this.discussionVisibility.setVisibility(View.GONE);
            }
        }

        // Applies only when the user cannot create public groups but the session has some.
        // Positions 0 and 1 force private and hide the switch, and any other position forces
        // public and shows it. For example, picking position 2 checks the switch, which in turn
        // fires the public listener.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!canCreatePublic && Application_Schoox.getInstance().getSession().hasPublicGroups()){
                    if (categorySpinner.getSelectedItemPosition() != 0 && categorySpinner.getSelectedItemPosition() != 1) {
                        publicSwitch.setChecked(true);
                        publicSwitch.setVisibility(View.VISIBLE);
                    } else {
                        publicSwitch.setChecked(false);
                        publicSwitch.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Applies the same position rule to the initial selection, without the hasPublicGroups
        // condition.
        if (!canCreatePublic && (selectedPosition == 0 || selectedPosition == 1)) {
            publicSwitch.setChecked(false);
            publicSwitch.setVisibility(View.GONE);
        }

        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fetches the editing info on a worker thread. The academy id is fixed at construction, while
     * groupId is read from the fragment when the request is built.
     */
    class EditingInfoTask extends AsyncTask {

        private int academyId;

        EditingInfoTask(int acadId) {
            this.academyId = acadId;
        }

        @Override
        protected String doInBackground(Object[] params) {
            return fetchEditingInfo(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        protected String fetchEditingInfo(String... params) {
            // Optional parameters are appended only when positive. For example, academy 7 with
            // groupId 0 (create) adds only "&acadId=7".
            String baseUrl = AppUtils.baseUrl + "mobile/groups.php?action=get_group_editing_info";
            if (academyId > 0) {
                baseUrl += ("&acadId=" + academyId);
            }

            // When editing an existing group
            if (groupId > 0) {
                baseUrl += "&groupId=" + groupId;
            }

            return ApiService.INSTANCE.doGetRequest(baseUrl, true);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleEditingInfo((String) object);
        }

        /**
         * After a null response the error is shown, and execution still goes on to parse
         * categories and call populateForm. Its catch branch does not show a second message for
         * null.
         */
        protected void handleEditingInfo(String s) {
            super.onPostExecute(s);

            if (s == null) {
                AppUtils.showConnectionError(getActivity());
            }

            categories = GroupJsonParser.parseCategories(s);
            populateForm(s);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(boolean isCreate, int groupId) {
        // The values go into the arguments Bundle so onCreate can read them back, including when
        // the fragment is recreated.
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putBoolean("isCreate", isCreate);
        args.putInt("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GroupFormListener; any other host makes attaching
        // throw.
        if (context instanceof GroupFormListener) {
            listener = (GroupFormListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment stays in edit mode with groupId 0.
        if (getArguments() != null) {
            isCreate = getArguments().getBoolean("isCreate");
            groupId = getArguments().getInt("groupId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(resources.LayoutIds.fragment_group_form, container, false);
        // Views must be bound before the task starts, because populateForm writes into them.
        // application is assigned before any listener that reads it can fire.
        bindViews(view);
        application = (Application_Schoox) getActivity().getApplication();
        new EditingInfoTask(application.getSession().getAcadId()).execute(new String[0]);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops the fragment from holding the activity.
        listener = null;
    }

    /**
     * Implements SpinnerAdapter directly, without BaseAdapter. Observer registration does nothing,
     * so changes to the list are not announced, and populateForm installs a new adapter instead.
     * isEmpty always reports false, and item ids are category ids, declared stable.
     */
    private class CategoryAdapter implements SpinnerAdapter {

        private ArrayList categories;
        TextView labelView;

        CategoryAdapter(ArrayList categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // The row's label is stored as the view tag, so a recycled convertView is
                // relabelled without another findViewById.
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(resources.LayoutIds.category_dropdown_item, parent, false);
                labelView = view.findViewById(app.resources2.ViewIds.category_name);
                view.setTag(labelView);
            } else {
                view = convertView;
            }

            ((TextView) view.getTag()).setTypeface(AppUtils.typeface);
            ((TextView) view.getTag()).setText(((Category) categories.get(position)).getName());
            View divider = view.findViewById(app.resources2.ViewIds.divider);

            // Hides the divider only for the last row, so no divider appears below the final row.
            if (position == categories.size() - 1) {
                // Hide the divider for the last element in the dropdown
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((Category) categories.get(position)).getId();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // Inflated with no parent; the label is kept in the tag so recycled views can be
                // reused.
                view = View.inflate(getContext(), resources.LayoutIds.category_spinner_item, null);

                TextView label = view.findViewById(app.resources2.ViewIds.category_name);
                label.setTypeface(AppUtils.typeface);
                view.setTag(label);
            } else {
                view = convertView;
            }
            ((TextView) view.getTag()).setTypeface(AppUtils.typeface);
            ((TextView) view.getTag()).setText(((Category) categories.get(position)).getName());
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    /**
     * Implemented by the host activity. It receives the Group built from the "data" object of a
     * successful submit response.
     */
    public interface GroupFormListener {
        void onGroupSubmitted(Group group);
    }
}
