package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the TestFlight SDK, whose service no longer exists: the app's start calls it, and
 * it only logs that it was called. It sends nothing anywhere.
 */
public final class TestFlight {

	private TestFlight() {
	}

	public static void takeOff(Application application, String appToken) {
		Log.i("TestFlight", "takeOff called (stand-in; nothing is sent)");
	}
}
