/*
 * Lists the device's contacts that have phone numbers and lets the user move one into the vault by
 * tapping it: the contact is deleted from the device and its numbers are written to the vault
 * database. Each onResume walks the permission checks (READ_CONTACTS, then WRITE_CONTACTS) and,
 * once both are granted, starts a background task. That task fills new lists and swaps them in on
 * the main thread. The search box rebuilds filteredContacts from allContacts on each keystroke.
 * The adapter, the click handler and the delete step all read these two shared fields.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.vault.contacts.model.Contact;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.util.ArrayList;

public class ContactsDeviceActivity extends BaseActivity
{
	/**
	 * Both lists hold one Contact per phone number, not per contact. allContacts is the full load,
	 * and filteredContacts is what the list shows and what click positions index into.
	 */
	private ArrayList<Contact> allContacts = new ArrayList<Contact>(), filteredContacts = new ArrayList<Contact>();

	private ListView listView;
	private ProgressBar progressBar;
	private TextView noContactsText;
	/**
	 * Vault database that receives the name and numbers of each contact deleted from the device.
	 */
	private VaultDatabaseHelper dbHelper;
	/**
	 * Only assigned when the pro purchase flag is false; otherwise it stays null and no ad is
	 * requested.
	 */
	private AdView adView;

	/**
	 * Row count and row contents come from filteredContacts. The click handler indexes that list
	 * by position, so getItem and getItemId are not what it relies on.
	 */
	private BaseAdapter contactsAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return filteredContacts.size();
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int i, View listItemView, ViewGroup parent)
		{
			// A new row is inflated on every call and listItemView is never reused, which is what
			// the ViewHolder lint suppression covers.
			listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contacts_list_items, parent, false);
			TextView name = listItemView.findViewById(R.id.textViewName);
			TextView number = listItemView.findViewById(R.id.textViewNumber);

			name.setText(filteredContacts.get(i).getName());
			number.setText(filteredContacts.get(i).getNumber());

			return listItemView;
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}
	};

	/**
	 * Runs the contacts query off the main thread. The results are published in onPostExecute,
	 * which runs on the main thread.
	 */
	private class ContactsLoadTask extends AsyncTask<String, Void, Boolean>
	{
		// The lists are replaced rather than cleared: these are filled off the main thread and
		// take their place in onPostExecute. The adapter reads the filteredContacts field on every
		// call, so it follows the new list without being rebuilt.
		private final ArrayList<Contact> loadedAll = new ArrayList<Contact>(), loadedFiltered = new ArrayList<Contact>();

		@Override
		protected void onPreExecute()
		{
			// Runs on the main thread before doInBackground, so the spinner is visible for the
			// whole query.
			progressBar.setVisibility(View.VISIBLE);
			noContactsText.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			Cursor contactsCursor;

			// Sorting by display name makes the list alphabetical. All numbers of one contact stay
			// next to each other because they are added in one inner loop.
			contactsCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,
					null, "display_name ASC");

			if (contactsCursor != null)
			{
				if (contactsCursor.moveToFirst())
				{
					do
					{
						String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
						String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						int hasPhoneNumber = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

						// Contacts with no phone number are skipped entirely, so they never appear
						// in the list and cannot be moved.
						if (hasPhoneNumber > 0)
						{
							// A contact may have multiple phone numbers
							Cursor phonesCursor = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[]{contactId}, null);

							if (phonesCursor != null)
							{
								while (phonesCursor.moveToNext())
								{
									String phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// Example: a contact with two numbers yields two rows with the
									// same id and name. Separate Contact instances go into each
									// list.
									loadedAll.add(new Contact(contactId, name, phoneNumber));
									loadedFiltered.add(new Contact(contactId, name, phoneNumber));
								}
								// Closed once per contact, before the outer cursor moves on.
								phonesCursor.close();
							}
						}
					}
					while (contactsCursor.moveToNext());
				}

				contactsCursor.close();
			}

			// The result is always true, and onPostExecute does not read it.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			allContacts = loadedAll;
			filteredContacts = loadedFiltered;
			// The first load attaches the adapter. Later loads, after a deletion or another
			// onResume, only notify it of the swapped list.
			if (listView.getAdapter() != null)
				contactsAdapter.notifyDataSetChanged();
			else
				listView.setAdapter(contactsAdapter);

			// The empty message depends on the full list, not the filtered one.
			if (allContacts.size() == 0)
				noContactsText.setVisibility(View.VISIBLE);
			else
				noContactsText.setVisibility(View.GONE);

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * On API 23 and above, a missing READ_CONTACTS is requested with code 102. Otherwise flow
	 * continues to the WRITE_CONTACTS check. This runs from every onResume, so the list reloads
	 * whenever the activity returns to the foreground.
	 */
	private void checkReadPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int hasReadContactPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);

			if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 102);
			}
			else
			{
				loadContacts();
			}
		}
	}

	/**
	 * WRITE_CONTACTS is needed because tapping a row deletes the contact. It is requested with
	 * code 101; once granted, the load task starts.
	 */
	private void loadContacts()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int hasWriteContactPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS);

			if (hasWriteContactPermission != PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{android.Manifest.permission.WRITE_CONTACTS}, 101);
			else
				new ContactsLoadTask().execute();
		}
	}

	/**
	 * Maps the stored number 0–24 to the matching theme; for example, 3 selects AppThemeForAll3.
	 * Any other value leaves the theme unchanged. It must run before setContentView so that the
	 * inflated views use the theme.
	 */
	private void applyTheme() {
		int n = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
		if (n == 0) {
			setTheme(R.style.AppThemeForAll);
		}


		if (n == 1) {
			setTheme(R.style.AppThemeForAll1);
		}
		if (n == 2) {
			setTheme(R.style.AppThemeForAll2);
		}
		if (n == 3) {
			setTheme(R.style.AppThemeForAll3);
		}
		if (n == 4) {
			setTheme(R.style.AppThemeForAll4);
		}
		if (n == 5) {
			setTheme(R.style.AppThemeForAll5);
		}
		if (n == 6) {
			setTheme(R.style.AppThemeForAll6);
		}
		if (n == 7) {
			setTheme(R.style.AppThemeForAll7);
		}
		if (n == 8) {
			setTheme(R.style.AppThemeForAll8);
		}
		if (n == 9) {
			setTheme(R.style.AppThemeForAll9);
		}
		if (n == 10) {
			setTheme(R.style.AppThemeForAll10);
		}
		if (n == 11) {
			setTheme(R.style.AppThemeForAll11);
		}
		if (n == 12) {
			setTheme(R.style.AppThemeForAll12);
		}
		if (n == 13) {
			setTheme(R.style.AppThemeForAll13);
		}
		if (n == 14) {
			setTheme(R.style.AppThemeForAll14);
		}
		if (n == 15) {
			setTheme(R.style.AppThemeForAll15);
		}
		if (n == 16) {
			setTheme(R.style.AppThemeForAll16);
		}
		if (n == 17) {
			setTheme(R.style.AppThemeForAll17);
		}
		if (n == 18) {
			setTheme(R.style.AppThemeForAll18);
		}
		if (n == 19) {
			setTheme(R.style.AppThemeForAll19);
		}
		if (n == 20) {
			setTheme(R.style.AppThemeForAll20);
		}
		if (n == 21) {
			setTheme(R.style.AppThemeForAll21);
		}
		if (n == 22) {
			setTheme(R.style.AppThemeForAll22);
		}
		if (n == 23) {
			setTheme(R.style.AppThemeForAll23);
		}
		if (n == 24) {
			setTheme(R.style.AppThemeForAll24);
		}

	}

	/**
	 * The ad view becomes visible only when onAdLoaded fires, so a failed request leaves it as the
	 * layout set it.
	 */
	private void loadAd()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applyTheme();
		AppUtils.applyLanguage(this);

		setContentView(R.layout.activity_contacts);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(getString(R.string.strDeviceContacts));
		}

		listView = findViewById(R.id.listView1);
		progressBar = findViewById(R.id.progressBar1);
		noContactsText = findViewById(R.id.textViewNoContactsFound);
		dbHelper = new VaultDatabaseHelper(this);

		// Ads are requested only while the pro purchase flag is false.
		if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false))
		{
			adView = findViewById(R.id.adView);
			loadAd();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes filteredContacts, the same list the adapter shows, so the
				// tapped row is correct while a search is active.
				String number = filteredContacts.get(position).getNumber();
				String name = filteredContacts.get(position).getName();
				String contactId = filteredContacts.get(position).getId();
				Uri deleteUri;
				Activity activity;
				int resId;

				// The URI is built from the contact id, so the delete removes the whole contact,
				// not just the tapped number.
				deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

				// The vault copy is written only when the device reports at least one deleted row.
				// Otherwise nothing is stored and an error toast is shown. As the whole contact is
				// gone, each of its numbers is stored, and the list is loaded again without it.
				if (getContentResolver().delete(deleteUri, null, null) > 0)
				{
					// Example: contact 7 has numbers A and B and the user taps row B. B is stored
					// first, then the loop stores A. B is skipped in the loop because it equals
					// the tapped number.
					dbHelper.insertContact(number, name);
					for (Contact contact : allContacts)
						if (contact.getId().equals(contactId) && !contact.getNumber().equals(number))
							dbHelper.insertContact(contact.getNumber(), name);
					new ContactsLoadTask().execute();
					activity = ContactsDeviceActivity.this;
					resId = R.string.strSuccess;
				}
				else
				{
					activity = ContactsDeviceActivity.this;
					resId = R.string.strErrorPleaseTryAgain;
				}

				Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
			}
		});

		((EditText) findViewById(R.id.editTextSearchContacts)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A fresh list is built from allContacts on each change. The match is a
				// case-insensitive substring test on name or number: typing "jo" keeps "John" and
				// "Major". Empty text keeps every row, since every string contains "".
				filteredContacts = new ArrayList<Contact>();

				for (Contact contact : allContacts)
				{
					if (contact.getName().toLowerCase().contains(s.toString().toLowerCase())
							|| contact.getNumber().toLowerCase().contains(s.toString().toLowerCase()))
						filteredContacts.add(contact);
				}

				contactsAdapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		((FloatingActionButton) findViewById(R.id.fabContacts)).hide();
		((FloatingActionButton) findViewById(R.id.fabAddNewContact)).hide();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// A granted WRITE_CONTACTS leads back through loadContacts, which checks the
			// permission again before starting the task.
			case 101:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					loadContacts();
				else
					Toast.makeText(this, getString(R.string.strContactPermissionIsNecessaryForApp),
							Toast.LENGTH_SHORT).show();
				break;
			// A granted READ_CONTACTS starts the load task directly.
			case 102:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					new ContactsLoadTask().execute();
				else
					Toast.makeText(this, getString(R.string.strContactPermissionIsNecessaryForApp),
							Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restarts the permission chain, and with it a full reload, each time the activity
		// resumes.
		checkReadPermission();
	}
}
