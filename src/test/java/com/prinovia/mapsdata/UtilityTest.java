/*
 * Checks that Utility.isNetworkAvailable follows the active network reported by the shadowed
 * ConnectivityManager. It must be true only when that network is connected, and false when it is
 * disconnected or when there is no active network at all.
 */
package com.prinovia.mapsdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.prinovia.mapsdata.utility.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UtilityTest extends AppTestCase {

	@Test
	public void networkIsAvailableOnlyWhenTheActiveNetworkIsConnected() {
		Context phone = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the state differs between the first two cases; the network type and availability
		// flag stay the same.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(new Utility(phone).isNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(new Utility(phone).isNetworkAvailable());
		// Null stands for no active network, as on a phone with every connection off.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new Utility(phone).isNetworkAvailable());
	}
}
