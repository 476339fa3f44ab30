/*
 * Shows the images of one device folder in a grid and lets the user select some of them to move
 * into the vault, delete or share. On each resume LoadImagesTask reads every image path from the
 * MediaStore into allImagePaths. refreshGrid then keeps those whose parent directory equals
 * folderPath in folderImagePaths, which the anonymous adapter draws. Taps and long presses add
 * paths to selectedPaths while selectionMode is on, and the bottom menu starts MoveImagesTask or
 * DeleteImagesTask; these work on plain files for internal storage and through a user-granted
 * document tree for external storage. Both tasks drop the handled paths from the lists and leave
 * selection mode, and the screen finishes whenever the folder has no images left.
 */
package com.ixlevik.calculatorvault.vault.images;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

/**
 * Acts as click listener for the three bottom menu buttons and as long-click listener of the grid,
 * which is detached while selection mode is on.
 */
public class ImagesGalleryImagesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener{
	GridView gridView;
	/**
	 * folderPath is the exact parent directory matched against each image path; folderName comes
	 * from the launching intent and is stored with every record written to the vault database.
	 */
	String folderPath = "", folderName = "";
	/**
	 * Every image path the MediaStore reported on the last load, across all folders; rebuilt on
	 * each resume.
	 */
	ArrayList<String> allImagePaths = new ArrayList<>();
	/**
	 * Subset of allImagePaths lying directly in folderPath, in MediaStore order; grid positions
	 * index into this list.
	 */
	ArrayList<String> folderImagePaths = new ArrayList<>();
	/**
	 * Paths currently checked, taken from folderImagePaths. Several places replace this list with
	 * a new one, so other code should read the field each time rather than keep a reference.
	 */
	ArrayList<String> selectedPaths = new ArrayList<>();
	VaultDatabaseHelper vaultDatabase;
	int storageMode = 0; //0-internal, 1-external storage
	/**
	 * True while the top and bottom selection bars are shown; taps then toggle selection instead
	 * of opening the single image view.
	 */
	boolean selectionMode = false;

	LinearLayout topLayout;
	/**
	 * Cell width and height in pixels, recalculated by refreshGrid before the adapter draws with
	 * it.
	 */
	int thumbnailSize = 100;
	/**
	 * Index of the chosen theme, read from preferences in onCreate and used by applyAppTheme.
	 */
	int appNumber;
    SharedPreferences prefs;
	AdView adView;
	LinearLayout bottomMenuLayout, hideLayout, deleteLayout, shareLayout;
	TextView selectImagesText;
	ImageView selectAllIcon, hideIcon, deleteIcon, shareIcon;
	/**
	 * First item of the options menu, hidden while selecting; null until onCreateOptionsMenu has
	 * run.
	 */
	MenuItem editMenuItem;

	/**
	 * Loads image paths behind a blocking progress dialog; started from onResume, so the grid is
	 * rebuilt whenever the screen returns to the front.
	 */
	private class LoadImagesTask extends AsyncTask<String, String, String> {
		ContentResolver cr;		
		ProgressDialog progressDialog;
		@Override
		protected String doInBackground(String... params) {
			// Starts from an empty list on each run, so images removed from the device since the
			// last load drop out.
			allImagePaths = new ArrayList<>();
			cr = getContentResolver();
			try{
				// Only the DATA column, the file path, is read below; the other projected columns
				// are not used.
				String[] projection = {MediaStore.Images.Media._ID,MediaStore.Images.Media.TITLE,MediaStore.Images.Media.DATA,MediaStore.Images.Media.MIME_TYPE,MediaStore.Images.Media.SIZE};
				Cursor pictureCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null );
				String imagePath;
				// A null cursor or an empty result leaves allImagePaths empty, which later makes
				// onPostExecute finish the activity.
				if(pictureCursor != null && pictureCursor.moveToFirst()) {
					do{
						imagePath = pictureCursor.getString(pictureCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						allImagePaths.add(imagePath);
					} while(pictureCursor.moveToNext());
				}
				if(pictureCursor != null) {
					pictureCursor.close();
				}
			}catch (Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				// Runs on the main thread, so the grid and adapter can be touched here.
				refreshGrid();
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				// A folder with no images left, for instance after all of them were hidden, closes
				// the screen.
				if(folderImagePaths.size() == 0){
					finish();
				}
			}catch (Exception e)
			{
			}
		}
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(ImagesGalleryImagesActivity.this);
		    progressDialog.setMessage(getString(R.string.strPleaseWait));
		    // Not cancelable, so the user waits until the query finishes.
		    progressDialog.setCancelable(false);	    
		    progressDialog.show();
		}
	}

	//refresh grid
	private void refreshGrid(){
		// Rebuilt from scratch from allImagePaths on every call.
		folderImagePaths = new ArrayList<>();
		try {
			for (int i = 0; i < allImagePaths.size(); i++) {
				String imagePath = allImagePaths.get(i);
				// Compares the text before the last slash with folderPath exactly:
				// /storage/emulated/0/DCIM/Camera/a.jpg matches the folder
				// /storage/emulated/0/DCIM/Camera, but an image in a subfolder of it does not. A
				// path without any slash makes substring throw, and the catch below then ends the
				// scan, keeping the matches found so far.
				if (imagePath.substring(0, imagePath.lastIndexOf("/")).equals(folderPath)) {
					folderImagePaths.add(allImagePaths.get(i));
				}
			}
		}catch (Exception e){
		}
		int imageMargin = 1;
		int numCols = 3;
		// Tablets get five columns, phones three.
		if(isTablet(this)){
			numCols = 5;
		}
		// Each row of numCols cells has numCols + 1 gaps, counting both outer edges, and they are
		// taken off before dividing. For example, if displaySize.x is 1080 and dpToPx(1) returns 3, three
		// columns give (1080 - 4 * 3) / 3 = 356.
		thumbnailSize = (ApplicationOwnGallery.displaySize.x-(numCols + 1) * ApplicationOwnGallery.dpToPx(imageMargin)) / numCols;
		// The grid's column width and each cell's size in getView both use thumbnailSize, which
		// keeps the cells square.
		gridView.setColumnWidth(thumbnailSize);
		// The adapter is attached on the first refresh only; later refreshes just tell it that the
		// list changed.
		if(gridView.getAdapter() == null)
			gridView.setAdapter(imageAdapter);
		else
			imageAdapter.notifyDataSetChanged();
	}

    /**
     * Draws folderImagePaths; getItem and getItemId return placeholders, so callers look paths up
     * by position in folderImagePaths instead.
     */
    private BaseAdapter imageAdapter = new BaseAdapter(){		
		@Override
		public int getCount() {
			return folderImagePaths.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}		
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view when one is given and inflates only otherwise.
			if(convertView == null){
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.plus_activity_images_hidden_list_items, parent, false);				
			}				
			try{
				ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
				// Width and height both take thumbnailSize so each cell is a square as wide as the
				// computed column.
				layoutParams.width = thumbnailSize;
				layoutParams.height = thumbnailSize;
				convertView.setLayoutParams(layoutParams);
				ImageView selectedIcon = convertView.findViewById(R.id.imageView2);
				ImageView checkBoxIcon = convertView.findViewById(R.id.checkBox1);
				// Both overlay icons show only for selected paths; the else branch must hide them
				// because a recycled view may still show them from another position.
				if(selectedPaths.contains(folderImagePaths.get(position))){
					selectedIcon.setVisibility(View.VISIBLE);
					checkBoxIcon.setVisibility(View.VISIBLE);
				}else{
					selectedIcon.setVisibility(View.GONE);
					checkBoxIcon.setVisibility(View.GONE);
				}
				ImageView imageView = convertView.findViewById(R.id.imageView1);
				try {
					String imagePath = folderImagePaths.get(position);
					// Picasso loads asynchronously and decodes at 256 by 256 pixels with a center
					// crop, whatever the cell size.
					RequestCreator creator = Picasso.get().load(new File(imagePath));
					creator.resize(256, 256);
					creator.centerCrop();
					creator.into(imageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch (Exception e){
			}
			return convertView;
		}
	};


	/**
	 * Asks for confirmation; only the positive button starts DeleteImagesTask, and the negative
	 * one just closes the dialog.
	 */
	private void showDeleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.strDeleteImage));
		builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteSelectedImages));
		builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new DeleteImagesTask().execute();
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});		
		builder.show();
	}

	/**
	 * Deletes every selected path, with File.delete on internal storage and by name lookup in the
	 * document tree for folderPath on external storage.
	 */
	private class DeleteImagesTask extends AsyncTask<String, String, Boolean> {
		ProgressDialog progressDialog;
		DocumentFile documentFile;
		/**
		 * Paths whose deletion succeeded; onPostExecute removes exactly these from the three
		 * lists.
		 */
		ArrayList<String> deletedPaths = new ArrayList<>();
		/**
		 * Shadows the activity's storageMode and is recomputed in onPreExecute for the current
		 * folderPath.
		 */
		int storageMode = 0;
		@Override
		protected Boolean doInBackground(String... params) {
			// The returned value is the outcome for the last path tried; with an empty selection
			// it stays false, which leads to the failure toast.
			boolean result = false;
			try{
				//external storage needs the granted document tree
				if(storageMode == 1 && documentFile == null)
					return result;
				for(int i=0; i<selectedPaths.size(); i++){
					String imagePath = selectedPaths.get(i);
					String name = AppUtils.getFileName(imagePath);
					if(storageMode == 0)
						result = new File(imagePath).delete();
					else
						result = documentFile.findFile(name).delete();
					// Only paths that were actually removed are dropped from the lists, on the
					// main thread, and from the media store.
					if(result){
						AppUtils.scanMediaFile(ImagesGalleryImagesActivity.this, imagePath);
						deletedPaths.add(imagePath);
					}
				}
			}catch (Exception e)
			{
			}
			// If an earlier file was deleted but the last one was not, false is returned while
			// deletedPaths is not empty; onPostExecute still removes the deleted ones from the
			// lists.
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// The lists are updated before the outcome branch, so deleted paths leave the grid
				// even when another file failed.
				allImagePaths.removeAll(deletedPaths);
				folderImagePaths.removeAll(deletedPaths);
				selectedPaths.removeAll(deletedPaths);
				if(result) {
					// Drops any selected paths that were not deleted, then leaves selection mode
					// through onBackPressed, or closes the screen if the folder is now empty.
					selectedPaths.clear();
					imageAdapter.notifyDataSetChanged();

					if(folderImagePaths.size() == 0)
						finish();
					else
						onBackPressed();
				}else{
					// On failure the remaining selection and selection mode stay, so the user can
					// try again.
					imageAdapter.notifyDataSetChanged();
					Toast.makeText(ImagesGalleryImagesActivity.this, getString(R.string.strUnableToDelete), Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e)
			{
			}
		}
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(ImagesGalleryImagesActivity.this);
		    progressDialog.setTitle(getString(R.string.strDeletingImage));
		    progressDialog.setMessage(getString(R.string.strPleaseWait));
		    progressDialog.setCancelable(false);
		    progressDialog.show();

			// Decided on the main thread before doInBackground runs, so the tree lookup and any
			// access prompt happen here.
			storageMode = AppUtils.getStorageType(ImagesGalleryImagesActivity.this, folderPath);
			if(storageMode == 1){
				documentFile = AppUtils.getDocumentFile(folderPath, ImagesGalleryImagesActivity.this);
				if(documentFile == null){
					// The prompt appears only when no tree URI has been stored yet and the
					// platform is newer than KitKat; doInBackground then returns false at once and
					// the failure toast shows, while the grant is handled in onActivityResult.
					if(prefs.getString("pref_ext_uri_tree", "").equals("") && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)){
						requestStorageAccess();
					}
				}
			}
		}
	}

	/**
	 * Deletes the selected paths by file name through the tree for folderPath, removes each found
	 * one from allImagePaths, then calls onBackPressed to leave selection mode. It runs after a
	 * valid tree has been granted in onActivityResult. The returned value is the outcome for the
	 * last selected path only, and false when no tree is found or an exception occurs.
	 */
	private boolean deleteSelectedFromExternal() {
		boolean result = false;
		try {
			DocumentFile documentFile = AppUtils.getDocumentFile(folderPath, ImagesGalleryImagesActivity.this);
			if (documentFile != null) {
				boolean deleted = false;
				for (int i = 0; i < selectedPaths.size(); i++) {
					String imagePath = selectedPaths.get(i);
					String name = AppUtils.getHiddenFileName(imagePath);
					String path = prefs.getString("pref_ext_storage_path", "") + "/" + name;
					String inPath = imagePath;
					String fileName = AppUtils.getFileName(inPath);

					// The lookup uses only the file name, so it finds a file lying directly under
					// the tree for folderPath.
					DocumentFile file = documentFile.findFile(fileName);
					if (file != null) {
						deleted = file.delete();
						AppUtils.scanMediaFile(ImagesGalleryImagesActivity.this, inPath);
						allImagePaths.remove(inPath);
					} else {
						deleted = false;
					}
				}
				onBackPressed();
				result = deleted;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Hides the selected images: on internal storage each file is renamed into the vault
	 * directory, on external storage it is copied to the vault path from preferences and the
	 * original is then removed through the document tree. Each success is recorded in the vault
	 * database with the original and new paths, and progress is shown as bytes done against the
	 * total measured in onPreExecute.
	 */
	private class MoveImagesTask extends AsyncTask<String, String, Boolean> {
		Dialog progressDialog;
		DonutProgress donutProgress;
		TextView titleText, subText, countText;
		/**
		 * totalSize is summed in onPreExecute and copiedSize grows in doInBackground; snapTime is
		 * the time of the last progress update and starts at zero, so the first copied chunk
		 * reports at once.
		 */
		long totalSize = 0;
		long copiedSize = 0;
		long snapTime = 0;
		/**
		 * Set in onPreExecute only in external mode with a stored tree URI; while it is null the
		 * copies are still made but the originals stay in place.
		 */
		DocumentFile documentFile = null;
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				for(int i=0; i<selectedPaths.size(); i++){
					String imagePath = selectedPaths.get(i);
					String name = AppUtils.getHiddenFileName(imagePath);
					// Uses the activity's storageMode, computed once in onCreate.
					if(storageMode == 0){
						long fileSize = (new File(imagePath)).length();
						copiedSize += fileSize;
						// Internal mode counts the whole file before the rename and reports once
						// per file, since a rename copies no bytes.
						publishProgress(String.valueOf(i + 1), String.valueOf(totalSize), String.valueOf(copiedSize));

						// The destination is a dot-prefixed directory on primary external storage,
						// and AppUtils.getHiddenFileName gives the name stored there.
						String path = Environment.getExternalStorageDirectory() + "/.CalculatorVault/.calculatorVault_DoNotDelete/.file";
						String inPath = path + "/" + name;

						// A rename only succeeds within one filesystem. On failure no vault record
						// is written and the path stays in allImagePaths.
						if((new File(imagePath)).renameTo(new File(inPath))) {
							AppUtils.scanMediaFile(ImagesGalleryImagesActivity.this, imagePath);
							vaultDatabase.insertHiddenFile(imagePath, inPath, folderName, "Images", 0);
							allImagePaths.remove(imagePath);
						}
					}else if(storageMode == 1){
						// The copy destination comes from the pref_ext_storage_path preference; an
						// empty preference gives a path of just a slash and the name.
						String path = prefs.getString("pref_ext_storage_path", "") + "/" + name;
						String inPath = imagePath;

						// try-with-resources closes both streams even when a read or write throws.
						try (InputStream in = new FileInputStream(inPath);
								OutputStream out = new FileOutputStream(path)) {

							byte[] buf = new byte[1024];
							int len;
							// Copies 1024 bytes at a time; read returns -1 at end of stream, and
							// the loop also stops on a zero-length read.
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
								copiedSize += len;
								long totalTime = System.currentTimeMillis();
								// Limits progress updates to one per 500 milliseconds so a large
								// copy does not flood the main thread.
								if((totalTime - snapTime) > 500){
									snapTime = totalTime;
									publishProgress(String.valueOf(i + 1), String.valueOf(totalSize), String.valueOf(copiedSize));
								}
							}

							in.close();
							out.close();
							// The record is written only after the whole copy succeeded; an
							// IOException skips to the next file and leaves the original
							// untouched.
							vaultDatabase.insertHiddenFile(imagePath, path, folderName, "Images", 0);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}

						//remove the original through the granted document tree
						if (documentFile != null) {
							String fileName = AppUtils.getFileName(inPath);
							DocumentFile file = documentFile.findFile(fileName);
							if (file != null && file.delete()) {
								AppUtils.scanMediaFile(ImagesGalleryImagesActivity.this, inPath);
								allImagePaths.remove(inPath);
							}
						}
					}
				}
			}catch (Exception e)
			{
			}
			// Always returns false; onPostExecute does not read the result.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				// Tells the rest of the app that vault contents changed, before either branch
				// below.
				AppUtils.notifyDataChanged(ImagesGalleryImagesActivity.this);
				// In external mode without a tree, copies were made but the originals remain, so
				// access is requested and the selection is kept for deleteSelectedFromExternal
				// after the grant.
				if(storageMode == 1 && documentFile == null && prefs.getString("pref_ext_uri_tree", "").equals("") && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)){
					requestStorageAccess();
				}else{
					// Otherwise the selection is dropped and the grid rebuilt from allImagePaths,
					// which no longer holds the moved paths.
					selectedPaths = new ArrayList<>();
					refreshGrid();
					imageAdapter.notifyDataSetChanged();

					if(folderImagePaths.size() == 0)
						finish();
					else
						onBackPressed();
				}

				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}catch (Exception e)
			{
			}
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			try{
				String copyingFileNo = progress[0];
				String totalSizeText = AppUtils.formatFileSize(Long.parseLong(progress[1]));
				String copiedSizeText = AppUtils.formatFileSize(Long.parseLong(progress[2]));
				// Long division runs before the float conversion, so the percent is a whole
				// number: 2999 bytes of 10000 give 29.
				float percentage = (Long.parseLong(progress[2])*100)/(Long.parseLong(progress[1]));
				donutProgress.setProgress(percentage);
				subText.setText(copiedSizeText + "/" + totalSizeText);
				// Shows the 1-based number of the file being copied against the selection size,
				// for example 2/5.
				countText.setText(copyingFileNo + "/" + selectedPaths.size());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			// A title-less custom dialog holding the donut progress view and the size and count
			// texts.
			progressDialog=new Dialog(ImagesGalleryImagesActivity.this);
		    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    progressDialog.setContentView(R.layout.dialog_progress_dialog_custom);
		    donutProgress = progressDialog.findViewById(R.id.donut_progress);
		    titleText = progressDialog.findViewById(R.id.textViewTitle);
		    subText = progressDialog.findViewById(R.id.textViewSubText);
		    countText = progressDialog.findViewById(R.id.textViewNumberOfFiles);

		    // Sums the sizes of all selected files up front; File.length gives 0 for a missing
		    // file.
		    for(int i=0; i<selectedPaths.size(); i++){
				String imagePath = selectedPaths.get(i);
				totalSize += (new File(imagePath)).length();
			}

		    donutProgress.setMax(100);
		    subText.setText("0/" + AppUtils.formatFileSize(Long.parseLong(String.valueOf(totalSize))));
		    countText.setText("1/" + selectedPaths.size());
		    donutProgress.setProgress(0);
		    progressDialog.show();

		    // Looks up the tree only when a tree URI is already stored and the platform is newer
		    // than KitKat; otherwise documentFile stays null.
		    if((storageMode == 1) && (!(prefs.getString("pref_ext_uri_tree", "").equals("")) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT))){
		    	documentFile = AppUtils.getDocumentFile(folderPath, ImagesGalleryImagesActivity.this);
		    }
		}
	}
	
	/**
	 * An empty selection only shows a toast; otherwise the move starts.
	 */
	private void hideSelectedImages() {
		if(selectedPaths.size() == 0){
			Toast.makeText(this, getString(R.string.strNoImagesSelected), Toast.LENGTH_SHORT).show();
		}else{
			new MoveImagesTask().execute();
		}
	}
	
	/**
	 * Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class before it is
	 * compared.
	 */
	private boolean isTablet(Context context) {
		// Both large and xlarge layouts get five columns.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	/**
	 * Runs before setContentView in onCreate so the inflated views take the theme; values 0 to 24
	 * each pick one style and any other value leaves the default theme.
	 */
	private void applyAppTheme() {
		
		if(appNumber == 0 ){
			setTheme(R.style.AppThemeForAll);
		}
		if(appNumber == 1 ){
			setTheme(R.style.AppThemeForAll1);
		}
		if(appNumber == 2 ){
			setTheme(R.style.AppThemeForAll2);
		}
		if(appNumber == 3 ){
			setTheme(R.style.AppThemeForAll3);
		}
		if(appNumber == 4 ){
			setTheme(R.style.AppThemeForAll4);
		}
		if(appNumber == 5 ){
			setTheme(R.style.AppThemeForAll5);
		}
		if(appNumber == 6 ){
			setTheme(R.style.AppThemeForAll6);
		}
		if(appNumber == 7 ){
			setTheme(R.style.AppThemeForAll7);
		}
		if(appNumber == 8 ){
			setTheme(R.style.AppThemeForAll8);
		}
		if(appNumber == 9 ){
			setTheme(R.style.AppThemeForAll9);
		}
		if(appNumber == 10 ){
			setTheme(R.style.AppThemeForAll10);
		}
		if(appNumber == 11 ){
			setTheme(R.style.AppThemeForAll11);
		}
		if(appNumber == 12 ){
			setTheme(R.style.AppThemeForAll12);
		}
		if(appNumber == 13 ){
			setTheme(R.style.AppThemeForAll13);
		}
		if(appNumber == 14 ){
			setTheme(R.style.AppThemeForAll14);
		}
		if(appNumber == 15 ){
			setTheme(R.style.AppThemeForAll15);
		}
		if(appNumber == 16 ){
			setTheme(R.style.AppThemeForAll16);
		}
		if(appNumber == 17 ){
			setTheme(R.style.AppThemeForAll17);
		}
		if(appNumber == 18 ){
			setTheme(R.style.AppThemeForAll18);
		}
		if(appNumber == 19 ){
			setTheme(R.style.AppThemeForAll19);
		}
		if(appNumber == 20 ){
			setTheme(R.style.AppThemeForAll20);
		}
		if(appNumber == 21 ){
			setTheme(R.style.AppThemeForAll21);
		}
		if(appNumber == 22 ){
			setTheme(R.style.AppThemeForAll22);
		}
		if(appNumber == 23 ){
			setTheme(R.style.AppThemeForAll23);
		}
		if(appNumber == 24 ){
			setTheme(R.style.AppThemeForAll24);
		}
	}
	
	/**
	 * Passes the current selection to AppUtils.shareFiles; nothing is cleared afterwards, so
	 * selection mode stays on.
	 */
	private void shareSelectedImages() {
		AppUtils.shareFiles(this, selectedPaths);
	}

	/**
	 * Called only for users without the pro purchase; the ad view is made visible once an ad has
	 * loaded.
	 */
	private void loadAd(){
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    adView.setAdListener(new AdListener(){
	    	@Override
	    	public void onAdLoaded() {
	    		adView.setVisibility(View.VISIBLE);
	    		super.onAdLoaded();
	    	}
	    });
	} 
	
    /**
     * Shows a full-screen tutorial dialog whose button opens the system folder picker with request
     * code 42; the chosen tree arrives in onActivityResult.
     */
    @SuppressLint("InlinedApi")
    public void requestStorageAccess(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tutorial_for_write_access);
        // getWindow can return null, so the size change is guarded.
        if(dialog.getWindow() != null){
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(wmlp);
        }
        // The continue text takes the user's chosen app color, or colorPrimary when none is
        // stored.
        int selectedAppColor = prefs.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        TextView textViewContinue = dialog.findViewById(R.id.textViewContinue);
        textViewContinue.setTextColor(selectedAppColor);

        LinearLayout button1 = dialog.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //let the user pick the storage root to grant write access
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Asks for read, write, persistable and prefix grants so access can be kept across
                // restarts and covers folders below the chosen root.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivityForResult(intent, 42);

                dialog.dismiss();
            }
        });

        dialog.show();
    }
	
	/**
	 * Handles only the picker result with request code 42 and RESULT_OK; cancelling the picker
	 * does nothing here.
	 */
	@SuppressLint("NewApi") 
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if(resultCode == Activity.RESULT_OK && requestCode == 42){

            Uri rootUri = resultData.getData();

            int takeFlags = resultData.getFlags();
            // takePersistableUriPermission accepts only the read and write bits, so the other
            // returned flags are masked off.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            	getContentResolver().takePersistableUriPermission(rootUri, takeFlags);

            //only accept the root of a storage volume
            DocumentFile file = DocumentFile.fromTreeUri(this, rootUri);
            // A storage root holds an Android folder, so its presence is the test; the URI is then
            // saved for later tree lookups and the selected files are deleted.
            if(file.findFile("Android") != null){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_ext_uri_tree", rootUri.toString());
                editor.apply();
                deleteSelectedFromExternal();
            }else{
                Toast.makeText(this, getString(R.string.strInvalidDirectoryChosen), Toast.LENGTH_LONG).show();
            }
        }
    }

	
	/**
	 * Also called by the tasks to leave selection mode after an action. In selection mode it
	 * clears the selection, hides the bars and reattaches the long-click listener; outside it the
	 * activity finishes, and a folder that has become empty finishes in either case.
	 */
	@Override
	public void onBackPressed() {
		if(selectionMode){
			selectedPaths.clear();
			imageAdapter.notifyDataSetChanged();
			selectionMode = false;
			bottomMenuLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			// Long presses were detached while selecting, so this restores them.
			gridView.setOnItemLongClickListener(this);
			if(getSupportActionBar() != null){
				getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
			}
			if(editMenuItem != null){
				editMenuItem.setVisible(true);
			}
		}else{			
			finish();
		}
		if(folderImagePaths.size()==0){
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches the three bottom menu buttons, all of which act on selectedPaths.
		switch (v.getId()) {
		case R.id.layHide:
			hideSelectedImages();
			break;

		case R.id.layDelete:
			showDeleteConfirm();
			break;

		case R.id.layShare:
			shareSelectedImages();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are read before the theme and content view are set, since the theme choice
		// comes from them.
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		appNumber = prefs.getInt("pref_selected_app_number", 0);
		applyAppTheme();
		AppUtils.applyLanguage(this);
		setContentView(R.layout.plus_activity_images_gallery_images);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			folderName = extras.getString("FOLDER_NAME");
			// A missing path becomes an empty string so the contains and substring calls below do
			// not throw.
			folderPath = extras.getString("FOLDER_PATH");
			if(folderPath == null)
				folderPath = "";
			if(folderPath.contains("/")){
				// The title is the text after the last slash, for example DCIM for
				// /storage/emulated/0/DCIM.
				setTitle(folderPath.substring(folderPath.lastIndexOf("/")+1, folderPath.length()));
			}
		}
		vaultDatabase = new VaultDatabaseHelper(this);
		// Computed once here and read by MoveImagesTask; DeleteImagesTask computes its own.
		storageMode = AppUtils.getStorageType(this, folderPath);
		gridView = findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In selection mode a tap toggles the path and updates the count text and the
                    // select-all icon; otherwise the single image view opens with the whole folder
                    // list and the tapped position.
                    if(selectionMode){
						if(selectedPaths.contains(folderImagePaths.get(position)))
							selectedPaths.remove(folderImagePaths.get(position));
						else
							selectedPaths.add(folderImagePaths.get(position));
						selectImagesText.setText(getString(R.string.strSelectImages) + "("+selectedPaths.size()+"/"+folderImagePaths.size()+")");
						// The select-all icon shows checked only when every folder image is
						// selected.
						if(selectedPaths.size() == folderImagePaths.size())
							selectAllIcon.setImageResource(R.drawable.ic_check);
						else
							selectAllIcon.setImageResource(R.drawable.ic_uncheck);
						imageAdapter.notifyDataSetChanged();
					}else{
						Intent i = new Intent(ImagesGalleryImagesActivity.this, ImagesGalleryImagesSingleActivity.class);
						i.putStringArrayListExtra("LIST", folderImagePaths);
						i.putExtra("POSITION", position);
						i.putExtra("FOLDER_NAME", folderName);
						startActivity(i);
					}
			}
		});
		gridView.setOnItemLongClickListener(this);
		topLayout = findViewById(R.id.layTop);
		topLayout.setVisibility(View.GONE);
		bottomMenuLayout = findViewById(R.id.layBottomMenu);
		int selectedAppColor = prefs.getInt("pref_selected_app_color", ContextCompat.getColor(ImagesGalleryImagesActivity.this, R.color.colorPrimary));
		bottomMenuLayout.setBackgroundColor(selectedAppColor);
		bottomMenuLayout.setVisibility(View.GONE);
		hideLayout = findViewById(R.id.layHide);
		hideLayout.setOnClickListener(this);
		deleteLayout = findViewById(R.id.layDelete);
		deleteLayout.setOnClickListener(this);
		shareLayout = findViewById(R.id.layShare);
		shareLayout.setOnClickListener(this);
		selectImagesText = findViewById(R.id.textViewSelectImages);
		selectAllIcon = findViewById(R.id.imageViewSelectAll);
		selectAllIcon.setImageResource(R.drawable.ic_uncheck);

		hideIcon = findViewById(R.id.imageViewHide);
		deleteIcon = findViewById(R.id.imageViewDelete);
		shareIcon = findViewById(R.id.imageViewShare);

		//apply color filter for icons
		hideIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		shareIcon.setColorFilter(Color.parseColor("#FFFFFF"));


		selectAllIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between selecting nothing and selecting every folder image, and the icon
				// follows; with an empty folder both counts are zero, so the first branch runs.
				if(selectedPaths.size() == folderImagePaths.size()){
					selectedPaths = new ArrayList<>();
					selectAllIcon.setImageResource(R.drawable.ic_uncheck);
				}else if(selectedPaths.size() >= 0){
					// A copy of folderImagePaths, so later changes to the selection do not alter
					// the folder list.
					selectedPaths = new ArrayList<>(folderImagePaths);
					selectAllIcon.setImageResource(R.drawable.ic_check);
				}
				selectImagesText.setText(getString(R.string.strSelectImages) + "("+selectedPaths.size()+"/"+folderImagePaths.size()+")");
				imageAdapter.notifyDataSetChanged();
			}
		});
		// Ads are skipped once the pro purchase preference is true.
		if(!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)){
			loadAd();
		}
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // Keeps the first menu item so selection mode can hide it and onBackPressed can show it
        // again.
        editMenuItem = menu.getItem(0);
        return true;
    }
	@Override
	public void onDestroy() {
	    // adView is set only when loadAd ran, so each lifecycle call checks it for null.
	    if(adView != null) {
	    	adView.destroy();
	    }
	    super.onDestroy();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		if(selectionMode) {
			selectionMode = false;
			bottomMenuLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		} else {
			selectedPaths.add(folderImagePaths.get(position));
			imageAdapter.notifyDataSetChanged();

			selectionMode = true;
			bottomMenuLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			gridView.setOnItemLongClickListener(null);
			if(getSupportActionBar() != null){
				getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
			}
			if(editMenuItem != null){
				editMenuItem.setVisible(false);
			}
			selectImagesText.setText(getString(R.string.strSelectImages) + "(" + selectedPaths.size() + "/" + folderImagePaths.size() + ")");
		}		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow acts as back; in selection mode it shows a close icon and leaves
		// selection mode.
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_edit:
			// Enters selection mode without adding any image, unlike a long press.
			if(!selectionMode){
				selectionMode = true;
				bottomMenuLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				gridView.setOnItemLongClickListener(null);
				if(getSupportActionBar() != null){
					getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
				}
				if(editMenuItem != null){
					editMenuItem.setVisible(false);
				}
				selectImagesText.setText(getString(R.string.strSelectImages) + "(" + selectedPaths.size() + "/" + folderImagePaths.size() + ")");
				selectAllIcon.setImageResource(R.drawable.ic_uncheck);
			}
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
    public void onPause() {
    	if(adView != null) {
    		adView.pause();
    	}
        super.onPause();
    }
	@Override
    public void onResume() {
    	super.onResume();
    	// Reloads all image paths each time the activity resumes, including on return from the
    	// single image view, so changes made there show in the grid.
    	new LoadImagesTask().execute();
    	if(adView !=null) {
            adView.resume();
        }
    }
}
