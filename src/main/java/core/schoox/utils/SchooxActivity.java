package core.schoox.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ViewIds;

/**
 * Base of the app's screens: the screen title and the toolbar with its up button, the tasks a
 * screen starts (cancelled when it is destroyed), fragments put in a container, dialogs and sheets shown on the screen's
 * fragment manager, a loading dialog and hiding the soft keyboard.
 */
public class SchooxActivity extends AppCompatActivity {

    private static final String PROGRESS_TAG = "SchooxProgressDialog";

    private final List<AsyncTask> tasks = new ArrayList<>();
    private CharSequence screenTitle;
    private DialogFragment progressDialog;

    // ── Title ──

    /**
     * Keeps the title and shows it on the action bar if there is one already; the toolbar set up
     * later takes it over.
     */
    public void setToolbarTitle(String title) {
        applyTitle(title);
    }

    private void applyTitle(String title) {
        screenTitle = title;
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarTitle(String title) {
        applyTitle(title);
    }

    public void setActivityTitle(String title) {
        applyTitle(title);
    }

    public void setScreenTitle(String title) {
        applyTitle(title);
    }

    // ── Toolbar ──

    /**
     * Uses the layout's toolbar as the action bar when the window has none, shows the kept title
     * and the up button, which acts as back.
     */
    public void setupToolbar() {
        applyToolbar();
    }

    // The public methods of this class call only private helpers, so a screen that declares one of
    // these names for itself is not called back from here.
    private void applyToolbar() {
        View view = findViewById(ViewIds.toolbar);
        if (view instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) view);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (screenTitle != null) {
                actionBar.setTitle(screenTitle);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public void setupToolbar(String title) {
        applyTitle(title);
        applyToolbar();
    }

    public void initToolbar() {
        applyToolbar();
    }

    public void initToolbar(String title) {
        applyTitle(title);
        applyToolbar();
    }

    public void initActionBar() {
        applyToolbar();
    }

    public void setupActionBar() {
        applyToolbar();
    }

    public void setupActionBar(String title) {
        applyTitle(title);
        applyToolbar();
    }

    public void setupLoginToolbar() {
        applyToolbar();
    }

    public void enableBackButton() {
        applyToolbar();
    }

    public void setupBackButton() {
        applyToolbar();
    }

    public void showBackButton() {
        applyToolbar();
    }

    public void enableBackNavigation() {
        applyToolbar();
    }

    /**
     * Shows the up button again, after the screen changed what it shows (a fragment put on the
     * back stack).
     */
    public void updateHomeIndicator() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the title on the screen's bar, with the up button.
     */
    public void renderHeader(String title) {
        applyTitle(title);
        applyToolbar();
    }

    private final List<MenuProvider> menuProviders = new ArrayList<>();

    /** Adds toolbar menu items and their handling; the menu is rebuilt at once. */
    public void addMenuProvider(MenuProvider provider) {
        menuProviders.add(provider);
        invalidateOptionsMenu();
    }

    /** Takes a provider's items off the toolbar menu; the menu is rebuilt at once. */
    public void removeMenuProvider(MenuProvider provider) {
        menuProviders.remove(provider);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        for (MenuProvider provider : menuProviders) {
            provider.onCreateMenu(menu, getMenuInflater());
        }
        return show || !menuProviders.isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (MenuProvider provider : menuProviders) {
            if (provider.onMenuItemSelected(item)) {
                return true;
            }
        }
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ── Tasks ──

    /**
     * Keeps a started task so that it is cancelled when the screen is destroyed.
     */
    public void runTask(AsyncTask task) {
        track(task);
    }

    private void track(AsyncTask task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    public void addTask(AsyncTask task) {
        track(task);
    }

    public void trackTask(AsyncTask task) {
        track(task);
    }

    public void registerTask(AsyncTask task) {
        track(task);
    }

    public void executeTask(AsyncTask task) {
        track(task);
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask task : tasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        tasks.clear();
        super.onDestroy();
    }

    // ── Fragments ──

    /**
     * Puts the fragment in the container, in place of what the container showed.
     */
    public void setFragment(int containerId, Fragment fragment) {
        putFragment(containerId, fragment);
    }

    public void addFragment(int containerId, Fragment fragment) {
        putFragment(containerId, fragment);
    }

    private void putFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    // ── Dialogs ──

    public void showDialogFragment(DialogFragment dialog, String tag) {
        show(dialog, tag);
    }

    private void show(DialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * A tag built from the current time gives each shown dialog its own tag.
     */
    public void showDialogFragment(DialogFragment dialog) {
        show(dialog, String.valueOf(System.currentTimeMillis()));
    }

    public void showActionSheet(DialogFragment sheet) {
        show(sheet, String.valueOf(System.currentTimeMillis()));
    }

    public void showBottomSheet(DialogFragment sheet) {
        show(sheet, String.valueOf(System.currentTimeMillis()));
    }

    public void showOptionPicker(DialogFragment picker) {
        show(picker, String.valueOf(System.currentTimeMillis()));
    }

    public void showAlertDialog(DialogFragment dialog) {
        show(dialog, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Shows an alert whose request id and tag are the given id; its OK comes back to the screen's
     * AlertDialogFragment.DialogClickListener under that id.
     */
    public void showDialog(String requestId) {
        new AlertDialogFragment.Builder()
                .setRequestId(requestId)
                .setOkText(AppUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), requestId);
    }

    // ── Loading ──

    public void showProgress() {
        if (progressDialog != null || getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG) != null) {
            return;
        }
        ProgressDialogFragment dialog = new ProgressDialogFragment.ProgressDialogBuilder()
                .setMessage(AppUtils.translate("Loading..."))
                .setIndeterminate(true)
                .build();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), PROGRESS_TAG);
        progressDialog = dialog;
    }

    public void hideLoading() {
        DialogFragment dialog = progressDialog != null ? progressDialog
                : (DialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG);
        progressDialog = null;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    // ── Keyboard ──

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
