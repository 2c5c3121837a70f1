/*
 * Shows a locally stored PDF lecture and reports reading progress through ProgressViewModel.
 * PlayerState comes from the launching intent's extras on first creation, or from the saved bundle
 * after recreation, under the key "state". onCreate opens the file, records one opening progress
 * entry, then starts a loop that saves the current page every second. onStop cancels the loop and
 * shows a paused overlay whose resume button restarts it. The loop reads pdfView and state, so
 * openPdf and restoreState must run before it starts.
 */
package core.schoox.pdfPlayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.data.local.LectureItem;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import com.github.barteksc.pdfviewer.PDFView;

import progress.ProgressViewModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;

public class Activity_PdfPlayer extends SchooxActivity {

    public static class PlayerState implements Serializable {
        public final LectureItem session;
        // the signed-in user's id: both launchers pass it, progress is saved under it
        public final long position;

        public PlayerState(LectureItem session, long position) {
            this.session = session;
            this.position = position;
        }
    }

    private PlayerState state;
    private Handler handler;
    private PDFView pdfView;
    private RelativeLayout pausedOverlay;
    private LinearLayout resumeButton;
    private TextView pausedText;
    private TextView resumeText;
    private ProgressViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_pdf_player);
        viewModel = new ViewModelProvider(this).get(ProgressViewModel.class);
        // The intent extras are read with the same "state" key that onSaveInstanceState writes, so
        // a single restoreState covers both paths.
        if (savedInstanceState == null){
            Bundle bundle = getIntent().getExtras();
            restoreState(bundle);
        } else {
            restoreState(savedInstanceState);
        }

        setupToolbar("Downloads");
        openPdf();
        pausedOverlay = findViewById(ViewIds.paused_overlay);
        resumeButton = findViewById(ViewIds.resume_button);
        pausedText = findViewById(ViewIds.paused_text);
        pausedText.setText(AppUtils.localize("The lecture was paused"));
        resumeText = findViewById(ViewIds.resume_text);
        resumeText.setText(AppUtils.localize("Tap to resume attendance"));
        // onStart does not restart the loop, so after returning to the foreground no progress is
        // saved until this button is tapped.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgressLoop();
                setOverlayVisible(false);
            }
        });
        // This opening save passes 1 and 0.0 with zero page values, unlike the loop's 0 and 1.0
        // with page numbers. It runs on every creation, including recreation from a saved bundle.
        viewModel.saveProgress(state.session.getCourseId(), state.session.getLectureId(), state.position, 1,0.0,0,0);
        startProgressLoop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loop is cancelled before the overlay is shown, so nothing is saved while the
        // activity is stopped.
        stopProgressLoop();
        setOverlayVisible(true);
    }

    private void restoreState(Bundle savedInstanceState){
        state = (PlayerState)savedInstanceState.getSerializable("state");
    }

    private void openPdf() {
        final Context context = getBaseContext();
        pdfView = findViewById(ViewIds.pdf_view);

        Toast.makeText(context, AppUtils.localize("Loading file…"), Toast.LENGTH_LONG).show();

        try {
            FileInputStream inputStream = new FileInputStream(state.session.getOfflineContent().getFilePath());
            // The starting page is pageCount * revision * 0.01, truncated to an int. For example,
            // 40 pages with revision 25 gives 40 * 25 * 0.01 = 10.0, so page 10 opens.
            pdfView.fromStream(inputStream)
                    .onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            // Pages arrive zero-based, so page 0 of 12 is shown as "1 / 12".
                            int num = page + 1;
                            Toast.makeText(context, num + " / " + pageCount, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
                        @Override
                        public void onError(Throwable tr) {
                            AppUtils.log(tr.getLocalizedMessage());
                            AppUtils.log(tr.getMessage());
                            AppUtils.showErrorMessage(Activity_PdfPlayer.this, AppUtils.localize("Cannot show file"));
                        }
                    })
                    .defaultPage((int) (state.session.getPageCount() * state.session.getRevision() * 0.01))
                    .spacing(5)
                    .load();

        } catch (FileNotFoundException fnf) {
            // When the file is missing, the view stays unloaded, but onCreate still saves progress
            // and starts the loop.
            AppUtils.logException(fnf);
            AppUtils.showErrorMessage(this, AppUtils.localize("Something unexpected happened"));
        }
    }

    private void setOverlayVisible(boolean visible) {
        pausedOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startProgressLoop() {
        // A new Handler replaces the field on each start. stopProgressLoop clears only the Handler
        // currently held in the field.
        handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // An offset below 1 reports the current page plus one. At offset 1 the page
                    // count is reported as the current page, for example 12 of 12, so the last
                    // page is counted even if getCurrentPage lags.
                    if (pdfView.getPositionOffset() < 1){
                        viewModel.saveProgress(state.session.getCourseId(), state.session.getLectureId(), state.position, 0,1.0, pdfView.getCurrentPage() + 1, pdfView.getPageCount());
                    }else{
                        viewModel.saveProgress(state.session.getCourseId(), state.session.getLectureId(), state.position, 0,1.0, pdfView.getPageCount(), pdfView.getPageCount());
                    }

                } catch (Exception ex) {
                    AppUtils.logException(ex);
                } finally {
                    // Reschedule even if the progress update throws
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first save runs as soon as the message is handled; the finally block then reposts
        // the same Runnable every 1000 ms.
        handler.post(r);
    }

    /**
     * Passing null removes every pending callback and message on this Handler, which ends the
     * reposting chain.
     */
    private void stopProgressLoop() {
        // Remove the scheduled update loop
        handler.removeCallbacksAndMessages(null);
    }
}
