/*
 * Drives the add, details and edit screens as a user would. After each action it checks the row in
 * the database, the screen started next and the fields the back end received. Forms are filled by
 * pairing an id array with values by position. Every screen that completes a change is expected to
 * hand back to the dashboard.
 */
package com.prinovia.mapsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prinovia.mapsdata.database.MyMapsDBHelper;
import com.prinovia.mapsdata.utility.Utility;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MarkerScreensTest extends AppTestCase {

	private static String nextScreen(Activity activity) {
		// Takes the next started intent off the shadow's queue, so a second call reads the one
		// after it.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void fill(View form, int[] ids, String... values) {
		// The loop runs over ids, so values must hold at least as many entries, in the order
		// title, description, city, category, contact number.
		for (int i = 0; i < ids.length; i++) {
			type(form, ids[i], values[i]);
		}
	}

	private static final int[] ADD_FORM = { R.id.et_title, R.id.et_description, R.id.et_city, R.id.et_category, R.id.et_contact_number };
	private static final int[] EDIT_FORM = { R.id.et_edit_title, R.id.et_edit_description, R.id.et_edit_city, R.id.et_edit_category, R.id.et_edit_contact_number };

	@Test
	public void addSavesAtTheLongPressedPointPostsItAndRefusesATakenTitle() throws Exception {
		// These are the same extras the dashboard puts on a long press.
		Intent at = new Intent().putExtra("LAT", 38.72).putExtra("LONG", -9.14);
		MarkerAdderActivity adder = start(MarkerAdderActivity.class, at);
		View form = adder.getWindow().getDecorView();
		fill(form, ADD_FORM, "Cafe", "Good coffee", "Lisbon", "Food", "5550001");
		click(form, R.id.btn_add);

		// The row is read back by id, so latitude and longitude are checked as stored, not as
		// typed.
		MyMapsDBHelper saved = db().getMarkerByID(db().getMarkerIDByTitle("Cafe"));
		assertEquals("Good coffee", saved.getDescription());
		assertEquals(38.72, saved.getLattitude(), 0);
		assertEquals(-9.14, saved.getLongitude(), 0);
		assertEquals(MapsDashboardActivity.class.getName(), nextScreen(adder));
		Map<String, String> post = posted("Cafe");
		assertEquals("Good coffee", post.get("markerDescription"));
		assertEquals("38.72", post.get("markerLattitude"));
		assertEquals("5550001", post.get("markerContactNumber"));

		MarkerAdderActivity again = start(MarkerAdderActivity.class, at);
		form = again.getWindow().getDecorView();
		fill(form, ADD_FORM, "Cafe", "Other", "Porto", "Food", "5550002");
		click(form, R.id.btn_add);
		// The second add used the same title with other fields, so it is refused with the
		// title_exists toast and the table keeps a single row.
		assertEquals(adder.getString(R.string.title_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db().getAllMarkers().size());
	}

	@Test
	public void detailsShowTheMarkersFields() {
		View screen = details(save("Museum", "Old tiles", 38.7, -9.1)).getWindow().getDecorView();
		assertEquals("Museum", text(screen, R.id.tv_title));
		assertEquals("Old tiles", text(screen, R.id.tv_description));
		assertEquals("Lisbon", text(screen, R.id.tv_city));
		assertEquals("Food", text(screen, R.id.tv_category));
		assertEquals("5551234", text(screen, R.id.tv_contact_number));
	}

	@Test
	public void editKeepsItsOwnTitlePostsAndRefusesAnotherMarkersTitle() throws Exception {
		String id = save("Park", "Green", 38.7, -9.1);
		save("Beach", "Sand", 38.6, -9.3);
		MarkerDetailsActivity details = details(id);
		click(details.getWindow().getDecorView(), R.id.btn_edit);
		Intent toEdit = shadowOf(details).getNextStartedActivity();
		assertEquals(EditMarkerActivity.class.getName(), toEdit.getComponent().getClassName());

		EditMarkerActivity edit = start(EditMarkerActivity.class, toEdit);
		View form = edit.getWindow().getDecorView();
		assertEquals("Green", text(form, R.id.et_edit_description));
		type(form, R.id.et_edit_description, "Greener");
		// Only the description changes, so the marker keeps its own title, and the update must not
		// count that title as taken.
		click(form, R.id.btn_edit_update);
		assertEquals("Greener", db().getMarkerByID(id).getDescription());
		assertEquals(38.7, db().getMarkerByID(id).getLattitude(), 0);
		assertEquals(MapsDashboardActivity.class.getName(), nextScreen(edit));
		assertEquals("Greener", posted("Park").get("markerDescription"));

		// The same intent reopens the edit screen for Park, this time with Beach's title, which
		// must be refused while Park's title is left as it was.
		edit = start(EditMarkerActivity.class, toEdit);
		form = edit.getWindow().getDecorView();
		fill(form, EDIT_FORM, "Beach", "Taken", "Lisbon", "Food", "5551234");
		click(form, R.id.btn_edit_update);
		assertEquals(edit.getString(R.string.title_exists), ShadowToast.getTextOfLatestToast());
		assertEquals("Park", db().getMarkerByID(id).getTitle());

		click(form, R.id.btn_edit_cancel);
		assertTrue(edit.isFinishing());
		assertEquals(MapsDashboardActivity.class.getName(), nextScreen(edit));
	}

	@Test
	public void deleteRemovesTheMarkerAndGoesBack() {
		MarkerDetailsActivity details = details(save("Kiosk", "Papers", 38.7, -9.1));
		click(details.getWindow().getDecorView(), R.id.btn_delete);
		// getMarkerIDByTitle gives an empty string, not null, for a title with no row.
		assertEquals("", db().getMarkerIDByTitle("Kiosk"));
		assertEquals(details.getString(R.string.marker_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(MapsDashboardActivity.class.getName(), nextScreen(details));
	}

	@Test
	public void callDialsTheContactNumber() {
		MarkerDetailsActivity details = details(save("Taxi", "Rank", 38.7, -9.1));
		click(details.getWindow().getDecorView(), R.id.rl_call);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number comes from save(), which always sets 5551234.
		assertEquals("tel:5551234", call.getDataString());
	}
}
