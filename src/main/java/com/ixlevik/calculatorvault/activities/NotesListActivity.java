/*
 * Lists every stored note with its text and formatted creation time. Each onResume starts a fresh
 * LoadNotesTask that reads the notes cursor off the UI thread, so edits made in
 * NotesAddNewActivity appear on return. The task swaps in a new notes list, binds or refreshes
 * notesAdapter, and toggles the progress bar and empty-state text. The add button and row taps
 * open NotesAddNewActivity with an id and text extra, where -1 marks a new note.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlevik.calculatorvault.models.NoteItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotesListActivity extends BaseActivity {

  private ListView noteListView;
  private VaultDatabaseHelper database;

  private ProgressBar progressBar;
  private TextView emptyView;

  /**
   * The pattern gives day/month/year and a 24-hour time. English locale fixes the digit style, and
   * a new formatter is built on each call.
   */
  private String formatTimestamp(long timestamp) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    return simpleDateFormat.format(new Date(timestamp));
  }

  /**
   * Never modified in place; onPostExecute replaces it with each load's list, and the adapter and
   * click listener read whichever list it holds.
   */
  private ArrayList<NoteItem> notes = new ArrayList<>();

  // Applies the app theme selected in preferences
  private void applyTheme() {
    // Values 0 to 24 select the matching theme; anything else leaves the existing theme in place.
    int selectedAppNo = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

    if (selectedAppNo == 0) this.setTheme(R.style.AppThemeForAll);
    if (selectedAppNo == 1) this.setTheme(R.style.AppThemeForAll1);
    if (selectedAppNo == 2) this.setTheme(R.style.AppThemeForAll2);
    if (selectedAppNo == 3) this.setTheme(R.style.AppThemeForAll3);
    if (selectedAppNo == 4) this.setTheme(R.style.AppThemeForAll4);
    if (selectedAppNo == 5) this.setTheme(R.style.AppThemeForAll5);
    if (selectedAppNo == 6) this.setTheme(R.style.AppThemeForAll6);
    if (selectedAppNo == 7) this.setTheme(R.style.AppThemeForAll7);
    if (selectedAppNo == 8) this.setTheme(R.style.AppThemeForAll8);
    if (selectedAppNo == 9) this.setTheme(R.style.AppThemeForAll9);
    if (selectedAppNo == 10) this.setTheme(R.style.AppThemeForAll10);
    if (selectedAppNo == 11) this.setTheme(R.style.AppThemeForAll11);
    if (selectedAppNo == 12) this.setTheme(R.style.AppThemeForAll12);
    if (selectedAppNo == 13) this.setTheme(R.style.AppThemeForAll13);
    if (selectedAppNo == 14) this.setTheme(R.style.AppThemeForAll14);
    if (selectedAppNo == 15) this.setTheme(R.style.AppThemeForAll15);
     if (selectedAppNo == 16) this.setTheme(R.style.AppThemeForAll16);
    if (selectedAppNo == 17) this.setTheme(R.style.AppThemeForAll17);
    if (selectedAppNo == 18) this.setTheme(R.style.AppThemeForAll18);
    if (selectedAppNo == 19) this.setTheme(R.style.AppThemeForAll19);
    if (selectedAppNo == 20) this.setTheme(R.style.AppThemeForAll20);

    if (selectedAppNo == 21) this.setTheme(R.style.AppThemeForAll21);
    if (selectedAppNo == 22) this.setTheme(R.style.AppThemeForAll22);
    if (selectedAppNo == 23) this.setTheme(R.style.AppThemeForAll23);
    if (selectedAppNo == 24) this.setTheme(R.style.AppThemeForAll24);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView for the theme to reach the inflated views.
    applyTheme();
    AppUtils.applyLanguage(this);

    setContentView(R.layout.activity_notes_list);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      setTitle(getString(R.string.strNotes));
    }

    noteListView = findViewById(R.id.listView1);

    progressBar = findViewById(R.id.progressBar1);
    emptyView = findViewById(R.id.textViewNoNotesFound);

    database = new VaultDatabaseHelper(this);

    FloatingActionButton fab = findViewById(R.id.fabAddNewNote);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Intent intent = new Intent(NotesListActivity.this, NotesAddNewActivity.class);

        // -1 tells NotesAddNewActivity to insert a new row and hide its delete item.
        intent.putExtra("NOTE_COLUMN_ID", -1);
        intent.putExtra("NOTE_TEXT", "");

        startActivity(intent);
      }
    });

    noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        Intent intent = new Intent(NotesListActivity.this, NotesAddNewActivity.class);

        // The position indexes notes directly, which matches the row order because getView reads
        // the same list.
        intent.putExtra("NOTE_COLUMN_ID", notes.get(position).getId());
        intent.putExtra("NOTE_TEXT", notes.get(position).getText());

        startActivity(intent);
      }

    });

    if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
      // Show Ads
      adView = findViewById(R.id.adView);
      loadAd();
    }


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {


    boolean handled;


    switch (item.getItemId()) {

      case android.R.id.home:
        handled = true;

        finish();
        break;


      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }


  @Override
  protected void onResume() {
    super.onResume();


    // A new task is needed on each resume, because an AsyncTask instance can run only once.
    new LoadNotesTask().execute();

  }


  /**
   * Reads notes and formatTimestamp from the activity. getItem and getItemId return fixed values,
   * so the row click listener uses the position instead.
   */
  BaseAdapter notesAdapter = new BaseAdapter() {
    @Override
    public int getCount() {
      return notes.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // A fresh row is inflated for every position and convertView is ignored.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notes_list_list_items, parent, false);

      TextView textViewNote = view.findViewById(R.id.textViewNote);
      TextView textViewTimeStamp = view.findViewById(R.id.textViewTimeStamp);
      textViewNote.setText(notes.get(position).getText());
      textViewTimeStamp.setText(formatTimestamp(notes.get(position).getTimestamp()));


      return view;
    }
  };

  private class LoadNotesTask extends AsyncTask<String, Void, Boolean> {
    private final ArrayList<NoteItem> loadedNotes = new ArrayList<>();

    @Override
    protected Boolean doInBackground(String... params) {


      // A null cursor or one with no rows leaves loadedNotes empty, and onPostExecute then shows
      // the empty-state text.
      Cursor data = database.getNotes();
      if (data != null && data.moveToFirst()) {
        do {

          // Columns are looked up by name on each row; the id read here is what
          // NotesAddNewActivity later uses to update or delete the note.
          int colId = data.getInt(data.getColumnIndex("NotesColumnName"));
          String noteText = data.getString(data.getColumnIndex("NotesText"));
          long noteTime = data.getLong(data.getColumnIndex("NotesCreatedTimeStamp"));

          // Rows go into this task's list, not into notes, which the adapter reads on the UI
          // thread; onPostExecute hands the list over.
          loadedNotes.add(new NoteItem(colId, noteText, noteTime));

        } while (data.moveToNext());
      }
      // The cursor is closed in every case where it exists, including when it had no rows.
      if (data != null) data.close();


      return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      // The swap happens on the UI thread, so the adapter never sees a list that is still being
      // filled.
      notes = loadedNotes;
      // The first load binds the adapter, and later loads only notify it, which keeps the
      // ListView's existing adapter.
      if (noteListView.getAdapter() != null) {
        notesAdapter.notifyDataSetChanged();
      } else {
        noteListView.setAdapter(notesAdapter);
      }

      // An empty result shows the "no notes" text in place of the list.
      if (notes.size() == 0) emptyView.setVisibility(View.VISIBLE);
      else emptyView.setVisibility(View.GONE);



      progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the query starts, hiding any empty text left from a previous
      // load.
      progressBar.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }
  }


  /**
   * Assigned only when ads are shown, so it stays null for pro users.
   */
  private AdView adView;

  /**
   * The banner becomes visible only in onAdLoaded; if no ad loads, the view keeps the visibility
   * set in the layout.
   */
  private void loadAd() {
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
}
