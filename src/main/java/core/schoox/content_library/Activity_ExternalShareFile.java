/*
 * Handles a file shared into the app by another app. onCreate first checks that a user is logged
 * in and that the current academy may upload, and otherwise shows the academy picker fragment.
 * Picking an academy starts FileUtils.FileCopyTask on the shared stream, with a ShareFileCallback
 * that later posts FileReadyRunnable to the main thread to queue the upload and show the result.
 * The static getters give those package helpers access to this activity's private views and chosen
 * academy.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.SchooxActivity;
import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class Activity_ExternalShareFile extends SchooxActivity implements AcademyListFragment.FragmentListener {
    private Application_Schoox app;
    private Activity_ExternalShareFile self;
    private Intent i;
    private FrameLayout container;
    private ProgressBar progressBar;
    private TextView statusText;
    private ImageView previewImage;
    private Academy academy;

    static Academy getAcademy(Activity_ExternalShareFile file) {
        return file.academy;
    }

    static ImageView getPreviewImage(Activity_ExternalShareFile file) {
        return file.previewImage;
    }

    static FrameLayout getContainer(Activity_ExternalShareFile file) {
        return file.container;
    }

    static ProgressBar getProgressBar(Activity_ExternalShareFile file) {
        return file.progressBar;
    }

    static TextView getStatusText(Activity_ExternalShareFile file) {
        return file.statusText;
    }

    static Activity_ExternalShareFile getSelf(Activity_ExternalShareFile file) {
        return file.self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The portrait lock applies only below API level O.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The window feature is requested before super.onCreate and setContentView, as window
        // features must be.
        super.supportRequestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(LayoutIds2.externalShare);
        this.i = this.getIntent();
        AppUtils.log(this.i.getType());
        AppUtils.log(this.i.getAction());
        this.app = (Application_Schoox) this.getApplication();
        this.self = this;
        this.setTitle(this.getString(StringIds.shareTitle));
        this.getWindow().setBackgroundDrawableResource(DrawableRes.shareBackground);
        this.container = this.findViewById(ViewIds.fragmentContainer);
        this.container.setVisibility(View.GONE);
        this.statusText = this.findViewById(ViewIds.statusText);
        this.statusText.setTypeface(AppUtils.typeface);
        this.statusText.setVisibility(View.GONE);
        this.progressBar = this.findViewById(ViewIds.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.previewImage = this.findViewById(ViewIds.statusImage);
        // A user id below 1 is treated as not logged in.
        if (AppUtils.getUserId() < 1L) {
            this.statusText.setText(this.getString(StringIds.notLoggedIn));
            this.previewImage.setImageResource(DrawableRes.notLoggedIn);
            this.setTitle("");
            this.statusText.setVisibility(View.VISIBLE);
            this.container.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        } else if (this.app.getAcademy() != null && !this.app.getAcademy().getCanUpload()) {
            this.setTitle("");
            this.statusText.setText(this.getString(StringIds.noUploadPermission));
            this.statusText.setVisibility(View.VISIBLE);
            this.previewImage.setImageResource(DrawableRes.noUploadPermission);
            this.container.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, AcademyListFragment.newInstance(false), "academies").commit();
            this.statusText.setVisibility(View.GONE);
            this.container.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void registerFragment(AcademyListFragment fmt) {
        // The list holds at most the current academy, and only when it may upload; the second list
        // passed is always empty.
        ArrayList academies = new ArrayList();
        Academy acad = this.app.getAcademy();
        if (acad != null && acad.getCanUpload()) {
            academies.add(acad);
        }

        fmt.setItems(academies, new ArrayList());
    }

    @Override
    public void onSelectionChanged(int type, ArrayList items) {
        // Only selection type 1 is handled. items must hold at least one academy, because element
        // 0 is read without a check.
        if (type == 1) {
            this.academy = (Academy) items.get(0);
            this.container.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.statusText.setVisibility(View.GONE);
            // academy must be set before the copy starts, because FileReadyRunnable reads it later
            // through getAcademy.
            this.processSharedFile();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentAcademy", this.academy);
    }

    private void processSharedFile() {
        if (this.i == null) {
            return;
        }

        // The Uri comes from the standard send-stream extra and is passed to the copy task and
        // callback without a null check.
        Uri uri = (Uri) this.i.getParcelableExtra("android.intent.extra.STREAM");
        SchooxActivity fileActivity = this;
        ShareFileCallback callback = new ShareFileCallback(this, fileActivity, uri);
        FileUtils.FileCopyTask cp = new FileUtils.FileCopyTask(fileActivity, uri, callback);
        // The copy task takes no arguments; the Uri and the callback are given through its
        // constructor.
        cp.execute(new String[0]);
    }

}
