/*
 * Shows images full screen in a swipeable pager: either the single image at url, or every
 * AttachedFile in images when no url is given. When the "profile" flag is set, it first passes a
 * FileProvider uri for that file to FileUtils.cropImage. onResult reloads the pager from fileUri's
 * path once that returns data. url, fromProfile, position and images come from saved state or the
 * intent and are written back in onSaveInstanceState. Back and onDestroy both remove the
 * UploadManager entry for pendingId.
 */
package core.schoox.profile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.onboarding.FullscreenImageFragment;
import app.model2.AttachedFile;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.HackyViewPager;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

public class Activity_ImageViewing extends FragmentActivity {

    // ── Views ─────────────────────────────────────────────────────────────

    HackyViewPager     viewPager;
    TextView           hintText;
    FloatingActionButton downloadButton;

    // ── State ─────────────────────────────────────────────────────────────

    private boolean  fromProfile;
    private String   url;
    private int      position;
    private int      pendingId;
    private Uri      fileUri;
    private ArrayList images;
    private UploadManager imageManager;

    // ── Activity Result ───────────────────────────────────────────────────

    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onResult);

    // ── Back callback ─────────────────────────────────────────────────────

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        // Removes the pending upload, then disables itself and re-dispatches back. The default
        // handling then finishes the activity instead of running this callback again.
        @Override
        public void handleOnBackPressed() {
            UploadManager.getInstance().removeUpload(pendingId);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window. It is skipped on SDK
        // 26, and portrait is locked only below 26.
        if (AppUtils.getSdkVersion() != 26) {
            setTheme(StyleIds2.image_viewer_theme);
        }
        if (AppUtils.getSdkVersion() < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_image_viewing);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // The values below read saved state when present, else the intent's extras, which must
        // then exist. Absent keys leave url and images null, fromProfile false and position -1.
        imageManager = UploadManager.getInstance();

        // Resolve URL
        url = savedInstanceState == null
                ? (getIntent().getExtras().containsKey("url")
                ? getIntent().getExtras().getString("url") : null)
                : (savedInstanceState.containsKey("url")
                ? savedInstanceState.getString("url") : null);

        // Resolve fromProfile
        fromProfile = savedInstanceState == null
                ? (getIntent().getExtras().containsKey("profile") && getIntent().getExtras().getBoolean("profile"))
                : (savedInstanceState.containsKey("profile") && savedInstanceState.getBoolean("profile"));

        // Resolve position
        position = savedInstanceState == null
                ? (getIntent().getExtras().containsKey("position") ? getIntent().getExtras().getInt("position") : -1)
                : (savedInstanceState.containsKey("position") ? savedInstanceState.getInt("position") : -1);

        // Resolve images
        images = savedInstanceState == null
                ? (getIntent().getExtras().containsKey("images")
                ? (ArrayList) getIntent().getExtras().getSerializable("images") : null)
                : (savedInstanceState.containsKey("images")
                ? (ArrayList) savedInstanceState.getSerializable("images") : null);

        // Request file if from profile
        if (fromProfile) {
            // Runs on every creation with the flag set, including recreation, because fromProfile
            // is restored too.
            requestFile();
        }

        // ── ViewPager ─────────────────────────────────────────────────────
        viewPager = findViewById(ViewIds.image_pager);
        // The adapter reads url and images, so it is set only after they are resolved.
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(position);

        // ── Hint text ─────────────────────────────────────────────────────
        hintText = findViewById(ViewIds.hint_text);
        hintText.setTypeface(AppUtils.typeface);
        hintText.setText(AppUtils.translate("Tap the image to close"));

        // ── FAB ───────────────────────────────────────────────────────────
        downloadButton = findViewById(ViewIds.floating_button);
        // The button shows only when the flag is set.
        downloadButton.setVisibility(fromProfile ? View.VISIBLE : View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No Callback is ever registered to handle this tap
                throw new NullPointerException();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The same cleanup as back, so the entry is removed however the activity ends.
        UploadManager.getInstance().removeUpload(pendingId);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // What is saved follows the pager's source: the images list when url is null, otherwise
        // url and the flag. In list mode fromProfile restores as false.
        if (url == null) {
            outState.putSerializable("images", images);
        } else {
            outState.putString("url", url);
            outState.putBoolean("profile", fromProfile);
        }
        outState.putInt("position", position);
    }

    // ── Callbacks ─────────────────────────────────────────────────────────

    private void onResult(ActivityResult result) {
        // With returned data, url is reset to fileUri's path and a new adapter replaces the pages
        // so the image reloads. An OK result without data instead rebuilds fileUri from url, and
        // other result codes change nothing.
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                url = fileUri.getPath();
                viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
            } else {
                fileUri = Uri.fromFile(new File(url));
            }
        }
    }

    // ── Public ────────────────────────────────────────────────────────────

    public void requestFile() {
        // fileUri keeps the plain file uri for onResult. The crop request gets a FileProvider uri
        // under the package's ".provider" authority.
        File file = new File(url);
        fileUri   = Uri.fromFile(file);
        Uri uri   = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                file);
        FileUtils.cropImage(this, resultLauncher, uri, 1, 1);
    }

    // ── ViewPager Adapter ─────────────────────────────────────────────────

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page in single-url mode, otherwise one page per list entry.
            return url == null ? images.size() : 1;
        }

        @Override
        public Fragment getItem(int position) {
            FullscreenImageFragment fragment = new FullscreenImageFragment();
            Bundle args = new Bundle();
            // In list mode each page shows the AttachedFile at its position. fromWall is always
            // true, and profile mirrors fromProfile.
            args.putString("url",      url == null ? ((AttachedFile) images.get(position)).getFilePath() : url);
            args.putBoolean("fromWall", true);
            args.putBoolean("profile",  fromProfile);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public interface Callback {}
}
