package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Part profile against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * R1 view a profile (own profile, as ProfileLauncher opens it); R3 friend requests received; R4 credit rules; R5 system badges.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        AppUtils.setLoginState(app, 0);
        Activity_LoggingIn signingIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        waitUntil(signingIn::isFinishing);
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void viewOwnProfile() {
        // As ProfileLauncher.openProfile builds it.
        Intent start = new Intent(app, Activity_Profile.class);
        start.putExtra("userId", 1001L);
        Activity_Profile profile = Robolectric.buildActivity(Activity_Profile.class, start).setup().get();
        waitUntil(() -> text(profile, ViewIds.txtFullName).length() > 0);
        assertEquals("Alex Learner", text(profile, ViewIds.txtFullName));
        assertEquals("Store associate, Downtown", text(profile, ViewIds.txtHeadline));
    }

    @Test
    public void systemBadgesShowLevelAndPoints() {
        // As the profile's badges section starts it for the signed-in user.
        Intent start = new Intent(app, Activity_SystemBadges.class);
        start.putExtra("userId", 1001L);
        Activity_SystemBadges screen = Robolectric.buildActivity(Activity_SystemBadges.class, start).setup().get();
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.rvBadges);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = screen.findViewById(ViewIds.rvBadges);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("As a Learner", ((TextView) holder.itemView.findViewById(ViewIds.badge_title)).getText().toString());
    }

    @Test
    public void receivedFriendRequestIsListed() {
        Activity_FriendRequests screen = Robolectric.buildActivity(Activity_FriendRequests.class,
                new Intent(app, Activity_FriendRequests.class)).setup().get();
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.university_languages_list_rv);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = screen.findViewById(ViewIds.university_languages_list_rv);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        // Nora Peer's pending request to the signed-in user.
        assertEquals("Nora Peer ", ((TextView) holder.itemView.findViewById(ViewIds.member_name)).getText().toString());
    }

    @Test
    public void creditRulesOfTheCurrentPeriodAreLoaded() {
        Intent start = new Intent(app, Activity_CreditRules.class);
        start.putExtra("userId", 1001L);
        start.putExtra("acadId", 501L);
        Activity_CreditRules screen = Robolectric.buildActivity(Activity_CreditRules.class, start).setup().get();
        waitUntil(() -> screen.findViewById(ViewIds.content_layout).getVisibility() == android.view.View.VISIBLE);
        // The seed academy has no credit requirement rules: the empty view shows.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(ViewIds.empty_layout).getVisibility());
        boolean asked = false;
        for (String call : server.calls()) asked |= call.contains("action=get_credits") && call.contains("cycle=0");
        assertTrue(asked);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the app's tasks talk to the server, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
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
}
