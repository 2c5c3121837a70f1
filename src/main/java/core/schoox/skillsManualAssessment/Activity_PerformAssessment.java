/*
 * Collects one rating for a metric and sends it, with an optional comment, through
 * SaveSkillAssessmentTask. onCreate reads the metric settings from saved state or the intent
 * extras and sets up the shared header and Save button. It then lets ratingType pick one input: 1
 * is a text field tied to a seek bar, 2 is a row of maxStars items tied to a number field, and 3
 * is a list of custom levels shown in an action sheet. Every input writes its value into
 * currentRating, which Save sends. A successful save returns RESULT_OK and closes the screen; an
 * error re-enables Save.
 */
package core.schoox.skillsManualAssessment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.skillsManualAssessment.metricsAssessments.Activity_RankingLevelsInfo;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NumberRangeInputFilter;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.performance.Level;
import app.performance.SaveSkillAssessmentTask;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.skills.model.FlagHolder;

/**
 * Also acts as the action sheet callback for custom levels and as the click listener for the star
 * adapter.
 */
public class Activity_PerformAssessment extends SchooxActivity implements ActionSheetFragment.ActionCallback, SelectionAdapter.OnItemClickListener {

    private EditText starsInput, ratingInput;
    private SeekBar ratingSeekBar;
    private TextView levelInfoText;
    private EditText commentInput;
    private SelectionAdapter adapter;
    private RelativeLayout progressLayout;
    private Button saveButton;
    private long metricId;
    /**
     * ratingType selects the input built in onCreate; maxStars is both the star count and the
     * upper bound of the star field.
     */
    private int ratingType, maxStars;
    private String metricName, filterType, filterTab;
    /**
     * Level objects for ratingType 3, restored from extras or saved state; ratingItems holds the
     * OptionItems built from them for the action sheet.
     */
    private ArrayList customLevelValues = new ArrayList();
    private ArrayList ratingItems = new ArrayList();
    /**
     * The value Save sends: the slider number, the star count or the chosen level's id; it stays 0
     * until an input changes it.
     */
    private int currentRating = 0;

    // Set save click listener
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled before sending so a second tap cannot send the rating twice; it is
            // re-enabled in sendRating after an error.
            saveButton.setEnabled(false);
            sendRating(currentRating);
        }
    };

    final TextWatcher ratingInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String stringValue = s.toString();
            // An empty field counts as 0, so parseInt never receives empty text.
            if (TextUtils.isEmpty(stringValue)) {
                stringValue = "0";
            }
            currentRating = Integer.parseInt(stringValue);
            // The seek bar listener is removed while progress is set; otherwise onProgressChanged
            // would rewrite this field and fire this watcher again.
            ratingSeekBar.setOnSeekBarChangeListener(null);
            ratingSeekBar.setProgress(Integer.parseInt(stringValue));
            ratingSeekBar.setOnSeekBarChangeListener(ratingSeekBarListener);
        }
    };

    final SeekBar.OnSeekBarChangeListener ratingSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            currentRating = progress;
            // Detaching the text watcher before setText stops the new text from pushing progress
            // back into the seek bar.
            ratingInput.removeTextChangedListener(ratingInputWatcher);
            ratingInput.setText(String.valueOf(progress));
            ratingInput.addTextChangedListener(ratingInputWatcher);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    final TextWatcher starsInputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String stringValue = editable.toString();
            // An empty field means no stars, so Save is disabled and the value becomes 0.
            if (TextUtils.isEmpty(stringValue)) {
                stringValue = "0";
                saveButton.setEnabled(false);
            } else if (Integer.parseInt(stringValue) > maxStars) {
                // A count above maxStars resets the field. That setText fires this watcher again
                // with "0", which disables Save and clears the selection, and this call then
                // carries on with 0 as well.
                starsInput.setText("0");
                stringValue = "0";
            }
            // Any count of 1 or more enables Save. For example, typing 3 with maxStars 5 enables
            // Save, sets currentRating to 3 and passes 3 to selectUpTo.
            saveButton.setEnabled(!stringValue.equalsIgnoreCase("0"));
            currentRating = Integer.parseInt(stringValue);
            adapter.selectUpTo(Integer.parseInt(stringValue));
        }
    };


    // title of the level with the given id; 100 matches the first level
    private String getLevelName(int levelId) {
        // Stays empty when no level matches or the list is empty, so the label shows blank;
        // setupInfoRating calls this with 0.
        String levelName = "";
        for (Level level : (ArrayList<Level>) customLevelValues) {
            if (levelId == level.getId() || levelId == 100) {
                levelName = level.getTitle();
                break;
            }
        }
        return levelName;
    }

    // set header info
    private void setupHeader() {
        progressLayout = findViewById(ViewIds.progress_layout);

        TextView titleView = findViewById(ViewIds.rating_yourself_label);
        titleView.setText(AppUtils.getLocalizedString("You're rating yourself"));

        TextView commentTitle = findViewById(ViewIds.comment_title);
        commentTitle.setText(AppUtils.getLocalizedString("Comment"));

        TextView optionalText = findViewById(ViewIds.comment_optional);
        optionalText.setText(AppUtils.getLocalizedString("Optional"));

        commentInput = findViewById(ViewIds.comment_input);
        commentInput.setHint(AppUtils.getLocalizedString("Comment will be also visible by managers"));

        saveButton = findViewById(ViewIds.save_button);
        saveButton.setText(AppUtils.getLocalizedString("Save"));
        // Custom levels start with Save disabled and unbound; onActionSelected binds it once a
        // non-zero level is chosen. Slider and star modes bind it now, and in star mode the
        // watcher toggles it afterwards.
        if (ratingType == 3) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
            saveButton.setOnClickListener(saveClickListener);
        }
    }

    // send own assessment rating to server
    private void sendRating(int rating) {
        // Sends filterTab, filterType, metricId, the given rating and the comment text; the
        // progress overlay is shown from onStart until onFinish.
        SaveSkillAssessmentTask task = new SaveSkillAssessmentTask(filterTab, filterType, metricId, rating, commentInput.getText().toString(), new ApiService.ApiTaskListener() {

            @Override
            public void onStart() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Reports success to the launching screen before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                // Save was disabled on tap, so it is re-enabled here to allow another attempt.
                AppUtils.showErrorMessage(Activity_PerformAssessment.this);
                saveButton.setEnabled(true);
            }
        });
        task.execute();
    }

    // set up custom level rating with info link
    private void setupInfoRating() {
        LinearLayout infoLayout = findViewById(ViewIds.info_rating_layout);
        infoLayout.setVisibility(View.VISIBLE);
        TextView nameText = findViewById(ViewIds.info_rating_metric_name);
        nameText.setText(metricName);
        TextView infoText = findViewById(ViewIds.info_rating_info_label);
        infoText.setText(AppUtils.getLocalizedString("Info"));
        LinearLayout infoIcon = findViewById(ViewIds.info_rating_info_button);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the ranking level description screen without passing any data to it.
                Intent intent = new Intent(Activity_PerformAssessment.this, Activity_RankingLevelsInfo.class);
                startActivity(intent);
            }
        });

        levelInfoText = findViewById(ViewIds.level_info_text);
        levelInfoText.setText(getLevelName(0));

        // ratingItems is filled once here and reused each time the selector opens; a pick comes
        // back through onActionSelected.
        buildRatingItems();
        RelativeLayout ratingLayout = findViewById(ViewIds.level_selector);
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragment(ActionSheetFragment.newInstance(ratingItems));
            }
        });
    }

    // build selectable rating options from the custom levels
    private void buildRatingItems() {
        for (int i = 0; i < customLevelValues.size(); i++) {
            // Null entries are skipped. Each Level is passed in with its title, its id as text and
            // the Level itself, which onActionSelected later casts back.
            if (customLevelValues.get(i) != null) {
                ratingItems.add(new OptionItem(((Level) customLevelValues.get(i)).getTitle(), String.valueOf(((Level) customLevelValues.get(i)).getId()), (Serializable) customLevelValues.get(i)));
            }
        }
    }

    // set up Slider Rating
    private void setupSeekBarRating() {
        LinearLayout ratingLayout = findViewById(ViewIds.slider_rating_layout);
        ratingLayout.setVisibility(View.VISIBLE);
        TextView nameText = findViewById(ViewIds.slider_rating_metric_name);
        nameText.setText(metricName);

        ratingInput = findViewById(ViewIds.slider_rating_input);
        ratingInput.addTextChangedListener(ratingInputWatcher);
        // Typed slider values are given the bounds 0 and 100 through NumberRangeInputFilter.
        ratingInput.setFilters(new InputFilter[]{new NumberRangeInputFilter("0", "100")});

        ratingSeekBar = findViewById(ViewIds.slider_rating_seekbar);
        ratingSeekBar.setOnSeekBarChangeListener(ratingSeekBarListener);
    }

    // setup rating stars rating
    private void setupStarRating() {
        LinearLayout ratingLayout = findViewById(ViewIds.star_rating_layout);
        ratingLayout.setVisibility(View.VISIBLE);
        TextView nameText = findViewById(ViewIds.star_rating_metric_name);
        nameText.setText(metricName);

        ArrayList items = new ArrayList();
        // One empty FlagHolder per star, so a maxStars of 5 gives a row of five items.
        for (int i = 0; i < maxStars; i++) {
            FlagHolder employee = new FlagHolder();
            items.add(employee);
        }
        adapter = new SelectionAdapter();
        adapter.setItems(items);
        // Star taps arrive in onItemClick, which writes the tapped count into starsInput.
        adapter.setItemClickListener(this);
        RecyclerView recyclerView = findViewById(ViewIds.star_rating_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        starsInput = findViewById(ViewIds.star_rating_input);
        starsInput.setFilters(new InputFilter[]{new NumberRangeInputFilter("1", String.valueOf(maxStars))});
        starsInput.addTextChangedListener(starsInputWatcher);
        // The field starts at the full count. Because the watcher is already attached, this sets
        // currentRating to maxStars, passes maxStars to selectUpTo and enables Save when maxStars
        // is above 0.
        starsInput.setText(String.valueOf(maxStars));
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(LayoutIds2.activity_perform_assessment);

        setActionBarTitle("Self Assessment");

        Bundle args = getIntent().getExtras();
        // After recreation, saved state takes precedence over the extras. Its reads fall back to 0
        // or empty text for missing keys, while on the extras path missing strings stay null.
        // customLevelValues is replaced by whatever was stored and becomes null if the key is
        // absent.
        if (savedBundle != null) {
            metricId = savedBundle.getLong("metricId", 0);
            metricName = savedBundle.getString("metricName", "");
            ratingType = savedBundle.getInt("ratingType", 0);
            maxStars = savedBundle.getInt("maxStars", 0);
            customLevelValues = (ArrayList) savedBundle.getSerializable("customLevelValues");
            filterType = savedBundle.getString("filterType", "");
            filterTab = savedBundle.getString("filterTab", "");
        } else if (args != null) {
            metricId = args.getLong("metricId");
            metricName = args.getString("metricName");
            ratingType = args.getInt("ratingType");
            maxStars = args.getInt("maxStars");
            customLevelValues = (ArrayList) args.getSerializable("customLevelValues");
            filterType = args.getString("filterType");
            filterTab = args.getString("filterTab");
        }

        // Must run before the rating setup: setupStarRating's setText fires starsInputWatcher,
        // which uses saveButton. sendRating also relies on the commentInput and progressLayout set
        // here.
        setupHeader();
        // Any ratingType other than 1, 2 or 3 builds only the header, leaving Save enabled to send
        // the initial 0.
        switch (ratingType) {
            case 1:
                setupSeekBarRating();
                break;
            case 2:
                setupStarRating();
                break;
            case 3:
                setupInfoRating();
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        // Stores exactly the keys onCreate reads back from savedBundle; currentRating is not among
        // them.
        outstate.putString("metricName", metricName);
        outstate.putLong("metricId", metricId);
        outstate.putInt("ratingType", ratingType);
        outstate.putInt("maxStars", maxStars);
        outstate.putString("filterType", filterType);
        outstate.putSerializable("customLevelValues", customLevelValues);
        outstate.putString("filterTab", filterTab);
    }

    @Override
    public void onItemClick(int stars) {
        // Setting the text runs starsInputWatcher, which updates currentRating and the selection;
        // Save is then enabled directly.
        starsInput.setText(String.valueOf(stars));
        saveButton.setEnabled(true);
    }

    @Override
    public void onActionSelected(String label, String value, Serializable data) {
        // data is the Level placed in the OptionItem by buildRatingItems. Its id becomes
        // currentRating and picks the label through getLevelName.
        Level level = (Level) data;
        levelInfoText.setText(getLevelName(level.getId()));
        currentRating = level.getId();
        // A level with id 0 leaves Save disabled and without a listener, so it cannot be sent; any
        // other id binds the save listener.
        if (currentRating == 0) {
            saveButton.setEnabled(false);
            saveButton.setOnClickListener(null);
        } else {
            saveButton.setEnabled(true);
            saveButton.setOnClickListener(saveClickListener);
        }
    }
}
