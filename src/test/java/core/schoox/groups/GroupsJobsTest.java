package core.schoox.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import app.groups.Member;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part groups against stubs/server, signed in as learner@example.com (user 1001, academy 501): G1
 * browse the groups, open a group card, join a group, manage its members, through the tasks the
 * screens start. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        OpenScreens.track();
        Application_Schoox app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId"))).apply();
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** Collects what the list and card tasks report. */
    static class Recorder implements GroupsListCallbacks, GroupActionCallback, GroupItemListener {
        ArrayList groups;
        Group card;
        Category joined;
        Boolean done;

        public void onLoadingChanged(boolean isLoading) {}
        public void onGroupsRefreshed(ArrayList list) { groups = list; }
        public void onGroupsUpdated(ArrayList list) { groups = list; }
        public void onGroupLoaded(Group group) { card = group; }
        public void onActionResult(boolean success, int actionType, Category groupInfo) { joined = groupInfo; done = success; }
        public void onItemAdded(Member member) { done = false; }
        public void onItemRemoved(Member member) { done = true; }
        public void onError() { done = false; }
    }

    @Test
    public void browseGroupsAndOpenACard() {
        Recorder r = new Recorder();
        new GroupsListTask(null, r, 501, 0, -1, "", new HashMap()).execute();
        waitUntil(() -> r.groups != null);
        assertEquals(3, r.groups.size());
        assertEquals("Safety Champions", ((Group) r.groups.get(0)).getGroupData().getTitle());

        new GroupCardTask(null, r, 302).execute();
        waitUntil(() -> r.card != null);
        assertTrue(r.card.getGroupData().isMember());
        assertTrue(r.card.getGroupData().isAdmin());
        assertEquals(3, r.card.getGroupData().getMembersNum());
        assertEquals("Alex Learner", r.card.getGroupData().getOwner().getFullname());
        assertTrue(r.card.getPermissions().isHasEditGroup());
    }

    @Test
    public void joiningAPublicGroupMakesTheLearnerAMember() {
        Recorder r = new Recorder();
        new GroupMembershipTask(null, r, 1, 301).execute();
        waitUntil(() -> r.done != null);
        assertTrue(r.done);
        assertTrue(r.joined.isMember());
        assertEquals(3, r.joined.getMembersNum());
    }

    @Test
    public void anAdminMakesAMemberAnAdmin() {
        Member lena = new Member();
        lena.setId(1503);
        Recorder r = new Recorder();
        new SetAdminTask(r, false, lena, 302).execute();
        waitUntil(() -> r.done != null);
        assertTrue(r.done);
        assertTrue(server.store().first("groupMembers", "userId", 1503).optBoolean("isAdmin"));
    }

    @Test
    public void groupParsedWithoutGroupDataIsNoGroup() throws Exception {
        assertEquals(null, Group.fromJson(new JSONObject().put("permissions", new JSONObject())));
        Group group = Group.fromJson(new JSONObject().put("groupData", new JSONObject().put("groupId", 7)
                .put("owner", new JSONObject().put("fullname", "Ann Lee")).put("coursesNum", 2)));
        assertNotNull(group);
        assertEquals(7, group.getGroupData().getGroupId());
        assertEquals(2, group.getGroupData().getCoursesCount());
        assertEquals("", group.getGroupData().getTags());
        assertFalse(group.getGroupData().isMember());
    }

    static void waitUntil(BooleanSupplier condition) {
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
