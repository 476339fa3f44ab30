/*
 * Exercises the Images part of the vault under Robolectric: hiding device images into folders,
 * unhiding, deleting, viewing and sharing them, and creating, renaming, moving and deleting
 * folders. Shared setup and helpers such as deviceFile, hideAll, tapItem, chooseItem, confirm,
 * rows and db are inherited from MediaTestSupport, which is given the Images type and the image
 * gallery activity. After each action the tests check up to three things: rows in the database,
 * files in the vault directory, and what the grids and toasts show.
 */
package com.ixlevik.calculatorvault.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.vault.Fragment_Images;
import com.ixlevik.calculatorvault.vault.images.ImagesGalleryImagesActivity;
import com.ixlevik.calculatorvault.vault.images.ImagesGalleryImagesSingleActivity;
import com.ixlevik.calculatorvault.vault.images.ImagesHiddenActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends MediaTestSupport<ImagesGalleryImagesActivity> {
    public ImagesTest() {
        // Passes the type name used in database rows and the gallery activity class to the shared
        // support.
        super("Images", ImagesGalleryImagesActivity.class);
    }

    private Fragment_Images openImages() {
        // Opens the Images section from the main screen by its label string and returns the
        // fragment that is shown.
        return openFromMain(R.string.strImages, Fragment_Images.class);
    }

    private static ImagesHiddenActivity hidden(String folderName) {
        // Starts the hidden-files screen for a folder named in the FOLDER_NAME extra.
        return start(ImagesHiddenActivity.class, new Intent().putExtra("FOLDER_NAME", folderName));
    }

    /** An image made on the device and hidden into "Trip"; gives its old path. */
    private String hiddenImage() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        // The whole parent directory is handed to hideAll, so the tests that create a second image
        // there first expect it to be hidden into Trip as well.
        hideAll("Trip", new File(a).getParent());
        return a;
    }

    @Test
    public void hidesTwoImagesIntoAFolderFromTheVaultHome() throws Exception {
        String a = deviceFile("DCIM/Camera/a.jpg", "image a");
        String b = deviceFile("DCIM/Camera/b.jpg", "image b");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        clickCell(images, 0);
        // Tapping the first folder cell starts the hidden screen, and the intent it produced is
        // replayed into a real activity.
        ImagesHiddenActivity hidden = start(ImagesHiddenActivity.class, shadowOf(images).getNextStartedActivity());
        // with the ad view gone, the add button stays at the bottom, off the first row
        View fab = hidden.findViewById(R.id.fab);
        assertEquals(((View) fab.getParent()).getHeight() - ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin, fab.getBottom());

        fab.performClick();
        // The first choice in the add dialog picks a device folder, so the gallery intent must
        // carry a's directory.
        chooseItem(0);
        Intent galleryIntent = shadowOf(hidden).getNextStartedActivity();
        assertEquals(new File(a).getParent(), galleryIntent.getStringExtra("FOLDER_PATH"));
        ImagesGalleryImagesActivity gallery = hideAll(galleryIntent.getStringExtra("FOLDER_NAME"), galleryIntent.getStringExtra("FOLDER_PATH"));

        // Every row's new name must lie in the vault directory, hold the content of its old file
        // and have sync flag 0.
        try (Cursor cursor = db.getHiddenFilesByTypeAndFolder("Trip", "Images")) {
            assertEquals(2, cursor.getCount());
            while (cursor.moveToNext()) {
                String oldName = cursor.getString(cursor.getColumnIndex("HiddenFilesOldName"));
                String newName = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                assertEquals(vault(), new File(newName).getParent());
                assertEquals(oldName.equals(a) ? "image a" : "image b", read(newName));
                assertEquals("0", cursor.getString(cursor.getColumnIndex("HiddenFilesIsSync")));
            }
        }
        // The originals are gone from the device, the media scanner was told about a's old path,
        // and the gallery has closed itself.
        assertFalse(new File(a).exists());
        assertFalse(new File(b).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a));
        assertTrue(gallery.isFinishing());

        // Resuming reloads both screens: the hidden grid shows two cells and the folder cell shows
        // a count of 2.
        resume(hidden);
        assertEquals(2, gridCount(hidden));
        resume(images);
        assertEquals("2", ((TextView) cell(images, 0).findViewById(R.id.textViewFolderItemCount)).getText().toString());
    }

    @Test
    public void unhidesAnImageBackToItsPathUnlessItsFolderIsGone() throws Exception {
        String a = hiddenImage();
        String b = deviceFile("Pictures/Gone/b.jpg", "image b");
        hideAll("Trip", new File(b).getParent());
        // b's directory is empty once b is hidden, so it can be deleted, leaving unhiding b with
        // nowhere to go.
        new File(b).getParentFile().delete();
        ImagesHiddenActivity hidden = hidden("Trip");
        // Item 1 is b; choosing the unhide entry for it fails with the error toast, while the same
        // entry for a at index 0 succeeds.
        tapItem(hidden, 1);
        chooseItem(1);
        assertEquals(hidden.getString(R.string.strErrorPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        tapItem(hidden, 0);
        chooseItem(1);
        assertEquals("image a", read(a));
        // Only a comes back, so b's row, its vault file and its grid cell remain.
        assertEquals(1, rows("Trip").size());
        assertEquals(1, new File(vault()).list().length);
        assertEquals(1, gridCount(hidden));
    }

    @Test
    public void deletesAHiddenImage() throws Exception {
        String a = hiddenImage();
        ImagesHiddenActivity hidden = hidden("Trip");
        tapItem(hidden, 0);
        // The fourth menu entry deletes after a confirmation; the row, the vault file and the
        // original path are all gone.
        chooseItem(3);
        confirm();
        assertEquals(0, rows("Trip").size());
        assertEquals(0, new File(vault()).list().length);
        assertFalse(new File(a).exists());
    }

    @Test
    public void viewsAndSharesAHiddenImage() throws Exception {
        deviceFile("Pictures/a.jpg", "image a");
        String b = deviceFile("Pictures/b.jpg", "image b");
        hideAll("Trip", new File(b).getParent());
        ImagesHiddenActivity hidden = hidden("Trip");
        tapItem(hidden, 1);
        // The first entry opens the single viewer with the folder's whole list, and its title
        // shows the file name of the tapped item.
        chooseItem(0);
        Intent view = shadowOf(hidden).getNextStartedActivity();
        ImagesGalleryImagesSingleActivity single = start(ImagesGalleryImagesSingleActivity.class, view);
        ArrayList<String> list = view.getStringArrayListExtra("LIST");
        assertEquals(new File(list.get(1)).getName(), ((TextView) single.findViewById(R.id.textView2)).getText().toString());

        tapItem(hidden, 1);
        chooseItem(2);
        // The share goes through a chooser that wraps the send intent. Its content URI comes from
        // the app's file provider, and the URI path with its first segment removed, for example
        // /files/x/b becoming /x/b, must end the vault path.
        Intent send = shadowOf(hidden).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.ixlevik.calculatorvault.provider", uri.getAuthority());
        assertTrue(list.get(1).endsWith(uri.getPath().substring(uri.getPath().indexOf('/', 1))));
    }

    @Test
    public void deletesImagesOnTheDeviceAndOpensOneAlone() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        String b = deviceFile("Pictures/b.jpg", "image b");
        ImagesGalleryImagesActivity gallery = gallery("Trip", new File(a).getParent());
        tapItem(gallery, 1);
        Intent single = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImagesGalleryImagesSingleActivity.class.getName(), single.getComponent().getClassName());
        // The single viewer receives the whole list and opens at the position of the tapped image.
        assertEquals(b, single.getStringArrayListExtra("LIST").get(single.getIntExtra("POSITION", -1)));

        // A long press starts selection with the first item, so the delete removes only a.
        gallery.onItemLongClick(null, null, 0, 0);
        gallery.findViewById(R.id.layDelete).performClick();
        confirm();
        assertFalse(new File(a).exists());
        assertTrue(new File(b).exists());
        assertEquals(1, gridCount(gallery));
    }

    @Test
    public void hidingNothingSaysNoImagesSelected() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        ImagesGalleryImagesActivity gallery = gallery("Trip", new File(a).getParent());
        gallery.onItemLongClick(null, null, 0, 0);
        // The long press selects item 0 and the tap deselects it, leaving nothing to hide, so the
        // literal toast appears and the file stays.
        tapItem(gallery, 0);
        gallery.findViewById(R.id.layHide).performClick();
        idle();
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a).exists());
    }

    @Test
    public void imageOnTheCardIsCopiedAndAccessToTheCardAsked() throws Exception {
        File a = new File(cardFile("DCIM/a.jpg", "image a"));
        ImagesGalleryImagesActivity gallery = hideAll("Trip", a.getParent());
        String newName = rows("Trip").get(0);
        // An image on the card is copied, not moved, into the app's Android/data area on the card,
        // and the dialog's button asks for tree access.
        assertTrue(newName.startsWith(card.getRoot() + "/Android/data/"));
        assertEquals("image a", read(newName));
        assertTrue(a.exists());
        latestDialog().findViewById(R.id.button1).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void createsFoldersWithNewNamesOnly() {
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        assertTrue(db.folderImageExists("Trip"));
        // A blank name and a repeated name are refused with toasts, and renaming a folder to its
        // own name is refused too, so the grid keeps one folder.
        createFolder(images, "");
        assertEquals(images.getString(R.string.strFolderNameCanNotBeBlank), ShadowToast.getTextOfLatestToast());
        enterFolderName("Trip");
        assertEquals(images.getString(R.string.strFolderNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        folderMenu(images, 0, R.id.layRename);
        enterFolderName("Trip");
        assertEquals(images.getString(R.string.strFolderNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, gridCount(images));
    }

    @Test
    public void renamesAFolderWithItsImages() throws Exception {
        hiddenImage();
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        folderMenu(images, 0, R.id.layRename);
        enterFolderName("Holiday");
        // Renaming carries the folder's rows along with it.
        assertTrue(db.folderImageExists("Holiday"));
        assertFalse(db.folderImageExists("Trip"));
        assertEquals(1, rows("Holiday").size());
    }

    @Test
    public void deletesAFolderWithItsImages() throws Exception {
        hiddenImage();
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        createFolder(images, "Home");
        // Index 0 is Trip, which holds the image; deleting it removes its rows and vault files and
        // leaves Home.
        folderMenu(images, 0, R.id.layDelete);
        confirm();
        assertFalse(db.folderImageExists("Trip"));
        assertEquals(0, rows("Trip").size());
        assertEquals(0, new File(vault()).list().length);
        assertEquals(1, gridCount(images));
    }

    @Test
    public void folderMenuOffersOnlyWhatCanBeDone() throws Exception {
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        // Delete is hidden while the only folder is empty, and move is hidden while no folder
        // holds images. Once Trip holds an image and the fragment has been resumed, both entries
        // show.
        assertEquals(View.GONE, menuEntryVisibility(images, 0, R.id.layDelete));
        createFolder(images, "Home");
        assertEquals(View.GONE, menuEntryVisibility(images, 0, R.id.layMove));
        hiddenImage();
        resume(images);
        assertEquals(View.VISIBLE, menuEntryVisibility(images, 0, R.id.layMove));
        assertEquals(View.VISIBLE, menuEntryVisibility(images, 0, R.id.layDelete));
    }

    @Test
    public void movesAFoldersImagesAndAsksForATargetEveryTime() throws Exception {
        hiddenImage();
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        createFolder(images, "Home");
        folderMenu(images, 0, R.id.layMove);
        // Moving empties Trip into Home but keeps Trip itself. Tapping move again without choosing
        // a target is refused, so no target carries over from the earlier move.
        moveToFirstTarget();
        assertEquals(0, rows("Trip").size());
        assertEquals(1, rows("Home").size());
        assertTrue(db.folderImageExists("Trip"));
        folderMenu(images, 1, R.id.layMove);
        latestDialog().findViewById(R.id.layMove).performClick();
        assertEquals(images.getString(R.string.strPleaseSelectAFolderFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("Home").size());
    }
}
