/*
 * Drives BrowserActivity and BrowserBookmarkActivity against the shadow WebView. The tests check
 * which address typed text loads, that followed links stay in the view, and that the progress bar
 * tracks loading. They also check how bookmarks are saved, listed, opened and deleted in
 * VaultDatabaseHelper. Background database work runs inline, and bookmarks reads the real table
 * back so it can be compared with what the screens did.
 */
package com.ixlevik.calculatorvault.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.BrowserActivity;
import com.ixlevik.calculatorvault.activities.BrowserBookmarkActivity;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The WebView is Robolectric's: nothing reaches the network, it records the address it is given. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Created fresh in setUp on the test application. Tests seed bookmarks through it before
     * opening screens.
     */
    private VaultDatabaseHelper db;

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread. One test later swaps in a
        // queue that never runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new VaultDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static BrowserActivity openBrowser() {
        // Returns the activity of the controller that Vault.openSection gives.
        return Vault.openSection(R.string.strBrowser, BrowserActivity.class).get();
    }

    /** Types the text into the address field and presses Enter; returns the address the WebView got. */
    private static String enter(BrowserActivity browser, String text) {
        EditText field = browser.findViewById(R.id.editTextURL);
        field.setText(text);
        // Only a key-down Enter is sent, so the load must come from handling the down event alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return loadedUrl(browser);
    }

    private static String loadedUrl(BrowserActivity browser) {
        // Null until something has been loaded, as the first check in
        // enteringAnAddressLoadsItOverHttps expects.
        return shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    private static String field(BrowserActivity browser) {
        return ((EditText) browser.findViewById(R.id.editTextURL)).getText().toString();
    }

    private List<String> bookmarks() {
        // Collects BookmarkURL from each row in cursor order. try-with-resources closes the
        // cursor.
        List<String> urls = new ArrayList<>();
        try (Cursor c = db.getBookmarks()) {
            while (c.moveToNext()) {
                urls.add(c.getString(c.getColumnIndex("BookmarkURL")));
            }
        }
        return urls;
    }

    private static BrowserBookmarkActivity openBookmarks(BrowserActivity browser) {
        // Clicks the menu item through the shadow, then takes the bookmark screen it started from
        // Vault.next.
        shadowOf(browser).clickMenuItem(R.id.action_bookmark);
        return Vault.next(browser, BrowserBookmarkActivity.class);
    }

    @Test
    public void enteringAnAddressLoadsItOverHttps() {
        BrowserActivity browser = openBrowser();
        assertNull(loadedUrl(browser));
        assertEquals(View.GONE, browser.findViewById(R.id.progressBar1).getVisibility());

        assertEquals("https://www.example.com", enter(browser, "example.com"));
        assertEquals("https://www.example.com", field(browser));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void enteringWordsSearchesForThem() {
        BrowserActivity browser = openBrowser();
        // Text with spaces becomes a search with its query percent-encoded, with space as %20 and
        // & as %26. A single word such as kittens also searches, rather than becoming a host.
        assertEquals("https://www.google.com/search?q=cats%20%26%20dogs", enter(browser, "cats & dogs"));
        assertEquals("https://www.google.com/search?q=kittens", enter(browser, "kittens"));
        assertEquals("https://www.google.com/search?q=kittens", field(browser));
    }

    @Test
    public void anAddressKeepsAGivenSchemeAndWwwPrefix() {
        BrowserActivity browser = openBrowser();
        assertEquals("https://www.example.org/a", enter(browser, "www.example.org/a"));
        assertEquals("http://example.org", enter(browser, "http://example.org"));
        assertEquals("https://example.org", enter(browser, "https://example.org"));
        // Only Enter loads: other keys are left to the field.
        EditText field = browser.findViewById(R.id.editTextURL);
        field.setText("other.org");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("https://example.org", loadedUrl(browser));
    }

    @Test
    public void followedLinksStayInTheBrowserAndTheProgressBarHidesWhenAPageFinishes() {
        BrowserActivity browser = openBrowser();
        WebView webView = browser.findViewById(R.id.webView1);
        View progress = browser.findViewById(R.id.progressBar1);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // True means the browser's own view loads the link, and the shadow records it. The
        // progress bar shows until onPageFinished.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/next"));
        assertEquals("https://www.example.com/next", loadedUrl(browser));
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://www.example.com/next");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void bookmarkingSavesTheAddressOnceAndRefusesARepeat() {
        BrowserActivity browser = openBrowser();
        View star = browser.findViewById(R.id.imageViewBookmark);

        // With nothing loaded, the star does nothing: no toast and no row.
        star.performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, bookmarks().size());

        enter(browser, "example.com");
        // The first star saves the loaded address, and the second finds it already saved. Exactly
        // one row remains.
        star.performClick();
        assertEquals(browser.getString(R.string.strBookmarkAdded), ShadowToast.getTextOfLatestToast());
        star.performClick();
        assertEquals(browser.getString(R.string.strBookmarkAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("https://www.example.com"), bookmarks());
    }

    @Test
    public void aBookmarkOpensInTheBrowser() {
        db.insertBookmark("https://www.example.com/saved", 1000L);
        BrowserBookmarkActivity list = openBookmarks(openBrowser());
        ListView listView = list.findViewById(R.id.listView1);
        assertEquals(1, listView.getAdapter().getCount());
        // A row built from the adapter gives the shown text, and the same row is passed to the
        // click.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("https://www.example.com/saved", ((TextView) row.findViewById(R.id.textViewURL)).getText().toString());

        listView.performItemClick(row, 0, 0);
        // The tap must start the browser with the address both loaded and shown in the field.
        BrowserActivity browser = Vault.next(list, BrowserActivity.class);
        assertEquals("https://www.example.com/saved", loadedUrl(browser));
        assertEquals("https://www.example.com/saved", field(browser));
    }

    @Test
    public void aBookmarkTappedWhileTheListReloadsOpens() {
        db.insertBookmark("https://www.example.com/saved", 1000L);
        ActivityController<BrowserBookmarkActivity> list = Robolectric.buildActivity(BrowserBookmarkActivity.class).setup();
        // The first list load finishes here. After it, tasks are queued and never run, so the
        // reload that the resume starts stays pending while the item is tapped. The tap must still
        // open the entry loaded before.
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> load = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        list.pause().resume();
        ((ListView) list.get().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals("https://www.example.com/saved", loadedUrl(Vault.next(list.get(), BrowserActivity.class)));
    }

    @Test
    public void aBookmarkIsDeletedOnlyAfterConfirmation() {
        db.insertBookmark("https://a.example", 1000L);
        db.insertBookmark("https://b.example", 2000L);
        BrowserBookmarkActivity list = openBookmarks(openBrowser());
        ListView listView = list.findViewById(R.id.listView1);

        // The delete icon on row 1 gets a negative answer first, and both bookmarks must stay.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.imageViewDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bookmarks().size());

        listView.getAdapter().getView(1, null, listView).findViewById(R.id.imageViewDelete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second time, the dialog shows the delete-bookmark question.
        assertEquals(list.getString(R.string.strAreYouSureYouWantToDeleteThisBookmark),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer removes the row-1 bookmark. Only a.example stays, both in the
        // database and in the list's count.
        assertEquals(List.of("https://a.example"), bookmarks());
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void anEmptyBookmarkListSaysSo() {
        BrowserBookmarkActivity list = openBookmarks(openBrowser());
        // With no rows, the empty label shows and the progress bar is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewNoBookmarksFound).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progressBar1).getVisibility());
    }
}
