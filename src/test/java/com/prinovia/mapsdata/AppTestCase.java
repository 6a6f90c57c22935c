/*
 * The base for the screen tests. Every test runs under a Robolectric runner that takes
 * org.apache.http from the test classpath, and the marker back end is started first. The helpers
 * save markers directly through the database controller, start screens through their full
 * lifecycle, and drive views with clicks, typed text and timed touches. They idle the main looper
 * so that posted work has run before a test asserts.
 */
package com.prinovia.mapsdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.prinovia.mapsdata.database.DatabaseController;
import com.prinovia.mapsdata.database.MyMapsDBHelper;
import com.prinovia.mapsdata.utility.Utility;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import markerbackend.MarkerBackend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

/** What the tests of the app's screens share: saved markers, the screens' views, the back end. */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

	/** Robolectric's runner, taking org.apache.http from httpclient: android-all holds a few older classes of it. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes under this prefix then load from the test classpath without Robolectric's
			// instrumentation, so they come whole from httpclient.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Before
	public void startBackend() throws Exception {
		MarkerBackend.start();
	}

	protected DatabaseController db() {
		// A new controller on each call is enough, because rows persist in the app's database;
		// save() relies on this when it inserts and then looks up through a second controller.
		return new DatabaseController(RuntimeEnvironment.getApplication());
	}

	/** Saves a marker as the add screen does and returns its id. */
	protected String save(String title, String description, double lattitude, double longitude) {
		MyMapsDBHelper marker = new MyMapsDBHelper();
		marker.setTitle(title);
		marker.setDescription(description);
		// City, category and number are fixed here, and other tests assert these exact values,
		// such as 5551234 on the details screen, in the call intent and in the shared text. The id
		// is found by title, so markers saved in one test need distinct titles.
		marker.setCity("Lisbon");
		marker.setLattitude(lattitude);
		marker.setLongitude(longitude);
		marker.setCategory("Food");
		marker.setContactNumber("5551234");
		db().insertMarker(marker);
		return db().getMarkerIDByTitle(title);
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached and measured before the caller reads sizes. Callers need only set extras,
		// because the intent is given the screen's class here.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	protected MarkerDetailsActivity details(String id) {
		return start(MarkerDetailsActivity.class, new Intent().putExtra(Utility.MY_MARKER_ID, id));
	}

	/**
	 * Taps share on the details screen and returns the share dialog. The tap must come back while the
	 * contacts still load, with the progress dialog showing, so the contacts are held back until then.
	 */
	protected static Dialog share(MarkerDetailsActivity details) throws Exception {
		// the phone's SMS service, which SmsManager asks for its subscription when it divides a text
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		CountDownLatch tapped = new CountDownLatch(1);
		AtomicBoolean loading = new AtomicBoolean();
		// Every AsyncTask executed from here on runs on its own thread. That thread waits for the
		// tap to return, at most five seconds, sets loading, and only then runs the task.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				tapped.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			loading.set(true);
			task.run();
		}).start());
		details.findViewById(R.id.tv_share_mylocation).performClick();
		// A tap that waited on the task would have returned only after the five-second wait, by
		// which time loading would already be set.
		assertFalse("the tap waited for the contacts", loading.get());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		tapped.countDown();
		// Up to 200 rounds of 50 ms, ten seconds in all, idling the main looper so the task's
		// result reaches the screen, until the latest dialog holds to_number.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().findViewById(R.id.to_number) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs what the click posted, such as toasts, dialogs and started screens, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the view at a point for as long as given, with real touch events. */
	protected static void touch(View view, float x, float y, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// idleFor moves the paused looper's clock on by the given time, so the gesture detector's
		// long-press message fires once the hold outlasts its timeout. The tests hold 1000 ms for
		// a long press and 50 ms for a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fields that the back end received for this title, waiting for the post at most ten seconds. */
	protected static Map<String, String> posted(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Map<String, String> marker : MarkerBackend.received) {
				if (title.equals(marker.get("markerTitle"))) {
					return marker;
				}
			}
			Thread.sleep(50);
		}
		// fail throws, so the null below is never returned.
		fail("the back end received no marker " + title);
		return null;
	}
}
