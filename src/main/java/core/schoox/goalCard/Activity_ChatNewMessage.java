/*
 * Lets the user pick one recipient from a list passed in the intent and send a chat message about
 * a goal. The first user is preselected, and the radio adapter reports later picks through
 * onSelect. The message is sent through GoalCardViewModel, whose chat-message LiveData is
 * observed: a non-null result closes the screen with RESULT_OK, and a null result shows an error.
 * The users and the goal id survive recreation through the saved-state bundle.
 */
package core.schoox.goalCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.GoalCardBinding2;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.model2.User;
import resources.LayoutIds;
import goal.tasks.ChatMessage;

import java.util.ArrayList;

public class Activity_ChatNewMessage extends SchooxActivity implements RadioItemAdapter.SelectionListener{

    private ArrayList users;
    private RadioItemAdapter adapter;
    private User selectedUser;
    private GoalCardBinding2 binding;
    private GoalCardViewModel viewModel;
    private long goalId;

    /**
     * Runs after onCreate has set users, binding and viewModel, because it reads all three.
     */
    private void setupChat(){
        adapter = new RadioItemAdapter(this);
        // Send starts disabled because the message box starts empty, and the text watcher below
        // enables it.
        binding.sendButton.setEnabled(false);
        binding.messageInput.setHint(AppUtils.getLocalizedString("Type Message here…"));
        binding.listView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.listView.setLayoutManager(layoutManager);

        // With an empty list nothing is selected and selectedUser stays null, so the send click
        // does nothing.
        if(!users.isEmpty()){
            selectedUser = (User) users.get(0);
            adapter.setSelectedItem(selectedUser);
            adapter.setItems(users);
        }

        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = binding.messageInput.getText().toString();
                // Sends only when the text is non-empty and a recipient is chosen; text made only
                // of spaces still counts as non-empty.
                if(!"".equalsIgnoreCase(message) && selectedUser != null){
                    // Stays disabled while the request is pending, so repeated taps don't post the
                    // message twice; the observer turns it back on when the result arrives.
                    binding.sendButton.setEnabled(false);
                    viewModel.postChatMessage(goalId ,message, selectedUser.getId());
                }
            }
        });

        binding.messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    binding.sendButton.setEnabled(true);
                }else {
                    binding.sendButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_chat_new_message);

        viewModel = new ViewModelProvider(this).get(GoalCardViewModel.class);

        setActivityTitle(
                AppUtils.getLocalizedString("New Message"));
        setupToolbar();
        users = new ArrayList();

        if(savedInstanceState == null){
            users = (ArrayList) getIntent().getSerializableExtra("users");
            goalId = getIntent().getExtras().getLong("goal_id", 0);
        } else {
            users = (ArrayList) savedInstanceState.getSerializable("users");
            goalId = savedInstanceState.getLong("goal_id", 0);
        }

        binding.setLifecycleOwner(this);
        binding.setGoalCard(viewModel);

        viewModel.getChatMessageData().observe(this, new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {
                // Re-enabled for both outcomes, so after an error the user can try again.
                binding.sendButton.setEnabled(true);
                if(chatMessage != null){
                    Intent returnIntent = new Intent();
                    Bundle extras = new Bundle();
                    // The result carries an empty bundle, so the caller learns only that a message
                    // was sent.
                    returnIntent.putExtras(extras);
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                } else {
                    AppUtils.showError(Activity_ChatNewMessage.this);
                }
            }
        });

        setupChat();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the recipient list and the goal id so that onCreate rebuilds from this bundle
        // instead of the intent.
        outState.putSerializable("users", users);
        outState.putLong("goal_id", goalId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelect(User user) {
        selectedUser = user;
    }
}
