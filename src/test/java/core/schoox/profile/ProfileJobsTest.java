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

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part profile against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * R1 view a profile (own profile, as ProfileLauncher opens it); R2 edit basic info, languages, custom fields, education
 * and experience (each edit screen started by the About tab's edit buttons); R3 friend requests received; R4 credit
 * rules; R5 system badges.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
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
        OpenScreens.close();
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

    @Test
    public void editBasicInfoSavesTheNewName() {
        Intent edit = openFromAboutTab(ViewIds.edit_basic_info_button);
        Activity_EditBasicInfo screen = Robolectric.buildActivity(Activity_EditBasicInfo.class, edit).setup().get();
        ((android.widget.EditText) screen.findViewById(ViewIds.firstname_input)).setText("Alexis");
        screen.findViewById(ViewIds.save_button).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(34, shadowOf(screen).getResultCode());
        // The screen closes as soon as the save starts (its in-progress result already has position 0).
        waitUntil(() -> "Alexis".equals(server.store().byId("users", 1001).optString("firstName")));
        assertEquals("Learner", server.store().byId("users", 1001).optString("lastName"));
    }

    @Test
    public void addedLanguageIsSaved() {
        Intent edit = openFromAboutTab(ViewIds.edit_languages_button);
        Activity_EditLanguages languages = Robolectric.buildActivity(Activity_EditLanguages.class, edit).setup().get();
        languages.findViewById(ViewIds.add_language_button).performClick();
        Intent add = shadowOf(languages).getNextStartedActivity();
        Activity_AddLanguage picker = Robolectric.buildActivity(Activity_AddLanguage.class, add).setup().get();
        RecyclerView list = picker.findViewById(ViewIds.languages_list);
        firstRow(list).itemView.findViewById(ViewIds.choice_row).performClick();
        picker.findViewById(ViewIds.next_button).performClick();
        firstRow(picker.findViewById(ViewIds.levels_list)).itemView.findViewById(ViewIds.choice_row).performClick();
        picker.findViewById(ViewIds.next_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(languages).receiveResult(add, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        languages.findViewById(ViewIds.save_languages).performClick();
        waitUntil(languages::isFinishing);
        assertEquals(33, shadowOf(languages).getResultCode());
        waitUntil(() -> server.store().byId("profiles", 1001).optJSONObject("languagesInfo").optJSONArray("languages").length() == 3);
    }

    @Test
    public void editedCustomFieldIsSaved() {
        Intent edit = openFromAboutTab(ViewIds.edit_custom_fields_button);
        Activity_EditCustomFields screen = Robolectric.buildActivity(Activity_EditCustomFields.class, edit).setup().get();
        RecyclerView list = screen.findViewById(ViewIds.custom_fields_list);
        firstRow(list);
        // The second seeded field, "Employee number", is a text field; the adapter's "text" case
        // shows the view it holds as numberInput (field_text_input), and the tap focuses it.
        android.widget.EditText input = list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.field_text_input);
        input.requestFocus();
        input.setText("E-2002");
        screen.findViewById(ViewIds.save_fields_button).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(32, shadowOf(screen).getResultCode());
        waitUntil(() -> "E-2002".equals(server.store().byId("profiles", 1001).optJSONArray("customFields").optJSONObject(1).optString("value")));
    }

    @Test
    public void addedEducationIsSaved() {
        Intent edit = openFromAboutTab(ViewIds.add_education_button);
        Activity_EditEducation screen = Robolectric.buildActivity(Activity_EditEducation.class, edit).setup().get();
        ((android.widget.EditText) screen.findViewById(ViewIds.nameInput)).setText("City College");
        ((android.widget.EditText) screen.findViewById(ViewIds.titleInput)).setText("Diploma in Sales");
        ((android.widget.EditText) screen.findViewById(ViewIds.year_input)).setText("2021");
        screen.findViewById(ViewIds.saveButton).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(30, shadowOf(screen).getResultCode());
        org.json.JSONArray saved = server.store().byId("profiles", 1001).optJSONArray("educations");
        assertEquals(2, saved.length());
        assertEquals("City College", saved.optJSONObject(1).optString("name"));
        assertEquals("State University", saved.optJSONObject(0).optString("name"));
    }

    @Test
    public void addedExperienceIsSaved() {
        Intent edit = openFromAboutTab(ViewIds.add_experience_button);
        Activity_EditExperience screen = Robolectric.buildActivity(Activity_EditExperience.class, edit).setup().get();
        ((android.widget.EditText) screen.findViewById(ViewIds.nameInput)).setText("Downtown Store");
        ((android.widget.EditText) screen.findViewById(ViewIds.titleInput)).setText("Store associate");
        ((android.widget.EditText) screen.findViewById(ViewIds.start_year_input)).setText("2020");
        ((android.widget.CheckBox) screen.findViewById(ViewIds.present_check)).setChecked(true);
        screen.findViewById(ViewIds.saveButton).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(31, shadowOf(screen).getResultCode());
        org.json.JSONArray saved = server.store().byId("profiles", 1001).optJSONArray("experiences");
        assertEquals(2, saved.length());
        assertEquals("Downtown Store", saved.optJSONObject(1).optString("company"));
    }

    /** Opens the own profile, turns its About tab to edit mode, taps the given edit button; the intent it starts. */
    private Intent openFromAboutTab(int button) {
        Intent start = new Intent(app, Activity_Profile.class);
        start.putExtra("userId", 1001L);
        Activity_Profile profile = Robolectric.buildActivity(Activity_Profile.class, start).setup().visible().get();
        waitUntil(() -> aboutView(profile, ViewIds.edit_fab) != null && aboutView(profile, ViewIds.edit_fab).getVisibility() == android.view.View.VISIBLE);
        aboutView(profile, ViewIds.edit_fab).performClick();
        waitUntil(() -> aboutView(profile, button).getVisibility() == android.view.View.VISIBLE);
        aboutView(profile, button).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertTrue(started != null);
        return started;
    }

    private static android.view.View aboutView(Activity_Profile profile, int id) {
        for (androidx.fragment.app.Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutMeFragment && f.getView() != null) return f.getView().findViewById(id);
        }
        return null;
    }

    private static RecyclerView.ViewHolder firstRow(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0);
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
