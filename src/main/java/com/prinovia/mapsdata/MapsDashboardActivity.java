/*
 * Shows every saved marker on the map and sends the two map gestures on to other screens. A long
 * press opens the add screen with that point's coordinates. A tap on a marker opens its details
 * screen, with the id found from the marker's title. In both cases the dashboard finishes itself
 * first, so it is rebuilt from the database the next time it starts, and that is how added, edited
 * or deleted markers appear. Each start also launches a background task that replaces the contacts
 * table with a fresh copy of the phone's contacts.
 */
package com.prinovia.mapsdata;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prinovia.mapsdata.database.ContactsDatabaseController;
import com.prinovia.mapsdata.database.DatabaseController;
import com.prinovia.mapsdata.database.MyContactsDBHelper;
import com.prinovia.mapsdata.database.MyMapsDBHelper;
import com.prinovia.mapsdata.utility.Utility;

import java.util.ArrayList;

public class MapsDashboardActivity extends Activity {

	private GoogleMap map;
	private DatabaseController dbController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_dashboard);
		dbController = new DatabaseController(MapsDashboardActivity.this);
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();

		ArrayList<MyMapsDBHelper> allMarkers = dbController.getAllMarkers();
		for (int i = 0; i < allMarkers.size(); i++) {
			// Each row's title becomes the marker title and its description the snippet, the pair
			// that a tap and the info window work from.
			map.addMarker(new MarkerOptions()
					.position(new LatLng(allMarkers.get(i).getLattitude(),
							allMarkers.get(i).getLongitude()))
					.title(allMarkers.get(i).getTitle())
					.snippet(allMarkers.get(i).getDescription()));
		}

		map.setOnMapLongClickListener(new OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				finish();
				startActivity(new Intent(MapsDashboardActivity.this,
						MarkerAdderActivity.class).putExtra("LAT",
						point.latitude).putExtra("LONG", point.longitude));
			}
		});

		map.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				finish();
				startActivity(new Intent(MapsDashboardActivity.this,
						MarkerDetailsActivity.class).putExtra(
						Utility.MY_MARKER_ID,
						dbController.getMarkerIDByTitle(marker.getTitle())));
				// True marks the click as handled, so the map skips its default of centring on the
				// marker and opening its info window.
				return true;
			}
		});

		new ContactsCopier().execute();
	}

	/*
	 * Copies the phone's contacts (name, first number) into the contacts
	 * database, which the share dialog completes names from
	 */
	private class ContactsCopier extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ContactsDatabaseController contactsController = new ContactsDatabaseController(
					MapsDashboardActivity.this);
			try {
				ContentResolver cr = getContentResolver();
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null, null);
				// The old copy is cleared only after the contacts query has returned, so an
				// exception thrown by that query leaves the old copy in place.
				contactsController.deleteAllContacts();
				while (cur.moveToNext()) {
					// Contacts without a phone number are skipped. For the rest only the first row
					// of the phone query is kept, so a contact with 5550100 and 5550199 is stored
					// with 5550100.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)) }, null);
						if (pCur.moveToFirst()) {
							MyContactsDBHelper contact = new MyContactsDBHelper();
							contact.setContactName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
							contact.setContactNumber(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
							contactsController.insertContact(contact);
						}
						pCur.close();
					}
				}
				cur.close();
			} catch (Exception ex) {
				// Any failure ends the copy where it stands and is only logged; rows inserted
				// before it stay.
				Log.i("ContactsCache", "Exception : " + ex);
			}
			return null;
		}
	}
}
