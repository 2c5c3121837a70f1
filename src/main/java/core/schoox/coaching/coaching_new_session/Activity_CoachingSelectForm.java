/*
 * Lets the user pick one form from the sessions listed for a topic and returns it to the caller as
 * the activity result. The topic id comes from the launching intent on first start and from saved
 * state afterwards, together with any form already picked. A list fragment reports taps and paging
 * requests through the SessionListener callbacks. The search box, paging and the first load all go
 * to the shared view model's loadTopicSessions call with the same topic id.
 */
package core.schoox.coaching.coaching_new_session;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.coaching.TitledItem;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_CoachingSelectForm extends SchooxActivity implements CoachingSessionListFragment.SessionListener {

    private Handler handler;
    private EditText searchField;

    private Button selectButton;
    private TitledItem selectedForm;
    private CoachingSessionsViewModel viewModel;
    /**
     * Deadline for the debounced search. Each qualifying keystroke pushes it forward, so only the
     * callback posted last finds the clock past it.
     */
    private long nextSearchTime;
    private long topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.coaching_select_form);

        viewModel = new ViewModelProvider(this).get(CoachingSessionsViewModel.class);
        handler = new Handler();

        if (savedInstanceState == null) {
            topicId = getIntent().getLongExtra("topicId", 0);
        } else {
            topicId = savedInstanceState.getLong("topicId");
            selectedForm = (TitledItem) savedInstanceState.getSerializable("selectedForm");
        }

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every ViewModel held in this activity's store when the activity is destroyed.
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
    }

    private void setupViews() {
        setToolbarTitle(AppUtils.translate("Form"));
        setupToolbar();

        searchField = findViewById(ViewIds.search_input);
        searchField.setHint(AppUtils.translate("Search"));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search only once typing has paused for a second
                if (s.length() > 3 || s.length() == 0) {
                    // Lengths of one to three characters start no search, while emptying the field
                    // reloads the unfiltered list. Example: keys at 0 ms and 400 ms set the
                    // deadline to 1400 ms, so the callback at 1000 ms skips and the one at 1400 ms
                    // searches.
                    nextSearchTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(() -> search(s), 1000);
                }
            }

            private void search(CharSequence text) {
                // A callback that runs exactly at the deadline counts as due as well.
                if (System.currentTimeMillis() >= nextSearchTime)
                    viewModel.loadTopicSessions("", topicId, text.toString(), 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        selectButton = findViewById(ViewIds.select_button);
        selectButton.setText(AppUtils.translate("Select"));
        selectButton.setOnClickListener(this::onSelectClicked);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Uses list type 0 with this activity as listener. commitNow attaches the fragment
        // synchronously, before the first load below is requested.
        CoachingSessionListFragment fragment = CoachingSessionListFragment.newInstance(0, this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragment_container, fragment, "listing");
        transaction.commitNow();

        // Initial load uses no paging link, an empty query and offset 0.
        viewModel.loadTopicSessions("", topicId, "", 0);
    }

    private void onSelectClicked(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Holds whatever onItemSelected last stored, or the value restored after recreation.
        bundle.putSerializable("selectedForm", selectedForm);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    @Override
    public void onItemSelected(TitledItem item) {
        // Only the latest tap is kept, and it replaces any earlier pick.
        selectedForm = item;
        selectButton.setEnabled(true);
    }

    @Override
    public void onLoadMore(String url, int count) {
        // Paging keeps the current search text so later pages match the filtered list.
        viewModel.loadTopicSessions(url, topicId, searchField.getText().toString(), count);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate when saved state is present.
        outState.putSerializable("selectedForm", selectedForm);
        outState.putLong("topicId", topicId);
    }
}
