/*
 * Tests the app end to end through MainActivity under Robolectric: each test starts a fresh
 * activity, clicks the real views and dialogs, runs the main looper so posted work finishes, and
 * then checks both the visible list and what DatabaseAccess reads back. Helpers share the
 * controller and activity fields, so each one acts on the activity most recently started by
 * startWith. The tests cover the empty state, adding, sharing in, search, copy, share, open, edit,
 * delete and the ad banner.
 */
package com.ElteTra.linksaversaveurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.linksaversaveurl.db.DatabaseAccess;
import com.ElteTra.linksaversaveurl.model.LinkModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * Drives each feature from the app's start, MainActivity, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // DatabaseAccess keeps the first context it is given; each test starts a new app.
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static cleared, the next getInstance call builds a new DatabaseAccess bound to
        // this test's activity.
        instance.set(null, null);
        startWith(new Intent());
    }

    private void startWith(Intent intent) {
        // setup() drives the activity through create, start and resume, so the fragment and its
        // views exist once this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Runs tasks already posted to the main thread, such as the ad banner's load callback,
        // before any test looks at the screen.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.savedLinksRecyclerview);
    }

    private int rowCount() {
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        // Before the fragment sets an adapter the list counts as having zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private View row(int position) {
        // Returns a holder only for rows already laid out, so callers must idle after any change
        // to the list.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Dialog openAddDialog() {
        view(R.id.fab).performClick();
        // Takes the most recently shown dialog, which is the add dialog opened by the click above.
        return ShadowDialog.getLatestDialog();
    }

    private void fill(Dialog dialog, String title, String url, String dscr) {
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.url)).setText(url);
        ((TextView) dialog.findViewById(R.id.dscr)).setText(dscr);
    }

    private void addLink(String title, String url, String dscr) {
        Dialog dialog = openAddDialog();
        fill(dialog, title, url, dscr);
        dialog.findViewById(R.id.save).performClick();
        // Lets the list refresh that follows a save run before the caller checks rows.
        idle();
    }

    /**
     * Opens and closes its own connection, so the check reads what was actually stored rather than
     * what the list shows.
     */
    private List<LinkModel> stored() {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(activity);
        databaseAccess.open();
        List<LinkModel> links = databaseAccess.getLink();
        databaseAccess.close();
        return links;
    }

    @Test
    public void startShowsEmptyStateThenSavedLinksNewestFirst() {
        assertEquals(View.VISIBLE, view(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.msg1).getVisibility());
        assertEquals(0, rowCount());

        addLink("Older", "https://older.example", "first");
        addLink("Newer", "https://newer.example", "second");

        assertEquals(View.GONE, view(R.id.icon).getVisibility());
        assertEquals(View.GONE, view(R.id.msg1).getVisibility());
        assertEquals(2, rowCount());
        // The link added second sits at row 0, so the list is ordered newest first.
        assertEquals("Newer", text(row(0), R.id.title));
        assertEquals("https://newer.example", text(row(0), R.id.url));
        assertEquals("second", text(row(0), R.id.urlDscr));
        assertEquals("Older", text(row(1), R.id.title));
    }

    @Test
    public void addByHandStoresTodaysDate() {
        Dialog dialog = openAddDialog();
        fill(dialog, "Example", "https://example.com", "notes");
        dialog.findViewById(R.id.save).performClick();
        idle();

        assertFalse(dialog.isShowing());
        LinkModel link = stored().get(0);
        assertEquals("Example", link.getLink_title());
        assertEquals("https://example.com", link.getLink());
        assertEquals("notes", link.getLink_description());
        // Formats today's date the same way the app does, so both the stored value and the date
        // shown in the row must match it.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        assertEquals(today, link.getDate());
        assertEquals(today, text(row(0), R.id.date));
    }

    @Test
    public void addDialogStoresNothingWhenEmptyOrClosed() {
        Dialog dialog = openAddDialog();
        dialog.findViewById(R.id.save).performClick();
        // Saving with every field empty shows this toast and stores nothing.
        assertEquals("Title or url can't be empty", ShadowToast.getTextOfLatestToast());

        dialog = openAddDialog();
        fill(dialog, "Closed", "https://closed.example", "");
        // The close button and the turn_off_popup control both dismiss the dialog without saving;
        // the final check confirms that none of the three attempts reached the database.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        dialog = openAddDialog();
        fill(dialog, "Dismissed", "https://dismissed.example", "");
        dialog.findViewById(R.id.turn_off_popup).performClick();
        assertFalse(dialog.isShowing());

        assertTrue(stored().isEmpty());
    }

    @Test
    public void sharedLinkLoadsAndOffersItForSaving() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "https://shared.example/");
        // Restarts the activity with a share intent, so EXTRA_TEXT reaches the fragment as its
        // "link" argument.
        startWith(send);

        WebView webView = (WebView) view(R.id.webView);
        assertEquals("https://shared.example/", shadowOf(webView).getLastLoadedUrl());
        // The page never loads in the test, so the finish callback is called by hand; this call is
        // what opens the save dialog prefilled with the page title and URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shared.example/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Robolectric's WebView gives the loaded URL as the page title.
        assertEquals("https://shared.example/", text(dialog.getWindow().getDecorView(), R.id.title));
        assertEquals("https://shared.example/", text(dialog.getWindow().getDecorView(), R.id.url));

        dialog.findViewById(R.id.save).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("https://shared.example/", stored().get(0).getLink());
        assertEquals(1, rowCount());
    }

    @Test
    public void searchItemTogglesSearchBar() {
        // The click goes through onOptionsItemSelected to toggleSearch; the second click hides the
        // bar again.
        shadowOf(activity).clickMenuItem(R.id.search_item);
        idle();
        assertEquals(View.VISIBLE, view(R.id.searchlayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.search_item);
        idle();
        assertEquals(View.GONE, view(R.id.searchlayout).getVisibility());
    }

    @Test
    public void searchFiltersByTitleAndEachRowShowsItsOwnDescription() throws Exception {
        addLink("Google Search", "https://google.example", "search engine");
        addLink("Example", "https://example.com", "");
        // Row 0 is "Example", whose description is empty, so both the description text and its
        // icon are hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.urlDscr).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.desc_icon).getVisibility());

        SearchView search = (SearchView) view(R.id.search);
        // On a device the filtering runs on a worker thread; it must leave the shown rows alone.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        // Calling only the filtering step, without publishing its result, must leave the count at
        // 2, because the list may change only when results are published on the main thread.
        performFiltering.invoke(((Filterable) list().getAdapter()).getFilter(), "gOOgle");
        assertEquals(2, rowCount());

        // The mixed-case query still matches "Google Search", so matching ignores case.
        search.setQuery("gOOgle", false);
        waitForRows(1);
        assertEquals("Google Search", text(row(0), R.id.title));
        // This row sits where a row with a hidden description was shown before, so its visibility
        // has to be set again for each bound row, not carried over.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.urlDscr).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.desc_icon).getVisibility());
        assertEquals("search engine", text(row(0), R.id.urlDscr));

        // An empty query brings back both links.
        search.setQuery("", false);
        waitForRows(2);
    }

    // Robolectric filters at once; the list is laid out on the next frame.
    private void waitForRows(int count) {
        // The first idle publishes the filter result; advancing the clock by 100 ms then runs the
        // relayout, so a following row() call finds the new holders.
        idle();
        assertEquals(count, rowCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void copyPutsTheUrlOnTheClipboard() {
        addLink("Example", "https://example.com", "");
        row(0).findViewById(R.id.copyimg).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the URL is copied, not the title.
        assertEquals("https://example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareStartsAChooserWithTitleAndLink() {
        addLink("Example", "https://example.com", "");
        row(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text joins title and link in this exact layout, including the newline and the
        // space before "Link".
        assertEquals("Title : Example\n Link : https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loadOpensTheUrl() {
        addLink("Example", "https://example.com", "");
        row(0).findViewById(R.id.load).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com"), view.getData());

        addLink("Typed", "example.org", "");
        row(0).findViewById(R.id.load).performClick();
        assertEquals(Uri.parse("http://example.org"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void editFillsTheDialogFromTheRowAndUpdatesOnlyValidEntries() {
        addLink("Example", "https://example.com", "notes");
        row(0).findViewById(R.id.edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.title);
        TextView url = dialog.findViewById(R.id.url);
        TextView save = dialog.findViewById(R.id.save);
        assertEquals("Example", title.getText().toString());
        assertEquals("https://example.com", url.getText().toString());
        assertEquals("notes", text(dialog.getWindow().getDecorView(), R.id.dscr));
        // The same dialog serves editing, with its save button relabelled "Update" and its fields
        // filled from the row.
        assertEquals("Update", save.getText().toString());

        title.setText("");
        save.performClick();
        // An empty title sets an error on its field instead of saving, and the same happens for an
        // empty URL; the stored title stays "Example" and the dialog stays open.
        assertEquals("Enter Url Title ...", title.getError().toString());
        title.setText("Renamed");
        url.setText("");
        save.performClick();
        assertEquals("Enter Url ...", url.getError().toString());
        assertEquals("Example", stored().get(0).getLink_title());
        assertTrue(dialog.isShowing());

        url.setText("https://renamed.example");
        save.performClick();
        idle();
        // Once both fields are valid the update is stored, the dialog closes and the row shows the
        // new title.
        assertFalse(dialog.isShowing());
        assertEquals("https://renamed.example", stored().get(0).getLink());
        assertEquals("Renamed", text(row(0), R.id.title));
    }

    @Test
    public void deleteRemovesTheLinkAndShowsEmptyStateAfterTheLast() {
        addLink("Example", "https://example.com", "");
        row(0).findViewById(R.id.delete).performClick();
        // Deleting the last link empties the table and brings back the icon and message shown
        // before any links were added.
        idle();
        assertTrue(stored().isEmpty());
        assertEquals(0, rowCount());
        assertEquals(View.VISIBLE, view(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.msg1).getVisibility());
    }

    @Test
    public void failedAdMobBannerFallsBackToFacebook() {
        LinearLayout container = (LinearLayout) view(R.id.banner_container);
        // The first ad banner reports a failed load, code 2, through a main-thread post run by the
        // idle in startWith; the container then holds a Facebook banner instead, and it stays
        // visible.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        // After the activity is destroyed, the fragment manager no longer finds a fragment in the
        // content area.
        controller.pause().stop().destroy();
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
