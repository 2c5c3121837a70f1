package core.schoox.content_library;

import static fgu.schoox.FromLauncher.clickText;
import static fgu.schoox.FromLauncher.findShown;
import static fgu.schoox.FromLauncher.reveal;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.resources2.StringIds;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part library against stubs/server, signed in from the launcher as learner@example.com (user 1001,
 * academy 501): L1 browse the library from home's side menu and a group's library from its card,
 * narrowed by the category drawer or the filter sheet; L2 the element card (details, favourite) and
 * its Manage actions: edit, expiry date, share with a member, add to an academy's category or to a
 * course; copy to a category; L3 share a web page or a file into the app from another app, through
 * the intent the system hands over, and upload a file or a video from the library's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        System.setProperty("s3.endpoint", server.url());
    }

    /** Starts the screen of this app that the system picks for another app's share, as the share sheet does. */
    private android.app.Activity fromOs(Intent send) {
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(send, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        org.junit.Assert.assertNotNull("no screen takes " + send.getType(), target);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return fgu.schoox.FromLauncher.start(send);
    }

    /** Signs the learner in from the launcher screen; home opens. */
    private static core.schoox.Activity_Home signedIn() {
        return fgu.schoox.FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    /** L1 from home's side menu: the library's items and its category blocks; L2 an item's card shows its details. */
    @Test
    public void browseLibraryAndOpenACard() throws Exception {
        android.app.Activity card = openCard("Fire Safety Basics");
        String[][] shown = {{"file_type_value", "mp4"}, {"size_value", "1 MB"}, {"duration_value", "12:34"},
                {"language_value", "English"}, {"upload_date_value", "Nov 2, 2026"}, {"average_rating_value", "4.0"}};
        for (String[] field : shown) {
            TextView value = card.findViewById(card.getResources().getIdentifier(field[0], "id", card.getPackageName()));
            assertEquals(field[0], field[1], value.getText().toString());
            assertTrue(field[0], value.isShown());
        }
    }

    /** Signs in and opens home's Library entry, once it shows the item with this title. */
    private static core.schoox.Activity_Home library(String title) {
        core.schoox.Activity_Home home = signedIn();
        org.junit.Assert.assertNull(fgu.schoox.FromLauncher.openMenu(home, "Library"));
        waitUntil(() -> reveal(home.getWindow().getDecorView(), title));
        return home;
    }

    /** Signs in, opens home's Library entry and the card of the item with this title, by its row's first target. */
    private static android.app.Activity openCard(String title) {
        core.schoox.Activity_Home home = library(title);
        View row = findShown(home.getWindow().getDecorView(), title);
        while (row.findViewById(ViewIds.firstTarget) == null) row = (View) row.getParent();
        row.findViewById(ViewIds.firstTarget).performClick();
        android.app.Activity card = fgu.schoox.FromLauncher.next(home);
        waitUntil(() -> title.equals(((TextView) card.findViewById(ViewIds.title_text)).getText().toString()));
        return card;
    }

    /** Taps the card's action with this label in its Manage tab; returns the screen it starts. */
    private static android.app.Activity manage(android.app.Activity card, String label) {
        androidx.viewpager2.widget.ViewPager2 pager = card.findViewById(ViewIds.view_pager);
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Manage".contentEquals(tabs.getTabAt(i).getText())) pager.setCurrentItem(i, false);
        waitUntil(() -> reveal(card.findViewById(ViewIds.actionsRecyclerView), label));
        clickText(card.getWindow().getDecorView(), label);
        return fgu.schoox.FromLauncher.next(card);
    }

    /** L1 categories: a category ticked in the library's category drawer, then OK, narrows the list to it. */
    @Test
    public void categoryDrawerFiltersTheList() throws Exception {
        core.schoox.Activity_Home home = library("Fire Safety Basics");
        home.findViewById(ViewIds.menuButton).performClick();
        // The screen draws its frames while the category drawer slides in.
        View drawer = home.findViewById(ViewIds.containerDrawer);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(frame);
            return reveal(drawer, "Customer service");
        });
        clickText(drawer, "Customer service");
        View ok = drawer.findViewById(ViewIds.ok_button);
        assertTrue(ok.isShown());
        ok.performClick();
        waitUntil(() -> reveal(home.getWindow().getDecorView(), "Customer Greeting")
                && !reveal(home.getWindow().getDecorView(), "Fire Safety Basics"));
    }

    /** L1 the library's filter sheet offers the languages of its items; one picked narrows the list to it. */
    @Test
    public void filterSheetFiltersTheListByLanguage() throws Exception {
        core.schoox.Activity_Home home = library("Fire Safety Basics");
        home.findViewById(ViewIds.filterIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.tapRow(sheet.findViewById(ViewIds.recyclerView), "Espa\u00f1ol");
        sheet.findViewById(ViewIds.applyButton).performClick();
        waitUntil(() -> reveal(home.getWindow().getDecorView(), "Customer Greeting")
                && !reveal(home.getWindow().getDecorView(), "Fire Safety Basics"));
    }

    /** L1 a group's library, from the group card's "see all" under its latest content. */
    @Test
    public void browseGroupLibrary() throws Exception {
        android.app.Activity card = core.schoox.groups.GroupsJobsTest.openGroup(signedIn(), "New Managers");
        waitUntil(() -> card.findViewById(ViewIds.content_see_all) != null && card.findViewById(ViewIds.content_see_all).isShown());
        assertEquals("Team Playbook", ((TextView) card.findViewById(ViewIds.content_title)).getText().toString());
        clickText(card.findViewById(ViewIds.content_row), "see all");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(card);
        // The group's own item shows; the academy library's items stay out.
        waitUntil(() -> rows(screen).contains("Team Playbook"));
        assertFalse(rows(screen).contains("Fire Safety Basics"));
        // No terms to accept: their Accept button stays hidden with them.
        org.junit.Assert.assertNull(findShown(screen.getWindow().getDecorView(), "Accept"));
    }

    /** L2 open an item's card from the library and mark it as a favourite. */
    @Test
    public void elementCardOpensAndMarksFavourite() throws Exception {
        android.app.Activity card = openCard("Fire Safety Basics");
        waitUntil(() -> "Fire Safety Basics".equals(((TextView) card.findViewById(ViewIds.title_text)).getText().toString())
                && card.findViewById(ViewIds.favorite_layout) != null && card.findViewById(ViewIds.favorite_layout).isShown());
        card.findViewById(ViewIds.favorite_button).performClick();
        waitUntil(() -> server.store().first("libraryFavorites", "elementId", 1) != null);
        assertEquals(1001, server.store().first("libraryFavorites", "elementId", 1).getInt("userId"));
    }

    /** L2 an item already marked as favourite shows so on its card, and the button unmarks it. */
    @Test
    public void elementCardUnmarksFavourite() throws Exception {
        server.store().insert("libraryFavorites", new org.json.JSONObject().put("userId", 1001).put("elementId", 2));
        android.app.Activity card = openCard("First Aid Guide");
        waitUntil(() -> card.findViewById(ViewIds.favorite_layout) != null && card.findViewById(ViewIds.favorite_layout).isShown());
        card.findViewById(ViewIds.favorite_button).performClick();
        waitUntil(() -> server.store().first("libraryFavorites", "elementId", 2) == null);
    }

    /** L2 edit an item: new title and a tag are saved, the language list comes from the server. */
    @Test
    public void editElementSavesTitleAndTag() throws Exception {
        Activity_ElementEdit screen = (Activity_ElementEdit) manage(openCard("Fire Safety Basics"), "Edit");
        waitUntil(() -> screen.findViewById(ViewIds.languageValue).getVisibility() == View.VISIBLE);
        ((TextView) screen.findViewById(ViewIds.titleInput)).setText("Fire Safety 101");
        ((TextView) screen.findViewById(ViewIds.tagInput)).setText("drill ");
        screen.findViewById(ViewIds.elementSaveButton).performClick();
        waitUntil(screen::isFinishing);
        org.json.JSONObject item = server.store().byId("libraryItems", 1);
        assertEquals("Fire Safety 101", item.getString("title"));
        assertEquals("drill", item.getJSONArray("tags").getString(0));
    }

    /** L2 set an item's expiry date with its files deleted on expiry. */
    @Test
    public void expirationDateIsSaved() throws Exception {
        Activity_EditExpirationDate screen = (Activity_EditExpirationDate) manage(openCard("Fire Safety Basics"), "Edit Expiration Date");
        assertFalse(screen.findViewById(ViewIds.dateErrorLabel).isShown());
        ((android.widget.CheckBox) screen.findViewById(ViewIds.deleteFilesCheckbox)).setChecked(true);
        // Save without a date is refused while the files are to be deleted.
        screen.findViewById(ViewIds.saveButton).performClick();
        assertTrue(screen.findViewById(ViewIds.dateErrorLabel).isShown());
        // The date picker hands back 2027-03-15 12:00 UTC in seconds.
        screen.onDateChosen(1805112000L, 0);
        screen.findViewById(ViewIds.saveButton).performClick();
        waitUntil(screen::isFinishing);
        org.json.JSONObject item = server.store().byId("libraryItems", 1);
        assertTrue(item.getString("expirationDateUTC").startsWith("2027-03-15"));
        assertTrue(item.getBoolean("deleteExpired"));
    }

    /** L3 share a web page from another app: the server reads it and it is saved in the library. */
    @Test
    public void sharedLinkIsSavedToLibrary() throws Exception {
        signedIn();
        // What another app's share sheet sends.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "https://example.com/menu");
        Activity_ExternalShareUrl share = (Activity_ExternalShareUrl) fromOs(send);
        androidx.recyclerview.widget.RecyclerView academies = share.findViewById(ViewIds.list);
        waitUntil(() -> academies.getChildCount() == 1);
        academies.getChildAt(0).performClick();
        waitUntil(share::isFinishing);
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(core.schoox.content_library.save.Activity_Save.class.getName(), next.getComponent().getClassName());
        android.app.Activity save = Robolectric.buildActivity(core.schoox.content_library.save.Activity_Save.class, next).setup().get();
        assertEquals("This week's lunch menu", ((TextView) save.findViewById(ViewIds.title_input)).getText().toString());
        save.findViewById(ViewIds.save_button).performClick();
        waitUntil(save::isFinishing);
        org.json.JSONObject item = server.store().first("libraryItems", "url", "https://example.com/menu");
        assertEquals("This week's lunch menu", item.getString("title"));
        assertEquals(1001, item.getInt("ownerId"));
    }

    /** L2 share an item with a member of the academy. */
    @Test
    public void elementSharedWithMember() throws Exception {
        android.app.Activity choice = manage(openCard("Fire Safety Basics"), "Share\u2026");
        choice.findViewById(ViewIds.share_members_layout).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        Activity_Share share = Robolectric.buildActivity(Activity_Share.class, next).setup().visible().get();
        ListView members = share.findViewById(ViewIds.list);
        waitUntil(() -> members.getChildCount() > 0 && !texts(members.getChildAt(0)).isEmpty());
        String chosen = texts(members.getChildAt(0));
        members.getChildAt(0).performClick();
        assertTrue(share.findViewById(ViewIds.send_button).isEnabled());
        share.findViewById(ViewIds.send_button).performClick();
        waitUntil(share::isFinishing);
        org.json.JSONObject row = server.store().first("libraryShares", "elementId", 1);
        assertEquals(1001, row.getInt("fromUserId"));
        org.json.JSONObject to = server.store().byId("users", row.get("toUserId"));
        assertTrue(chosen.contains(to.getString("firstName")));
    }

    /** L2 add an item to a category of one of the user's academies. */
    @Test
    public void elementAddedToAcademyCategory() throws Exception {
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) manage(openCard("Customer Greeting"), "Add to Academy");
        // The academies, then the picked academy's categories.
        waitUntil(() -> row(screen, "Example Academy") >= 0);
        visibleList(screen).getChildAt(row(screen, "Example Academy")).performClick();
        waitUntil(() -> row(screen, "Safety") >= 0);
        visibleList(screen).getChildAt(row(screen, "Safety")).performClick();
        screen.findViewById(ViewIds.shareDoneButton).performClick();
        // "We're sharing your content": its OK closes the screen.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        org.json.JSONObject copy = server.store().first("libraryItems", "copiedFrom", 3);
        assertEquals(11, copy.getInt("categoryId"));
        assertEquals(501, copy.getInt("academyId"));
    }

    /** L2 add an item to a course of the academy as supplemental material. */
    @Test
    public void elementAddedToCourseAsMaterial() throws Exception {
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) manage(openCard("First Aid Guide"), "Add to\u2026");
        waitUntil(() -> row(screen, "Courses - as Material") >= 0);
        View option = visibleList(screen).getChildAt(row(screen, "Courses - as Material"));
        option.findViewById(ViewIds.shareOptionContainer).performClick();
        waitUntil(() -> row(screen, "Workplace Safety Basics") >= 0);
        visibleList(screen).getChildAt(row(screen, "Workplace Safety Basics")).performClick();
        screen.findViewById(ViewIds.destinations_done).performClick();
        // "We're sharing your content": its OK closes the screen.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        org.json.JSONObject added = server.store().first("libraryAttachments", "elementId", 2);
        assertEquals("courseIdsToAddAsMaterial", added.getString("as"));
        assertEquals(3101, added.getInt("targetId"));
    }

    /** L2 categories: copy an item of "Safety" into another category of the library. */
    @Test
    public void elementCopiedToCategory() throws Exception {
        signedIn();
        // As ContentActionHandler starts "copy to category" for an item shown in its category.
        java.util.ArrayList<app.catalog.Category> all = new java.util.ArrayList<>();
        for (Object[] c : new Object[][] {{11, "Safety"}, {12, "Customer service"}}) {
            app.catalog.Category category = new app.catalog.Category();
            category.setId((Integer) c[0]);
            category.setName((String) c[1]);
            category.setLocked(true); // writable
            all.add(category);
        }
        java.util.ArrayList<app.catalog.Category> current = new java.util.ArrayList<>();
        current.add(all.get(0));
        Intent start = new Intent(app, Activity_ElementEditCategories.class);
        start.putExtra("action", "copy");
        start.putExtra("element_id", 1);
        start.putExtra("all_categories", all);
        start.putExtra("selected_categories", current);
        Activity_ElementEditCategories screen = Robolectric.buildActivity(Activity_ElementEditCategories.class, start).setup().visible().get();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.categoriesList);
        waitUntil(() -> list.getChildCount() == 2);
        // The category it is in cannot be picked; the other can.
        list.getChildAt(0).performClick();
        assertFalse(screen.findViewById(ViewIds.saveButton).isEnabled());
        list.getChildAt(1).performClick();
        screen.findViewById(ViewIds.saveButton).performClick();
        waitUntil(screen::isFinishing);
        org.json.JSONObject copy = server.store().first("libraryItems", "copiedFrom", 1);
        assertEquals(12, copy.getInt("categoryId"));
        assertEquals(11, server.store().byId("libraryItems", 1).getInt("categoryId"));
    }

    /**
     * L3 share a file from another app into the library: it is copied in, queued for upload to the
     * chosen academy, stored in S3, and the server is told, which lists it among the files in process.
     */
    @Test
    public void sharedFileIsUploadedToLibrary() throws Exception {
        signedIn();
        // The other app's content provider hands over the document.
        android.net.Uri uri = android.net.Uri.parse("content://com.example.files/docs/menu-2027.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("%PDF-1.4 menu".getBytes("ISO-8859-1")));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        Activity_ExternalShareFile share = (Activity_ExternalShareFile) fromOs(send);
        androidx.recyclerview.widget.RecyclerView academies = share.findViewById(ViewIds.list);
        waitUntil(() -> academies.getChildCount() == 1);
        academies.getChildAt(0).performClick();
        waitUntil(() -> share.getString(StringIds.uploadAdded).equals(((TextView) share.findViewById(ViewIds.statusText)).getText().toString()));
        // The bytes reach the file store; the app then tells the server, which lists it as converting.
        waitUntil(() -> inProcess("_menu2027.pdf") != null);
        org.json.JSONObject file = inProcess("_menu2027.pdf");
        assertEquals(501, file.getInt("academyId"));
        assertEquals(1001, file.getInt("ownerId"));
        org.json.JSONObject stored = server.store().first("s3Objects", "key", file.getString("title"));
        assertEquals("%PDF-1.4 menu", new String(java.util.Base64.getDecoder().decode(stored.getString("data")), "ISO-8859-1"));
        // The finished upload leaves the app's queue.
        waitUntil(() -> core.schoox.utils.UploadsDao.getAllUploads(app).isEmpty());
        // The confirmation stays two seconds, then the share sheet closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(share.isFinishing());
    }

    /**
     * L3 the library's upload buttons: the file the system picker, the video the camera and the video
     * the gallery hands back are each uploaded to the library, which then counts them in process.
     */
    @Test
    public void pickedFileAndVideosAreUploadedToLibrary() throws Exception {
        // The device has a camera app; the user has let the app use the camera and read videos.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Record";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE), camera);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_VIDEO);
        core.schoox.Activity_Home home = signedIn();
        org.junit.Assert.assertNull(fgu.schoox.FromLauncher.openMenu(home, "Library"));
        waitUntil(() -> home.findViewById(ViewIds.mainFab) != null && home.findViewById(ViewIds.mainFab).isShown());
        int[] buttons = {ViewIds.uploadFileFab, ViewIds.takeVideoFab, ViewIds.uploadVideoFab};
        String[] files = {"menu-2027.pdf", "drill.mp4", "greeting.mp4"};
        for (int i = 0; i < buttons.length; i++) {
            int button = buttons[i];
            home.findViewById(ViewIds.mainFab).performClick();
            waitUntil(() -> home.findViewById(button).isShown());
            home.findViewById(button).performClick();
            // The picker or camera answers with a document of its provider.
            android.net.Uri uri = android.net.Uri.parse("content://com.example.files/docs/" + files[i]);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(files[i].getBytes("ISO-8859-1")));
            Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().setData(uri));
            String key = "_" + files[i].replace("-", "");
            waitUntil(() -> inProcess(key) != null);
            org.json.JSONObject file = inProcess(key);
            assertEquals(501, file.getInt("academyId"));
            org.json.JSONObject stored = server.store().first("s3Objects", "key", file.getString("title"));
            assertEquals(files[i], new String(java.util.Base64.getDecoder().decode(stored.getString("data")), "ISO-8859-1"));
        }
        // The seed's converting file and the three uploads.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            View count = fgu.schoox.FromLauncher.findText(home.getWindow().getDecorView(), "4 files are in process");
            return count != null && count.isShown();
        });
    }

    private org.json.JSONObject inProcess(String keyEnd) {
        for (org.json.JSONObject f : server.store().list("libraryFilesInProcess"))
            if (f.optString("title").endsWith(keyEnd)) return f;
        return null;
    }

    /** The shown list of the add-to screen, and the row that names an entry (-1: none yet). */
    private static androidx.recyclerview.widget.RecyclerView visibleList(android.app.Activity screen) {
        androidx.recyclerview.widget.RecyclerView shown = null;
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(screen.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof androidx.recyclerview.widget.RecyclerView && v.isShown()) shown = (androidx.recyclerview.widget.RecyclerView) v;
            else if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return shown;
    }

    private static int row(android.app.Activity screen, String name) {
        androidx.recyclerview.widget.RecyclerView list = visibleList(screen);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("|" + name + "|") || texts(list.getChildAt(i)).startsWith(name + "|")) return i;
        return -1;
    }

    private static String rows(android.app.Activity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        StringBuilder b = new StringBuilder();
        if (list == null || list.getAdapter() == null) return "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            try {
                b.append(texts(list.getAdapter().getView(i, null, list)));
            } catch (RuntimeException e) {
                // a footer row that binds nothing
            }
        }
        return b.toString();
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
