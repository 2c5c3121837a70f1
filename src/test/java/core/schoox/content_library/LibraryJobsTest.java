package core.schoox.content_library;

import static fgu.schoox.FromLauncher.clickText;
import static fgu.schoox.FromLauncher.findShown;
import static fgu.schoox.FromLauncher.reveal;
import static fgu.schoox.FromLauncher.tap;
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
 * academy 501, which has a library home page): browse the library's home page from home's side menu,
 * its categories from the category drawer, narrowed by the filter sheet, and a group's library from
 * its card; the element card (opened from a home page block; details, favourite) and
 * its Manage actions: edit, expiry date, share with a member, add to an academy's category or to a
 * course; copy to a category; share a web page or a file into the app from another app, through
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

    /**
     * From home's side menu: the library's home page and its blocks; a block's item marked as a
     * favourite from its card joins the Favorites block; its More info opens the item's card,
     * which shows its details and downloads its file.
     */
    @Test
    public void browseLibraryAndOpenACard() throws Exception {
        core.schoox.Activity_Home home = library("Fire Safety Basics");
        // the blocks take the page below the files' status: more than one block shows at once
        fgu.schoox.FromLauncher.layOut(home.getWindow().getDecorView());
        assertTrue(((androidx.recyclerview.widget.RecyclerView) home.findViewById(ViewIds.blocks_list)).getChildCount() > 1);
        assertTrue(reveal(home.getWindow().getDecorView(), "Promoted"));
        assertTrue(reveal(home.getWindow().getDecorView(), "Customer Greeting"));
        tap(libraryCard(home, "Fire Safety Basics").findViewById(ViewIds.favorite_button));
        waitUntil(() -> server.store().first("libraryFavorites", "elementId", 1) != null);
        // The home page loads its blocks again: the Favorites block now holds the item.
        waitUntil(() -> {
            View page = home.getWindow().getDecorView();
            fgu.schoox.FromLauncher.layOut(page);
            View favorites = reveal(page, "Favorites") ? findShown(page, "Favorites") : null;
            return favorites != null && reveal((View) favorites.getParent(), "Fire Safety Basics");
        });
        tap(libraryCard(home, "Fire Safety Basics").findViewById(ViewIds.details_button));
        android.app.Activity card = fgu.schoox.FromLauncher.next(home);
        waitUntil(() -> "Fire Safety Basics".equals(((TextView) card.findViewById(ViewIds.title_text)).getText().toString()));
        String[][] shown = {{"file_type_value", "mp4"}, {"size_value", "1 MB"}, {"duration_value", "12:34"},
                {"language_value", "English"}, {"upload_date_value", "Nov 2, 2026"}, {"average_rating_value", "4.0"}};
        for (String[] field : shown) {
            TextView value = card.findViewById(card.getResources().getIdentifier(field[0], "id", card.getPackageName()));
            assertEquals(field[0], field[1], value.getText().toString());
            assertTrue(field[0], value.isShown());
        }
        // Its file is offered for download: Download lists the stand-in's stored file in the system's downloads.
        tap(card.findViewById(ViewIds.download_button));
        android.database.Cursor listed = ((android.app.DownloadManager) card.getSystemService(android.content.Context.DOWNLOAD_SERVICE))
                .query(new android.app.DownloadManager.Query());
        assertTrue("no download listed", listed.moveToFirst());
        assertEquals(server.url() + "/files.storage.example/library/501/1-fire-safety-basics.mp4",
                listed.getString(listed.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)));
    }

    /** The phone turned on an item's card: its details' Download lists its file in the system's downloads. */
    @Test
    public void cardDownloadsAfterThePhoneTurns() throws Exception {
        android.app.Activity card = fgu.schoox.FromLauncher.turned(openCard("Fire Safety Basics"));
        waitUntil(() -> card.findViewById(ViewIds.download_button) != null && card.findViewById(ViewIds.download_button).isShown());
        tap(card.findViewById(ViewIds.download_button));
        android.database.Cursor listed = ((android.app.DownloadManager) card.getSystemService(android.content.Context.DOWNLOAD_SERVICE))
                .query(new android.app.DownloadManager.Query());
        assertTrue("no download listed", listed.moveToFirst());
    }

    /** Signs in and opens home's Library entry, once it shows the item with this title. */
    private static core.schoox.Activity_Home library(String title) {
        core.schoox.Activity_Home home = signedIn();
        org.junit.Assert.assertNull(fgu.schoox.FromLauncher.openMenu(home, "Library"));
        waitUntil(() -> reveal(home.getWindow().getDecorView(), title));
        return home;
    }

    /** The card of the library home page's block item with this title, as the home page shows it. */
    private static View libraryCard(core.schoox.Activity_Home home, String title) {
        waitUntil(() -> reveal(home.getWindow().getDecorView(), title));
        View card = findShown(home.getWindow().getDecorView(), title);
        while (card.findViewById(ViewIds.details_button) == null) card = (View) card.getParent();
        return card;
    }

    /** Signs in, opens home's Library entry and the card of the item with this title, by More info on its card on the library's home page. */
    private static android.app.Activity openCard(String title) {
        core.schoox.Activity_Home home = library(title);
        tap(libraryCard(home, title).findViewById(ViewIds.details_button));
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

    /**
     * Categories, from the library's home page: a search in the category drawer narrows its categories; a category ticked
     * there, then OK, narrows the list to it;
     * a link's row's play icon opens the link in the web viewer.
     */
    @Test
    public void categoryDrawerFiltersTheList() throws Exception {
        core.schoox.Activity_Home home = library("Fire Safety Basics");
        // A search typed in the drawer before anything is ticked narrows its categories to the matching ones.
        tap(home.findViewById(ViewIds.menuButton));
        fgu.schoox.FromLauncher.slide(home, androidx.core.view.GravityCompat.END, true);
        View drawer = home.findViewById(ViewIds.containerDrawer);
        waitUntil(() -> reveal(drawer, "Safety"));
        fgu.schoox.FromLauncher.type(drawer.findViewById(ViewIds.search_field), "Customer");
        fgu.schoox.FromLauncher.pause(2100); // the drawer searches once typing has paused for two seconds
        waitUntil(() -> reveal(drawer, "Customer service") && !reveal(drawer, "Safety"));
        fgu.schoox.FromLauncher.slide(home, androidx.core.view.GravityCompat.END, false);
        categories(home, "Customer service");
        waitUntil(() -> reveal(home.getWindow().getDecorView(), "Customer Greeting")
                && !reveal(home.getWindow().getDecorView(), "Fire Safety Basics"));
        View row = findShown(home.getWindow().getDecorView(), "Customer Greeting");
        while (row.findViewById(ViewIds.playIcon) == null) row = (View) row.getParent();
        tap(row.findViewById(ViewIds.playIcon));
        android.app.Activity page = fgu.schoox.FromLauncher.next(home);
        assertEquals("https://example.com/greeting", shadowOf((android.webkit.WebView) page.findViewById(ViewIds.web_view)).getLastLoadedUrl());
    }

    /** The library's filter sheet offers the languages of its items (both categories ticked); one picked narrows the list to it. */
    @Test
    public void filterSheetFiltersTheListByLanguage() throws Exception {
        core.schoox.Activity_Home home = library("Fire Safety Basics");
        categories(home, "Safety", "Customer service");
        waitUntil(() -> home.findViewById(ViewIds.filterIcon).isShown() && reveal(home.getWindow().getDecorView(), "First Aid Guide"));
        tap(home.findViewById(ViewIds.filterIcon));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.tapRow(sheet.findViewById(ViewIds.recyclerView), "Espa\u00f1ol");
        tap(sheet.findViewById(ViewIds.applyButton));
        waitUntil(() -> reveal(home.getWindow().getDecorView(), "Customer Greeting")
                && !reveal(home.getWindow().getDecorView(), "Fire Safety Basics"));
    }

    /** The library's category drawer opened from its button, these categories ticked, then OK. */
    private static void categories(core.schoox.Activity_Home home, String... names) {
        tap(home.findViewById(ViewIds.menuButton));
        fgu.schoox.FromLauncher.slide(home, androidx.core.view.GravityCompat.END, true);
        View drawer = home.findViewById(ViewIds.containerDrawer);
        waitUntil(() -> reveal(drawer, names[0]));
        // OK, touched before anything is ticked, does nothing: the drawer stays open on its categories.
        View ok = drawer.findViewById(ViewIds.ok_button);
        assertTrue(ok.isShown());
        touch(ok);
        assertTrue(reveal(drawer, names[0]));
        for (String name : names) {
            reveal(drawer, name);
            clickText(drawer, name);
        }
        tap(drawer.findViewById(ViewIds.ok_button));
        fgu.schoox.FromLauncher.slide(home, androidx.core.view.GravityCompat.END, false);
    }

    /** A finger's touch on the view's middle, handed down from its window as touches are (a view that takes no taps lets it pass). */
    private static void touch(View view) {
        View root = view.getRootView();
        fgu.schoox.FromLauncher.layOut(root);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A group's library, from the group card's "see all" under its latest content. */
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

    /** The "Team Playbook" row of the group library's list tapped open; its card's Comments tab chosen. */
    private static android.app.Activity playbookComments(android.app.Activity screen, ListView items) {
        waitUntil(() -> reveal(items, "Team Playbook"));
        View row = findShown(items, "Team Playbook");
        while (row.getParent() != items) row = (View) row.getParent();
        tap(row.findViewById(ViewIds.firstTarget));
        android.app.Activity card = fgu.schoox.FromLauncher.next(screen);
        fgu.schoox.FromLauncher.tapTab(card.findViewById(ViewIds.tab_layout), "Comments");
        return card;
    }

    /**
     * Comments: a group library's item ("Team Playbook" of New Managers) opened from its row; its card's Comments
     * tab lists the item's comments; one typed and posted is stored and joins them, and its Delete takes it off again; one with an ampersand is stored whole.
     */
    @Test
    public void commentAddedToGroupItem() throws Exception {
        android.app.Activity group = core.schoox.groups.GroupsJobsTest.openGroup(signedIn(), "New Managers");
        waitUntil(() -> group.findViewById(ViewIds.content_see_all) != null && group.findViewById(ViewIds.content_see_all).isShown());
        clickText(group.findViewById(ViewIds.content_row), "see all");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(group);
        ListView items = screen.findViewById(android.R.id.list);
        android.app.Activity card = playbookComments(screen, items);
        View page = card.getWindow().getDecorView();
        waitUntil(() -> reveal(page, "Page three answers most of my questions."));
        assertEquals("Page three answers most of my questions.", fgu.schoox.FromLauncher.read(findShown(page, "Page three answers most of my questions.")));
        fgu.schoox.FromLauncher.type(card.findViewById(ViewIds.F0), "Ready for Monday");
        tap(card.findViewById(ViewIds.I0));
        waitUntil(() -> server.store().first("libraryComments", "comment", "Ready for Monday") != null);
        org.json.JSONObject added = server.store().first("libraryComments", "comment", "Ready for Monday");
        assertEquals(4, added.getInt("elementId"));
        assertEquals(1001, added.getInt("userId"));
        waitUntil(() -> reveal(card.findViewById(ViewIds.i9), "Ready for Monday"));
        assertEquals("Page three answers most of my questions.|Ready for Monday|", comments(card));
        // The card opened again lists them in the same order: the posted comment stays below.
        card.finish();
        fgu.schoox.FromLauncher.returnTo(screen);
        android.app.Activity again = playbookComments(screen, items);
        View list = again.findViewById(ViewIds.i9);
        waitUntil(() -> reveal(list, "Ready for Monday"));
        assertEquals("Page three answers most of my questions.|Ready for Monday|", comments(again));
        // The user's own comment has Delete; confirmed, it goes from the item and from the list.
        View mine = findShown(list, "Ready for Monday");
        while (mine.findViewById(ViewIds.deletableItemDeleteButton) == null) mine = (View) mine.getParent();
        tap(mine.findViewById(ViewIds.deletableItemDeleteButton));
        androidx.fragment.app.FragmentManager dialogs = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) again,
                core.schoox.content_library.content_card.CommentsFragment.class).getChildFragmentManager();
        waitUntil(() -> !dialogs.getFragments().isEmpty());
        fgu.schoox.FromLauncher.confirm(dialogs, dialogs.getFragments().get(0).getTag());
        waitUntil(() -> server.store().first("libraryComments", "comment", "Ready for Monday") == null);
        waitUntil(() -> !reveal(list, "Ready for Monday"));
        assertTrue(reveal(again.getWindow().getDecorView(), "Page three answers most of my questions."));
        // A comment with an ampersand is stored whole.
        fgu.schoox.FromLauncher.type(again.findViewById(ViewIds.F0), "Q&A on Monday");
        tap(again.findViewById(ViewIds.I0));
        waitUntil(() -> server.store().first("libraryComments", "comment", "Q&A on Monday") != null);
    }

    /** The comments that the card's Comments tab lists, top to bottom. */
    private static String comments(android.app.Activity card) {
        androidx.recyclerview.widget.RecyclerView list = card.findViewById(ViewIds.i9);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View shown = fgu.schoox.FromLauncher.row(list, i);
            for (String text : new String[] {"Page three answers most of my questions.", "Ready for Monday"})
                if (findShown(shown, text) != null) b.append(text).append('|');
        }
        return b.toString();
    }

    /** Open an item's card from the library and mark it as a favourite. */
    @Test
    public void elementCardOpensAndMarksFavourite() throws Exception {
        android.app.Activity card = openCard("Fire Safety Basics");
        waitUntil(() -> "Fire Safety Basics".equals(((TextView) card.findViewById(ViewIds.title_text)).getText().toString())
                && card.findViewById(ViewIds.favorite_layout) != null && card.findViewById(ViewIds.favorite_layout).isShown());
        tap(card.findViewById(ViewIds.favorite_button));
        waitUntil(() -> server.store().first("libraryFavorites", "elementId", 1) != null);
        assertEquals(1001, server.store().first("libraryFavorites", "elementId", 1).getInt("userId"));
    }

    /** An item already marked as favourite shows so on its card, and the button unmarks it. */
    @Test
    public void elementCardUnmarksFavourite() throws Exception {
        server.store().insert("libraryFavorites", new org.json.JSONObject().put("userId", 1001).put("elementId", 2));
        android.app.Activity card = openCard("First Aid Guide");
        waitUntil(() -> card.findViewById(ViewIds.favorite_layout) != null && card.findViewById(ViewIds.favorite_layout).isShown());
        tap(card.findViewById(ViewIds.favorite_button));
        waitUntil(() -> server.store().first("libraryFavorites", "elementId", 2) == null);
    }

    /** Edit an item: new title and a tag are saved, the language list comes from the server. */
    @Test
    public void editElementSavesTitleAndTag() throws Exception {
        Activity_ElementEdit screen = (Activity_ElementEdit) manage(openCard("Fire Safety Basics"), "Edit");
        waitUntil(() -> screen.findViewById(ViewIds.languageValue).getVisibility() == View.VISIBLE);
        ((TextView) screen.findViewById(ViewIds.titleInput)).setText("Fire Safety 101");
        ((TextView) screen.findViewById(ViewIds.tagInput)).setText("drill ");
        tap(screen.findViewById(ViewIds.elementSaveButton));
        waitUntil(screen::isFinishing);
        org.json.JSONObject item = server.store().byId("libraryItems", 1);
        assertEquals("Fire Safety 101", item.getString("title"));
        assertEquals("drill", item.getJSONArray("tags").getString(0));
    }

    /** Set an item's expiry date with its files deleted on expiry. */
    @Test
    public void expirationDateIsSaved() throws Exception {
        Activity_EditExpirationDate screen = (Activity_EditExpirationDate) manage(openCard("Fire Safety Basics"), "Edit Expiration Date");
        assertFalse(screen.findViewById(ViewIds.dateErrorLabel).isShown());
        ((android.widget.CheckBox) screen.findViewById(ViewIds.deleteFilesCheckbox)).setChecked(true);
        // Save without a date is refused while the files are to be deleted.
        tap(screen.findViewById(ViewIds.saveButton));
        assertTrue(screen.findViewById(ViewIds.dateErrorLabel).isShown());
        // The date picker hands back 2027-03-15 12:00 UTC in seconds.
        screen.onDateChosen(1805112000L, 0);
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        org.json.JSONObject item = server.store().byId("libraryItems", 1);
        assertTrue(item.getString("expirationDateUTC").startsWith("2027-03-15"));
        assertTrue(item.getBoolean("deleteExpired"));
    }

    /** The phone turned after an expiry date is picked: the date stays, and Save stores it. */
    @Test
    public void expirationDateStaysWhenThePhoneTurns() throws Exception {
        Activity_EditExpirationDate opened = (Activity_EditExpirationDate) manage(openCard("Fire Safety Basics"), "Edit Expiration Date");
        opened.onDateChosen(1805112000L, 0);
        Activity_EditExpirationDate screen = fgu.schoox.FromLauncher.turned(opened);
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        assertTrue(server.store().byId("libraryItems", 1).getString("expirationDateUTC").startsWith("2027-03-15"));
    }

    /** The expiry date field tapped and the phone turned with the picker open; 15 March 2027 set in it, OK, then Save stores that day. */
    @Test
    public void expirationDatePickedAfterThePhoneTurns() throws Exception {
        Activity_EditExpirationDate opened = (Activity_EditExpirationDate) manage(openCard("Fire Safety Basics"), "Edit Expiration Date");
        tap(opened.findViewById(ViewIds.expirationDateInput));
        Activity_EditExpirationDate screen = fgu.schoox.FromLauncher.turned(opened);
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker0");
        waitUntil(() -> shown.getDialog() != null);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) shown.getDialog();
        picker.updateDate(2027, java.util.Calendar.MARCH, 15);
        tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        assertTrue(server.store().byId("libraryItems", 1).getString("expirationDateUTC").startsWith("2027-03-15"));
    }

    /** With the connection lost, saving an item's expiry date shows the error, and Save stays enabled for another try. */
    @Test
    public void expirationDateSaveCanBeRetriedAfterAnError() throws Exception {
        Activity_EditExpirationDate screen = (Activity_EditExpirationDate) manage(openCard("Fire Safety Basics"), "Edit Expiration Date");
        server.stop();
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(() -> "Something went wrong. Please try again.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(ViewIds.saveButton).isEnabled());
    }

    /** Share a web page from another app: the server reads it and it is saved in the library. */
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
        tap(academies.getChildAt(0));
        waitUntil(share::isFinishing);
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(core.schoox.content_library.save.Activity_Save.class.getName(), next.getComponent().getClassName());
        android.app.Activity save = Robolectric.buildActivity(core.schoox.content_library.save.Activity_Save.class, next).setup().get();
        assertEquals("This week's lunch menu", ((TextView) save.findViewById(ViewIds.title_input)).getText().toString());
        tap(save.findViewById(ViewIds.save_button));
        waitUntil(save::isFinishing);
        org.json.JSONObject item = server.store().first("libraryItems", "url", "https://example.com/menu");
        assertEquals("This week's lunch menu", item.getString("title"));
        assertEquals(1001, item.getInt("ownerId"));
    }

    /**
     * Add URL, from the library's add button (home's floating button leaves it free): an address whose page the
     * server cannot read is saved with its host and path as the title; the header's search finds it and opens its card, with no Download.
     */
    @Test
    public void addUrlSavesALink() throws Exception {
        core.schoox.Activity_Home home = signedIn();
        org.junit.Assert.assertNull(fgu.schoox.FromLauncher.openMenu(home, "Library"));
        waitUntil(() -> home.findViewById(ViewIds.mainFab) != null && home.findViewById(ViewIds.mainFab).isShown());
        tap(home.findViewById(ViewIds.mainFab));
        waitUntil(() -> home.findViewById(ViewIds.addUrlFab).isShown());
        tap(home.findViewById(ViewIds.addUrlFab));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.type(dialog.findViewById(ViewIds.urlInput), "https://example.org/guides/knots");
        tap(dialog.findViewById(ViewIds.fetchButton));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        android.app.Activity save = fgu.schoox.FromLauncher.next(home);
        assertEquals("example.org/guides/knots", ((TextView) save.findViewById(ViewIds.title_input)).getText().toString());
        tap(save.findViewById(ViewIds.save_button));
        waitUntil(save::isFinishing);
        org.json.JSONObject item = server.store().first("libraryItems", "url", "https://example.org/guides/knots");
        assertEquals("example.org/guides/knots", item.getString("title"));
        assertEquals("link", item.getString("view_class"));
        // The library's header search finds it; its row opens its card, which shows its title.
        fgu.schoox.FromLauncher.returnTo(home);
        tap(home.findViewById(ViewIds.filterButton));
        android.app.Activity search = fgu.schoox.FromLauncher.next(home);
        fgu.schoox.FromLauncher.type(search.findViewById(ViewIds.search_input), "knots");
        fgu.schoox.FromLauncher.pause(1100);
        waitUntil(() -> search.findViewById(ViewIds.content_recycler).isShown());
        fgu.schoox.FromLauncher.tapRow(search.findViewById(ViewIds.content_recycler), "example.org/guides/knots");
        android.app.Activity card = fgu.schoox.FromLauncher.next(search);
        waitUntil(() -> "example.org/guides/knots".equals(((TextView) card.findViewById(ViewIds.title_text)).getText().toString()));
        // A web link has no file: its details offer no Download.
        waitUntil(() -> "Alex Learner".equals(((TextView) card.findViewById(ViewIds.creator_value)).getText().toString()));
        assertFalse(card.findViewById(ViewIds.download_layout).isShown());
    }

    /** Share an item with a member of the academy. */
    @Test
    public void elementSharedWithMember() throws Exception {
        android.app.Activity choice = manage(openCard("Fire Safety Basics"), "Share\u2026");
        tap(choice.findViewById(ViewIds.share_members_layout));
        Intent next = shadowOf(choice).getNextStartedActivity();
        Activity_Share share = Robolectric.buildActivity(Activity_Share.class, next).setup().visible().get();
        ListView members = share.findViewById(ViewIds.list);
        waitUntil(() -> members.getChildCount() > 0 && !texts(members.getChildAt(0)).isEmpty());
        String chosen = texts(members.getChildAt(0));
        tap(members.getChildAt(0));
        tap(share.findViewById(ViewIds.send_button));
        waitUntil(share::isFinishing);
        org.json.JSONObject row = server.store().first("libraryShares", "elementId", 1);
        assertEquals(1001, row.getInt("fromUserId"));
        org.json.JSONObject to = server.store().byId("users", row.get("toUserId"));
        assertTrue(chosen.contains(to.getString("firstName")));
    }

    /**
     * Share an item with a group: Share…'s Groups row lists the academy's groups; one ticked, Next, then Share and
     * the confirmation's OK: the item is shared with that group, whose library then lists it beside its own items (a
     * saved web link among them).
     */
    @Test
    public void elementSharedWithGroup() throws Exception {
        core.schoox.Activity_Home home = library("Fire Safety Basics");
        tap(libraryCard(home, "Fire Safety Basics").findViewById(ViewIds.details_button));
        android.app.Activity card = fgu.schoox.FromLauncher.next(home);
        waitUntil(() -> "Fire Safety Basics".equals(((TextView) card.findViewById(ViewIds.title_text)).getText().toString()));
        android.app.Activity choice = manage(card, "Share\u2026");
        tap(choice.findViewById(ViewIds.share_groups_layout));
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) fgu.schoox.FromLauncher.next(choice);
        androidx.recyclerview.widget.RecyclerView groups = screen.findViewById(ViewIds.recyclerView);
        waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() >= 3);
        fgu.schoox.FromLauncher.tapRow(groups, "Safety Champions");
        tap(screen.findViewById(ViewIds.activity_assignments_next_button));
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("attachments") != null);
        tap(screen.findViewById(ViewIds.activity_assignments_next_button));
        fgu.schoox.FromLauncher.confirm(screen.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(() -> server.store().first("libraryGroupShares", "elementId", 1) != null);
        org.json.JSONObject row = server.store().first("libraryGroupShares", "elementId", 1);
        assertEquals(301, row.getInt("groupId"));
        assertEquals(1001, row.getInt("fromUserId"));
        android.app.Activity group = core.schoox.groups.GroupsJobsTest.openGroup(home, "Safety Champions");
        waitUntil(() -> group.findViewById(ViewIds.content_see_all) != null && group.findViewById(ViewIds.content_see_all).isShown());
        clickText(group.findViewById(ViewIds.content_row), "see all");
        android.app.Activity library = fgu.schoox.FromLauncher.next(group);
        ListView items = library.findViewById(android.R.id.list);
        waitUntil(() -> reveal(items, "Fire Safety Basics"));
        assertTrue(reveal(items, "Knot tying guide"));
    }

    /** Share an item with a group in an academy of twenty-three groups: the list flung to its end keeps the first twenty and adds the last three. */
    @Test
    public void groupListFlungToItsEndKeepsEveryGroup() throws Exception {
        for (long id = 7857; id <= 7876; id++)
            server.store().insert("groups", new org.json.JSONObject().put("id", id).put("academyId", 501).put("title", "Zone Group " + id));
        android.app.Activity choice = manage(openCard("Fire Safety Basics"), "Share\u2026");
        tap(choice.findViewById(ViewIds.share_groups_layout));
        androidx.recyclerview.widget.RecyclerView groups = fgu.schoox.FromLauncher.listOf(fgu.schoox.FromLauncher.next(choice), ViewIds.recyclerView, 20);
        groups.fling(0, 20000);
        waitUntil(() -> groups.getAdapter().getItemCount() == 23);
        assertEquals("Customer Service Stars", ((TextView) fgu.schoox.FromLauncher.row(groups, 0).findViewById(ViewIds.groupName)).getText().toString());
    }

    /** Add an item to a category of one of the user's academies; back from the categories lists the academies once. */
    @Test
    public void elementAddedToAcademyCategory() throws Exception {
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) manage(openCard("Customer Greeting"), "Add to Academy");
        // The academies, then the picked academy's categories.
        waitUntil(() -> row(screen, "Example Academy") >= 0);
        tap(visibleList(screen).getChildAt(row(screen, "Example Academy")));
        waitUntil(() -> row(screen, "Safety") >= 0);
        // Back from the categories: the academies again, each once, under the screen's own title.
        screen.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> row(screen, "Example Academy") >= 0);
        assertEquals("Add to Academy", screen.getTitle().toString());
        assertEquals(server.store().byId("users", 1001).getJSONArray("academyIds").length(), visibleList(screen).getAdapter().getItemCount());
        tap(visibleList(screen).getChildAt(row(screen, "Example Academy")));
        waitUntil(() -> row(screen, "Safety") >= 0);
        tap(visibleList(screen).getChildAt(row(screen, "Safety")));
        tap(screen.findViewById(ViewIds.shareDoneButton));
        // "We're sharing your content": its OK closes the screen.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(screen::isFinishing);
        org.json.JSONObject copy = server.store().first("libraryItems", "copiedFrom", 3);
        assertEquals(11, copy.getInt("categoryId"));
        assertEquals(501, copy.getInt("academyId"));
    }

    /** The phone turned while the academies are listed to add an item to: the academy tapped lists its categories. */
    @Test
    public void addToAcademyStaysWhenThePhoneTurns() throws Exception {
        androidx.fragment.app.FragmentActivity opened = (androidx.fragment.app.FragmentActivity) manage(openCard("Customer Greeting"), "Add to Academy");
        waitUntil(() -> row(opened, "Example Academy") >= 0);
        androidx.fragment.app.FragmentActivity screen = fgu.schoox.FromLauncher.turned(opened);
        waitUntil(() -> row(screen, "Example Academy") >= 0);
        tap(visibleList(screen).getChildAt(row(screen, "Example Academy")));
        waitUntil(() -> row(screen, "Safety") >= 0);
    }

    /** Add an item to a course of the academy as supplemental material. */
    @Test
    public void elementAddedToCourseAsMaterial() throws Exception {
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) manage(openCard("Fire Safety Basics"), "Add to\u2026");
        waitUntil(() -> row(screen, "Courses - as Material") >= 0);
        View option = visibleList(screen).getChildAt(row(screen, "Courses - as Material"));
        tap(option.findViewById(ViewIds.shareOptionContainer));
        addToWorkplaceSafetyBasics(screen);
    }

    /** The phone turned while the courses are listed to add an item to: the courses stay, and one picked takes the item as material. */
    @Test
    public void addToCoursesStaysWhenThePhoneTurns() throws Exception {
        androidx.fragment.app.FragmentActivity opened = (androidx.fragment.app.FragmentActivity) manage(openCard("Fire Safety Basics"), "Add to\u2026");
        waitUntil(() -> row(opened, "Courses - as Material") >= 0);
        tap(visibleList(opened).getChildAt(row(opened, "Courses - as Material")).findViewById(ViewIds.shareOptionContainer));
        waitUntil(() -> row(opened, "Workplace Safety Basics") >= 0);
        androidx.fragment.app.FragmentActivity screen = fgu.schoox.FromLauncher.turned(opened);
        addToWorkplaceSafetyBasics(screen);
    }

    /**
     * The listed courses: Workplace Safety Basics picked, Done, then the "We're sharing your content" OK, which closes
     * the screen; the item is that course's material.
     */
    private void addToWorkplaceSafetyBasics(androidx.fragment.app.FragmentActivity screen) throws Exception {
        waitUntil(() -> row(screen, "Workplace Safety Basics") >= 0);
        tap(visibleList(screen).getChildAt(row(screen, "Workplace Safety Basics")));
        tap(screen.findViewById(ViewIds.destinations_done));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(screen::isFinishing);
        org.json.JSONObject added = server.store().first("libraryAttachments", "elementId", 1);
        assertEquals("courseIdsToAddAsMaterial", added.getString("as"));
        assertEquals(3101, added.getInt("targetId"));
    }

    /** Categories: copy an item of "Safety" into another category of the library. */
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
        tap(list.getChildAt(0));
        assertFalse(screen.findViewById(ViewIds.saveButton).isEnabled());
        tap(list.getChildAt(1));
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        org.json.JSONObject copy = server.store().first("libraryItems", "copiedFrom", 1);
        assertEquals(12, copy.getInt("categoryId"));
        assertEquals(11, server.store().byId("libraryItems", 1).getInt("categoryId"));
    }

    /**
     * Share a file from another app into the library: it is copied in, queued for upload to the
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
        tap(academies.getChildAt(0));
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
     * The library's upload buttons: the file the system picker, the video the camera and the video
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
            tap(home.findViewById(ViewIds.mainFab));
            waitUntil(() -> home.findViewById(button).isShown());
            tap(home.findViewById(button));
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
