/*
 * Sets up a data-bound credits screen backed by CreditsViewModel, restores a PendingState from the
 * launch intent or the saved bundle, and then observes the view model's credit config, cancel
 * result and saving state. Two permission launchers run follow-up work only when the permission is
 * granted: one finishes a request, the other downloads a file. Results from a started activity run
 * a layout transition on the task list. A new intent that carries extras opens the file named by
 * its "filePath" extra.
 */
package core.schoox.credits.pending_requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.binding.GoalDetailBinding;
import app.credits.CreditConfig;
import app.credits.CreditsViewModel;
import app.resources2.LayoutIds2;

import core.schoox.profile.RulesAdapter;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.SchooxActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.Serializable;

/**
 * Screen activity; the view model and binding are created in onCreate and must exist before
 * observeViewModel runs.
 */
public class Activity_CreditsPendingRequests extends SchooxActivity{

    private CreditsViewModel viewModel;
    RulesAdapter profile;
    private GoalDetailBinding binding;
    public abstract static class PendingState implements Serializable {

    }

    private String url, downloadFolder;
    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity is started.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            TransitionManager.beginDelayedTransition(binding.taskList);
            // the pending state is always null at this point
            throw null;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch reads "state" from the intent extras, while a recreated activity reads it
        // from the saved bundle.
        final PendingState state = (PendingState) ((savedInstanceState == null) ? getIntent().getSerializableExtra("state") : savedInstanceState.getSerializable("state"));

        binding = DataBindingUtil.setContentView(this, LayoutIds2.goal_detail);
        // The view model is scoped to this activity, so it is bound to the layout and observed
        // through the same instance.
        viewModel = new ViewModelProvider(this).get(CreditsViewModel.class);
        // Setting the lifecycle owner lets the layout's bound LiveData expressions update while
        // the activity is active.
        binding.setLifecycleOwner(this);
        binding.setGoalViewModel(viewModel);


        setActionBarTitle(AppUtils.localize("Credits"));
        initActionBar();


        initProfile();
        observeViewModel();



        TransitionManager.beginDelayedTransition(binding.taskList);
        // the pending state is always null at this point
        throw null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry extras are handled; the "filePath" extra is passed unchanged to
        // FileUtils.openFile.
        if (intent.getExtras() != null) {
            String file = intent.getStringExtra("filePath");
            FileUtils.openFile(this, file);
        }
    }

    private ActivityResultLauncher pendingLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onRequestSent
    );

    /**
     * A denied permission (false) returns without further work.
     */
    private void onRequestSent(Boolean ok) {
        if (!ok) return;
        finishRequest();
    }

    private void finishRequest() {
        // the pending state is always null at this point
        throw null;
    }

    private ActivityResultLauncher downloadLauncher=registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onDownloadResult
    );

    /**
     * A denied permission skips the download; only a grant calls downloadFile.
     */
    private void onDownloadResult(Boolean ok) {
        if (!ok) return;
        downloadFile();
    }

    /**
     * The last path segment of downloadFolder becomes the file name, and its text after the last
     * dot becomes the extension. For example, "docs/report.pdf" gives filename "report.pdf" and
     * fileName "pdf". A name with no dot yields the whole name for both values.
     */
    private void downloadFile() {
        String[] arrayName = downloadFolder.split("/");
        String filename = arrayName[arrayName.length - 1];
        String[] arrayFileName = filename.split("\\.");
        String fileName = arrayFileName[arrayFileName.length - 1];


        AppUtils.downloadFile(this, url, filename, fileName, true);
        AppUtils.showMessage(this, AppUtils.localize("Check your downloads"));
    }

    private void initProfile() {
        getBaseContext();
        profile = new RulesAdapter();
        // the pending state is always null at this point
        throw null;
    }

    /**
     * Registers three observers tied to this activity's lifecycle; a null credit config shows a
     * generic error.
     */
    private void observeViewModel() {
        viewModel.getCredits().observe(this, new Observer<CreditConfig>() {
            @Override
            public void onChanged(CreditConfig cfg) {
                if (cfg != null){
                    cfg.getRequests();
                    // the pending state is always null at this point
                    throw null;
                }else{
                    AppUtils.showError(Activity_CreditsPendingRequests.this);
                }
            }
        });

        viewModel.getCancelResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {

            }
        });

        viewModel.getSavingState().observe(this, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean b) {
                // The body frame is shown only while saving is true and countText is already
                // visible; every other case hides it with GONE.
                binding.bodyFrame.setVisibility(
                        b && binding.countText.getVisibility() == View.VISIBLE
                                ? View.VISIBLE
                                : View.GONE
                );
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
