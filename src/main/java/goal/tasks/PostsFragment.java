/*
 * Shows the goal card's chat messages from the activity-scoped GoalCardViewModel and opens the
 * new-message screen from the floating button. Messages arrive through getChatData, observed with
 * the view's lifecycle. Each result refills the adapter, switches between the empty and list
 * containers, and keeps the users list that the new-message screen receives. When that screen
 * returns RESULT_OK, updateGoalStatus(0, true) is called on the view model.
 */
package goal.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import app.binding.GoalCardBinding;
import core.schoox.goalCard.Activity_ChatNewMessage;
import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import res.LayoutIds;

/**
 * The Chat page of a goal card: the goal's messages (the card asks for them when the page is
 * shown, through GoalCardViewModel.updateGoalStatus) and a button to write a new one, after which
 * the messages are read again.
 */
public class PostsFragment extends BaseFragment {

    private GoalCardViewModel viewModel;
    private GoalCardBinding binding;
    private ChatAdapter adapter;
    /**
     * The users from the last response, sent to the new-message screen as the "users" extra; empty
     * until a response arrives.
     */
    private ArrayList users = new ArrayList();

    /**
     * Registered as a field initializer, because the activity result API needs registration before
     * the fragment is started.
     */
    private final ActivityResultLauncher newMessageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK)
                    viewModel.updateGoalStatus(0, true);
            });

    public static PostsFragment newInstance() {
        return new PostsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the activity as scope, so the fragment shares one view model instance with
        // everything else in that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(GoalCardViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_chat_goal_card, container, false);
        binding.setGoalCard(viewModel);
        adapter = new ChatAdapter();
        binding.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recycler.setAdapter(adapter);
        binding.panel.setVisibility(View.GONE);
        binding.fab.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Activity_ChatNewMessage.class);
            intent.putExtra("users", users);
            intent.putExtra("goal_id", viewModel.getGoalId());
            newMessageLauncher.launch(intent);
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the layout's bound LiveData follow the view's lifecycle.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        viewModel.getChatData().observe(getViewLifecycleOwner(), result -> showMessages((ChatMessagesResponse) result));
    }

    private void showMessages(ChatMessagesResponse response) {
        // The save state is reset before the null check, so it becomes false even when the
        // response is null.
        viewModel.getSaveState().setValue(false);
        if (response == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }
        // Null lists become empty ones, so a response with no messages shows the empty container.
        users = response.getUsers() == null ? new ArrayList() : response.getUsers();
        ArrayList messages = response.getMessages() == null ? new ArrayList() : response.getMessages();
        adapter.setItems(messages);
        binding.emptyContainer.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        binding.container.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
