package fgu.schoox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import core.schoox.Activity_Home;
import core.schoox.utils.ActionSheetFragment;

/**
 * The job tests' way in, as a user goes: the launcher screen that the manifest names, e-mail and
 * password typed and Login tapped, the sign-in screen it starts, the home screen that follows; then an
 * entry of home's side menu tapped by its title. With the steps that the job tests share on the way:
 * waiting, reading what a screen shows and tapping it.
 */
public final class FromLauncher {

    private FromLauncher() {
    }

    /**
     * Signs the seeded user in from the launcher screen and returns the home screen, its side menu
     * loaded. The device has its id and no enrolled biometric, so the sign-in offers no Quick Login.
     */
    public static Activity_Home signIn(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        Activity signingIn = logIn(email, password);
        Activity home = next(signingIn);
        assertTrue("sign-in opened " + home.getClass().getName(), home instanceof Activity_Home);
        waitUntil(() -> {
            RecyclerView menu = home.findViewById(R.id.listLibraries);
            return menu != null && menu.getAdapter() != null && menu.getAdapter().getItemCount() > 1;
        });
        return (Activity_Home) home;
    }

    /** On the launcher screen (the device has its id), the e-mail and password typed and Login tapped: the sign-in screen it starts, finished. */
    public static Activity logIn(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // the system creates the manifest's providers at process start; Picasso takes its context from its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.login));
        Activity signingIn = next(login);
        waitUntil(signingIn::isFinishing);
        return signingIn;
    }

    /** The screen the system opens for a link tapped in an e-mail: the app's filter that matches it. */
    public static Activity openLink(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo found = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen for " + link, found);
        view.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        return start(view);
    }

    /**
     * Taps the side-menu entry with this title; returns the screen that it starts, or null when it
     * opened its section inside home.
     */
    public static Activity openMenu(Activity_Home home, String title) {
        openDrawer(home);
        RecyclerView menu = home.findViewById(R.id.listLibraries);
        int[] entry = {-1};
        try {
            waitUntil(() -> {
                for (int i = 0; entry[0] < 0 && i < menu.getAdapter().getItemCount(); i++) {
                    if (find(bind(menu, i).itemView, title) != null) entry[0] = i;
                }
                return entry[0] >= 0;
            });
        } catch (AssertionError timedOut) {
            fail("no side-menu entry " + title);
        }
        tap(find(row(menu, entry[0]), title));
        // the drawer slides shut as the screen draws its frames (a group's entry keeps it open)
        slide(home, androidx.core.view.GravityCompat.START, false);
        Intent started = shadowOf(home).getNextStartedActivity();
        return started == null ? null : start(started);
    }

    /** Home's side menu opened as a user opens it: the toolbar's menu button tapped, the drawer slid out. */
    public static void openDrawer(Activity_Home home) {
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(androidx.core.view.GravityCompat.START)) return;
        androidx.appcompat.widget.Toolbar bar = home.findViewById(R.id.toolbar);
        View button = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof android.widget.ImageButton && bar.getNavigationContentDescription() != null
                    && bar.getNavigationContentDescription().equals(child.getContentDescription())) button = child;
        }
        tap(button);
        // the drawer slides as the screen draws its frames
        slide(home, androidx.core.view.GravityCompat.START, true);
    }

    /** Draws home's frames until its drawer on this side is all out; or, to let it close, for as long as it takes to slide in. */
    public static void slide(Activity_Home home, int gravity, boolean open) {
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        long[] frames = {0};
        waitUntil(() -> {
            layOut(drawer.getRootView());
            drawer.getRootView().draw(frame);
            return open ? drawer.isDrawerOpen(gravity) : !drawer.isDrawerOpen(gravity) || ++frames[0] > 20;
        }, Duration.ofMillis(50), 15000);
    }

    /** Home's Administration entry, then the row with this title: what that row starts, not yet started. */
    public static Intent openAdministration(Activity_Home home, String entry) {
        openMenu(home, "Administration");
        RecyclerView rows = home.getSupportFragmentManager().findFragmentById(R.id.schooxFrame).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        tapRow(rows, entry);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Binds each row of the list in turn and taps the one that shows this text, where the row takes taps. */
    public static void tapRow(RecyclerView list, String text) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = bind(list, i);
            androidx.databinding.ViewDataBinding binding = androidx.databinding.DataBindingUtil.getBinding(row.itemView);
            if (binding != null) binding.executePendingBindings();
            shadowOf(Looper.getMainLooper()).idle();
            texts(row.itemView, seen);
            if (findText(row.itemView, text) == null) continue;
            // the row as the list shows it, scrolled to
            for (View view = findText(row(list, i), text); view != null && view != list; view = (View) view.getParent()) {
                if (view.hasOnClickListeners()) {
                    tap(view);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text + " among " + seen);
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** The first view under view (itself included) of this type, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first text view under view (itself included) whose text is this, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row at this position, as the list binds it when it scrolls into view. */
    @SuppressWarnings("unchecked")
    public static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(position));
        rows.bindViewHolder(row, position);
        return row;
    }

    /**
     * The member's row of home's side menu, tapped: its account entries (My Profile, Inbox, Sign out...) show.
     * Home's requests end first, as home builds its menu anew when its sections load.
     */
    public static void openAccountEntries(Activity_Home home) {
        OpenScreens.awaitRequests();
        openDrawer(home);
        tap(row(home.findViewById(R.id.listLibraries), 0).findViewById(R.id.user_layout));
    }

    /**
     * Creates, starts and resumes the screen that the intent names, as the system would, its window
     * laid out before it resumes: a device draws the first frame long before the answer to what
     * onResume asks, while the stand-in can answer before setup() adds the window.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible().resume().topActivityResumed(true).get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen made again from its saved state, as a turn of the phone does: the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turned(T screen) {
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Activity turned = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).stream()
                .filter(a -> a.getClass() == screen.getClass() && a != screen).findFirst().get();
        return (T) turned;
    }

    /** The screen that this one started last, started in turn. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        return start(intent);
    }

    /**
     * The screen shown again as the user comes back to it from a screen that it started (that one closed):
     * stopped while the other showed, then restarted and resumed.
     */
    public static void returnTo(Activity screen) {
        // The system's own steps (as Robolectric's ActivityController takes them), so that the screen's fragments follow.
        org.robolectric.shadows.ActivityReflector system = org.robolectric.util.reflector.Reflector.reflector(org.robolectric.shadows.ActivityReflector.class, screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        system.performStop(true, "stop");
        system.performRestart(true);
        system.performResume(false, "resume");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (15 s at most: requests run on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, Duration.ZERO, 15000);
    }

    /**
     * As waitUntil, millis at most, the main thread's clock moving on by tick each round as a device's
     * clock moves while it waits (for work that the app or a library delays: image batches, a later fetch).
     */
    public static void waitUntil(BooleanSupplier condition, Duration tick, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            if (tick.isZero()) shadowOf(Looper.getMainLooper()).idle();
            else shadowOf(Looper.getMainLooper()).idleFor(tick);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device on a network that reaches the internet, or on none. */
    public static void online(boolean online) {
        android.net.ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Lets this much time pass on the wall clock and on the main thread's, as while the user pauses (for screens that check both). */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the text view with this id under root, or null while there is none. */
    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The text of the screen's text view with this id, or null while there is none. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text that the screen shows in its text view with this id; null while that view is not shown. */
    public static String shownText(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null || !view.isShown() ? null : view.getText().toString();
    }

    /** The screen's list with this id, once it shows count rows (fragments and tasks finish on the looper). */
    public static RecyclerView listOf(Activity screen, int id, int count) {
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return screen.findViewById(id);
    }

    /** The titles that the screen's course list shows, its course rows bound in turn; none while it has no list. */
    public static List<String> courseTitles(Activity screen) {
        List<String> out = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.courseList);
        if (list == null || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) out.add(text(bind(list, i).itemView, R.id.title));
        }
        return out;
    }

    /** Lays the view out as a phone's screen (1080 x 1920) holds it. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lays the screen out and waits until the view with this id is shown; returns it. */
    public static View shown(Activity screen, int id) {
        waitUntil(() -> {
            layOut(screen.getWindow().getDecorView());
            View view = screen.findViewById(id);
            return view != null && view.isShown();
        });
        return screen.findViewById(id);
    }

    /** The list's row at this position as the screen shows it: the list laid out a phone's width and scrolled to it. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getRootView();
        layOut(root);
        list.scrollToPosition(position);
        layOut(root);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not on the screen", row);
        // a data-binding row shows its texts from the next frame on
        androidx.databinding.ViewDataBinding binding = androidx.databinding.DataBindingUtil.getBinding(row.itemView);
        if (binding != null) binding.executePendingBindings();
        return row.itemView;
    }

    /** The list's row at this position as the screen shows it: the window laid out at a phone's size, the list scrolled to it. */
    public static View listRow(android.widget.AbsListView list, int position) {
        layOut(list.getRootView());
        list.setSelection(position);
        layOut(list.getRootView());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not on the screen", row);
        return row;
    }

    /** Taps the tab with this title in the tab row, once the row shows it; returns the tab's position. */
    public static int tapTab(com.google.android.material.tabs.TabLayout tabs, String title) {
        int[] page = {-1};
        waitUntil(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (title.contentEquals(tabs.getTabAt(i).getText())) page[0] = i;
            }
            return page[0] >= 0;
        });
        tap(tabs.getTabAt(page[0]).view);
        return page[0];
    }

    /** Types the text into the field as a user does: the field reachable on a phone's screen. */
    public static void type(View field, String text) {
        ((TextView) reachable(field)).setText(text);
    }

    /** The shown text view under root whose text is this, or null. */
    public static TextView findShown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findShown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Scrolls the lists under root as a finger would until the text shows; false if it does not (yet). */
    public static boolean reveal(View root, String text) {
        if (root == null || findShown(root, text) != null) return root != null;
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                if (findShown(list, text) != null) return true;
            }
        } else if (root instanceof android.widget.AbsListView && ((android.widget.AbsListView) root).getAdapter() != null) {
            android.widget.AbsListView list = (android.widget.AbsListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                if (findShown(list, text) != null) return true;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (reveal(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Taps the view as a finger does: its window laid out at a phone's size (a list scrolled to the row
     * that holds it), the view must be shown, enabled and have a size there (within 15 s); the test
     * fails otherwise.
     */
    public static void tap(View view) {
        assertNotNull("no view to tap", view);
        // the finger aims where the view is now, while the screen may bind that row anew meanwhile
        View root = view.getRootView();
        List<int[]> way = way(view);
        String name = name(view);
        // as a user waits for what the screen is still loading
        View[] shown = {null};
        AssertionError[] why = {null};
        try {
            waitUntil(() -> {
                try {
                    shown[0] = reach(root, way, name, true);
                    return true;
                } catch (AssertionError notYet) {
                    why[0] = notYet;
                    return false;
                }
            });
        } catch (AssertionError timedOut) {
            throw why[0];
        }
        shown[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the view's window out at a phone's size, each list that holds it scrolled to its row, and
     * fails unless a finger can reach the view there; returns it as the screen shows it then (a list may
     * have bound that row anew).
     */
    public static View reachable(View view) {
        assertNotNull("no view to tap", view);
        return reach(view.getRootView(), way(view), name(view), true);
    }

    /**
     * The text that the text view shows as a user reads it: its window laid out at a phone's size (a list
     * scrolled to the row that holds it); fails unless the view is shown there with a width and a height.
     */
    public static String read(View view) {
        assertNotNull("no view to read", view);
        return ((TextView) reach(view.getRootView(), way(view), name(view), false)).getText().toString();
    }

    /**
     * The way from the window's root to the view: a row's place in its list as shown (its adapter
     * position is unknown while a change awaits the next layout), else a child's index.
     */
    private static List<int[]> way(View view) {
        List<int[]> way = new ArrayList<>();
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            int position = parent instanceof RecyclerView ? ((RecyclerView) parent).getChildLayoutPosition(child) : RecyclerView.NO_POSITION;
            int item = parent instanceof android.widget.AbsListView ? ((android.widget.AbsListView) parent).getPositionForView(child) : android.widget.AdapterView.INVALID_POSITION;
            way.add(0, position != RecyclerView.NO_POSITION ? new int[] {1, position}
                    : item != android.widget.AdapterView.INVALID_POSITION ? new int[] {2, item} : new int[] {0, parent.indexOfChild(child)});
        }
        return way;
    }

    /** Follows the way from the root laid out at a phone's size, and fails unless a finger can reach what it ends at. */
    private static View reach(View root, List<int[]> way, String name, boolean tapping) {
        shadowOf(Looper.getMainLooper()).idle();
        layOut(root);
        View at = root;
        for (int[] step : way) {
            if (step[0] == 1) {
                RecyclerView list = (RecyclerView) at;
                list.scrollToPosition(step[1]);
                layOut(root);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(step[1]);
                at = row == null ? null : row.itemView;
            } else if (step[0] == 2) {
                android.widget.AbsListView list = (android.widget.AbsListView) at;
                // as a finger scrolls a row into full view: one outside the list or only partly inside it
                View shownRow = list.getChildAt(step[1] - list.getFirstVisiblePosition());
                if (shownRow == null || shownRow.getTop() < 0 || shownRow.getBottom() > list.getHeight()) {
                    list.setSelection(step[1]);
                    layOut(root);
                }
                at = list.getChildAt(step[1] - list.getFirstVisiblePosition());
            } else {
                at = at instanceof ViewGroup ? ((ViewGroup) at).getChildAt(step[1]) : null;
            }
            if (at == null) fail(name + " is no longer on the screen");
        }
        if (!at.isShown()) {
            View hidden = at;
            while (hidden.getVisibility() == View.VISIBLE && hidden.getParent() instanceof View) hidden = (View) hidden.getParent();
            fail(name + " is not shown: " + (hidden.getVisibility() == View.VISIBLE ? "not on the screen"
                    : name(hidden) + " is hidden"));
        }
        assertTrue(name + " has no size (" + at.getWidth() + " x " + at.getHeight() + ")", at.getWidth() > 0 && at.getHeight() > 0);
        if (!tapping) return at;
        assertTrue(name + " is not enabled", at.isEnabled());
        int[] place = new int[2];
        at.getLocationInWindow(place);
        View hit = hit(root, place[0] + at.getWidth() / 2, place[1] + at.getHeight() / 2);
        if (hit != null && !isWithin(hit, at) && !isWithin(at, hit)) fail(name + " is covered by " + name(hit));
        return at;
    }

    /** The view that a finger at this point of the window gets: the topmost shown view there that takes taps, as touches are handed down. */
    private static View hit(View view, int x, int y) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        if (view.getVisibility() != View.VISIBLE || x < place[0] || y < place[1] || x >= place[0] + view.getWidth() || y >= place[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) children.add(((ViewGroup) view).getChildAt(i));
            // drawn last and highest first
            java.util.Collections.reverse(children);
            children.sort((a, b) -> Float.compare(b.getZ(), a.getZ()));
            for (View child : children) {
                View found = hit(child, x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Whether the view is this one or lies inside it. */
    private static boolean isWithin(View view, View container) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == container) return true;
        }
        return false;
    }

    /** The view's id as the layout names it; its class where it has none (or one that the code numbered). */
    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException noName) {
            return view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : " " + view.getId());
        }
    }

    /** Taps the shown text as a finger would: the nearest view from it up that takes clicks gets it. */
    public static void clickText(View root, String text) {
        View v = findShown(root, text);
        assertNotNull("no " + text, v);
        while (v != null && !v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AbsListView))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing takes a tap on " + text, v);
        if (v.hasOnClickListeners()) {
            tap(v);
        } else {
            // A list row: its list hands the tap to its item listener.
            v = reachable(v);
            android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calendar's cell of this day (the calendar library's day view, found by the date it shows), or null. */
    public static View dayView(View view, CalendarDay day) {
        if ("DayView".equals(view.getClass().getSimpleName())) {
            try {
                java.lang.reflect.Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                return day.equals(date.invoke(view)) ? view : null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    /** The screen's fragment of this type, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Taps the positive button of the dialog shown under this tag, once it shows. */
    public static void confirm(FragmentManager fragments, String tag) {
        waitUntil(() -> fragments.findFragmentByTag(tag) != null && ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog() != null);
        tap(((androidx.appcompat.app.AlertDialog) ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the option with this label in the action sheet that these fragments show. */
    public static void chooseInSheet(FragmentManager fragments, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : fragments.getFragments()) {
            if (shown instanceof ActionSheetFragment) {
                tapRow(((ActionSheetFragment) shown).getDialog().findViewById(R.id.actionList), label);
                return;
            }
        }
        throw new AssertionError("no action sheet");
    }

    /** The value of the object's field with this name, declared in its class or above (a library's state that no view shows). */
    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static Button find(View view, String title) {
        if (view instanceof Button && view.getId() == R.id.menu_button && title.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
