/*
 * Checks the dashboard through its map view: the saved markers it lists, where a long press and a
 * tap lead, and the contacts copy that the share dialog's number field completes from.
 * PhoneContacts plays the phone's contacts provider, with one contact who has numbers and one who
 * has none.
 */
package com.prinovia.mapsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.prinovia.mapsdata.database.ContactsDatabaseController;
import com.prinovia.mapsdata.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class DashboardTest extends AppTestCase {

	@Test
	public void dashboardShowsTheSavedMarkersAndOpensTheAddAndDetailsScreens() {
		save("Harbour", "Boats", 40, -30);
		String bridge = save("Bridge", "Red", 10, 20);
		MapsDashboardActivity dashboard = start(MapsDashboardActivity.class, new Intent());
		View map = dashboard.findViewById(R.id.map);
		// The content description lists the markers in the order the database returned them.
		assertEquals("Harbour: Boats\nBridge: Red\n", map.getContentDescription().toString());

		// A quarter across and a quarter down gives longitude 360*0.25-180 = -90 and latitude
		// 90-180*0.25 = 45. The 1000 ms hold makes it a long press.
		touch(map, map.getWidth() / 4f, map.getHeight() / 4f, 1000);
		Intent add = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(MarkerAdderActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(45, add.getDoubleExtra("LAT", 0), 0.001);
		assertEquals(-90, add.getDoubleExtra("LONG", 0), 0.001);

		// The long press finished the first dashboard, so a fresh one is started for the tap.
		dashboard = start(MapsDashboardActivity.class, new Intent());
		map = dashboard.findViewById(R.id.map);
		// Bridge, at latitude 10 and longitude 20, sits at x = (20+180)/360 of the width and y =
		// (90-10)/180 of the height, so this 50 ms tap lands on its dot.
		touch(map, map.getWidth() * 200 / 360f, map.getHeight() * 80 / 180f, 50);
		Intent details = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(bridge, details.getStringExtra(Utility.MY_MARKER_ID));
		assertEquals("Bridge", text(start(MarkerDetailsActivity.class, details).getWindow().getDecorView(), R.id.tv_title));
	}

	/** The phone's contacts: Alice with two numbers, Bob with none. */
	public static class PhoneContacts extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(Contacts.CONTENT_URI)) {
				MatrixCursor contacts = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
				contacts.addRow(new Object[] { 1, "Alice", 1 });
				contacts.addRow(new Object[] { 2, "Bob", 0 });
				return contacts;
			}
			MatrixCursor numbers = new MatrixCursor(new String[] { Phone.NUMBER });
			// The phone query passes the contact's _ID as its only argument, and only id 1 gets
			// numbers.
			if (uri.equals(Phone.CONTENT_URI) && "1".equals(args[0])) {
				numbers.addRow(new Object[] { "5550100" });
				numbers.addRow(new Object[] { "5550199" });
			}
			return numbers;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void dashboardCopiesContactsThatTheShareDialogCompletes() throws Exception {
		// Registered under the contacts authority, so the dashboard's queries of the Contacts and
		// Phone URIs reach this provider.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		String id = save("Bakery", "Bread", 38.7, -9.1);
		MapsDashboardActivity dashboard = start(MapsDashboardActivity.class, new Intent());
		ContactsDatabaseController contacts = new ContactsDatabaseController(dashboard);
		// The copy runs on a background thread, so the test polls for up to ten seconds until a
		// row appears.
		for (int i = 0; i < 200 && contacts.getContactsDBSize() == 0; i++) {
			Thread.sleep(50);
		}
		// One row: Bob is skipped for having no number, and Alice is kept once, with her first
		// number.
		assertEquals(1, contacts.getContactsDBSize());

		MarkerDetailsActivity details = details(id);
		Dialog share = share(details);
		AutoCompleteTextView to = (AutoCompleteTextView) share.findViewById(R.id.to_number);
		to.setText("Al");
		to.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, to.getAdapter().getCount());
		assertEquals("Alice", to.getAdapter().getItem(0));
		((ListPopupWindow) ReflectionHelpers.getField(to, "mPopup")).performItemClick(0);
		click(share.findViewById(R.id.ll_total_layout), R.id.dialogButtonSend);
		assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertTrue(!share.isShowing());

		// A second share with a number typed in by hand sends to that number as it stands.
		share = share(details);
		type(share.getWindow().getDecorView(), R.id.to_number, "5557777");
		click(share.getWindow().getDecorView(), R.id.dialogButtonSend);
		assertEquals("5557777", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
	}
}
