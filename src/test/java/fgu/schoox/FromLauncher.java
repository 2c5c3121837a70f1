package fgu.schoox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import core.schoox.Activity_Home;

/**
 * The job tests' way in, as a user goes: the launcher screen that the manifest names, e-mail and
 * password typed and Login tapped, the sign-in screen it starts, the home screen that follows; then an
 * entry of home's side menu tapped by its title.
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
        // the system creates the manifest's providers at process start; Picasso takes its context from its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Activity signingIn = next(login);
        waitUntil(signingIn::isFinishing);
        Activity home = next(signingIn);
        assertTrue("sign-in opened " + home.getClass().getName(), home instanceof Activity_Home);
        waitUntil(() -> {
            RecyclerView menu = home.findViewById(R.id.listLibraries);
            return menu != null && menu.getAdapter() != null && menu.getAdapter().getItemCount() > 1;
        });
        return (Activity_Home) home;
    }

    /**
     * Taps the side-menu entry with this title; returns the screen that it starts, or null when it
     * opened its section inside home.
     */
    public static Activity openMenu(Activity_Home home, String title) {
        RecyclerView menu = home.findViewById(R.id.listLibraries);
        Button entry = null;
        for (int i = 0; entry == null && i < menu.getAdapter().getItemCount(); i++) {
            entry = find(bind(menu, i).itemView, title);
        }
        assertNotNull("no side-menu entry " + title, entry);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        return started == null ? null : start(started);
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
            for (View view = findText(row.itemView, text); view != null && view != list; view = (View) view.getParent()) {
                if (view.hasOnClickListeners()) {
                    view.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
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

    /** The member's row of home's side menu, tapped: its account entries (My Profile, Inbox, Sign out...) show. */
    public static void openAccountEntries(Activity_Home home) {
        bind(home.findViewById(R.id.listLibraries), 0).itemView.findViewById(R.id.user_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The screen that this one started last, started in turn. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        return start(intent);
    }

    /** Runs the main thread until the condition holds (15 s at most: requests run on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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
