/*
 * Shows a profile's academy friends and team members in two lists, driven by a ProfileViewModel
 * shared at activity scope. The profile id, academy id and own-profile flag arrive as arguments
 * from newInstance and are kept across recreation under the same keys. onCreateView binds and
 * labels the views; onViewCreated then observes the view model's copyResult, and each emission
 * moves the screen into a loading, error or data state. The "View More" buttons open the member
 * list activity in friends or members mode for the same profile and academy.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.profile.Activity_MemberList;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ProfileConnectionsFragment extends BaseFragment {

    private ProfileViewModel viewModel;
    private View rootView;

    /**
     * userId is the profile being shown; isSelf marks the viewer's own profile and relaxes the
     * friends visibility test in showData.
     */
    private long userId, academyId;
    private boolean isSelf;

    private ProgressBar progressBar;
    private ScrollView contentScroll;

    private RelativeLayout friendsLayout, friendsSection, membersLayout;
    private TextView friendsTitle, membersTitle, friendsCount, emptyText;

    private RecyclerView friendsList, membersList;
    private Button viewMoreFriends, viewMoreMembers;

    /**
     * Raw lists taken from the last successful response and handed to CourseCardAdapter.
     */
    private ArrayList friends;
    private ArrayList teamMembers;

    private CourseCardAdapter friendsAdapter;
    private CourseCardAdapter membersAdapter;

    /**
     * The keys "userId", "me" and "acadId" must match the ones read in onCreateView and written in
     * onSaveInstanceState.
     */
    public static ProfileConnectionsFragment newInstance(long academyId, long profileId, boolean isYourProfile) {
        Bundle args = new Bundle();
        args.putLong("userId", profileId);
        args.putBoolean("me", isYourProfile);
        args.putLong("acadId", academyId);

        ProfileConnectionsFragment fragment = new ProfileConnectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(LayoutIds2.fragment_profile_connections, container, false);

        // Saved state takes precedence over arguments so values survive recreation; with neither
        // present, both ids stay 0 and isSelf stays false.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            academyId = savedInstanceState.getLong("acadId");
            isSelf = savedInstanceState.getBoolean("me");
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            userId = args.getLong("userId");
            academyId = args.getLong("acadId");
            isSelf = args.getBoolean("me");
        }

        // bindViews has to run first, because applyLabels writes into the buttons and titles it
        // looks up.
        bindViews();
        applyLabels();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
        outState.putLong("acadId", academyId);
        outState.putBoolean("me", isSelf);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to requireActivity shares one view model instance among the activity's
        // fragments, so this screen reacts to any load that instance emits. The lambda casts every
        // copyResult value to MemberListResponse.
        viewModel = ViewModelProviders.of(requireActivity()).get(ProfileViewModel.class);
        viewModel.copyResult.observe(getViewLifecycleOwner(),
                response -> onConnectionsLoaded((MemberListResponse) response));

        // The listeners use buttons that were found in onCreateView, which runs before this
        // method.
        bindClickListeners();
    }

    private void bindViews() {

        progressBar = rootView.findViewById(ViewIds.progress_bar);

        contentScroll = rootView.findViewById(ViewIds.content_scroll);
        // Content stays hidden until showData finishes, so the half-filled layout is never shown
        // while loading.
        contentScroll.setVisibility(View.GONE);

        friendsLayout = rootView.findViewById(ViewIds.friends_layout);
        friendsSection = rootView.findViewById(ViewIds.friends_section);
        membersLayout = rootView.findViewById(ViewIds.members_layout);

        friendsTitle = rootView.findViewById(ViewIds.friends_title);
        membersTitle = rootView.findViewById(ViewIds.members_title);
        friendsCount = rootView.findViewById(ViewIds.friends_count);
        emptyText = rootView.findViewById(ViewIds.empty_text);

        friendsList = rootView.findViewById(ViewIds.friends_list);
        membersList = rootView.findViewById(ViewIds.members_list);

        viewMoreFriends = rootView.findViewById(ViewIds.view_more_friends);
        viewMoreMembers = rootView.findViewById(ViewIds.view_more_members);
    }

    private void bindClickListeners() {
        viewMoreFriends.setOnClickListener(this::onViewMoreFriendsClick);
        viewMoreMembers.setOnClickListener(this::onViewMoreMembersClick);
    }

    private void applyLabels() {
        String viewMore = AppUtils.localize("View More");

        viewMoreFriends.setText(viewMore);
        viewMoreMembers.setText(viewMore);
        friendsTitle.setText(AppUtils.localize("Academy Friends"));
        membersTitle.setText(AppUtils.localize("Academy Team Members"));
        emptyText.setText(AppUtils.localize("No Friends to show"));
    }

    private void onConnectionsLoaded(MemberListResponse response) {

        // A null emission is treated as a failed load.
        if (response == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }

        // Loading state
        progressBar.setVisibility(
                response.isLoading()
                        ? View.VISIBLE
                        : View.GONE
        );

        // While loading, only the spinner changes; the status and lists are read only after
        // loading ends.
        if (response.isLoading()) {
            return;
        }

        // Only status 200 counts as success. Any other code shows the generic error and leaves the
        // content views as they were.
        if (response.getStatus() == 200) {
            showData(response);
        } else {
            AppUtils.showErrorMessage(getActivity());
        }
    }

    private void showData(MemberListResponse response) {

        viewMoreFriends.setVisibility(
                response.hasMoreFriends() ? View.VISIBLE : View.GONE
        );

        viewMoreMembers.setVisibility(
                response.hasMoreTeamMembers() ? View.VISIBLE : View.GONE
        );

        friends = response.getFriends();

        boolean showFriends;
        // Own profile: friends show whenever the feature is enabled. Other profiles also need
        // isFriendsVisible. For example, enabled true and visible false shows the section to the
        // owner and hides it from everyone else.
        if (isSelf) {
            showFriends = response.isFriendsEnabled();
        } else {
            showFriends = response.isFriendsEnabled()
                    && response.isFriendsVisible();
        }

        if (showFriends) {

            friendsSection.setVisibility(View.VISIBLE);

            // An empty friends list keeps the section visible but swaps the list for the "No
            // Friends to show" text.
            if (friends.size() == 0) {
                friendsLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {

                friendsLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // The count comes from getFriendsCount rather than the list size and is shown in
                // brackets, e.g. 25 becomes "(25)".
                friendsCount.setText(
                        String.format("(%d)", response.getFriendsCount())
                );

                viewMoreFriends.setVisibility(
                        response.hasMoreFriends() ? View.VISIBLE : View.GONE
                );

                // Each successful load builds a new adapter and layout manager instead of updating
                // the existing ones.
                friendsAdapter = new CourseCardAdapter(friends);

                LinearLayoutManager layoutManager =
                        new LinearLayoutManager(getActivity(),
                                LinearLayoutManager.VERTICAL, false);

                friendsList.setLayoutManager(layoutManager);
                friendsList.setAdapter(friendsAdapter);
            }

        } else {
            friendsSection.setVisibility(View.GONE);
        }

        // When team members are disabled, teamMembers is not reassigned and only the section is
        // hidden.
        if (response.isTeamMembersEnabled()) {

            teamMembers = response.getTeamMembers();

            membersLayout.setVisibility(View.VISIBLE);

            membersAdapter = new CourseCardAdapter(teamMembers);

            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(getActivity(),
                            LinearLayoutManager.VERTICAL, false);

            membersList.setLayoutManager(layoutManager);
            membersList.setAdapter(membersAdapter);

        } else {
            membersLayout.setVisibility(View.GONE);
        }

        // Shown last, after both sections have been configured.
        contentScroll.setVisibility(View.VISIBLE);
    }

    private void onViewMoreFriendsClick(View view) {
        openMemberList(true, userId, academyId);
    }

    private void onViewMoreMembersClick(View view) {
        openMemberList(false, userId, academyId);
    }

    /**
     * Starts Activity_MemberList with the extras "mode" (1 for friends, 0 for members), "userId"
     * and "academyId". The extra key is "academyId", not the "acadId" key this fragment uses for
     * its own arguments.
     */
    private void openMemberList(boolean isFriends,
                                long profileId,
                                long academyId) {

        Intent intent = new Intent(getActivity(), Activity_MemberList.class);
        Bundle data = new Bundle();

        data.putInt("mode", isFriends ? 1 : 0);
        data.putLong("userId", profileId);
        data.putLong("academyId", academyId);

        intent.putExtras(data);
        startActivity(intent);
    }
}
