/*
 * Lets the user pick device images grouped by folder and returns either a list of picks or a
 * single image confirmed in Activity_ImageViewing. Once permission is in place, loadFolders groups
 * MediaStore rows into FieldGroup folders, and a GalleryAdapter shows them in two columns.
 * onAlbumClick swaps in a three-column grid of one folder's images, and showFolders swaps back.
 * Every handler shares mode, folderPosition and selectedImages. A result leaves as an "images"
 * extra from the FAB, as a "url" extra from onViewerResult, or as a cancel.
 */
package core.schoox.profile;

import app.profile.FieldGroup;
import app.profile.MediaItem;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.utils.AppUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_GalleryPreview extends SchooxActivity
        implements GalleryAdapter.GalleryListener {

    // ── Fields ────────────────────────────────────────────────────────────

    private ArrayList folders;
    /**
     * Current picks, in tap order. The list is created again each time folders load after
     * permission, which also empties any earlier selection.
     */
    private ArrayList selectedImages;
    /**
     * Index in folders of the opened folder. It is used to write selection flags back into the
     * cached list and to scroll back to that folder on return.
     */
    private int folderPosition;
    public Uri fileUri;
    /**
     * When true, leaving a folder drops the selection, and long-pressed photos open in the viewer
     * for result.
     */
    private boolean profile;
    /**
     * Holds 1 while the grid lists folders and -1 while it lists one folder's images. It is passed
     * to every GalleryAdapter and read by showFolders to choose between going up a level and
     * leaving.
     */
    private byte mode;
    private GridView gridView;
    private FloatingActionButton fab;

    // ── Activity Result Launchers ─────────────────────────────────────────

    private ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onStoragePermissionResult);

    /**
     * Both permission launchers are field initializers because registerForActivityResult must be
     * called before the activity is started.
     */
    private ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onCameraPermissionResult);

    /**
     * Always enabled, so system back goes through showFolders: from images it returns to folders,
     * and from folders it cancels and finishes.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            showFolders();
        }
    };

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_gallery_preview);

        // Toolbar
        initToolbar(AppUtils.translate("Gallery"));
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // State
        mode     = 1;
        // Saved state wins so the flag survives recreation. onSaveInstanceState writes it back
        // under the same key.
        profile  = savedInstanceState == null
                ? getIntent().getBooleanExtra("profile", false)
                : savedInstanceState.getBoolean("profile");

        // Grid
        gridView = (GridView) findViewById(ViewIds.gallery_grid);
        // Half the screen width matches the two-column folder layout that showFolders also
        // restores.
        gridView.setColumnWidth(AppUtils.getScreenWidth(this) / 2);

        // FAB
        fab = (FloatingActionButton) findViewById(ViewIds.floating_button);
        // Hidden until something is selected. Each handler that changes selectedImages recomputes
        // this visibility.
        fab.setVisibility(View.GONE);

        // Start flow
        checkStoragePermission();

        // FAB click — confirm selection
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the whole selection list as a serializable ArrayList extra.
                Intent intent = new Intent();
                intent.putExtra("images", selectedImages);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like system back.
        if (item.getItemId() == android.R.id.home) {
            showFolders();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate and only when there is saved state.
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("profile", profile);
        outState.putParcelable("file_uri", fileUri);
    }

    // ── GalleryAdapter.GalleryListener ────────────────────────────────────

    @Override
    public boolean onToggleSelect(FieldGroup folder, int position, boolean isChecked) {
        MediaItem item = folder.getOptions().get(position);
        int count;
        // A checked tap keeps at most one image: it is added to an empty list, otherwise it
        // replaces entry 0 (list [A], B checked gives [B]). The viewer then opens on it for result
        // so onViewerResult can return or reset.
        if (isChecked) {
            count = selectedImages.size();
            if (count == 0) {
                selectedImages.add(item);
            } else {
                selectedImages.set(0, item);
            }
            openViewer(((MediaItem) selectedImages.get(0)).getPath(), true);
        } else if (selectedImages.contains(item)) {
            selectedImages.remove(item);
            count = selectedImages.size();
            fab.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        } else {
            // An unchecked tap on an unpicked image adds it, so several images can build up.
            fab.setVisibility(View.VISIBLE);
            selectedImages.add(item);
        }

        (((FieldGroup) folders.get(folderPosition))
                .getOptions()
                .get(position))
                .setSelected(selectedImages.contains(item));
        // The flag mirrored onto the cached folder at folderPosition survives adapter rebuilds.
        // The returned value tells the adapter the item's new state.
        return selectedImages.contains(item);
    }

    @Override
    public void onPhotoLongPress(String path) {
        // The preview is launched for result only in profile mode.
        openViewer(path, profile);
    }

    @Override
    public boolean onAlbumClick(FieldGroup folder, int position) {
        folderPosition = position;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(folder.getName());
        }

        // Rebuilding the adapter with just this folder (folders argument null) turns the grid into
        // three image columns. The FAB stays if picks carried over from another folder.
        mode = -1;
        fab.setVisibility(selectedImages.size() == 0 ? View.GONE : View.VISIBLE);
        gridView.setNumColumns(3);
        gridView.setColumnWidth(AppUtils.getScreenWidth(this) / 3);
        gridView.setAdapter(new GalleryAdapter(this, mode, null, folder, profile));
        return false;
    }

    // ── Navigation ────────────────────────────────────────────────────────

    private void showFolders() {
        if (mode == -1) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(AppUtils.translate("Gallery"));
            }
            // In profile mode picks do not outlive leaving a folder, so both the cached flags and
            // the list are cleared.
            if (profile && selectedImages.size() > 0) {
                clearSelections();
                selectedImages.clear();
            }
            mode = 1;
            fab.setVisibility(selectedImages.size() == 0 ? View.GONE : View.VISIBLE);
            gridView.setNumColumns(2);
            gridView.setColumnWidth(AppUtils.getScreenWidth(this) / 2);
            // Rebuilt from the cached folders instead of querying MediaStore again, so flags set
            // in onToggleSelect are kept.
            gridView.setAdapter(new GalleryAdapter(this, mode, folders, null, profile));
            gridView.setSelection(folderPosition);
        } else {
            // An empty intent without accessDenied lets the caller tell a user exit from a
            // permission refusal.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

// ── Permissions ───────────────────────────────────────────────────────

    private void checkStoragePermission() {
        // When the helper returns true, the folders load at once. Otherwise loading waits for
        // onStoragePermissionResult.
        if (PermissionHelper.requestPermission(this,
                storagePermissionLauncher, 1)) {
            gridView.setAdapter(new GalleryAdapter(this, mode, loadFolders(), null, profile));
            selectedImages = new ArrayList();
        }
    }

    private void loadAfterCameraPermission() {
        if (PermissionHelper.requestPermission(this,
                cameraPermissionLauncher, 2)) {
            loadGallery();
        }
    }

    private void onStoragePermissionResult(Boolean granted) {
        if (granted) {
            // With storage granted, some setups also need the camera permission before loading.
            if (AppUtils.requiresSecondPermission(this)) {
                loadAfterCameraPermission();
            } else {
                gridView.setAdapter(new GalleryAdapter(this, mode, loadFolders(), null, profile));
                selectedImages = new ArrayList();
            }
        } else {
            // A storage refusal finishes with accessDenied set.
            Intent intent = new Intent();
            intent.putExtra("accessDenied", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            loadGallery();
        }
        // If denied, do nothing
    }

    // ── Gallery ───────────────────────────────────────────────────────────

    private void loadGallery() {
        gridView.setAdapter(new GalleryAdapter(this, mode, loadFolders(), null, profile));
        selectedImages = new ArrayList();
    }

    /**
     * Rebuilds the folders field from external MediaStore images and returns it. If the query
     * yields no cursor, the list is empty.
     */
    private ArrayList loadFolders() {
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] mediaCol = {"_data", "bucket_display_name", "datetaken", "_display_name"};
        // Sorting newest first by datetaken puts each folder's images newest first and orders
        // folders by their newest image.
        Cursor cursor = getContentResolver().query(uri, mediaCol, null, null, "datetaken DESC");
        folders = new ArrayList();
        if (cursor != null) {
            int idColumn     = cursor.getColumnIndexOrThrow("_data");
            int nameColumn   = cursor.getColumnIndexOrThrow("_display_name");
            int folderColumn = cursor.getColumnIndexOrThrow("bucket_display_name");

            // Each row is matched by bucket display name with a linear scan of the folders found
            // so far. Rows in buckets Camera, Camera and Downloads give two folders, with Camera
            // holding two items.
            while (cursor.moveToNext()) {
                boolean found = false;
                for (int i = 0; i < folders.size(); i++) {
                    if (((FieldGroup) folders.get(i)).getName()
                            .equals(cursor.getString(folderColumn))) {
                        found = true;
                        ((FieldGroup) folders.get(i)).addOption(
                                new MediaItem(
                                        cursor.getString(idColumn),
                                        cursor.getString(nameColumn),
                                        "", 0L, false));
                        break;
                    }
                }
                if (!found) {
                    FieldGroup folder = new FieldGroup(cursor.getString(folderColumn));
                    folder.addOption(
                            new MediaItem(
                                    cursor.getString(idColumn),
                                    cursor.getString(nameColumn),
                                    "", 0L, false));
                    folders.add(folder);
                }
            }
            cursor.close();
        }
        return folders;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private void clearSelections() {
        // Resets only the flags on cached items; callers clear selectedImages themselves.
        for (Object folder : folders) {
            for (MediaItem item : ((FieldGroup) folder).getOptions()) {
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * Registered as a field initializer for the same reason as the permission launchers.
     */
    ActivityResultLauncher<Intent> viewerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onViewerResult
    );

    private void onViewerResult(ActivityResult result) {
        // A confirmed viewer result with extras ends this screen too, forwarding the viewer's
        // "url" extra.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            if (result.getData().getExtras() != null) {
                Intent intent = new Intent();
                intent.putExtra("url", result.getData().getStringExtra("url"));
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (result.getResultCode() == RESULT_CANCELED) {
            // Backing out of the viewer discards every pick, including cached flags, and hides the
            // FAB.
            clearSelections();
            selectedImages.clear();
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * selectable sets the viewer's "profile" extra and decides whether the result returns to
     * onViewerResult. Non-selectable views are started without a result.
     */
    private void openViewer(String path, boolean selectable) {
        Intent intent = new Intent(this, Activity_ImageViewing.class);
        Bundle extras = new Bundle();
        extras.putString("url", path);
        extras.putBoolean("profile", selectable);
        intent.putExtras(extras);
        if (selectable) {
            viewerLauncher.launch(intent);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
