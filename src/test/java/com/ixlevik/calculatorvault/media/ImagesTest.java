package com.ixlevik.calculatorvault.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.ixlevik.calculatorvault.vault.Fragment_Images;
import com.ixlevik.calculatorvault.vault.images.ImagesGalleryImagesActivity;
import com.ixlevik.calculatorvault.vault.images.ImagesGalleryImagesSingleActivity;
import com.ixlevik.calculatorvault.vault.images.ImagesHiddenActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends MediaTestSupport {
    private final VaultDatabaseHelper db = new VaultDatabaseHelper(RuntimeEnvironment.getApplication());

    private Fragment_Images openImages() {
        Intent intent = openFromMain(R.string.strImages);
        assertEquals(Fragment_Images.class.getName(), intent.getComponent().getClassName());
        return start(Fragment_Images.class, intent);
    }

    /** Types the name into the folder dialog that is open and taps create. */
    private static void enterFolderName(String name) {
        ((EditText) latestDialog().findViewById(R.id.editTextFolderName)).setText(name);
        latestDialog().findViewById(R.id.layCreate).performClick();
        idle();
    }

    private static void createFolder(Fragment_Images images, String name) {
        images.findViewById(R.id.fab).performClick();
        enterFolderName(name);
    }

    /** Opens the folder menu of the grid cell at this position and taps one of its entries. */
    private static void folderMenu(Fragment_Images images, int position, int entry) {
        ((android.widget.GridView) images.findViewById(R.id.gridView1)).getAdapter()
                .getView(position, null, images.findViewById(R.id.gridView1)).findViewById(R.id.imageViewMenu).performClick();
        latestDialog().findViewById(entry).performClick();
        idle();
    }

    /** Selects every image of the device folder and hides them into the vault folder. */
    private static ImagesGalleryImagesActivity hideAll(String folderName, String devicePath) {
        Intent intent = new Intent().putExtra("FOLDER_NAME", folderName).putExtra("FOLDER_PATH", devicePath);
        ImagesGalleryImagesActivity gallery = start(ImagesGalleryImagesActivity.class, intent);
        gallery.onItemLongClick(null, null, 0, 0);
        for (int i = 1; i < gridCount(gallery); i++) tapItem(gallery, i);
        gallery.findViewById(R.id.layHide).performClick();
        idle();
        return gallery;
    }

    private Cursor rows(String folder) {
        return db.getHiddenFilesByTypeAndFolder(folder, "Images");
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void hidesTwoImagesIntoAFolderFromTheVaultHome() throws Exception {
        String a = deviceFile("DCIM/Camera/a.jpg", "image a");
        String b = deviceFile("DCIM/Camera/b.jpg", "image b");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        clickCell(images, 0);
        Intent hiddenIntent = shadowOf(images).getNextStartedActivity();
        assertEquals("Trip", hiddenIntent.getStringExtra("FOLDER_NAME"));
        ImagesHiddenActivity hidden = start(ImagesHiddenActivity.class, hiddenIntent);

        hidden.findViewById(R.id.fab).performClick();
        chooseItem(0);
        Intent galleryIntent = shadowOf(hidden).getNextStartedActivity();
        assertEquals(new File(a).getParent(), galleryIntent.getStringExtra("FOLDER_PATH"));
        ImagesGalleryImagesActivity gallery = hideAll(galleryIntent.getStringExtra("FOLDER_NAME"), galleryIntent.getStringExtra("FOLDER_PATH"));

        Cursor cursor = rows("Trip");
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            String oldName = cursor.getString(cursor.getColumnIndex("HiddenFilesOldName"));
            String newName = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
            assertEquals(vault(), new File(newName).getParent());
            assertEquals(oldName.equals(a) ? "image a" : "image b", read(newName));
            assertEquals("0", cursor.getString(cursor.getColumnIndex("HiddenFilesIsSync")));
        }
        assertFalse(new File(a).exists());
        assertFalse(new File(b).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a));
        assertTrue(gallery.isFinishing());

        resume(hidden);
        assertEquals(2, gridCount(hidden));
        resume(images);
        View cell = ((android.widget.GridView) images.findViewById(R.id.gridView1)).getAdapter().getView(0, null, images.findViewById(R.id.gridView1));
        assertEquals("2", ((TextView) cell.findViewById(R.id.textViewFolderItemCount)).getText().toString());
    }

    @Test
    public void unhidesAnImageBackToItsPath() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        hideAll("Trip", new File(a).getParent());
        ImagesHiddenActivity hidden = start(ImagesHiddenActivity.class, new Intent().putExtra("FOLDER_NAME", "Trip"));
        tapItem(hidden, 0);
        chooseItem(1);
        assertEquals("image a", read(a));
        assertEquals(0, rows("Trip").getCount());
        assertEquals(0, new File(vault()).list().length);
        assertEquals(0, gridCount(hidden));
    }

    @Test
    public void unhideKeepsTheImageHiddenWhenItsFolderIsGone() throws Exception {
        String a = deviceFile("Pictures/Gone/a.jpg", "image a");
        hideAll("Trip", new File(a).getParent());
        new File(a).getParentFile().delete();
        ImagesHiddenActivity hidden = start(ImagesHiddenActivity.class, new Intent().putExtra("FOLDER_NAME", "Trip"));
        tapItem(hidden, 0);
        chooseItem(1);
        assertEquals(hidden.getString(R.string.strErrorPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("Trip").getCount());
        assertEquals(1, gridCount(hidden));
    }

    @Test
    public void deletesAHiddenImage() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        hideAll("Trip", new File(a).getParent());
        ImagesHiddenActivity hidden = start(ImagesHiddenActivity.class, new Intent().putExtra("FOLDER_NAME", "Trip"));
        tapItem(hidden, 0);
        chooseItem(3);
        confirm();
        assertEquals(0, rows("Trip").getCount());
        assertEquals(0, new File(vault()).list().length);
        assertFalse(new File(a).exists());
    }

    @Test
    public void viewsAndSharesAHiddenImage() throws Exception {
        deviceFile("Pictures/a.jpg", "image a");
        String b = deviceFile("Pictures/b.jpg", "image b");
        hideAll("Trip", new File(b).getParent());
        ImagesHiddenActivity hidden = start(ImagesHiddenActivity.class, new Intent().putExtra("FOLDER_NAME", "Trip"));
        tapItem(hidden, 1);
        chooseItem(0);
        Intent view = shadowOf(hidden).getNextStartedActivity();
        ImagesGalleryImagesSingleActivity single = start(ImagesGalleryImagesSingleActivity.class, view);
        ArrayList<String> list = view.getStringArrayListExtra("LIST");
        assertEquals(new File(list.get(1)).getName(), ((TextView) single.findViewById(R.id.textView2)).getText().toString());

        tapItem(hidden, 1);
        chooseItem(2);
        Intent chooser = shadowOf(hidden).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri uri = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.ixlevik.calculatorvault.provider", uri.getAuthority());
        assertTrue(list.get(1).endsWith(uri.getPath().substring(uri.getPath().indexOf('/', 1))));
    }

    @Test
    public void deletesImagesOnTheDeviceAndOpensOneAlone() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        String b = deviceFile("Pictures/b.jpg", "image b");
        ImagesGalleryImagesActivity gallery = start(ImagesGalleryImagesActivity.class, new Intent()
                .putExtra("FOLDER_NAME", "Trip").putExtra("FOLDER_PATH", new File(a).getParent()));
        tapItem(gallery, 1);
        Intent single = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImagesGalleryImagesSingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(b, single.getStringArrayListExtra("LIST").get(single.getIntExtra("POSITION", -1)));

        gallery.onItemLongClick(null, null, 0, 0);
        gallery.findViewById(R.id.layDelete).performClick();
        confirm();
        assertFalse(new File(a).exists());
        assertTrue(new File(b).exists());
        assertEquals(0, rows("Trip").getCount());
        assertEquals(1, gridCount(gallery));
    }

    @Test
    public void hidingNothingSaysNoImagesSelected() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        ImagesGalleryImagesActivity gallery = start(ImagesGalleryImagesActivity.class, new Intent()
                .putExtra("FOLDER_NAME", "Trip").putExtra("FOLDER_PATH", new File(a).getParent()));
        gallery.onItemLongClick(null, null, 0, 0);
        tapItem(gallery, 0);
        gallery.findViewById(R.id.layHide).performClick();
        idle();
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a).exists());
    }

    @Test
    public void imageOnTheCardIsCopiedAndAccessToTheCardAsked() throws Exception {
        File card = java.nio.file.Files.createTempDirectory("card").toFile();
        File appDir = new File(card, "Android/data/com.ixlevik.calculatorvault/files");
        appDir.mkdirs();
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putString("pref_ext_storage_path", appDir.getPath()).apply();
        File a = new File(card, "DCIM/a.jpg");
        a.getParentFile().mkdirs();
        Files.write(a.toPath(), "image a".getBytes());
        deviceMedia.add(a.getPath());

        ImagesGalleryImagesActivity gallery = hideAll("Trip", a.getParent());
        Cursor cursor = rows("Trip");
        assertTrue(cursor.moveToFirst());
        String newName = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
        assertEquals(appDir.getPath(), new File(newName).getParent());
        assertEquals("image a", read(newName));
        assertTrue(a.exists());
        assertTrue(latestDialog().findViewById(R.id.textViewContinue) != null);
        latestDialog().findViewById(R.id.button1).performClick();
        Intent access = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, access.getAction());
    }

    @Test
    public void createsAFolder() {
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        assertTrue(db.folderImageExists("Trip"));
        assertEquals(1, gridCount(images));
    }

    @Test
    public void folderNamesMustBeNewAndNotBlank() {
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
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
        String a = deviceFile("Pictures/a.jpg", "image a");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        hideAll("Trip", new File(a).getParent());
        folderMenu(images, 0, R.id.layRename);
        enterFolderName("Holiday");
        assertTrue(db.folderImageExists("Holiday"));
        assertFalse(db.folderImageExists("Trip"));
        assertEquals(1, rows("Holiday").getCount());
    }

    @Test
    public void movesAFoldersImagesToAnotherFolder() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        createFolder(images, "Home");
        hideAll("Trip", new File(a).getParent());
        resume(images);
        folderMenu(images, 0, R.id.layMove);
        ((ListView) latestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        latestDialog().findViewById(R.id.layMove).performClick();
        assertEquals(0, rows("Trip").getCount());
        assertEquals(1, rows("Home").getCount());
        assertTrue(db.folderImageExists("Trip"));
    }

    @Test
    public void deletesAFolderWithItsImages() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        createFolder(images, "Home");
        hideAll("Trip", new File(a).getParent());
        folderMenu(images, 0, R.id.layDelete);
        confirm();
        assertFalse(db.folderImageExists("Trip"));
        assertEquals(0, rows("Trip").getCount());
        assertEquals(0, new File(vault()).list().length);
        assertEquals(1, gridCount(images));
    }

    @Test
    public void folderMenuOffersOnlyWhatCanBeDone() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        folderMenu(images, 0, R.id.layRename);
        assertEquals(View.GONE, latestDialogBefore(images, 0, R.id.layDelete));
        createFolder(images, "Home");
        assertEquals(View.GONE, latestDialogBefore(images, 0, R.id.layMove));
        hideAll("Trip", new File(a).getParent());
        resume(images);
        assertEquals(View.VISIBLE, latestDialogBefore(images, 0, R.id.layMove));
        assertEquals(View.VISIBLE, latestDialogBefore(images, 0, R.id.layDelete));
    }

    /** Opens the folder menu of the cell and gives the visibility of one of its entries. */
    private static int latestDialogBefore(Fragment_Images images, int position, int entry) {
        ((android.widget.GridView) images.findViewById(R.id.gridView1)).getAdapter()
                .getView(position, null, images.findViewById(R.id.gridView1)).findViewById(R.id.imageViewMenu).performClick();
        return latestDialog().findViewById(entry).getVisibility();
    }

    @Test
    public void moveAsksForATargetEveryTime() throws Exception {
        String a = deviceFile("Pictures/a.jpg", "image a");
        Fragment_Images images = openImages();
        createFolder(images, "Trip");
        createFolder(images, "Home");
        hideAll("Trip", new File(a).getParent());
        resume(images);
        folderMenu(images, 0, R.id.layMove);
        ((ListView) latestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        latestDialog().findViewById(R.id.layMove).performClick();
        folderMenu(images, 1, R.id.layMove);
        latestDialog().findViewById(R.id.layMove).performClick();
        assertEquals(images.getString(R.string.strPleaseSelectAFolderFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("Home").getCount());
    }
}
