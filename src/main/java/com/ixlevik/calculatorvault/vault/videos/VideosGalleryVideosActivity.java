/*
 * Shows a grid of the videos that MediaStore lists directly inside the folder passed as
 * FOLDER_PATH, and lets the user select some of them to hide, delete or share. Each onResume runs
 * LoadVideosTask, which fills allVideoPaths from MediaStore, and refreshGrid then filters that
 * list into folderVideoPaths, which the adapter displays. selectedPaths is shared by the adapter,
 * the click handlers and the three actions, and selection mode is entered by a long press or the
 * edit menu and left through onBackPressed. Hiding moves or copies each file to a hidden location
 * and records it in VaultDatabaseHelper. On storage type 1, originals can only be removed through
 * a document tree, whose URI comes from showWriteAccessDialog and onActivityResult.
 */
package com.ixlevik.calculatorvault.vault.videos;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

public class VideosGalleryVideosActivity extends BaseActivity implements OnClickListener, OnItemLongClickListener {
	/**
	 * Set from the FOLDER_PATH extra and compared for exact equality with each video's parent
	 * directory in refreshGrid.
	 */
	String folderPath = "";
	String folderName = "";
	/**
	 * Every video path MediaStore reports, across all folders. LoadVideosTask replaces it on each
	 * load, and the hide and delete paths remove entries from it so a refresh drops them.
	 */
	ArrayList<String> allVideoPaths = new ArrayList<String>();
	/**
	 * Only the videos in folderPath. Adapter positions and click positions index into this list,
	 * so it must be rebuilt before the adapter is notified.
	 */
	ArrayList<String> folderVideoPaths = new ArrayList<String>();
	/**
	 * Paths currently ticked. Select-all and the end of a hide replace this object instead of
	 * clearing it, so code must always read the field rather than keep a reference to the list.
	 */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Computed once in onCreate. With 0, files are renamed with java.io.File; with 1, they are
	 * copied and the originals are removed through a DocumentFile tree.
	 */
	int storageType = 0;
	boolean selectionMode = false;
	SharedPreferences prefs;
	VaultDatabaseHelper fileStore;
	GridView gridView;
	LinearLayout hideLayout, deleteLayout, shareLayout;
	LinearLayout bottomMenu, topLayout;
	TextView selectionCounter;
	/**
	 * Pixel side of each square grid cell. The value 100 applies only until refreshGrid recomputes
	 * it from the screen width.
	 */
	int thumbnailSize = 100;
	/**
	 * Null until onCreateOptionsMenu runs, which is why every use is guarded.
	 */
	MenuItem editMenuItem;
	int themeNumber;
	ImageView deleteIcon, shareIcon, hideIcon, selectAllIcon;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be chosen before setContentView inflates the layout, or the layout will
		// not pick it up.
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		themeNumber = prefs.getInt("pref_selected_app_number", 0);
		applyTheme();

		AppUtils.applyLanguage(this);
		setContentView(R.layout.plus_activity_images_gallery_images);

		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			folderName = extras.getString("FOLDER_NAME");
			folderPath = extras.getString("FOLDER_PATH");
			// The title is the last path segment, so "/storage/emulated/0/Movies" becomes
			// "Movies".
			setTitle(folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length()));
		}
		
		fileStore = new VaultDatabaseHelper(this);
		// DeleteVideosTask recomputes its own storage type. Hiding uses this value.
		storageType = AppUtils.getStorageType(this, folderPath);
		gridView = findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In selection mode a tap toggles the tapped path. Otherwise it opens the
				// single-video viewer with the whole folder list and the tapped index.
				if (selectionMode) {
					if (selectedPaths.contains(folderVideoPaths.get(position))) {
						selectedPaths.remove(folderVideoPaths.get(position));
					} else {
						selectedPaths.add(folderVideoPaths.get(position));
					}
					// The counter reads selected over total. For example, 2 ticked out of 5 gives
					// "(2/5)".
					selectionCounter.setText(getString(R.string.strSelectImages) + "(" + selectedPaths.size() + "/" + folderVideoPaths.size() + ")");
					// The select-all icon shows checked only when every path in the folder is
					// selected.
					if (selectedPaths.size() == folderVideoPaths.size()) {
						selectAllIcon.setImageResource(R.drawable.ic_check);
					} else {
						selectAllIcon.setImageResource(R.drawable.ic_uncheck);
					}
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(VideosGalleryVideosActivity.this, VideosGalleryVideosSingleActivity.class);
					intent.putStringArrayListExtra("LIST", folderVideoPaths);
					intent.putExtra("POSITION", position);
					intent.putExtra("FOLDER_NAME", folderName);
					startActivity(intent);
				}

			}
		});
		gridView.setOnItemLongClickListener(this);
		topLayout = findViewById(R.id.layTop);
		// The top bar and the bottom action menu stay hidden until selection mode starts.
		topLayout.setVisibility(View.GONE);
		bottomMenu = findViewById(R.id.layBottomMenu);
		int mSelectedAppColor = prefs.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
		bottomMenu.setBackgroundColor(mSelectedAppColor);
		bottomMenu.setVisibility(View.GONE);
		hideLayout = findViewById(R.id.layHide);
		hideLayout.setOnClickListener(this);
		deleteLayout = findViewById(R.id.layDelete);
		deleteLayout.setOnClickListener(this);
		shareLayout = findViewById(R.id.layShare);
		shareLayout.setOnClickListener(this);
		selectionCounter = findViewById(R.id.textViewSelectImages);
		selectAllIcon = findViewById(R.id.imageViewSelectAll);
		selectAllIcon.setImageResource(R.drawable.ic_uncheck);
		hideIcon = findViewById(R.id.imageViewHide);
		deleteIcon = findViewById(R.id.imageViewDelete);
		shareIcon = findViewById(R.id.imageViewShare);
		hideIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		shareIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		selectAllIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If everything is selected, this empties the selection. Otherwise it selects all,
				// so with 3 of 5 ticked a tap ticks all 5 instead of clearing the 3.
				if (selectedPaths.size() == folderVideoPaths.size()) {
					selectedPaths = new ArrayList<>();
					selectAllIcon.setImageResource(R.drawable.ic_uncheck);
				} else if (selectedPaths.size() >= 0) {
					selectedPaths = new ArrayList<String>(folderVideoPaths);
					selectAllIcon.setImageResource(R.drawable.ic_check);
				}
				selectionCounter.setText(getString(R.string.strSelectImages) + "(" + selectedPaths.size() + "/" + folderVideoPaths.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		// Ads are requested only when the pro flag is false, so adView stays null for pro users
		// and the lifecycle methods skip it.
		if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
			loadAd();
		}
	}

	private void loadAd() {
		// The ad view stays hidden until onAdLoaded makes it visible, so a failed load leaves no
		// empty space.
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		// Assumes the edit action is the first item in menu_edit. Selection mode toggles its
		// visibility.
		editMenuItem = menu.getItem(0);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded every time the screen returns to the foreground, so changes made in
		// the single-video viewer show up here.
		new LoadVideosTask().execute();
		if (adView != null) {
			adView.resume();
		}
	}
	
	/**
	 * Loads every external video path off the main thread behind a non-cancelable progress dialog,
	 * then rebuilds the grid on the main thread.
	 */
	private class LoadVideosTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;
		ContentResolver resolver;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideosGalleryVideosActivity.this);
			progressDialog.setMessage(getString(R.string.strPleaseWait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			allVideoPaths = new ArrayList<String>();
			resolver = getContentResolver();
			try {
				String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE };
				// No selection arguments are passed, so every external video is returned, and the
				// folder filtering happens later in refreshGrid.
				Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Only the DATA column, the file path, is read. The other projected
						// columns are ignored.
						int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						do {
							String videoPath = cursor.getString(dataCol);
							allVideoPaths.add(videoPath);
						} while (cursor.moveToNext());
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				refreshGrid();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty folder closes the screen, for example when its last video was hidden or
				// deleted elsewhere.
				if (folderVideoPaths.size() == 0) {
					finish();
				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Grid adapter backed directly by folderVideoPaths and selectedPaths. getItem and getItemId
	 * return placeholders because the click handlers work from the position alone.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.plus_activity_images_hidden_list_items, parent, false);
			}
			try {
				// Every recycled or new cell is forced to a thumbnailSize square, matching the
				// column width set in refreshGrid.
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.width = thumbnailSize;
				params.height = thumbnailSize;
				convertView.setLayoutParams(params);
				ImageView selectedIcon = convertView.findViewById(R.id.imageView2);
				ImageView checkIcon = convertView.findViewById(R.id.checkBox1);
				ImageView videoIcon = convertView.findViewById(R.id.imageViewPlay);
				videoIcon.setVisibility(View.VISIBLE);
				// The overlay and the check mark are visible only for selected paths. This branch
				// runs on every bind, so recycled views never keep a stale tick.
				if (selectedPaths.contains(folderVideoPaths.get(position))) {
					selectedIcon.setVisibility(View.VISIBLE);
					checkIcon.setVisibility(View.VISIBLE);
				} else {
					selectedIcon.setVisibility(View.GONE);
					checkIcon.setVisibility(View.GONE);
				}
				ImageView thumbImage = convertView.findViewById(R.id.imageView1);
				bindData(folderVideoPaths.get(position), thumbImage, convertView);
			} catch (Exception e) {
			}
			return convertView;
		}

		private void bindData(String filename, ImageView imView, View v) {
			try {
				// Glide decodes a frame from the file path and center-crops it into the cell. If
				// decoding fails, it shows the grey video icon.
				Glide.with(v.getContext()).load(new File(filename)).centerCrop().error(R.drawable.ic_video_grey_light).into(imView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return folderVideoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};

	/**
	 * Filters allVideoPaths into folderVideoPaths and sizes the grid columns. It must run on the
	 * main thread, because the adapter is notified here.
	 */
	private void refreshGrid() {
		folderVideoPaths = new ArrayList<String>();
		for (int i = 0; i < allVideoPaths.size(); i++) {
			String currentPath = allVideoPaths.get(i);
			// The parent directory is everything before the last slash, so "/a/b/c.mp4" yields
			// "/a/b". Because the match is exact, videos in subfolders are left out.
			if (currentPath.substring(0, currentPath.lastIndexOf("/")).equals(folderPath)) {
				folderVideoPaths.add(allVideoPaths.get(i));
			}
		}
		int noOfColumns = 3;
		if (isTablet(this)) {
			noOfColumns = 5;
		}
		// The width is split into equal columns after subtracting 1 dp per gap. For example, with
		// 1080 px, 3 columns and 1 dp at 3 px, the size is (1080 - 4*3) / 3 = 356.
		thumbnailSize = (ApplicationOwnGallery.displaySize.x - ((noOfColumns + 1) * ApplicationOwnGallery.dpToPx(1.0F))) / noOfColumns;
		gridView.setColumnWidth(thumbnailSize);
		// The adapter is attached only once. Later refreshes just notify it.
		if (gridView.getAdapter() == null) {
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving selection mode clears the ticks, hides both bars, restores the long-press
		// listener, the back arrow and the edit item. Outside selection mode, back closes the
		// screen.
		if (selectionMode) {
			selectedPaths.clear();
			adapter.notifyDataSetChanged();
			selectionMode = false;
			bottomMenu.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			gridView.setOnItemLongClickListener(this);
			if (getSupportActionBar() != null){
				getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);}
			if (editMenuItem != null) {
				editMenuItem.setVisible(true);
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button goes through onBackPressed, so in selection mode the close icon exits
			// selection instead of the screen.
			onBackPressed();
			return true;
		case R.id.action_edit:
			// The edit action enters selection mode with whatever is already selected, usually
			// nothing, and shows the unchecked select-all icon.
			if (!selectionMode) {
				selectionMode = true;
				bottomMenu.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				gridView.setOnItemLongClickListener(null);
				if (getSupportActionBar() != null){
					getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);}

				if (editMenuItem != null) {
					editMenuItem.setVisible(false);
				}
				selectionCounter.setText(getString(R.string.strSelectImages) + "(" + selectedPaths.size() + "/" + folderVideoPaths.size() + ")");
				selectAllIcon.setImageResource(R.drawable.ic_uncheck);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!selectionMode) {
			// A long press selects the pressed video and enters selection mode in one step.
			selectedPaths.add(folderVideoPaths.get(position));
			adapter.notifyDataSetChanged();
			selectionMode = true;
			bottomMenu.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			// The long-press listener is detached while selecting, and onBackPressed reattaches
			// it.
			gridView.setOnItemLongClickListener(null);
			if (getSupportActionBar() != null){
				getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);}

			if (editMenuItem != null) {
				editMenuItem.setVisible(false);
			}
			selectionCounter.setText(getString(R.string.strSelectImages) + "(" + selectedPaths.size() + "/" + folderVideoPaths.size() + ")");
		} else {
			selectionMode = false;
			bottomMenu.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		}
		// Returning true consumes the long press, so the item click listener does not also toggle
		// the same item.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three bottom-menu buttons. Delete goes through a confirmation dialog, and
		// hide and share act at once.
		switch (v.getId()) {
		case R.id.layHide:
			hideSelected();
			break;
		case R.id.layDelete:
			showDeleteDialog();
			break;
		case R.id.layShare:
			shareSelected();
			break;
		}
	}

	/**
	 * Deletion starts only from the positive button. The negative button just closes the dialog.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.strDeleteVideo));
		builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteSelectedVideos));
		builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteVideosTask().execute();
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Deletes the selected files in the background and then removes the deleted paths from all
	 * three lists.
	 */
	private class DeleteVideosTask extends AsyncTask<String, String, Boolean> {

		ProgressDialog progressDialog;
		int storageMode = 0;
		DocumentFile documentTree;
		ArrayList<String> deletedPaths = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideosGalleryVideosActivity.this);
			progressDialog.setTitle(getString(R.string.strDeletingVideo));
			progressDialog.setMessage(getString(R.string.strPleaseWait));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// For storage type 1 this looks up the folder's document tree. If there is none, no
			// tree URI is saved and the API is above KitKat, the user is prompted to grant access
			// while the task continues.
			storageMode = AppUtils.getStorageType(VideosGalleryVideosActivity.this, folderPath);
			if (storageMode == 1) {
				documentTree = AppUtils.getDocumentFile(folderPath, VideosGalleryVideosActivity.this);
				if (documentTree == null && prefs.getString("pref_ext_uri_tree", "").equals("") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					showWriteAccessDialog();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Holds the outcome of the last attempted deletion. Every path that is actually
			// deleted is also collected in deletedPaths.
			boolean isFileDeleted = false;
			// Files on internal storage are deleted directly; others need the document tree
			if (storageMode == 0 || documentTree != null) {
				try {
					for (int i = 0; i < selectedPaths.size(); i++) {
						String currentPath = selectedPaths.get(i);
						String fileName = AppUtils.getFileName(currentPath);
						if (storageMode == 0) {
							isFileDeleted = new File(currentPath).delete();
						} else {
							isFileDeleted = documentTree.findFile(fileName).delete();
						}
						if (isFileDeleted) {
							// Rescanning the removed path keeps MediaStore from listing it on the
							// next load.
							AppUtils.scanMediaFile(VideosGalleryVideosActivity.this, currentPath);
							deletedPaths.add(currentPath);
						}
					}
				} catch (Exception e) {
				}
			}
			return isFileDeleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Deleted paths are removed from all three lists before the result is checked, so
				// the grid drops them even when the final file failed.
				allVideoPaths.removeAll(deletedPaths);
				folderVideoPaths.removeAll(deletedPaths);
				selectedPaths.removeAll(deletedPaths);
				// On success, the selection is cleared and the screen either closes because the
				// folder is now empty or leaves selection mode through onBackPressed.
				if (result) {
					selectedPaths.clear();
					adapter.notifyDataSetChanged();
					if (folderVideoPaths.size() == 0) {
						finish();
					} else {
						onBackPressed();
					}
				} else {
					adapter.notifyDataSetChanged();
					Toast.makeText(VideosGalleryVideosActivity.this, getString(R.string.strUnableToDelete), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
	}

	private void hideSelected() {
		// With nothing selected, a toast is shown and no task starts.
		if (selectedPaths.size() == 0) {
			Toast.makeText(this, getString(R.string.strNoVideosSelected), Toast.LENGTH_SHORT).show();
		} else {
			new HideVideosTask().execute();
		}
	}

	/**
	 * Moves or copies the selected videos into the hidden store behind a donut progress dialog,
	 * recording each one in VaultDatabaseHelper.
	 */
	private class HideVideosTask extends AsyncTask<String, String, Boolean> {
		Dialog dialog;
		DonutProgress progressRing;
		TextView titleText, sizeText, countText;
		/**
		 * totalBytes is fixed in onPreExecute. copiedBytes grows as files are handled. lastUpdate
		 * throttles progress on the copy path.
		 */
		long totalBytes = 0, copiedBytes = 0, lastUpdate = 0;
		DocumentFile documentTree = null;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				for (int i = 0; i < selectedPaths.size(); i++) {
					String currentPath = selectedPaths.get(i);
					String hiddenName = AppUtils.getHiddenFileName(currentPath);
					// On storage type 0 the file is renamed, not copied, so progress jumps by the
					// whole file size before the rename.
					if (storageType == 0) {
						File file = new File(currentPath);
						copiedBytes = copiedBytes + file.length();
						publishProgress(String.valueOf(i + 1), String.valueOf(totalBytes), String.valueOf(copiedBytes));
						String newDirPath = Environment.getExternalStorageDirectory() + "/.CalculatorVault/.calculatorVault_DoNotDelete/.file";
						String newPath = newDirPath + "/" + hiddenName;
						boolean isFileMoved = new File(currentPath).renameTo(new File(newPath));
						if (isFileMoved) {
							AppUtils.scanMediaFile(VideosGalleryVideosActivity.this, currentPath);
							// The database row links the original path to the hidden path under
							// the "Videos" category.
							fileStore.insertHiddenFile(currentPath, newPath, folderName, "Videos", 0);
							// The path is removed from allVideoPaths only after a successful move,
							// so refreshGrid in onPostExecute drops exactly the moved files.
							allVideoPaths.remove(currentPath);
						}
					} else if (storageType == 1) {
						// On storage type 1 the file is copied into the directory stored in
						// pref_ext_storage_path, because it cannot be renamed across to that
						// location.
						String newPath = prefs.getString("pref_ext_storage_path", "") + "/" + hiddenName;

						try (InputStream in = new FileInputStream(currentPath);
								OutputStream out = new FileOutputStream(newPath)) {

							// The copy uses 8 KB chunks. Each chunk adds to copiedBytes, and an
							// update is published at most every 500 ms.
							byte[] buf = new byte[8192];
							int len=0;
							while((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
								copiedBytes= copiedBytes+len;
								long currentTime = System.currentTimeMillis();
								// Throttle progress updates to twice a second
								if ((currentTime - lastUpdate) > 500) {
									lastUpdate = currentTime;
									publishProgress(String.valueOf(i + 1), String.valueOf(totalBytes), String.valueOf(copiedBytes));
								}
							}
							in.close();
							out.close();
							// The database row is written only after the copy has finished without
							// an IOException. A failed copy skips to the next file.
							fileStore.insertHiddenFile(currentPath, newPath, folderName, "Videos", 0);

						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}
						// The original can only be deleted when a document tree was obtained in
						// onPreExecute. Without one, the original stays in place for
						// removeExternalCopies to delete after access is granted.
						if (documentTree != null) {
							DocumentFile original = documentTree.findFile(AppUtils.getFileName(currentPath));
							boolean isFileDeleted = original != null && original.delete();
							if (isFileDeleted) {
								AppUtils.scanMediaFile(VideosGalleryVideosActivity.this, currentPath);
								allVideoPaths.remove(currentPath);
							}
						}
					}

				}
			} catch (Exception e) {
			}
			// onPostExecute does not read this result.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				AppUtils.notifyDataChanged(VideosGalleryVideosActivity.this);
				// When the tree is missing on storage type 1, the write-access prompt is shown and
				// the selection is kept, because removeExternalCopies reads selectedPaths after
				// the grant.
				if (storageType == 1 && documentTree == null && prefs.getString("pref_ext_uri_tree", "").equals("") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					showWriteAccessDialog();
				} else {
					// Otherwise the selection is reset and the grid is rebuilt from allVideoPaths,
					// which already lacks the moved files. The screen then closes if the folder is
					// empty, or leaves selection mode.
					selectedPaths = new ArrayList<String>();
					refreshGrid();
					adapter.notifyDataSetChanged();
					if (folderVideoPaths.size() == 0) {
						finish();
					} else {
						onBackPressed();
					}
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				// The values arrive as strings: one-based file index, total bytes and copied
				// bytes.
				String tempNumber = values[0];
				String tempTotalBytes = AppUtils.formatFileSize(Long.parseLong(values[1]));
				String tempCopiedBytes = AppUtils.formatFileSize(Long.parseLong(values[2]));
				// The percentage uses long division before widening to float, so 50 MB copied of
				// 200 MB gives 25.
				float percentage = ((Long.parseLong(values[2]) * 100) / Long.parseLong(values[1]));
				progressRing.setProgress(percentage);
				sizeText.setText(tempCopiedBytes + "/" + tempTotalBytes);
				countText.setText(tempNumber + "/" + selectedPaths.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			dialog = new Dialog(VideosGalleryVideosActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_progress_dialog_custom);
			dialog.setCancelable(false);
			progressRing = dialog.findViewById(R.id.donut_progress);
			titleText = dialog.findViewById(R.id.textViewTitle);
			sizeText = dialog.findViewById(R.id.textViewSubText);
			countText = dialog.findViewById(R.id.textViewNumberOfFiles);
			// The total size of all selected files is summed before any work starts, so the
			// percentage always has a fixed denominator.
			totalBytes = 0;
			for (int i = 0; i < selectedPaths.size(); i++) {
				File file = new File(selectedPaths.get(i));
				totalBytes = totalBytes + file.length();
			}
			progressRing.setMax(100);
			sizeText.setText("0 KB/" + AppUtils.formatFileSize(Long.parseLong(String.valueOf(totalBytes))));
			countText.setText("1/" + selectedPaths.size());
			progressRing.setProgress(0);
			dialog.show();
			// The tree is resolved only when a tree URI has already been saved. Otherwise
			// documentTree stays null and onPostExecute prompts for access.
			if (storageType == 1 && !prefs.getString("pref_ext_uri_tree", "").equals("") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				documentTree = AppUtils.getDocumentFile(folderPath, VideosGalleryVideosActivity.this);
			}
		}

	}

	private void shareSelected() {
		// Shares the current selection as is. Selection mode is left unchanged.
		AppUtils.shareFiles(this, selectedPaths);
	}

	@SuppressLint("InlinedApi")
	public void showWriteAccessDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial_for_write_access);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(wlp);
		int mSelectedAppColor = prefs.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
		TextView continueTextView = dialog.findViewById(R.id.textViewContinue);
		continueTextView.setTextColor(mSelectedAppColor);
		LinearLayout button1 = dialog.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Let the user pick the storage root to grant write access; handled in onActivityResult
				Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION|Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
				startActivityForResult(i, 42);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 42) {
				Uri treeUri = resultData.getData();
				int takeFlags = resultData.getFlags();
				// Only the read and write bits are kept from the returned flags, because only
				// those can be passed to takePersistableUriPermission.
				takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
				}
				DocumentFile docFile = DocumentFile.fromTreeUri(this, treeUri);
				// Only a storage root contains the "Android" folder
				if (docFile.findFile("Android") != null) {
					SharedPreferences.Editor editor = prefs.edit();
					// The saved tree URI lets later hide and delete runs resolve a document tree
					// without prompting again.
					editor.putString("pref_ext_uri_tree", treeUri.toString());
					editor.apply();
					// Finishes an interrupted hide by deleting the originals still listed in
					// selectedPaths.
					removeExternalCopies();
				} else {
					Toast.makeText(this, getString(R.string.strInvalidDirectoryChosen), Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * Deletes, through the folder's document tree, the originals of the selected paths whose
	 * copies were already made by HideVideosTask. It returns the outcome for the last path.
	 */
	private boolean removeExternalCopies() {
		boolean result = false;
		DocumentFile documentTree;
		try {
			documentTree = AppUtils.getDocumentFile(folderPath, this);
			if (documentTree != null) {
				boolean isDeleted = false;
				for (int i = 0; i < selectedPaths.size(); i++) {
					String currentPath = selectedPaths.get(i);
					String hiddenName = AppUtils.getHiddenFileName(currentPath);
					String newPath = prefs.getString("pref_ext_storage_path", "") + "/" + hiddenName;
					// Files are matched by name inside the folder's tree. A missing name counts as
					// not deleted.
					DocumentFile file = documentTree.findFile(AppUtils.getFileName(currentPath));
					if (file != null) {
						isDeleted = file.delete();
						AppUtils.scanMediaFile(this, currentPath);
						allVideoPaths.remove(currentPath);
					} else {
						isDeleted = false;
					}
				}
				// Leaving selection mode here also clears selectedPaths. The grid refreshes on the
				// next onResume.
				onBackPressed();
				result = isDeleted;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	private boolean isTablet(Context context) {
		// Large and extra-large screen layouts count as tablets and get 5 columns instead of 3.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	@Override
	public void onPause() {
		// The ad view is paused before the activity pauses and destroyed before the activity is
		// destroyed, matching the resume call in onResume.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void applyTheme() {
		// Maps the stored theme numbers 0 through 24 to their styles. Any other number leaves the
		// manifest theme in place.
		if (themeNumber == 0) {
			setTheme(R.style.AppThemeForAll);
		}
		if (themeNumber == 1) {
			setTheme(R.style.AppThemeForAll1);
		}
		if (themeNumber == 2) {
			setTheme(R.style.AppThemeForAll2);
		}
		if (themeNumber == 3) {
			setTheme(R.style.AppThemeForAll3);
		}
		if (themeNumber == 4) {
			setTheme(R.style.AppThemeForAll4);
		}
		if (themeNumber == 5) {
			setTheme(R.style.AppThemeForAll5);
		}
		if (themeNumber == 6) {
			setTheme(R.style.AppThemeForAll6);
		}
		if (themeNumber == 7) {
			setTheme(R.style.AppThemeForAll7);
		}
		if (themeNumber == 8) {
			setTheme(R.style.AppThemeForAll8);
		}
		if (themeNumber == 9) {
			setTheme(R.style.AppThemeForAll9);
		}
		if (themeNumber == 10) {
			setTheme(R.style.AppThemeForAll10);
		}
		if (themeNumber == 11) {
			setTheme(R.style.AppThemeForAll11);
		}
		if (themeNumber == 12) {
			setTheme(R.style.AppThemeForAll12);
		}
		if (themeNumber == 13) {
			setTheme(R.style.AppThemeForAll13);
		}
		if (themeNumber == 14) {
			setTheme(R.style.AppThemeForAll14);
		}
		if (themeNumber == 15) {
			setTheme(R.style.AppThemeForAll15);
		}
		if (themeNumber == 16) {
			setTheme(R.style.AppThemeForAll16);
		}
		if (themeNumber == 17) {
			setTheme(R.style.AppThemeForAll17);
		}
		if (themeNumber == 18) {
			setTheme(R.style.AppThemeForAll18);
		}
		if (themeNumber == 19) {
			setTheme(R.style.AppThemeForAll19);
		}
		if (themeNumber == 20) {
			setTheme(R.style.AppThemeForAll20);
		}
		if (themeNumber == 21) {
			setTheme(R.style.AppThemeForAll21);
		}
		if (themeNumber == 22) {
			setTheme(R.style.AppThemeForAll22);
		}
		if (themeNumber == 23) {
			setTheme(R.style.AppThemeForAll23);
		}
		if (themeNumber == 24) {
			setTheme(R.style.AppThemeForAll24);
		}
	}
}
