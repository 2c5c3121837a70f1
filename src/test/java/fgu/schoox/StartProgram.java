/*
 * Starts the stub server, sets it as the app's custom domain, then builds the package's launcher
 * activity through its whole start and prints the visible views it shows. The finally block stops
 * the server even when the launch fails.
 */
package fgu.schoox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.schoox.utils.AppUtils;
import server.StubServer;

/**
 * The start command (README): starts stubs/server, points the app at it through its own
 * custom-domain setting, opens the launcher screen as Android does and prints what it shows.
 * Not a test: run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppUtils.setCustomDomain(server.url());
            System.out.println("application: " + app.getClass().getName() + ", server: " + server.url());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launch intent's component names the launcher class, and loading that class by
            // name needs the unchecked cast the method suppresses.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // Runs the work already posted to the main thread, so the printed tree includes what
            // that work changed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: " + screen.getName());
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Skips a hidden view together with its whole subtree. A view prints only if it is a TextView
     * or has an id, so an unnamed layout is left out while its children still print two spaces
     * deeper. A TextView with empty text still prints, shown as "".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!text.isEmpty() || view.getId() != View.NO_ID)
            System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
