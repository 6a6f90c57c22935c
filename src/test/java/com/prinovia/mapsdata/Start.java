/*
 * print() walks the view tree depth first. It prints a view's text or content description under
 * its resource entry name, or under its class name when the id is not the app's own. show() starts
 * whatever screen an intent names and prints it. Output goes to standard output.
 */
package com.prinovia.mapsdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: `mvn -q test -Dtest=Start` starts the manifest's MAIN/LAUNCHER
 * activity as the host does and prints what it shows; then, as a person would, long-presses the map,
 * adds a marker and prints the dashboard that the app comes back to.
 */
public class Start extends AppTestCase {

	private static void print(View view) {
		CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		// App resource ids carry 0x7f in their top byte, so this keeps views the app's layouts
		// name and passes over framework ones.
		boolean own = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f;
		if (own || (shown != null && shown.length() > 0)) {
			System.out.println("  " + (own ? view.getResources().getResourceEntryName(view.getId())
					: view.getClass().getSimpleName()) + ": " + shown);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}

	private Activity show(Intent intent) throws Exception {
		Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
		return screen;
	}

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity dashboard = show(launcher);
		View map = dashboard.findViewById(R.id.map);
		// At 171/360 of the width and 51/180 of the height, this long press gives longitude
		// 171-180 = -9 and latitude 90-51 = 39.
		touch(map, map.getWidth() * 171 / 360f, map.getHeight() * 51 / 180f, 1000);

		View form = show(shadowOf(dashboard).getNextStartedActivity()).getWindow().getDecorView();
		type(form, R.id.et_title, "Lisbon Cathedral");
		type(form, R.id.et_description, "Romanesque, 1147");
		click(form, R.id.btn_add);
		// A fresh dashboard from the launcher intent rereads the database, so its map lists the
		// new marker.
		show(launcher);
	}
}
