/*
 * Shows the vault's own contact list with a search box, and lets the user add, edit, delete, dial,
 * text or message a contact. Contacts come from VaultDatabaseHelper through ContactsLoadTask,
 * which every onResume runs off the UI thread. The task then swaps in two fresh lists: allContacts
 * holds every row and filteredContacts holds the rows shown. The anonymous adapter, the search
 * watcher, the item menu and the add/edit dialog all read filteredContacts by position, so a
 * position from the list view indexes that list. Inserts and edits call onResume to reload, while
 * deletes patch both lists in place.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import vault.contacts.data.model.ContactEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ContactsActivity extends BaseActivity {

    private VaultDatabaseHelper database;
    /**
     * Every row loaded from the database; the search filter always starts from this list, never
     * from filteredContacts.
     */
    private ArrayList<ContactEntry> allContacts = new ArrayList<>();
    /**
     * The rows on screen, in cursor order after a load or in allContacts order after a search.
     * Both replace this reference, so code must read the field each time rather than keep its own
     * copy.
     */
    private ArrayList<ContactEntry> filteredContacts = new ArrayList<>();
    /**
     * Reads filteredContacts on each call, so replacing that field and calling
     * notifyDataSetChanged is enough to change the rows. getItem and getItemId carry no data, so
     * the click handlers look rows up by position instead.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return filteredContacts.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        // Inflates a new row on every call instead of reusing v, which is what the lint
        // suppression covers; each row shows the name and number at pos.
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int pos, View v, ViewGroup parent) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contacts_list_items, parent, false);

            TextView name = v.findViewById(R.id.textViewName);
            TextView number = v.findViewById(R.id.textViewNumber);

            name.setText(filteredContacts.get(pos).getName());
            number.setText(filteredContacts.get(pos).getNumber());

            return v;
        }
    };
    private ListView listView;
    private ProgressBar progressBar;
    private TextView noContactsView;
    private AdView adView;

    /**
     * Opens the add/edit form. A contactPos of -1 means a new contact; any other value is an index
     * into filteredContacts, whose name and number prefill the fields and whose id is updated on
     * save. The position must still be valid when Save is pressed, because it is read again there.
     */
    private void showContactDialog(final int contactPos) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_contact);
        if (dialog.getWindow() != null) {
            // Asks for the keyboard to open with the dialog, so the name field, focused below, can
            // be typed into at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        final EditText name = dialog.findViewById(R.id.editTextName);
        final EditText number = dialog.findViewById(R.id.editTextNumber);
        final LinearLayout cancel = dialog.findViewById(R.id.layCancel);
        final LinearLayout save = dialog.findViewById(R.id.laySave);
        TextView title = dialog.findViewById(R.id.textViewTitle);
        // Accent colour picked in settings, falling back to colorPrimary; it tints the title bar
        // and both button labels.
        int selectedColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        if (contactPos != -1) {
            name.setText(filteredContacts.get(contactPos).getName());
            number.setText(filteredContacts.get(contactPos).getNumber());
        }
        name.requestFocus();
        title.setBackgroundColor(selectedColor);

        TextView saveText = dialog.findViewById(R.id.textViewSave);
        TextView cancelText = dialog.findViewById(R.id.textViewCancel);
        saveText.setTextColor(selectedColor);
        cancelText.setTextColor(selectedColor);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(ContactsActivity.this, ContactsActivity.this);
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactName = name.getText().toString();
                String contactNum = number.getText().toString();
                // The checks run in order, and each one returns early and leaves the dialog open:
                // empty name, then empty number, then a match from contactExists on the same
                // number and name. Only input that passes all three reaches the database.
                if (contactName.equals("")) {
                    name.setError(getString(R.string.strPleaseAddValidName));
                    return;
                }

                if (contactNum.equals("")) {
                    number.setError(getString(R.string.strPleaseAddValidNumber));
                    return;
                }

                if (database.contactExists(contactNum, contactName)) {
                    Toast.makeText(ContactsActivity.this, getString(R.string.strContactAlreadyExists), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (contactPos == -1) {
                    database.insertContact(contactNum, contactName);
                } else {
                    database.updateContact(filteredContacts.get(contactPos).getId(), contactNum, contactName);
                }
                // After the write, other screens are told the data changed, and the keyboard is
                // hidden before the dialog goes.
                AppUtils.notifyDataChanged(ContactsActivity.this);
                AppUtils.hideKeyboard(ContactsActivity.this, ContactsActivity.this);
                dialog.dismiss();
                // Reloads the contact list
                onResume();
            }
        });

        dialog.show();
    }

    /**
     * Maps the stored theme index 0 to 24 onto the matching AppThemeForAll style, e.g. 3 selects
     * AppThemeForAll3 and 0 selects the unnumbered AppThemeForAll; any other value sets no theme
     * here.
     */
    private void applyTheme() {
        int themePos = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
        if (themePos == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (themePos == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themePos == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themePos == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themePos == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themePos == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themePos == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themePos == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themePos == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themePos == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themePos == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themePos == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themePos == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themePos == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themePos == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themePos == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themePos == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themePos == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themePos == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themePos == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themePos == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themePos == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themePos == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themePos == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (themePos == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and language are applied before setContentView, because views inflated before a
        // theme change do not pick it up.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_contacts);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strSecretContact));
        }

        listView = findViewById(R.id.listView1);
        progressBar = findViewById(R.id.progressBar1);
        noContactsView = findViewById(R.id.textViewNoContactsFound);
        database = new VaultDatabaseHelper(this);

        // Ads load only while the pro purchase flag is false; otherwise adView stays null and
        // loadAd is never called.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes filteredContacts, so during a search it refers to the
                // filtered row, not to the nth contact overall.
                final String number = filteredContacts.get(position).getNumber();

                // The order of these labels fixes the which values handled below: 0 call, 1 SMS, 2
                // edit, 3 delete, 4 messaging app.
                final String strings[] = {getString(R.string.strCall),
                        getString(R.string.strSMS),
                        getString(R.string.strEdit),
                        getString(R.string.strDelete),
                        getString(R.string.strWhatsApp)};

                AlertDialog.Builder dialog = new AlertDialog.Builder(ContactsActivity.this);
                dialog.setTitle(number);

                dialog.setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == 0) {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user; the sms: URI below likewise opens a
                            // messaging screen addressed to the number.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                        } else if (which == 1) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number)));
                        } else if (which == 2) {
                            // Edit passes the same position, so the dialog prefills from that
                            // filtered row and updates it.
                            showContactDialog(position);
                        } else if (which == 3) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactsActivity.this);
                            alertDialog.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisContactNumber));
                            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Deletes by the id of the tapped row, then removes the same
                                    // position from the shown list and that id from the full list
                                    // so the list updates without a reload.
                                    database.deleteContact(filteredContacts.get(position).getId());
                                    // removeIf runs before filteredContacts.remove, so
                                    // filteredContacts.get(position) inside the lambda still
                                    // returns the deleted row and its id is compared against every
                                    // entry.
                                    allContacts.removeIf(contact -> contact.getId() == filteredContacts.get(position).getId());
                                    filteredContacts.remove(position);
                                    adapter.notifyDataSetChanged();
                                    AppUtils.notifyDataChanged(ContactsActivity.this);
                                }
                            });

                            alertDialog.setNegativeButton(android.R.string.no, null);
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();

                        } else if (which == 4) {
                            try {
                                // Builds a send link for the number and restricts it to the
                                // package named on the intent. resolveActivity is checked first,
                                // so a missing app produces a toast rather than an
                                // ActivityNotFoundException.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("", "UTF-8");
                                intent.setPackage("com.whatsapp");
                                intent.setData(Uri.parse(url));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Whatsapp not found", Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                // URLEncoder.encode declares this checked exception for unknown
                                // charset names, so the call has to sit in this try; UTF-8 is a
                                // charset every Java platform must support.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.show();
            }
        });

        FloatingActionButton floatingActionButton = findViewById(R.id.fabAddNewContact);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 opens the dialog in add mode.
                showContactDialog(-1);
            }
        });

        EditText editText = findViewById(R.id.editTextSearchContacts);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the shown list from allContacts on every text change, using a
                // case-insensitive substring test on the name or the number. For example, typing
                // "an" keeps a contact named "Dana", and typing "55" keeps the number "555-0100".
                filteredContacts = new ArrayList<>();
                for (ContactEntry contactEntry : allContacts) {
                    if (contactEntry.getName().toLowerCase().contains(s.toString().toLowerCase()) || contactEntry.getNumber().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredContacts.add(contactEntry);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        FloatingActionButton contactsImport = findViewById(R.id.fabContacts);
        contactsImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen for the device contacts screen; onResume runs again on return
                // and reloads the list from the database.
                startActivity(new Intent(ContactsActivity.this, ContactsDeviceActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar up arrow, enabled in onCreate, only closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is created each time because an AsyncTask instance can run only once. This
        // reloads on first start, on return from other screens and after each add or edit.
        new ContactsLoadTask().execute();
    }

    private void loadAd() {
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The view is made visible only when onAdLoaded fires, so until a request succeeds it
        // keeps whatever visibility the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Loads every contact row on a background thread and publishes the result on the UI thread;
     * onPreExecute shows the spinner and onPostExecute hides it.
     */
    private class ContactsLoadTask extends AsyncTask<String, Void, Boolean> {
        // New lists on each load, so each onResume rebuilds them from the database instead of
        // appending duplicates. They are filled off the UI thread and replace both lists in
        // onPostExecute.
        private final ArrayList<ContactEntry> loadedAll = new ArrayList<>(), loadedFiltered = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            // A null cursor, or one with no rows, skips the loop and leaves both lists empty,
            // which later shows the no-contacts text. The result is true in every case and is not
            // read.
            Cursor contactsCursor = database.getContacts();
            if (contactsCursor != null && contactsCursor.moveToFirst()) {
                do {
                    // Columns are looked up by name for each row; the id comes from the column
                    // named ContactColumnName.
                    int id = contactsCursor.getInt(contactsCursor.getColumnIndex("ContactColumnName"));
                    String number = contactsCursor.getString(contactsCursor.getColumnIndex("ContactNumber"));
                    String contactName = contactsCursor.getString(contactsCursor.getColumnIndex("ContactName"));
                    loadedAll.add(new ContactEntry(id, number, contactName));
                    // A separate ContactEntry is added to each list, so a delete removes it from
                    // each by id.
                    loadedFiltered.add(new ContactEntry(id, number, contactName));
                } while (contactsCursor.moveToNext());

            }
            // The cursor is closed once all rows have been copied into ContactEntry objects, so
            // nothing after this point reads it.
            if (contactsCursor != null) {
                contactsCursor.close();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Assigning the fields here, on the UI thread, keeps the adapter from seeing a list
            // while the background thread is still adding to it.
            allContacts = loadedAll;
            filteredContacts = loadedFiltered;
            // The adapter is attached on the first load only; later loads just notify it of the
            // new lists.
            if (listView.getAdapter() != null) {
                adapter.notifyDataSetChanged();
            } else {
                listView.setAdapter(adapter);
            }

            // The empty view depends on allContacts, not on the filtered list, so it shows only
            // when the database returned no contacts.
            if (allContacts.size() == 0) {
                noContactsView.setVisibility(View.VISIBLE);
            } else {
                noContactsView.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground: the spinner shows and the empty text
            // hides until the load finishes.
            progressBar.setVisibility(View.VISIBLE);
            noContactsView.setVisibility(View.GONE);
        }
    }
}
