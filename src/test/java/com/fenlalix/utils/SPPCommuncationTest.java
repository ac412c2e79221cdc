/*
 * Runs SPPCommuncation in demo mode under Robolectric. Each test queues reads through the static
 * read methods, with a listener that collects every reply. It then idles the main looper so the
 * replies arrive, and only then asserts. Expected values are recomputed from the same raw files
 * and string arrays that fill the demo tables, so the tests follow those resources instead of
 * fixed numbers. The setup and teardown turn demo mode on and off around every test, because
 * SPPCommuncation keeps its state in statics that would otherwise carry over into the next test.
 */
package com.fenlalix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.fenlalix.R;
import com.fenlalix.utils.SPPCommuncation.FenlalixDynamicSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixLongTermSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixMinMaxSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixPowerTorqueSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixSignal;
import com.fenlalix.utils.SPPCommuncation.FenlalixStaticSignal;
import com.fenlalix.utils.SPPCommuncation.SPPDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The demo data layer: the tables filled on first use and the replies read from them. */
@RunWith(RobolectricTestRunner.class)
public class SPPCommuncationTest {

	private Activity mActivity;
	/**
	 * Holds every reply in the order it arrives. JUnit 4 creates a new test instance for each
	 * test, so the list starts empty each time.
	 */
	private final List<FenlalixSignal> mReplies = new ArrayList<FenlalixSignal>();
	private final SPPCommuncation.SPPDataListener mListener = mReplies::add;

	@Before
	public void startDemo() {
		// A created and resumed activity supplies the resources and the database path that the
		// demo data layer uses.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		SPPCommuncation.isBluetoothEnabled(mActivity);
		SPPCommuncation.setIsDemoMode(true);
		// The handler is bound to the main looper, so the tests rely on answer() to get any reply
		// through to the listener.
		SPPCommuncation.prepareRW(new Handler(Looper.getMainLooper()));
	}

	@After
	public void finish() {
		SPPCommuncation.finishWork(mActivity);
		// Demo mode is a static flag, so it is reset here so that later tests do not start in demo
		// mode.
		SPPCommuncation.setIsDemoMode(false);
	}

	/**
	 * Reads a raw resource as UTF-8, one entry per line. An empty file gives an empty array.
	 */
	private String[] rawLines(int rawId) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mActivity.getResources().openRawResource(rawId), "UTF-8"));
		List<String> lines = new ArrayList<String>();
		for (String line; (line = reader.readLine()) != null;) {
			lines.add(line);
		}
		reader.close();
		return lines.toArray(new String[0]);
	}

	/**
	 * Builds dynamic signal id from element id - 1 of each array, so ids are 1-based: dynamic(2)
	 * takes offset, factor, unit and name from index 1. An id of 0, or one past the arrays'
	 * length, throws ArrayIndexOutOfBoundsException.
	 */
	private FenlalixDynamicSignal dynamic(int id) {
		Resources res = mActivity.getResources();
		return new FenlalixDynamicSignal((char) id,
				Double.parseDouble(res.getStringArray(R.array.dynamic_signals_offset)[id - 1]),
				Double.parseDouble(res.getStringArray(R.array.dynamic_signals_factor)[id - 1]),
				res.getStringArray(R.array.dynamic_signals_unit)[id - 1],
				res.getStringArray(R.array.dynamic_signals_names)[id - 1]);
	}

	/**
	 * Runs every message pending on the main looper. Queued demo answers are delivered this way
	 * before any assertion runs.
	 */
	private void answer() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Splits a line on ';' and parses one column. For example, field("12;34.5", 1) gives 34.5.
	 */
	private double field(String line, int index) {
		return Double.parseDouble(line.split(";")[index]);
	}

	@Test
	public void firstUseFillsTheDemoTablesFromTheResources() throws IOException {
		// Opens the database file read-only, separately from SPPCommuncation, so the test sees
		// exactly what first use wrote during setup.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				mActivity.getDatabasePath(SPPDBHelper.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			int statics = mActivity.getResources().getIntArray(R.array.static_signals_ids).length;
			// The static table is expected to hold one row per id in static_signals_ids. The
			// dynamic table is expected to hold 44 rows for every line of dynamic_data.
			assertEquals(statics, DatabaseUtils.queryNumEntries(db, SPPDBHelper.TABLE_SIGNAL_STATIC_DEMO));
			assertEquals(44L * rawLines(R.raw.dynamic_data).length,
					DatabaseUtils.queryNumEntries(db, SPPDBHelper.TABLE_SIGNAL_DYNAMIC_DEMO));
			assertEquals(44, DatabaseUtils.queryNumEntries(db, SPPDBHelper.TABLE_SIGNAL_MIN_MAX_DEMO));
			assertEquals(2, DatabaseUtils.queryNumEntries(db, SPPDBHelper.TABLE_SIGNAL_POWER_TORQUE_DEMO));
			assertEquals(9, DatabaseUtils.queryNumEntries(db, SPPDBHelper.TABLE_SIGNAL_LONG_TERM_DEMO));
		} finally {
			db.close();
		}
	}

	@Test
	public void readstaticAnswersTheDemoValue() {
		FenlalixStaticSignal vin = new FenlalixStaticSignal(0x65, "VIN");
		// A true return means the request was accepted into the queue. The reply itself only
		// arrives after answer().
		assertTrue(SPPCommuncation.readstatic(vin, mListener));
		answer();

		assertEquals(1, mReplies.size());
		assertTrue(vin.isAvailable());
		// The VIN request is expected to get the first entry of static_signals_demovalue.
		assertEquals(mActivity.getResources().getStringArray(R.array.static_signals_demovalue)[0],
				vin.getString());
	}

	@Test
	public void readdynamicAnswersTheScaledFirstDataLine() throws IOException {
		FenlalixDynamicSignal temperature = dynamic(2);
		SPPCommuncation.readdynamic(temperature, mListener);
		answer();

		assertEquals(1, mReplies.size());
		// Column 1 of the first data line is the demo value for signal 2, so the test treats
		// column id - 1 as signal id. The 0.5 tolerance leaves room for the offset and factor
		// scaling.
		assertEquals(field(rawLines(R.raw.dynamic_data)[0], 1), temperature.getConvertedValue(), 0.5);
	}

	@Test
	public void readlongtermAnswersTheTenFuelValuesOfRangeOne() throws IOException {
		FenlalixLongTermSignal fuel = new FenlalixLongTermSignal(
				FenlalixLongTermSignal.SIGNAL_LONG_TERM_FUEL, FenlalixLongTermSignal.SIGNAL_LONG_TERM_100);
		SPPCommuncation.readlongterm(fuel, mListener);
		answer();

		assertEquals(1, mReplies.size());
		// The fuel values for range one come from the first line of fuel_co2_data, and each one
		// may differ by one fuel factor step.
		String fuelLine = rawLines(R.raw.fuel_co2_data)[0];
		assertEquals(10, fuel.length());
		for (int i = 0; i < 10; i++) {
			assertEquals(field(fuelLine, i), fuel.getConvertedValue(i), FenlalixLongTermSignal.SIGNAL_FUEL_FACTOR);
		}
	}

	@Test
	public void longTermRangesAndSignalsAreStoredUnderTheirOwnKeys() throws IOException {
		FenlalixLongTermSignal co2 = new FenlalixLongTermSignal(
				FenlalixLongTermSignal.SIGNAL_LONG_TERM_CO2, FenlalixLongTermSignal.SIGNAL_LONG_TERM_10000);
		SPPCommuncation.readlongterm(co2, mListener);
		answer();

		// block 3 (range 10000 km), second line (CO2)
		assertEquals(field(rawLines(R.raw.fuel_co2_data)[7], 0), co2.getConvertedValue(0), 1.0);
	}

	@Test
	public void eachReadReplaysTheNextLineAndStopReadStartsAgain() throws IOException {
		String[] lines = rawLines(R.raw.dynamic_data);
		int speedLine = 0;
		while (field(lines[speedLine], 7) == field(lines[speedLine + 1], 7)) {
			speedLine++;
		}
		for (int i = 0; i <= speedLine + 1; i++) {
			SPPCommuncation.readdynamic(dynamic(8), mListener);
		}
		answer();
		FenlalixDynamicSignal last = (FenlalixDynamicSignal) mReplies.get(mReplies.size() - 1);
		assertEquals(field(lines[speedLine + 1], 7), last.getConvertedValue(), 0.1);

		SPPCommuncation.stopRead();
		FenlalixDynamicSignal again = dynamic(8);
		SPPCommuncation.readdynamic(again, mListener);
		answer();
		assertEquals(field(lines[0], 7), again.getConvertedValue(), 0.1);
	}

	@Test
	public void minimaOfLongTermAndTorqueAreTheirLowestStoredValues() throws IOException {
		FenlalixLongTermSignal fuel = new FenlalixLongTermSignal(
				FenlalixLongTermSignal.SIGNAL_LONG_TERM_FUEL, FenlalixLongTermSignal.SIGNAL_LONG_TERM_100);
		FenlalixPowerTorqueSignal torque = new FenlalixPowerTorqueSignal(FenlalixPowerTorqueSignal.SIGNAL_STORED_TORQUE);
		SPPCommuncation.readlongterm(fuel, mListener);
		SPPCommuncation.readpowertorque(torque, mListener);
		answer();

		// Scans every value on the first fuel line to get the expected minimum.
		double fuelMin = Double.MAX_VALUE;
		for (String value : rawLines(R.raw.fuel_co2_data)[0].split(";")) {
			fuelMin = Math.min(fuelMin, Double.parseDouble(value));
		}
		assertEquals(fuelMin, fuel.getMinValue(), FenlalixLongTermSignal.SIGNAL_FUEL_FACTOR);
		// the demo torque curve rises from its first value
		assertEquals(torque.getConvertedValue(torque.getSignalStartId()), torque.getMinValue(), 0.0);
	}

	@Test
	public void demoRequestsWithoutStoredDataOrForAResetAreAnsweredAndTheQueueMovesOn() {
		// These four requests are a reset, a min/max id, a long-term range (char) 4 and a static
		// read. Each must still produce one reply; otherwise the queue would stop at that request
		// and the later ones would never be answered.
		SPPCommuncation.readpowertorque(new FenlalixPowerTorqueSignal(FenlalixPowerTorqueSignal.SIGNAL_RESET_POWER), mListener);
		SPPCommuncation.readminmax(new FenlalixMinMaxSignal((char) 8), mListener);
		SPPCommuncation.readlongterm(new FenlalixLongTermSignal(
				FenlalixLongTermSignal.SIGNAL_LONG_TERM_FUEL, (char) 4), mListener);
		SPPCommuncation.readstatic(new FenlalixStaticSignal(0x65, "VIN"), mListener);
		answer();

		assertEquals(4, mReplies.size());
	}

	@Test
	public void aSignalWithoutDemoDataIsNotAvailable() {
		// Id 99 has no demo rows. It still gets exactly one reply, but with no value available.
		FenlalixDynamicSignal unknown = new FenlalixDynamicSignal((char) 99, 0, 1, "", "none");
		SPPCommuncation.readdynamic(unknown, mListener);
		answer();

		assertEquals(1, mReplies.size());
		assertFalse(unknown.isAvailable(0));
	}

	@Test
	public void withoutDemoModeOrConnectionNoReadIsQueued() {
		// Demo mode is switched off, and nothing connected a device, so readdynamic must refuse
		// the request and nothing reaches the listener.
		SPPCommuncation.setIsDemoMode(false);

		assertFalse(SPPCommuncation.readdynamic(dynamic(8), mListener));
		answer();
		assertTrue(mReplies.isEmpty());
	}
}
