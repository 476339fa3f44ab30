/*
 * Runs the shared media cases and the video flows against the videos gallery: hiding device and
 * card videos into a vault folder, opening hidden ones in the pager and the player, unhiding,
 * deleting, sharing, and folder management from the vault home. Tests move from screen to screen
 * by replaying the intent that shadowOf(...).getNextStartedActivity() captured into start. Each
 * outcome is checked on screen, in the database rows and in the vault directory.
 */
package com.ixlevik.calculatorvault.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.vault.Fragment_Videos;
import com.ixlevik.calculatorvault.vault.videos.VideoPlayerActivity;
import com.ixlevik.calculatorvault.vault.videos.VideosGalleryVideosActivity;
import com.ixlevik.calculatorvault.vault.videos.VideosGalleryVideosSingleActivity;
import com.ixlevik.calculatorvault.vault.videos.VideosHiddenActivity;
import com.ixlevik.calculatorvault.vault.videos.VideosHiddenSingleActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends MediaTestSupport<VideosGalleryVideosActivity> {
    public VideosTest() {
        // Videos is the type rows filters by. VideosGalleryVideosActivity is the device gallery
        // that gallery and hideAll open.
        super("Videos", VideosGalleryVideosActivity.class);
    }

    private Fragment_Videos openVideos() {
        // openFromMain records the controller, so resume can later act on this screen.
        return openFromMain(R.string.strVideos, Fragment_Videos.class);
    }

    /** A video made on the device and hidden into "Clips"; gives its old path. */
    private String hiddenVideo() throws Exception {
        // After hideAll the returned original path no longer exists, because the hide moves the
        // file into the vault. The gallery is left running.
        String a = deviceFile("Movies/a.mp4", "video a");
        hideAll("Clips", new File(a).getParent());
        return a;
    }

    private static VideosHiddenSingleActivity openHidden(String folder, int position) {
        // Tapping an item in the hidden list is expected to start the single view. Replaying that
        // intent opens the pager at the tapped position.
        VideosHiddenActivity hidden = start(VideosHiddenActivity.class, new Intent().putExtra("FOLDER_NAME", folder));
        tapItem(hidden, position);
        return start(VideosHiddenSingleActivity.class, shadowOf(hidden).getNextStartedActivity());
    }

    /** The pager's page that shows this path. */
    private static View page(ViewPager pager, String path) {
        // Searches only the pager's laid-out children, matching each page's tag against the path.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (path.equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page for " + path);
    }

    @Test
    public void hidesTwoVideosIntoAFolderFromTheVaultHome() throws Exception {
        String a = deviceFile("Movies/a.mp4", "video a");
        String b = deviceFile("Movies/b.mp4", "video b");
        Fragment_Videos videos = openVideos();
        // Clips becomes cell 0 of the home grid, which clickCell opens.
        createFolder(videos, "Clips");
        clickCell(videos, 0);
        VideosHiddenActivity hidden = start(VideosHiddenActivity.class, shadowOf(videos).getNextStartedActivity());
        hidden.findViewById(R.id.fab).performClick();
        // The fab opens a list dialog, and item 0 is expected to start the device gallery. Its
        // extras are passed to hideAll unchanged.
        chooseItem(0);
        Intent galleryIntent = shadowOf(hidden).getNextStartedActivity();
        hideAll(galleryIntent.getStringExtra("FOLDER_NAME"), galleryIntent.getStringExtra("FOLDER_PATH"));

        // Both videos have rows and vault files, and both originals are gone.
        assertEquals(2, rows("Clips").size());
        assertEquals(2, new File(vault()).list().length);
        assertFalse(new File(a).exists());
        assertFalse(new File(b).exists());
        // The hide happened in another screen, so the list must reload on resume before its count
        // is right.
        resume(hidden);
        assertEquals(2, gridCount(hidden));
        assertEquals(View.VISIBLE, cell(hidden, 0).findViewById(R.id.imageViewPlay).getVisibility());
    }

    @Test
    public void opensAHiddenVideoAtItsPositionAndPlaysIt() throws Exception {
        // Two videos, so a position other than 0 is checked. rows gives the vault path at the same
        // index as the grid, and the title shows that path's file name.
        deviceFile("Movies/a.mp4", "video a");
        String b = deviceFile("Movies/b.mp4", "video b");
        hideAll("Clips", new File(b).getParent());
        VideosHiddenSingleActivity single = openHidden("Clips", 1);
        String path = rows("Clips").get(1);
        assertEquals(new File(path).getName(), ((TextView) single.findViewById(R.id.textView2)).getText().toString());

        // The play icon on the page for that path must start the player with VIDEO_LINK set to the
        // vault path. The player's first content child is the VideoView given that path.
        page(single.findViewById(R.id.viewpager), path).findViewById(R.id.imageViewPlay).performClick();
        Intent play = shadowOf(single).getNextStartedActivity();
        assertEquals(path, play.getStringExtra("VIDEO_LINK"));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, play);
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(path, shadowOf(videoView).getVideoPath());
    }

    @Test
    public void unhidesAVideoBackToItsPathOrFromACardToThePublicFolder() throws Exception {
        String a = hiddenVideo();
        // a is hidden first and the card video c second, with no tree granted, so the pager opens
        // on a.
        hideAll("Clips", new File(cardFile("Movies/c.mp4", "video c")).getParent());
        VideosHiddenSingleActivity single = openHidden("Clips", 0);
        // The first unhide returns a to its path. The pager then shows c, which goes to
        // CalculatorVault on primary storage because no tree was granted.
        single.findViewById(R.id.linearLayout1).performClick();
        idle();
        assertEquals("video a", read(a));
        single.findViewById(R.id.linearLayout1).performClick();
        idle();
        assertEquals("video c", read(Environment.getExternalStorageDirectory() + "/CalculatorVault/c.mp4"));
        assertEquals(0, rows("Clips").size());
        assertEquals(0, new File(vault()).list().length);
        // Once the last video is unhidden, the single screen finishes.
        assertTrue(single.isFinishing());
    }

    @Test
    public void unhidingACardVideoWhoseFolderIsGoneKeepsItHidden() throws Exception {
        File c = new File(cardFile("Movies/c.mp4", "video c"));
        hideAll("Clips", c.getParent());
        // The card file and its folder are removed, and only then is the tree granted, so the
        // unhide has no place to return to. The vault copy must still read video c and keep its
        // row.
        c.delete();
        c.getParentFile().delete();
        grantCard();
        openHidden("Clips", 0).findViewById(R.id.linearLayout1).performClick();
        idle();
        assertEquals("video c", read(rows("Clips").get(0)));
    }

    @Test
    public void deletesAHiddenVideo() throws Exception {
        String a = hiddenVideo();
        VideosHiddenSingleActivity single = openHidden("Clips", 0);
        // Delete asks first, and confirm answers yes. The original was moved by the hide, so it
        // stays absent.
        single.findViewById(R.id.linearLayout3).performClick();
        confirm();
        assertEquals(0, rows("Clips").size());
        assertEquals(0, new File(vault()).list().length);
        assertFalse(new File(a).exists());
    }

    @Test
    public void deletesAndSharesVideosOnTheDevice() throws Exception {
        String a = deviceFile("Movies/a.mp4", "video a");
        String b = deviceFile("Movies/b.mp4", "video b");
        VideosGalleryVideosActivity gallery = gallery("Clips", new File(a).getParent());
        // The long click at 1 selects only b. The share intent is a chooser whose EXTRA_INTENT
        // carries one stream.
        gallery.onItemLongClick(null, null, 1, 0);
        gallery.findViewById(R.id.layShare).performClick();
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The selection remains after sharing, so delete removes only b, from disk and from the
        // grid.
        gallery.findViewById(R.id.layDelete).performClick();
        confirm();
        assertTrue(new File(a).exists());
        assertFalse(new File(b).exists());
        assertEquals(1, gridCount(gallery));
    }

    @Test
    public void hidingNothingSaysNoVideosSelected() throws Exception {
        String a = deviceFile("Movies/a.mp4", "video a");
        VideosGalleryVideosActivity gallery = gallery("Clips", new File(a).getParent());
        gallery.onItemLongClick(null, null, 0, 0);
        // The long click selects item 0 and the tap unselects it. Hide then sees nothing selected,
        // shows the toast and leaves the file.
        tapItem(gallery, 0);
        gallery.findViewById(R.id.layHide).performClick();
        assertEquals("No videos selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a).exists());
    }

    @Test
    public void aPageTapTogglesTheMenusOfTheScreenShowingIt() throws Exception {
        String a = deviceFile("Movies/a.mp4", "video a");
        VideosGalleryVideosActivity gallery = gallery("Clips", new File(a).getParent());
        tapItem(gallery, 0);
        VideosGalleryVideosSingleActivity single = start(VideosGalleryVideosSingleActivity.class, shadowOf(gallery).getNextStartedActivity());
        // menuLayoutTop is static on each single screen, so it is read from the class. An
        // animation set on it counts as the menus toggling.
        page(single.findViewById(R.id.viewpager), a).performClick();
        assertNotNull(VideosGalleryVideosSingleActivity.menuLayoutTop.getAnimation());
        // leaving the screen hands page taps to the next one that shows pages
        destroy(single);

        // The same file is then hidden, and a page tap in the hidden single screen must reach that
        // screen's menus.
        hideAll("Clips", new File(a).getParent());
        VideosHiddenSingleActivity hiddenSingle = openHidden("Clips", 0);
        page(hiddenSingle.findViewById(R.id.viewpager), rows("Clips").get(0)).performClick();
        assertNotNull(VideosHiddenSingleActivity.menuLayoutTop.getAnimation());
    }

    @Test
    public void createsRenamesMovesAndDeletesAVideoFolder() throws Exception {
        // hiddenVideo puts one video into Clips before the home screen opens.
        hiddenVideo();
        Fragment_Videos videos = openVideos();
        createFolder(videos, "Clips");
        assertTrue(db.folderVideoExists("Clips"));
        folderMenu(videos, 0, R.id.layRename);
        // Renaming Clips to Films carries the hidden row along, and no Clips folder is left.
        enterFolderName("Films");
        assertFalse(db.folderVideoExists("Clips"));
        assertEquals(1, rows("Films").size());
        createFolder(videos, "Clips");
        // Cell 0's video is expected to go to the first move target, after which Clips holds it.
        folderMenu(videos, 0, R.id.layMove);
        moveToFirstTarget();
        assertEquals(1, rows("Clips").size());
        // Deleting cell 1 removes Clips together with its row and its vault file.
        folderMenu(videos, 1, R.id.layDelete);
        confirm();
        assertFalse(db.folderVideoExists("Clips"));
        assertEquals(0, rows("Clips").size());
        assertEquals(0, new File(vault()).list().length);
        // The one remaining folder hides its delete entry.
        assertEquals(View.GONE, menuEntryVisibility(videos, 0, R.id.layDelete));
    }
}
