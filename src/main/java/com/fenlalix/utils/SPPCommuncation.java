/*
 * Connects to a Bluetooth serial device over RFCOMM, queues signal requests, and delivers each
 * parsed response to a listener. A demo mode answers the same requests from a local SQLite
 * database. Callers first obtain the adapter and register the discovery receiver through
 * isBluetoothEnabled or enableBT, then select a device with findInPaired, findInAll or
 * tryConnectByMac, then call prepareRW, and then queue signals through the read* methods. mHandler
 * processes the queue one signal at a time. For the signal at the head of mSignalRequests it calls
 * request, which either writes bytes to ReadWriteThread or posts stored bytes back to mHandler.
 * Incoming chunks are passed to parseResponse until needMore turns false, and then the listener is
 * posted to the target handler and the next signal is requested. All connection state is held in
 * static fields, so the class acts as a single process-wide connection.
 */
package com.fenlalix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.soldario.utils.LogEx;
import com.soldario.utils.Use;
import com.fenlalix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

/*
 * Class contains methods for connect to BT SPP devices and reading data from them
 */
public class SPPCommuncation {

    public static final String TAG = "SPPCommunication";

    /**
     * Message codes for mHandler; handleMessage acts only on MESSAGE_READ_SIGNAL and MESSAGE_DATA,
     * and other codes reach the default branch and are ignored.
     */
    public static final int MESSAGE_READ_SIGNAL = 1;
    public static final int MESSAGE_DATA = 2;
    public static final int MESSAGE_STOP_READ = 3;
    public static final int MESSAGE_STOP_WORK = 4;

    /**
     * Pairs a queued signal with the listener that receives it once parsed; the element at index 0
     * of mSignalRequests is the request currently in flight.
     */
    private static class SignalToListener {

        public FenlalixSignal mSignal;
        public SPPDataListener mListener;

        public SignalToListener(FenlalixSignal _signal, SPPDataListener _listener) {
            mSignal = _signal;
            mListener = _listener;
        }

    }

    /**
     * Request codes passed to startActivityForResult, so the caller's onActivityResult can tell
     * the enable-Bluetooth result from the settings-screen result.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int REQUEST_PAIRING = 2;
    /**
     * UUID used for every RFCOMM socket this class creates, both in the ReadWriteThread
     * constructor and in tryConnect.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Keys in both device maps are device names upper-cased with the default locale, so lookups
     * must pass upper-cased names; devices without a name are never stored.
     */
    private static final Map<String, BluetoothDevice> mPairedDevicesArray = Collections.synchronizedMap(
            new HashMap<String, BluetoothDevice>());
    private static final Map<String, BluetoothDevice> mAllDevicesArray = Collections.synchronizedMap(
            new HashMap<String, BluetoothDevice>());
    /**
     * FIFO of pending requests; the head stays in the list until its response is complete, so a
     * size of 1 after adding means nothing else was in flight.
     */
    private static List<SPPCommuncation.SignalToListener> mSignalRequests = Collections.synchronizedList(
            new ArrayList<SPPCommuncation.SignalToListener>());
    
    /**
     * Handler supplied to prepareRW; DataReceiveRunnable is posted to it, so listeners run on that
     * handler's thread.
     */
    private static Handler mTargetHandler;
    private static boolean mReceiverRegistered;
    private static boolean mIsRefreshing;
    private static SPPDiscoveryFinishedListener mdiscoveryListener = null;

    private static String mDeviceName = "";
    public static BluetoothDevice mBTDevice;
    private static ReadWriteThread mrwThread;
    private static SPPDBHelper mDBHelher;
    /**
     * Set by stopRead while requests are pending, so mHandler stops after the current signal
     * finishes instead of cutting it off; volatile because it is written and read from different
     * call paths.
     */
    protected static volatile boolean mCancelReceived = false;
    
    /**
     * Counters of writes and of completed reads, logged and reset to zero when a cancel request is
     * honoured; mstartmeasure holds the start time taken when the first write of a run is queued.
     */
    public static int mwritecounter = 0;
    public static int mreadcounter = 0;
    private static long mstartmeasure;
    
    /**
     * Handles discovery broadcasts: ACTION_FOUND adds the found device to mAllDevicesArray, and
     * ACTION_DISCOVERY_FINISHED rebuilds mPairedDevicesArray from the adapter's bonded devices and
     * then notifies the discovery listener.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // a found BT device is provided by extra
                BluetoothDevice _device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "Device found - " + _device.getName());
                synchronized(mAllDevicesArray) {
                    if (_device.getName() != null) {
                        // A later device with the same upper-cased name replaces the earlier
                        // entry, so only one device per name is kept.
                        mAllDevicesArray.put(_device.getName().toUpperCase(Locale.getDefault()), _device);
                    }
                    
                }
            } else
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Log.d(TAG, "Discovery finished.");
                    // Cleared before the listener runs, so isRefreshing already returns false
                    // inside onSPPDiscoveryFinished.
                    mIsRefreshing = false;
                    synchronized (mPairedDevicesArray) {
                        Set<BluetoothDevice> _devices = mBluetoothAdapter.getBondedDevices();
                        // The paired map is rebuilt from scratch each time because
                        // refreshDevicesList emptied it when discovery started.
                        mPairedDevicesArray.clear();
                        for (BluetoothDevice _device : _devices) {
                            if (_device.getName() != null) {
                                Log.d(TAG, "Known bonded device: " + _device.getName());
                                mPairedDevicesArray.put(_device.getName().toUpperCase(Locale.getDefault()), _device);
                            }
                        }
                    }

                    if (mdiscoveryListener != null) {
                        mdiscoveryListener.onSPPDiscoveryFinished(action);
                    }
                }
        }
    };

    /**
     * Returns false for a null activity; otherwise it registers the receiver (once per
     * registration cycle), replaces the database helper, and reports whether the adapter exists
     * and is enabled.
     */
    public static boolean isBluetoothEnabled(Activity activity) {
        boolean result = (activity != null);
        Log.d(TAG, "Checking Bluetooth enabled.");
        if (result) {
            registerReceiver(activity);
            // The old helper's cached cursors are closed before it is closed and replaced, so no
            // open cursor outlives its helper.
            if (mDBHelher != null) {
                mDBHelher.clearSignalData();
                mDBHelher.close();
            }
            mDBHelher = new SPPDBHelper(activity);
            result = (getBTAdapter() != null) ? getBTAdapter().isEnabled() : false;
        }
        return result;
    }

    /**
     * devicename is compared with the upper-cased stored name, so the caller must pass it
     * upper-cased; the result is true only when the adapter is enabled, the selected device is set
     * and the reader thread holds an open socket and both streams.
     */
    public static boolean isConnected(String devicename) {
        boolean result = (mBluetoothAdapter != null) ? mBluetoothAdapter.isEnabled() : false;
        result = result && devicename.equals(mDeviceName.toUpperCase(Locale.getDefault())) && (mBTDevice != null);
        result = result && (mrwThread != null) && (mrwThread.isReady());
        Log.d(TAG, "Checking Bluetooth device connected. Result - " + result);
        return result;
    }

    /**
     * Returns whether an adapter exists, not whether it is on; when it is off this only starts the
     * system enable dialog, and the outcome arrives in the activity's onActivityResult with
     * REQUEST_ENABLE_BT.
     */
    public static boolean enableBT(Activity activity) {
        Log.d(TAG, "Enabling Bluetooth");
        if (activity == null) return false;
        boolean result = (getBTAdapter(activity) != null);
        if (result) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, SPPCommuncation.REQUEST_ENABLE_BT);
            }
        }
        return result;
    }

    /**
     * Does nothing while a discovery is already running or no adapter has been obtained; otherwise
     * it empties both maps and starts discovery, and the receiver then fills the maps as
     * broadcasts arrive.
     */
    public static void refreshDevicesList(SPPCommuncation.SPPDiscoveryFinishedListener listener) {

        Log.d(TAG, "Call to refreshDevicesList.");

        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isDiscovering()) {
                synchronized(mAllDevicesArray) {
                    mAllDevicesArray.clear();
                }
                synchronized(mPairedDevicesArray) {
                    mPairedDevicesArray.clear();
                }

                Log.d(TAG, "Refreshing devices list.");
                setDiscoveryFinishedListener(listener);
                // startDiscovery returns false if discovery could not start, and in that case
                // isRefreshing reports false straight away.
                mIsRefreshing = mBluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * Requires mBluetoothAdapter to have been obtained first. It stores the upper-cased name as
     * the selected name. A cached device with a matching name is kept; any other cached device is
     * dropped and the device is looked up again in the paired map. The result is true if a device
     * is selected afterwards.
     */
    public static boolean findInPaired(String deviceName) {
        Log.d(TAG, "Trying to find in paired device: " + deviceName);
        boolean result = false;
        mDeviceName = deviceName.toUpperCase(Locale.getDefault());
        if (mBluetoothAdapter.isEnabled()) {
            if (mBTDevice != null) {
                // Reuses the current device without another lookup when the names match, so
                // repeated calls for the same name keep the existing connection.
                if (mDeviceName.equals(mBTDevice.getName().toUpperCase(Locale.getDefault()))) {
                    return true;
                } else {
                    mBTDevice = null;
                }
            }
            if (mPairedDevicesArray.containsKey(mDeviceName)) {
                Log.d(TAG, "Device found: " + deviceName);
                mBTDevice = mPairedDevicesArray.get(mDeviceName);
            }
        }
        result = (mBTDevice != null);
        return result;
    }

    /**
     * Same as findInPaired, but the lookup uses the devices found by the last discovery; it
     * selects the device without pairing it.
     */
    public static boolean findInAll(String deviceName) {
        Log.d(TAG, "Trying to find and pair device: " + deviceName);
        boolean result = false;
        mDeviceName = deviceName.toUpperCase(Locale.getDefault());
        if (mBluetoothAdapter.isEnabled()) {
            if (mBTDevice != null) {
                if (mDeviceName.equals(mBTDevice.getName().toUpperCase(Locale.getDefault()))) {
                    return true;
                } else {
                    mBTDevice = null;
                }
            }
            if (mAllDevicesArray.containsKey(mDeviceName)) {
                mBTDevice = mAllDevicesArray.get(mDeviceName);
            }
        }
        result = (mBTDevice != null);
        return result;
    }

    /**
     * Opens the system Bluetooth settings screen with the selected device as an extra; the result
     * comes back under REQUEST_PAIRING.
     */
    private static boolean pairDevice(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mBTDevice);
        activity.startActivityForResult(intent, SPPCommuncation.REQUEST_PAIRING);
        return true;
    }

    /**
     * Stores the target handler before anything else, so delivery works in both modes; demo mode
     * needs no socket and always reports success.
     */
    public static boolean prepareRW(Handler handler) {
        Log.d(TAG, "Preparing for RW operations.");
        boolean result = false;
        mTargetHandler = handler;
        if (!isDemoMode) {
            result = prepareRW(false);
            Log.d(TAG, "Prepare result is " + result);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * When force is set, the current thread and its socket are discarded first. A new thread
     * creates its socket in its constructor from mBTDevice. The thread is started only after
     * prepare has connected, and a thread that is already ready is neither reconnected nor
     * restarted. Pending requests are dropped in both cases.
     */
    private static boolean prepareRW(boolean force) {
        if (force) {
            if (mrwThread != null) mrwThread.cancel();
            mrwThread = null;
        }
        if (mrwThread == null)
            mrwThread = new SPPCommuncation.ReadWriteThread();

        if (!mrwThread.isReady()) {
            // A failed connection discards the thread object, so the next call builds a fresh
            // socket instead of reusing a closed one.
            if (!mrwThread.prepare()) {
                mrwThread = null;
                return false;
            } else mrwThread.start();
        }
        if (mSignalRequests.size() > 0)
            mSignalRequests.clear();
        return true;
    }

    /**
     * Returns a sorted copy of the names, so callers can iterate it while the receiver keeps
     * changing the map.
     */
    public static Set<String> getAllDevices() {
        return new TreeSet<String>(mAllDevicesArray.keySet());
    }

    public static Set<String> getPairedDevices() {
        return new TreeSet<String>(mPairedDevicesArray.keySet());
    }

    /**
     * Cancels discovery and the reader thread, clears the selected device, the queue and both
     * maps, unregisters the receiver and closes the database helper. Requires isBluetoothEnabled
     * to have run earlier, since mDBHelher is closed without a null check.
     */
    public static void finishWork(Activity activity) {
        Log.d(TAG, "Finish work");
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        if (mrwThread != null) {
            mrwThread.cancel();
            mrwThread = null;
        }
        mBTDevice = null;
        mDeviceName = "";
        synchronized (mSignalRequests) {
            mSignalRequests.clear();
        }
        synchronized (mAllDevicesArray) {
            mAllDevicesArray.clear();
        }
        synchronized (mPairedDevicesArray) {
            mPairedDevicesArray.clear();
        }
        unregisterReceiver(activity);
        mDBHelher.close();
    }

    /**
     * Method for stopping reading of the queued signals
     *
     */
    public static synchronized void stopRead() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        synchronized (mSignalRequests) {
            if (!isDemoMode) {
                // In real mode a non-empty queue only sets the cancel flag, and the in-flight
                // signal still completes before mHandler clears the queue and flushes; with an
                // empty queue the flush happens at once.
                mCancelReceived = mSignalRequests.size() > 0;
                if (!mCancelReceived) mDBHelher.flushData();
            } else {
                // In demo mode responses are already queued as MESSAGE_DATA messages, so removing
                // those messages and the queue stops the loop at once; clearing the cursors makes
                // the next demo read start again at the first stored row.
                mHandler.removeMessages(MESSAGE_DATA);
                mSignalRequests.clear();
                mDBHelher.clearSignalData();
            }
        }
    }

    /**
     * Carries one finished request to the target handler's thread, so onSPPDataReceived runs there
     * and not on mHandler's thread.
     */
    public static class DataReceiveRunnable implements Runnable {

        private SignalToListener mData;

        public DataReceiveRunnable(SignalToListener _data) {
            mData = _data;
        }

        @Override
        public void run() {
            mData.mListener.onSPPDataReceived(mData.mSignal);
        }

    }

    /**
     * Handler for messages about actions in Bluetooth
     */
    public static final Handler mHandler = new Handler() {

        public long mStart = 0;

        @Override
        public void handleMessage(Message msg) {
            SignalToListener stl = null;

            // Only the head is read here; it is removed only after its response is complete, so a
            // signal is never requested twice.
            synchronized (mSignalRequests) {
                if (mSignalRequests.size() > 0)
                    stl = mSignalRequests.get(0);
            }

            switch (msg.what) {
                case MESSAGE_READ_SIGNAL:
                    if (stl != null) {

                        mStart = System.nanoTime();

                        // In real mode request writes to the reader thread, which wakes and
                        // returns MESSAGE_DATA chunks; in demo mode request posts MESSAGE_DATA
                        // itself.
                        stl.mSignal.request(mrwThread);

                    }
                    break;
                case MESSAGE_DATA:
                    if (stl != null) {

                        // arg1 is the number of valid bytes in msg.obj, and each signal appends
                        // only that many bytes to its inner buffer.
                        int bytes = msg.arg1;
                        FenlalixSignal signal = stl.mSignal;

                        signal.parseResponse(bytes, (byte[]) msg.obj);

                        // One signal finished
                        if (!signal.needMore()) {
                            mreadcounter++;

                            mStart = 0;
                          
                            // Send signal data to target form
                            mTargetHandler.post(new DataReceiveRunnable(stl));

                            synchronized (mSignalRequests) {
                                mSignalRequests.remove(0);
                                stl = null;

                                // A pending stopRead is honoured here, between signals: the
                                // remaining queue is discarded, the reader is paused, the flag is
                                // reset and buffered data is flushed, so stl stays null and no
                                // further request is sent.
                                if (mCancelReceived) {
                                    mstartmeasure = System.nanoTime() - mstartmeasure;
                                    Log.d(TAG, "Write operations: " + mwritecounter);
                                    Log.d(TAG, "Read operations: " + mreadcounter);
                                    Log.d(TAG, "Time elapsed: " + mstartmeasure / 1e7 + "");
                                    mwritecounter = 0;
                                    mreadcounter = 0;
                                    mSignalRequests.clear();
                                    Log.d(TAG, "Stop read - mSignalRequests is cleared.");
                                    if (mrwThread != null) mrwThread.pause();
                                    mCancelReceived = false;
                                    mDBHelher.flushData();
                                } else {
                                    if (mSignalRequests.size() > 0) {
                                        stl = mSignalRequests.get(0);
                                    }
                                }
                            }

                            // The next queued signal is requested straight from the data path;
                            // readsignal sends MESSAGE_READ_SIGNAL only when a signal enters an
                            // empty queue.
                            if (stl != null) {
                                
                                mStart = System.nanoTime();

                                stl.mSignal.request(mrwThread);

                            } else {
                                // With nothing left to request the reader goes back to waiting, so
                                // it stops polling the input stream.
                                if (mrwThread != null) mrwThread.pause();
                            }
                        }
                    } else {
                        // Data that arrives when no request is pending is dropped, and the reader
                        // is paused.
                        if (mrwThread != null) mrwThread.pause();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Read method for FenlalixStaticSignal form
     *
     * @param signal the signal to work with.
     * @param listener listener to answer data.
     */
    public static boolean readstatic(FenlalixStaticSignal signal, SPPDataListener listener) {
        return readsignal(signal, listener);
    }

    /**
     * Read method for FenlalixDynamicSignal form
     *
     * @param signal the signal to work with.
     * @param listener listener to answer data.
     */
    public static boolean readdynamic(FenlalixDynamicSignal signal, SPPDataListener listener) {
        return readsignal(signal, listener);
    }

    /**
     * Read method for FenlalixLongTermSignal form
     *
     * @param signal the signal to work with.
     * @param listener listener to answer data.
     */
    public static boolean readlongterm(FenlalixLongTermSignal signal, SPPDataListener listener) {
        return readsignal(signal, listener);
    }

    /**
     * Read method for FenlalixPowerTorqueSignal form
     *
     * @param signal the signal to work with.
     * @param listener listener to answer data.
     */
    public static boolean readpowertorque(FenlalixPowerTorqueSignal signal, SPPDataListener listener) {
        return readsignal(signal, listener);
    }

    /**
     * Read method for FenlalixMinMaxSignal form
     *
     * @param signal the signal to work with.
     * @param listener listener to answer data.
     */
    public static boolean readminmax(FenlalixMinMaxSignal signal, SPPDataListener listener) {
        return readsignal(signal, listener);
    }

    /**
     * Accepts a request when a reader thread exists, or in demo mode when none exists; otherwise
     * it returns false and queues nothing.
     */
    private static boolean readsignal(FenlalixSignal signal, SPPDataListener listener) {
        boolean result = (mrwThread == null) ? isDemoMode : true;
        if (result) {
            synchronized (mSignalRequests) {
                mSignalRequests.add(new SignalToListener(signal, listener));

                // Records the start time of a measured run when the first write since the last
                // reset is about to happen.
                if (mwritecounter == 0) mstartmeasure = System.nanoTime();
                
                // Sends the start message only for the first entry, so exactly one request is in
                // flight; later entries are picked up by the MESSAGE_DATA branch when the head
                // completes.
                if (mSignalRequests.size() == 1) {
                    mHandler.sendEmptyMessage(MESSAGE_READ_SIGNAL);
                }
            }
        }
        return result;
    }

    /**
     * Instance method, unlike the rest of the API; it is true only on API level 18 or later and
     * when the device reports the Bluetooth LE feature.
     */
    @SuppressLint("InlinedApi")
    public boolean isBLESupported(Context context) {
        return isSDKCompatible() && context.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * JELLY_BEAN_MR2 is API level 18, the first level with BluetoothManager.
     */
    private static boolean isSDKCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Without an activity, an adapter not yet cached is taken from
     * BluetoothAdapter.getDefaultAdapter.
     */
    public static BluetoothAdapter getBTAdapter() {
        return getBTAdapter(null);
    }


    @SuppressLint({"InlinedApi", "NewApi"})
    private static BluetoothAdapter getBTAdapter(Activity activity) {
        // check whether we have access to non-deprecated API via getSystemService, if so use it,
        // otherwise fall back to deprecated method via getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            if (activity != null && isSDKCompatible()) {
                final BluetoothManager bluetoothManager = (BluetoothManager) Use.service(
                        activity, Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return mBluetoothAdapter;
    }

    /**
     * The same receiver is registered twice, once per filter; the flag keeps a second call from
     * registering it again.
     */
    private static void registerReceiver(Activity activity) {
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            activity.registerReceiver(mReceiver, filter);

            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            activity.registerReceiver(mReceiver, filter);

            mReceiverRegistered = true;
        }
    }

    /**
     * A single unregisterReceiver call removes the receiver from both filters registered above.
     */
    private static void unregisterReceiver(Activity activity) {
        if (mReceiverRegistered) {
            activity.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Marker interface with no methods; the two listener types below extend it.
     */
    public interface SPPListener {}

    public interface SPPDiscoveryFinishedListener extends SPPListener {
        void onSPPDiscoveryFinished(String finishReason);
    }

    public interface SPPDataListener extends SPPListener {
        void onSPPDataReceived(FenlalixSignal response);
    }

    /**
     * Only one discovery listener is held; setting one replaces the previous one.
     */
    public static void setDiscoveryFinishedListener(SPPDiscoveryFinishedListener listener) {
        if (mdiscoveryListener != listener) {
            mdiscoveryListener = listener;
        }
    }

    /**
     * Clears the listener whichever one is passed.
     */
    public static void removeDiscoveryFinishedListener(SPPDiscoveryFinishedListener listener) {
        mdiscoveryListener = null;
    }

    /**
     * Returns false for an address that fails the format check. For a valid address the device is
     * selected, and the stored name becomes its name or an empty string. The method then connects
     * through prepareRW(false). If the connection fails, the selection and the name are reset and
     * false is returned.
     */
    public static boolean tryConnectByMac(String deviceaddr) {
        boolean result = true;
        result = BluetoothAdapter.checkBluetoothAddress(deviceaddr);

        if (result) {
            try {
                mBTDevice = mBluetoothAdapter.getRemoteDevice(deviceaddr);
                // getName can return null for a device not yet seen by discovery; the empty string
                // keeps the later toUpperCase calls in isConnected from failing.
                mDeviceName = (mBTDevice.getName() != null) ? mBTDevice.getName() : "";
            } catch (IllegalArgumentException e) {
                mBTDevice = null;
            }

            if (mBTDevice != null) {

                if (!prepareRW(false)) {
                    mBTDevice = null;
                    mDeviceName = "";
                }
            }
            result = (mBTDevice != null);
        }
        return result;
    }

    public static String getDeviceAddress() {
        return (mBTDevice != null) ? mBTDevice.getAddress() : "";
    }

    /**
     * The name must be an upper-cased map key; paired devices are checked first, then discovered
     * ones, and an empty string is returned when neither map has it.
     */
    public static String getDeviceAddressByName(String name) {
        return (mPairedDevicesArray.containsKey(name)) ?
                mPairedDevicesArray.get(name).getAddress() :
                (mAllDevicesArray.containsKey(name)) ?
                        mAllDevicesArray.get(name).getAddress() : "";
    }

    /**
     * True only while the adapter is enabled and a discovery started by refreshDevicesList has not
     * yet reported finished.
     */
    public static boolean isRefreshing() {
        boolean result = (mBluetoothAdapter != null) ? (mBluetoothAdapter.isEnabled() &&
                mIsRefreshing) : false;
        Log.d(TAG, "isRefreshing - " + result);
        return result;
    }

    /**
     * Classes and methods for working with database in demo mode
     */

    public static boolean isDemoMode = false;

    public static void setIsDemoMode(boolean demomode) {
        isDemoMode = demomode;
    }

    /**
     * SQLite store for signal blobs. Each table has a real-mode name and a demo name with the
     * _demo suffix. The demo tables are filled from app resources when the database is created or
     * upgraded, and getData serves their rows in turn to demo requests.
     */
    public static class SPPDBHelper extends SQLiteOpenHelper {

        public final static String DB_NAME = "SignalsHistory.db";
        public final static int DB_VERSION = 3;

        public final static String TABLE_SIGNAL_STATIC = "signal_static";
        public final static String TABLE_SIGNAL_DYNAMIC = "signal_dynamic";
        public final static String TABLE_SIGNAL_LONG_TERM = "signal_longterm";
        public final static String TABLE_SIGNAL_POWER_TORQUE = "signal_power_torque";
        public final static String TABLE_SIGNAL_MIN_MAX = "signal_min_max";
        public final static String TABLE_SIGNAL_DYNAMIC_MULTI = "signal_dynamic_multi";

        private static final String DEMO_TABLE_SUFFIX = "_demo";

        public final static String TABLE_SIGNAL_STATIC_DEMO = TABLE_SIGNAL_STATIC + DEMO_TABLE_SUFFIX;
        public final static String TABLE_SIGNAL_DYNAMIC_DEMO = TABLE_SIGNAL_DYNAMIC + DEMO_TABLE_SUFFIX;
        public final static String TABLE_SIGNAL_LONG_TERM_DEMO = TABLE_SIGNAL_LONG_TERM + DEMO_TABLE_SUFFIX;
        public final static String TABLE_SIGNAL_POWER_TORQUE_DEMO = TABLE_SIGNAL_POWER_TORQUE + DEMO_TABLE_SUFFIX;
        public final static String TABLE_SIGNAL_MIN_MAX_DEMO = TABLE_SIGNAL_MIN_MAX + DEMO_TABLE_SUFFIX;
        public final static String TABLE_SIGNAL_DYNAMIC_MULTI_DEMO =
                TABLE_SIGNAL_DYNAMIC_MULTI + DEMO_TABLE_SUFFIX;

        public final static String FIELD_SIGNAL_ID = "signalid";
        public final static String FIELD_TIMESTAMP = "timestamp";
        public final static String FIELD_DATA = "data";

        /**
         * Filters by signal id only, so every row of a signal matches and getData walks through
         * them in order.
         */
        private final static String WHERE_CLAUSE = FIELD_SIGNAL_ID + "=?";

        private Context mContext;

        /**
         * Cache key for an open cursor per table and signal; it does not override equals or
         * hashCode, so getData finds existing keys by scanning and comparing fields instead of
         * using map lookup.
         */
        public static class TableSignal {
            public String table;
            public int signal;

            public TableSignal(String _table, int _signal) {
                table = _table;
                signal = _signal;
            }
        }

        /**
         * Rows buffered per table by putData until flushData writes them.
         */
        private Map<String, ArrayList<ContentValues>> mData =
                new HashMap<String, ArrayList<ContentValues>>();

        private Map<TableSignal, Cursor> mSignalData = new HashMap<TableSignal, Cursor>();


        /**
         * Calling getReadableDatabase here opens the database at once, so onCreate or onUpgrade
         * runs during construction and not on the first read.
         */
        public SPPDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);

            mContext = context;

            getReadableDatabase();
        }

        /**
         * Returns the next stored blob for a signal, cycling through all its rows. The first call
         * opens a cursor on the real table and falls back to the demo table when the real one has
         * no rows for that id. The cursor stays cached, so each later call moves one row forward
         * and wraps to the first row after the last. With three rows the calls return rows 0, 1,
         * 2, 0 and so on. Null means no rows.
         */
        public byte[] getData(String table, int signal) {
            Cursor c = null;
            for (TableSignal ts : mSignalData.keySet()) {
                if ((ts.table.equals(table)) && (ts.signal == signal)) {
                    c = mSignalData.get(ts);
                    break;
                }
            }
            if (c == null) {
                TableSignal ts = new TableSignal(table, signal);
                c = getReadableDatabase().query(table,
                        new String[] { FIELD_DATA },
                        WHERE_CLAUSE,
                        new String[] { Integer.toString(signal) },
                        null, null, null, null);
                // The fallback happens once, when the cursor is first opened; rows added to the
                // real table later are seen only after clearSignalData drops this cursor.
                if (c.getCount() == 0) {
                    c.close();
                    c = getReadableDatabase().query(table + DEMO_TABLE_SUFFIX,
                            new String[] { FIELD_DATA },
                            WHERE_CLAUSE,
                            new String[] { Integer.toString(signal) },
                            null, null, null, null);
                }
                mSignalData.put(ts, c);
            }
            // A new cursor sits before row 0 and is not on the last row, so the first call uses
            // moveToNext and returns row 0; on the last row moveToFirst wraps around.
            return (c.getCount() == 0) ? null : ((c.isLast()) ? (!c.moveToFirst()) : (!c.moveToNext()))
                    ? null : c.getBlob(0);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
            fillDemoStaticData(db);
            fillDemoDynamicData(db);
            fillDemoMinMaxData(db);
            fillDemoPowerTorqueData(db);
            fillDemoLongTermData(db);

        }

        /**
         * Reads two semicolon-separated lines, torque first and power second. Each entry is scaled
         * to a raw value with offset 0 and factor 0.1 and stored as a big-endian short. Both lists
         * are padded to SIGNAL_STORED_MAX_NUMBER entries, and each list becomes one row whose
         * length matches what FenlalixPowerTorqueSignal.parseResponse waits for.
         */
        private void fillDemoPowerTorqueData(SQLiteDatabase db) {

            Resources r = mContext.getResources();
            double _offset = 0.0;
            double _factor = 0.1;
            final int DATA_LENGTH = FenlalixPowerTorqueSignal.SIGNAL_STORED_MAX_NUMBER;

            try {

                InputStream instream = r.openRawResource(R.raw.performance_data);

                if (instream != null) {

                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));

                    ContentValues _cvtorque = new ContentValues();
                    ContentValues _cvpower = new ContentValues();

                    byte[] _torquebytes = null;
                    byte[] _powerbytes = null;

                    int _valtorque;
                    int _valpower;

					String _torqueline = buffreader.readLine();
                    String[] _torque = _torqueline.split(";");

                    String _powerline = buffreader.readLine();
                    String[] _power = _powerline.split(";");

                    for (int i = 0; i < DATA_LENGTH; i++) {

                        if ((_torque.length > i) && (_torque[i].length() != 0)) {
                            // The cast truncates toward zero; missing or empty entries become
                            // NO_SIGNAL_INT, which as a short is -1 and is written as bytes 0xFF
                            // 0xFF.
                            _valtorque = (int) ((Float.parseFloat(_torque[i]) - _offset) / _factor);
                        } else _valtorque = FenlalixSignal.NO_SIGNAL_INT;
                        if ((_power.length > i) && (_power[i].length() != 0)) {
                            _valpower = (int) ((Float.parseFloat(_power[i]) - _offset) / _factor);
                        } else _valpower = FenlalixSignal.NO_SIGNAL_INT;

                        int _pos;
                        if (_torquebytes == null) {
                            // The array grows by two bytes per entry, so after all entries it
                            // holds 2 * DATA_LENGTH bytes, with entry i at offsets 2i and 2i + 1.
                            _torquebytes = ByteBuffer.allocate(2).putShort((short) _valtorque).array();
                        } else {
                            _pos = _torquebytes.length;
                            _torquebytes = Arrays.copyOf(_torquebytes, _torquebytes.length + 2);
                            System.arraycopy(
                                    ByteBuffer.allocate(2).putShort((short) _valtorque).array(),
                                    0, _torquebytes, _pos, 2);
                        }
                        if (_powerbytes == null) {
                            _powerbytes = ByteBuffer.allocate(2).putShort((short) _valpower).array();
                        } else {
                            _pos = _powerbytes.length;
                            _powerbytes = Arrays.copyOf(_powerbytes, _powerbytes.length + 2);
                            System.arraycopy(
                                    ByteBuffer.allocate(2).putShort((short) _valpower).array(),
                                    0, _powerbytes, _pos, 2);
                        }
                    }
                    // The row ids are the full short signal types, the same values
                    // FenlalixPowerTorqueSignal.request passes to getData.
                    _cvtorque.put(FIELD_SIGNAL_ID, FenlalixPowerTorqueSignal.SIGNAL_STORED_TORQUE);
                    _cvpower.put(FIELD_SIGNAL_ID, FenlalixPowerTorqueSignal.SIGNAL_STORED_POWER);
                    _cvtorque.put(FIELD_DATA, _torquebytes);
                    _cvpower.put(FIELD_DATA, _powerbytes);
                    db.insert(TABLE_SIGNAL_POWER_TORQUE_DEMO, null, _cvtorque);
                    db.insert(TABLE_SIGNAL_POWER_TORQUE_DEMO, null, _cvpower);
                }
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads a min line and a max line and creates one row for each of the first 44 entries of
         * dynamic_signals_ids. Each entry is scaled with its own offset and factor from the
         * resource arrays, and each row stores a 4-byte blob: min at bytes 0 and 1, max at bytes 2
         * and 3. This is the layout FenlalixMinMaxSignal.parseResponse decodes.
         */
        private void fillDemoMinMaxData(SQLiteDatabase db) {

            Resources r = mContext.getResources();
            int[] ids = r.getIntArray(R.array.dynamic_signals_ids);
            String[] factor = r.getStringArray(R.array.dynamic_signals_factor);
            String[] offset = r.getStringArray(R.array.dynamic_signals_offset);
            final int DATA_LENGTH = 44;

            short _tmpMin = 0;
            short _tmpMax = 0;

            try {

                InputStream instream = r.openRawResource(R.raw.min_max_data);

                if (instream != null) {

                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));

                    String _min = buffreader.readLine();
                    String[] _minparts = _min.split(";");

                    String _max = buffreader.readLine();
                    String[] _maxparts = _max.split(";");

                    for (int i = 0; i < DATA_LENGTH; i++) {

                        ContentValues _cv = new ContentValues();

                        double _offset = Float.parseFloat(offset[i]);
                        double _factor = Float.parseFloat(factor[i]);

                        // An empty field becomes NO_SIGNAL_INT, which as a short is written as
                        // 0xFF 0xFF and read back unsigned as 0xFFFF, so isAvailable reports it as
                        // missing.
                        _tmpMin = (_minparts[i].length() == 0) ?
                                (short) FenlalixSignal.NO_SIGNAL_INT :
                                (short) ((Float.parseFloat(_minparts[i]) - _offset) / _factor);

                        _tmpMax = (_maxparts[i].length() == 0) ?
                                (short) FenlalixSignal.NO_SIGNAL_INT :
                                (short) ((Float.parseFloat(_maxparts[i]) - _offset) / _factor);

                        byte[] _result = ByteBuffer.allocate(4)
                                .putShort(0, _tmpMin)
                                .putShort(2, _tmpMax).array();
                        _cv.put(FIELD_SIGNAL_ID, ids[i]);
                        _cv.put(FIELD_DATA, _result);
                        db.insert(TABLE_SIGNAL_MIN_MAX_DEMO, null, _cv);
                    }
                }
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every line of the resource adds one 2-byte row for each of the first 44 signal ids. With
         * n lines each signal therefore has n rows, and getData returns them in turn, so
         * successive demo reads of one signal step through the lines in order.
         */
        private void fillDemoDynamicData(SQLiteDatabase db) {

            Resources r = mContext.getResources();
            int[] ids = r.getIntArray(R.array.dynamic_signals_ids);
            String[] factor = r.getStringArray(R.array.dynamic_signals_factor);
            String[] offset = r.getStringArray(R.array.dynamic_signals_offset);
            final int DATA_LENGTH = 44;

            short _tmpValue = 0;
            float value = 0f;

            try {

                InputStream instream = r.openRawResource(R.raw.dynamic_data);

                if (instream != null) {

                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));
                    String line;

                    while (( line = buffreader.readLine()) != null) {

                        String[] parts = line.split(";");

                        for (int i = 0; i < DATA_LENGTH; i++) {

                            ContentValues cv = new ContentValues();
                            value = Float.parseFloat(parts[i]);
                            // Offset and factor convert the readable value to the raw count the
                            // device would send; with offset 0 and factor 1.0 a field of 250 is
                            // stored as 0x00 0xFA.
                            _tmpValue = (short) ((value - Float.parseFloat(offset[i]))
                                    / Float.parseFloat(factor[i]));

                            cv.put(FIELD_SIGNAL_ID, ids[i]);

                            byte[] _bytes = ByteBuffer.allocate(2).putShort(_tmpValue).array();
                            cv.put(FIELD_DATA, _bytes);

                            db.insert(TABLE_SIGNAL_DYNAMIC_DEMO, null, cv);
                        }
                    }
                }
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each demo string is framed as STX, the string's bytes in the platform default charset,
         * and ETX, so FenlalixStaticSignal sees the same framing as a device response; any
         * exception stops the loop silently.
         */
        private void fillDemoStaticData(SQLiteDatabase db) {

            Resources r = mContext.getResources();
            int[] ids = r.getIntArray(R.array.static_signals_ids);
            String[] values = r.getStringArray(R.array.static_signals_demovalue);

            try {
                for (int i = 0; i < ids.length; i++) {
                    ContentValues cv = new ContentValues();

                    byte[] _strasbytes = values[i].getBytes();
                    byte resvalue[] = new byte[_strasbytes.length + 2];
                    resvalue[0] = FenlalixSignal.SIGNAL_STATIC_STX;
                    resvalue[resvalue.length - 1] = FenlalixSignal.SIGNAL_STATIC_ETX;
                    System.arraycopy(_strasbytes, 0, resvalue, 1, _strasbytes.length);

                    cv.put(FIELD_SIGNAL_ID, ids[i]);
                    cv.put(FIELD_DATA, resvalue);
                    db.insert(TABLE_SIGNAL_STATIC_DEMO, null, cv);
                }
            } catch (Exception e) { }
        }

        /**
         * Creates the five real tables and their five demo counterparts, all with the same schema.
         */
        private void createTables(SQLiteDatabase db) {
            // Tables for real and demo mode
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_STATIC));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_STATIC_DEMO));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_DYNAMIC));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_DYNAMIC_DEMO));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_LONG_TERM));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_LONG_TERM_DEMO));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_MIN_MAX));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_MIN_MAX_DEMO));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_POWER_TORQUE));
            db.execSQL(getCreateTableSQL(TABLE_SIGNAL_POWER_TORQUE_DEMO));

        }

        /**
         * Every table holds an integer signal id, a timestamp that defaults to the insert time,
         * and the raw blob.
         */
        protected String getCreateTableSQL(String tablename) {
            return ("create table " + tablename +
                    "(" + FIELD_SIGNAL_ID + " INTEGER," +
                    FIELD_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    FIELD_DATA + " BLOB)" + ";");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {

                db.delete(TABLE_SIGNAL_STATIC_DEMO, null, null);
                fillDemoStaticData(db);

                db.delete(TABLE_SIGNAL_DYNAMIC_DEMO, null, null);
                fillDemoDynamicData(db);

                db.delete(TABLE_SIGNAL_MIN_MAX_DEMO, null, null);
                fillDemoMinMaxData(db);

                db.delete(TABLE_SIGNAL_POWER_TORQUE_DEMO, null, null);
                fillDemoPowerTorqueData(db);

                db.delete(TABLE_SIGNAL_LONG_TERM_DEMO, null, null);
                fillDemoLongTermData(db);
            }
        }

        /**
         * Reads three groups of three lines, fuel then CO2 then mean speed, for the range codes 1
         * to 3. Each line becomes one row whose id packs four bytes {0x00, SIGNAL_LONG_TERM, kind,
         * range}. FenlalixLongTermSignal.request builds the same four bytes in demo mode, so the
         * ids match.
         */
        private void fillDemoLongTermData(SQLiteDatabase db) {

            try {

                InputStream instream = mContext.getResources().openRawResource(R.raw.fuel_co2_data);

                if (instream != null) {

                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));

                    for (int i = 0; i < 3; i++) {

                        String _fuel = buffreader.readLine();
                        String _co = buffreader.readLine();
                        String _speed = buffreader.readLine();

                        String[] _fuelparts = _fuel.split(";");
                        String[] _coparts = _co.split(";");
                        String[] _speedparts = _speed.split(";");

                        // Big-endian packing; for fuel and range 1 the bytes {0x00, 0x04, 0x01,
                        // 0x01} give 0x00040101, which is 262401.
                        int _fuelsignal = ByteBuffer.wrap(new byte[] {0x00, (byte) FenlalixSignal.SIGNAL_LONG_TERM,
                                (byte) FenlalixLongTermSignal.SIGNAL_LONG_TERM_FUEL, (byte) (i + 1)}).getInt();

                        int _cosignal = ByteBuffer.wrap(new byte[] {0x00, (byte) FenlalixSignal.SIGNAL_LONG_TERM,
                                (byte) FenlalixLongTermSignal.SIGNAL_LONG_TERM_CO2, (byte) (i + 1)}).getInt();

                        int _speedsignal = ByteBuffer.wrap(new byte[] {0x00, (byte) FenlalixSignal.SIGNAL_LONG_TERM,
                                (byte) FenlalixLongTermSignal.SIGNAL_LONG_TERM_VMEAN, (byte) (i + 1)}).getInt();

                        insertLongTermValue(db, _fuelparts, _fuelsignal, FenlalixLongTermSignal.SIGNAL_FUEL_OFFSET, FenlalixLongTermSignal.SIGNAL_FUEL_FACTOR);
                        insertLongTermValue(db, _coparts, _cosignal, FenlalixLongTermSignal.SIGNAL_CO2_OFFSET, FenlalixLongTermSignal.SIGNAL_CO2_FACTOR);
                        insertLongTermValue(db, _speedparts, _speedsignal, FenlalixLongTermSignal.SIGNAL_VMEAN_OFFSET, FenlalixLongTermSignal.SIGNAL_VMEAN_FACTOR);

                    }
                }

                instream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Converts every field of one line into a big-endian short with the given offset and
         * factor and stores all of them as one blob under the packed id; FenlalixLongTermSignal
         * reads such a blob as complete only when it holds exactly VALUES_NUMBER values, which is
         * 20 bytes.
         */
        private void insertLongTermValue(SQLiteDatabase db, String[] _parts, int _signal, double _offset, double _factor) {

            int _length = _parts.length;

            float _val;

            int _pos;
            byte[] _bytes = null;
            ContentValues _cv = new ContentValues();

            short _valshort = 0;
            _cv.put(FIELD_SIGNAL_ID, _signal);

            for (int i = 0; i < _length; i++) {
                _val = Float.parseFloat(_parts[i]);
                // With the CO2 factor 1.0 and offset 0, a field of 250 becomes raw 250, stored as
                // 0x00 0xFA.
                _valshort = (short) ((_val - _offset) / _factor);
                if (_bytes == null) {
                    _bytes = ByteBuffer.allocate(2).putShort(_valshort).array();
                } else {
                    _pos = _bytes.length;
                    _bytes = Arrays.copyOf(_bytes, _bytes.length + 2);
                    System.arraycopy(ByteBuffer.allocate(2).putShort(_valshort).array(),
                            0, _bytes, _pos, 2);
                }
            }
            _cv.put(FIELD_DATA, _bytes);
            db.insert(TABLE_SIGNAL_LONG_TERM_DEMO, null, _cv);
        }

        /**
         * Buffers a row in memory only; nothing reaches the database until flushData.
         */
        public void putData(String table, byte signalid, byte[] data) {
            if (!mData.containsKey(table)) mData.put(table, new ArrayList<ContentValues>());
            ContentValues cv = new ContentValues();
            cv.put(FIELD_SIGNAL_ID, signalid);
            cv.put(FIELD_DATA, data);
            mData.get(table).add(cv);
        }

        /**
         * Writes all buffered rows in one transaction. Each buffered table is first emptied, so it
         * afterwards holds only the rows from this flush, and tables with nothing buffered are
         * left alone. The buffer and the cached read cursors are cleared before the commit, so the
         * next getData call queries again.
         */
        public void flushData() {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            for (String table : mData.keySet()) {
                db.delete(table, null, null);
                for (ContentValues cv : mData.get(table)) {
                    // A failed insert only logs a message; the transaction is still marked
                    // successful and the other rows are committed.
                    if (db.insert(table, null, cv) == -1)
                        Log.d(TAG, "Exception: Can not write to DB.");
                }
            }
            mData.clear();
            clearSignalData();
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Data flushed.");
        }

        /**
         * Closes and forgets every cached cursor, so the next getData for any signal starts again
         * at its first row.
         */
        public void clearSignalData() {
            for (Cursor c : mSignalData.values()) {
                c.close();
            }
            mSignalData.clear();
        }

    }

    /**
     * Sends a message to Bluetooth device with request
     * and reads response data from it
     */
    private static class ReadWriteThread extends Thread {

        /**
         * mStop ends run's outer loop; mThreadSuspended starts true, so a newly started thread
         * waits until the first write.
         */
        private volatile boolean mStop = false;
        public volatile boolean mThreadSuspended = true;

        private InputStream minStream;
        private OutputStream moutStream;
        private BluetoothSocket mmSocket;

        public ReadWriteThread() {
            BluetoothSocket tmp = null;

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                // The socket is only created here; prepare connects it later. A failure leaves
                // mmSocket null, and prepare's connect attempt then ends in the catch branch.
                tmp = mBTDevice.createRfcommSocketToServiceRecord(
                        SPP_UUID);
            } catch (Throwable e) {
                Log.d(TAG, LogEx.dump(e));
            }

            mmSocket = tmp;
        }

        /**
         * True only after a successful connect, since the streams are assigned only then.
         */
        public boolean isReady() {
            return (mmSocket != null) && (moutStream != null) && (minStream != null);
        }

        public boolean prepare() {
            // Discovery is cancelled before connecting because a running discovery slows down or
            // disrupts RFCOMM connections.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            return ((mmSocket != null) && (moutStream != null) && (minStream != null))
                    ? true : tryConnect(false);
        }

        /**
         * With recreatesocket set, the old socket is dropped and an insecure RFCOMM socket is
         * created before connecting. On any failure the socket is closed and socket and streams
         * are nulled, so isReady stays false.
         */
        private boolean tryConnect(boolean recreatesocket) {
            // Make a connection to the BluetoothSocket
            boolean result = false;

            if (recreatesocket) {
                mmSocket = null;
                minStream = null;
                moutStream = null;

                BluetoothSocket tmp;

                try {
                    tmp = mBTDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } catch (Throwable e) {
                    return result;
                }

                mmSocket = tmp;
            }

            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mmSocket.connect();

                moutStream = mmSocket.getOutputStream();
                minStream = mmSocket.getInputStream();

                result = true;

            } catch (Throwable e) {
                // either IOException or SecurityException
                Log.d(TAG, LogEx.dump(e));
                try {
                    mmSocket.close();
                    mmSocket = null;
                    minStream = null;
                    moutStream = null;
                } catch (Throwable e1) {
                    // Just ignore...
                }
            }
            return result;
        }

        public void run() {
            byte[] buffer;  // buffer store for the stream
            int bytes = 0; // bytes returned from read()

            // Keep listening to the InputStream until an exception occurs
            while (!mStop) {
                try {
                    // Waiting messages
                    try {
                        // Waits on this thread's monitor until write or cancel clears the flag and
                        // calls notify; an interrupt is ignored and the outer loop checks again.
                        if (mThreadSuspended)
                            synchronized (this) {
                                while(mThreadSuspended)
                                    this.wait();
                            }
                    } catch (InterruptedException ie) {

                    }

                    // While not suspended, this loop drains every byte already available and then
                    // returns to the outer loop, which checks the flag again, so the thread keeps
                    // polling until pause is called.
                    bytes = 0;

                    // Read from the InputStream
                    while (true) {
                        // available only counts bytes already received, so one response can arrive
                        // in several chunks; the signal's accumulateData joins them.
                        int bytesavailable = minStream.available();
                        if (bytesavailable > 0) {

                            // A new array for each chunk, because the message keeps a reference to
                            // it until mHandler has handled it.
                            buffer = new byte[bytesavailable];
                            bytes = minStream.read(buffer);

                            if (bytes != 0) {
                                // Send the obtained bytes to the UI Activity
                                SPPCommuncation.mHandler.obtainMessage(MESSAGE_DATA, bytes, -1, buffer)
                                        .sendToTarget();
                            }

                        } else break;
                    }

                } catch (Exception e) {
                    // Any read failure, including a read on streams nulled by cancel, stops the
                    // thread for good.
                    cancel();
                }
            }
        }

        /* Call this from the main activity to shutdown the connection */
        public synchronized void cancel() {
            mThreadSuspended = false;
            mStop = true;
            notify();
            minStream = null;
            moutStream = null;
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }

        /**
         * Takes effect only after the current drain loop breaks; the thread then waits until the
         * next write.
         */
        public synchronized void pause() {
            mThreadSuspended = true;
        }

        /* Call this from the main activity to write bytes to device */
        public synchronized boolean write(byte[] bytes) {
            boolean result = false;
            try {
                mwritecounter++;
                byte[] _dataBytes = Arrays.copyOf(bytes, bytes.length);

                moutStream.write(_dataBytes);
                mThreadSuspended = false;
                notify();

                result = true;
            } catch (Exception e) {
                cancel();
            }
            return result;
        }

    }

    /**
     * Base of every request type. request sends the request bytes, or the stored bytes in demo
     * mode, and clears the inner buffer. parseResponse appends each chunk and decodes the buffer
     * once it has the expected length. needMore tells mHandler whether to wait for more chunks.
     */
    public static abstract class FenlalixSignal {

        /**
         * Raw value marking a missing reading; as an unsigned 16-bit value it is 65535, and the
         * bytes 0xFF 0xFF decode to it.
         */
        public static final int NO_SIGNAL_INT = 0xFFFF;

        public static final char SIGNAL_STATIC = 0x03;
        public static final char SIGNAL_STATIC_STX = 0x02;
        public static final char SIGNAL_STATIC_ETX = 0x03;

        public static final char SIGNAL_DYNAMIC_SINGLE = 0x01;
        public static final char SIGNAL_DYNAMIC_MULTIPLE = 0x02;

        public static final char SIGNAL_LONG_TERM = 0x04;
        public static final char SIGNAL_MIN_MAX = 0x05;

        public static final char SIGNAL_RESET_MIN_MAX_ALL = 0x00;
        public static final char SIGNAL_RESET_MIN_MAX = 0x06;

        /**
         * First byte of each request; subclasses set it in their constructors.
         */
        protected char msType;

        protected byte[] mInnerBuffer;

        /**
         * Appends the first bytes entries of data to the buffer; with 3 bytes buffered and a
         * 2-byte chunk the buffer becomes 5 bytes, the old ones first.
         */
        protected void accumulateData(int bytes, byte[] data) {
            int length = (mInnerBuffer != null) ? mInnerBuffer.length : 0;
            byte[] atmp = new byte[length + bytes];

            if (length != 0) {
                System.arraycopy(mInnerBuffer, 0, atmp, 0, mInnerBuffer.length);
            }
            System.arraycopy(data, 0, atmp, length, bytes);
            mInnerBuffer = atmp;
        }

        protected void storeData(String table, char signalid, byte[] data) {
            if (!isDemoMode) {
            }
        }

        /**
         * True before any data has been accumulated, since request resets the buffer to null.
         */
        public boolean isEmpty() {
            return (mInnerBuffer == null) ? true : (mInnerBuffer.length == 0);

        }

        public abstract char getSignalId();

        public abstract boolean needMore();

        public abstract void parseResponse(int bytes, byte[] data);

        public abstract void request(SPPCommuncation.ReadWriteThread rw);
    }

    public interface FenlalixSignalReset {
        public boolean isReset();
        public boolean getResetResult();
    }

    // Static signal
    public static class FenlalixStaticSignal extends FenlalixSignal {

        protected char mSignal;
        private String mResponseValue = "";
        private String mTitle;

        public FenlalixStaticSignal(int signal, String title) {
            msType = FenlalixSignal.SIGNAL_STATIC;
            mSignal = (char) signal;
            mTitle = title;
        }

        public String getString() {
            return mResponseValue;
        }

        public String getTitle() {
            return mTitle;
        }

        // Contains STX and ETX parts
        public void parseResponse(int bytes, byte[] data) {
            accumulateData(bytes, data);
            if (FenlalixSignal.SIGNAL_STATIC_ETX == mInnerBuffer[mInnerBuffer.length - 1]) {
                mResponseValue = EncodingUtils.getAsciiString(Arrays.copyOfRange(mInnerBuffer, 1,
                        mInnerBuffer.length - 1));
                // Logs when decoding yields a different number of characters than the framed bytes
                // contain.
                if (mResponseValue.length() != mInnerBuffer.length - 2)
                    Log.d(TAG, "Static signal: " + mSignal + " value: " + mResponseValue +
                            " buffer length: " + mInnerBuffer.length);
                storeData(SPPCommuncation.SPPDBHelper.TABLE_SIGNAL_STATIC, mSignal, Arrays.copyOf(mInnerBuffer, mInnerBuffer.length));
            }
        }

        /**
         * True only when something lies between STX and ETX.
         */
        public boolean isAvailable() {
            return (mInnerBuffer != null) ? mInnerBuffer.length > 2 : false;
        }

        @Override
        public boolean needMore() {
            // Finished as soon as the last received byte is ETX, whatever the length.
            return (mInnerBuffer == null) ?
                    true :
                    (FenlalixSignal.SIGNAL_STATIC_ETX == mInnerBuffer[mInnerBuffer.length - 1]) ?
                            false :
                            true;
        }

        @Override
        public void request(ReadWriteThread rw) {
            mInnerBuffer = null;
            if (!SPPCommuncation.isDemoMode) {
                byte[] data = {(byte) msType, (byte) mSignal};
                rw.write(data);
            } else {
                byte[] buffer = SPPCommuncation.mDBHelher.getData(
                        SPPCommuncation.SPPDBHelper.TABLE_SIGNAL_STATIC, mSignal);
                // A signal with no stored row gets an empty frame, which decodes to an empty
                // string and completes at once.
                if (buffer == null)
                    buffer = new byte[]{FenlalixSignal.SIGNAL_STATIC_STX,
                            FenlalixSignal.SIGNAL_STATIC_ETX};
                mHandler.obtainMessage(MESSAGE_DATA,
                        buffer.length, -1, Arrays.copyOf(buffer, buffer.length)).sendToTarget();
            }
        }

        @Override
        public char getSignalId() {
            return mSignal;
        }

    }

    // Dynamic signal
    public static class FenlalixDynamicSignal extends FenlalixSignal {

        public final String NO_SIGNAL = "No signal";
        public final int NO_SIGNAL_INT = 0xFFFF;

        private char[] mSignals;
        private double[] mOffset;
        private double[] mFactor;
        private String[] mUnit;
        private String[] mTitles;
        private int[] mValue;

        public FenlalixDynamicSignal(char signal, double offset, double factor, String unit, String title) {
            this(new char[]{signal}, new double[]{offset}, new double[]{factor}, new String[]{unit},
                    new String[]{title});
        }

        public FenlalixDynamicSignal(char[] signal, double[] offset, double[] factor, String[] unit, String[] titles) {
            // The type byte depends only on how many signals there are; with more than one, the
            // request also carries the count.
            msType = (signal.length > 1) ? FenlalixSignal.SIGNAL_DYNAMIC_MULTIPLE
                    : FenlalixSignal.SIGNAL_DYNAMIC_SINGLE;
            mSignals = Arrays.copyOf(signal, signal.length);
            mOffset = Arrays.copyOf(offset, offset.length);
            mFactor = Arrays.copyOf(factor, factor.length);
            mUnit = Arrays.copyOf(unit, unit.length);
            mTitles = Arrays.copyOf(titles, titles.length);
            mValue = new int[mSignals.length];
        }

        @Override
        public void parseResponse(int bytes, byte[] data) {
            accumulateData(bytes, data);
            // Decodes only when exactly two bytes per signal have arrived; each pair is read
            // big-endian and masked to unsigned, so 0x01 0x2C gives 300 and 0xFF 0xFF gives
            // NO_SIGNAL_INT.
            if ((mValue.length * 2) == mInnerBuffer.length) {
                int j = 0;
                for (int i = 0; i < mInnerBuffer.length; i += 2) {
                    try {
                        mValue[j++] = (ByteBuffer.wrap(new byte[]{mInnerBuffer[i],
                                mInnerBuffer[i + 1]}).getShort() & 0xFFFF);

                        if (!isDemoMode) {
                            storeData(SPPCommuncation.SPPDBHelper.TABLE_SIGNAL_DYNAMIC, mSignals[j - 1], new byte[] {
                                    mInnerBuffer[i],
                                    mInnerBuffer[i + 1]
                            });
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "Exception: mInnerBuffer.length = " + mInnerBuffer.length + "" +
                                i + "" + j + ", mValue.length = " + mValue.length);
                    }
                }
            }
        }

        @Override
        public void request(ReadWriteThread rw) {
            mInnerBuffer = null;
            // For the ids 0x10 and 0x11 the request is {0x02, 0x02, 0x10, 0x11}; for the single id
            // 0x10 it is {0x01, 0x10}.
            byte[] header = (mSignals.length > 1)
                    ? new byte[]{(byte) msType, (byte) mSignals.length}
                    : new byte[]{(byte) msType};
            byte[] buffer;
            byte[] data = new byte[header.length + mSignals.length];

            if (!SPPCommuncation.isDemoMode) {
                System.arraycopy(header, 0, data, 0, header.length);

                for (int i = 0; i < mSignals.length; i++) {
                    data[header.length + i] = (byte) mSignals[i];
                }
                rw.write(Arrays.copyOf(data, data.length));
            } else {
                // Demo mode builds the whole response as one chunk, one stored 2-byte row per
                // signal in order; a missing row becomes 0xFF 0xFF, so that position reads as not
                // available.
                for (int i = 0; i < mSignals.length; i++) {
                    buffer = SPPCommuncation.mDBHelher.getData(
                            SPPCommuncation.SPPDBHelper.TABLE_SIGNAL_DYNAMIC, mSignals[i]);
                    if (buffer == null)
                        buffer = new byte[]{(byte) 0xFF, (byte) 0xFF};
                    accumulateData(buffer.length, buffer);
                }
                buffer = Arrays.copyOf(mInnerBuffer, mInnerBuffer.length);
                // The buffer is reset before the message is posted, so parseResponse rebuilds it
                // from the posted bytes alone.
                mInnerBuffer = null;
                mHandler.obtainMessage(MESSAGE_DATA,
                        buffer.length, -1, Arrays.copyOf(buffer, buffer.length))
                        .sendToTarget();
            }
        }

        private int getValue() {
            return getValue(0);
        }

        public double getConvertedValue() {
            return getConvertedValue(0);
        }

        public int getValue(int position) {
            return mValue[position];
        }

        /**
         * Converts the raw value as raw * factor + offset; raw 300 with factor 0.1 and offset 0
         * gives about 30.0, and a missing value gives 0, so isAvailable is needed to tell a real
         * zero from a missing one.
         */
        public double getConvertedValue(int position) {
            return (NO_SIGNAL_INT == mValue[position]) ? 0
                    : mValue[position] * mFactor[position] + mOffset[position];
        }

        public boolean isAvailable(int position) {
            return (NO_SIGNAL_INT != mValue[position]);
        }

        public char[] getSignalIds() {
            return Arrays.copyOf(mSignals, mSignals.length);
        }

        @Override
        public char getSignalId() {
            return getSignalId(0);
        }

        public char getSignalId(int position) {
            return mSignals[position];
        }

        public double getFactor() {
            return getFactor(0);
        }

        public double getFactor(int position) {
            return mFactor[position];
        }

        public double getOffset() {
            return getOffset(0);
        }

        public double getOffset(int position) {
            return mOffset[position];
        }

        public String getUnit() {
            return getUnit(0);
        }

        public String getUnit(int position) {
            return mUnit[position];
        }

        public String getTitle() {
            return getTitle(0);
        }

        public String getTitle(int position) {
            return mTitles[position];
        }

        public int length() {
            return mSignals.length;
        }

        @Override
        public boolean needMore() {
            // Complete when the byte count divided by two, rounded down, equals the number of
            // signals.
            return (mInnerBuffer == null) ?
                    true :
                    (mInnerBuffer.length / 2) == mSignals.length ?
                            false : true;
        }
    }

    // Dynamic multi signal
    public static class FenlalixDynamicMultiSignal extends FenlalixDynamicSignal {
        public FenlalixDynamicMultiSignal(char[] signal, double[] offset, double[] factor,
                                        String[] unit, String[] titles) {
            super(signal, offset, factor, unit, titles);
        }
    }

    // Long term signal
    public static class FenlalixLongTermSignal extends FenlalixSignal {

        public static final char SIGNAL_LONG_TERM_100 = 0x01;
        public static final char SIGNAL_LONG_TERM_1000 = 0x02;
        public static final char SIGNAL_LONG_TERM_10000 = 0x03;

        public static final char SIGNAL_LONG_TERM_FUEL = 0x01;
        public static final char SIGNAL_LONG_TERM_CO2 = 0x02;
        public static final char SIGNAL_LONG_TERM_VMEAN = 0x03;

        public static final double SIGNAL_FUEL_FACTOR = 0.05;
        public static final double SIGNAL_FUEL_OFFSET = 0;
        public static final String SIGNAL_FUEL_UNIT = "";

        public static final double SIGNAL_CO2_FACTOR = 1.0;
        public static final double SIGNAL_CO2_OFFSET = 0;
        public static final String SIGNAL_CO2_UNIT = "";

        public static final double SIGNAL_VMEAN_FACTOR = 0.1;
        public static final double SIGNAL_VMEAN_OFFSET = 0;
        public static final String SIGNAL_VMEAN_UNIT = "";

        public static final String SIGNAL_LONG_TERM_UNIT = FenlalixPowerTorqueSignal.UPM_UNIT;

        private static final int VALUES_NUMBER = 10;

        private char mSignal;
        private char mRange;
        private double mFactor;
        private double mOffset;
        private String mUnit;
        private int[] mValue;

        public FenlalixLongTermSignal(char signal, char range) {
            msType = FenlalixSignal.SIGNAL_LONG_TERM;
            mSignal = signal;

            // Picks the scaling for the kind; any other kind leaves factor and offset at 0 and the
            // unit null.
            switch (mSignal) {
                case SIGNAL_LONG_TERM_FUEL:
                    mFactor = SIGNAL_FUEL_FACTOR;
                    mOffset = SIGNAL_FUEL_OFFSET;
                    mUnit = SIGNAL_FUEL_UNIT;
                    break;

                case SIGNAL_LONG_TERM_CO2:
                    mFactor = SIGNAL_CO2_FACTOR;
                    mOffset = SIGNAL_CO2_OFFSET;
                    mUnit = SIGNAL_CO2_UNIT;
                    break;

                case SIGNAL_LONG_TERM_VMEAN:
                    mFactor = SIGNAL_VMEAN_FACTOR;
                    mOffset = SIGNAL_VMEAN_OFFSET;
                    mUnit = SIGNAL_VMEAN_UNIT;
                    break;
            }

            mRange = range;
            mValue = new int[VALUES_NUMBER];
        }

        @Override
        public void parseResponse(int bytes, byte[] data) {
            accumulateData(bytes, data);
            // Decodes only when exactly 20 bytes (ten big-endian unsigned values) have been
            // collected.
            if ((VALUES_NUMBER * 2) == mInnerBuffer.length) {
                int j = 0;
                for (int i = 0; i < mInnerBuffer.length; i += 2) {
                    mValue[j++] = (ByteBuffer.wrap(new byte[]{mInnerBuffer[i], mInnerBuffer[i + 1]}).getShort() & 0xFFFF);
                }
                if (!isDemoMode) {
                    storeData(SPPDBHelper.TABLE_SIGNAL_LONG_TERM, mSignal, Arrays.copyOf(mInnerBuffer, mInnerBuffer.length));
                }
            }
        }

        @Override
        public void request(ReadWriteThread rw) {
            mInnerBuffer = null;

            if (!SPPCommuncation.isDemoMode) {
                // Real mode - request from device
                rw.write(
                        new byte[]{(byte) msType, (byte) mSignal, (byte) mRange});
            } else {
                // Demo mode - request from DB
                byte[] buffer = null;
                // Packs the same four bytes fillDemoLongTermData used for the row id, so fuel with
                // range 1 looks up id 0x00040101.
                byte[] dataBytes = new byte[]{0x00, (byte) msType, (byte) mSignal, (byte) mRange};

                buffer = SPPCommuncation.mDBHelher.getData(
                        SPPCommuncation.SPPDBHelper.TABLE_SIGNAL_LONG_TERM,
                        ByteBuffer.wrap(dataBytes).getInt());

                // With no stored row, the demo sends twenty zero bytes, so every value reads as 0.
                if (buffer == null) {
                    buffer = new byte[VALUES_NUMBER * 2];
                    Arrays.fill(buffer, (byte) 0);
                }
                mHandler.obtainMessage(MESSAGE_DATA,
                        buffer.length, -1, Arrays.copyOf(buffer, buffer.length)).sendToTarget();
            }
        }

        @Override
        public char getSignalId() {
            return mSignal;
        }

        private int getValue(int position) {
            return mValue[position];
        }

        public double getConvertedValue(int position) {
            return (NO_SIGNAL_INT == mValue[position]) ? 0 : mValue[position] * mFactor + mOffset;
        }

        public double getFactor() {
            return mFactor;
        }

        public double getOffset() {
            return mOffset;
        }

        public String getUnit() {
            return mUnit;
        }

        public int length() {
            return mValue.length;
        }

        @Override
        public boolean needMore() {
            return (mInnerBuffer == null) ?
                    true :
                    (VALUES_NUMBER == mInnerBuffer.length / 2) ?

                            false : true;
        }

        /**
         * Skips missing values and starts at 0, so with no valid values the result is the offset
         * alone; with raw values 10, 30 and 0xFFFF and the fuel factor 0.05 the maximum is 30,
         * about 1.5.
         */
        public double getMaxValue() {
            int max = 0;
            for (int i = 0; i < mValue.length; i++) {
                if (mValue[i] >= max && mValue[i] != NO_SIGNAL_INT)
                    max = mValue[i];
            }
            return max * mFactor + mOffset;
        }

        /**
         * Starts at 0xFFFF, so when no valid value exists the offset is returned; otherwise it
         * returns the smallest raw value times the factor plus the offset.
         */
        public double getMinValue() {
            int min = 0xFFFF;
            for (int i = 0; i < mValue.length; i++) {
                if (mValue[i] <= min && mValue[i] != NO_SIGNAL_INT)
                    min = mValue[i];
            }
            return (0xFFFF == min) ? mOffset : min * mFactor + mOffset;
        }
    }

    // Power / Torque signal
    public static class FenlalixPowerTorqueSignal extends FenlalixSignal implements FenlalixSignalReset {

        public static final short SIGNAL_RESET_POWER = 0x0703;
        public static final short SIGNAL_RESET_TORQUE = 0x0704;

        public static final short SIGNAL_STORED_POWER = 0x0701;
        public static final short SIGNAL_STORED_TORQUE = 0x0702;

        public static final String UPM_UNIT = "";

        public static final String TORQUE_UNIT = UPM_UNIT;

        public static final String POWER_UNIT = UPM_UNIT;

        private double mFactor = 0.1;
        private double mOffset = 0.0;

        /**
         * Spacing between stored readings; getSignalStart and getSignalEnd multiply an index by
         * it.
         */
        public static final int SIGNAL_STEP = 20;
        public static final int SIGNAL_STORED_MAX_NUMBER = 501;

        /**
         * Allocated only for stored series; reset objects keep it null, so length and the value
         * getters are only for non-reset types.
         */
        private Integer[] mValue;

        private short mSignalType;

        private boolean mIsReset = false;
        private boolean mResetResult = false;

        private int mSignalStartIndex = -1;
        private int mSignalEndIndex = -1;

        public FenlalixPowerTorqueSignal(short signaltype) {
            msType = (char) (mSignalType >> 8);
            mSignalType = signaltype;
            // Only the two reset constants count as reset requests; every other type is treated as
            // a stored series.
            mIsReset = (mSignalType == SIGNAL_RESET_POWER || mSignalType == SIGNAL_RESET_TORQUE);
            if (!mIsReset) {
                mValue = new Integer[SIGNAL_STORED_MAX_NUMBER];
            }
        }

        @Override
        public boolean isReset() {
            return mIsReset;
        }

        @Override
        public boolean getResetResult() {
            return mResetResult;
        }

        @Override
        public void parseResponse(int bytes, byte[] data) {
            accumulateData(bytes, data);

            // A full series is exactly twice SIGNAL_STORED_MAX_NUMBER bytes, each pair a
            // big-endian unsigned reading.
            if ((SIGNAL_STORED_MAX_NUMBER * 2) == mInnerBuffer.length) {
                int j = 0;
                for (int i = 0; i < mInnerBuffer.length; i += 2) {
                    mValue[j] = (ByteBuffer.wrap(new byte[]{mInnerBuffer[i], mInnerBuffer[i + 1]})
                            .getShort() & 0xFFFF);
                    // The start index is the first valid reading. The end index is the reading
                    // just before the first switch from valid to missing. For 0xFFFF, 0xFFFF, 10,
                    // 12, 0xFFFF the indices are 2 and 3, and getSignalStart and getSignalEnd
                    // return 40 and 60. Both are set only once per object, because request does
                    // not reset them.
                    if (-1 == mSignalStartIndex && mValue[j] != FenlalixSignal.NO_SIGNAL_INT) {
                        mSignalStartIndex = j;
                    }
                    if (-1 == mSignalEndIndex && j > 0
                            && mValue[j] == FenlalixSignal.NO_SIGNAL_INT
                            && mValue[j - 1] != FenlalixSignal.NO_SIGNAL_INT) {
                        mSignalEndIndex = j - 1;
                    }
                    j++;
                }
                if (!SPPCommuncation.isDemoMode) {
                    storeData(SPPDBHelper.TABLE_SIGNAL_POWER_TORQUE, (char) (mSignalType & 0xFF),
                            Arrays.copyOf(mInnerBuffer, mInnerBuffer.length));
                }
            } else if (mIsReset && 2 == mInnerBuffer.length) {
                // The echo is read big-endian and counts as success only when it equals one of the
                // reset types; in demo mode a missing row yields two zero bytes, so the result is
                // false.
                int val = ((mInnerBuffer[0] & 0xFF) << 8) + (mInnerBuffer[1] & 0xFF);
                mResetResult = (SIGNAL_RESET_POWER == val || SIGNAL_RESET_TORQUE == val) ?
                        true : false;
            }
        }

        @Override
        public boolean needMore() {
            // A reset completes on exactly 2 bytes, a series when the byte count divided by two
            // reaches SIGNAL_STORED_MAX_NUMBER.
            return (mInnerBuffer == null) ?
                    true :
                    (mIsReset) ? (mInnerBuffer.length == 2) ? false : true :
                            (mInnerBuffer.length / 2) == SIGNAL_STORED_MAX_NUMBER ? false : true;
        }

        @Override
        public void request(ReadWriteThread rw) {
            mInnerBuffer = null;

            if (!SPPCommuncation.isDemoMode) {
                // Real mode - request from device
                rw.write(new byte[]{(byte) (mSignalType >> 8), (byte) (mSignalType & 0xFF)});
            } else {
                // Demo mode - request from DB
                byte[] buffer = SPPCommuncation.mDBHelher.getData(
                        SPPCommuncation.SPPDBHelper.TABLE_SIGNAL_POWER_TORQUE, mSignalType);
                if (buffer == null) {
                    // With no stored row, zeros of the expected length are sent, so the response
                    // still completes.
                    buffer = new byte[mIsReset ? 2 : SIGNAL_STORED_MAX_NUMBER * 2];
                    Arrays.fill(buffer, (byte) 0);
                }
                mHandler.obtainMessage(MESSAGE_DATA,
                        buffer.length, -1, Arrays.copyOf(buffer, buffer.length)).sendToTarget();
            }
        }

        @Override
        public char getSignalId() {
            // Only the low byte is returned, so 0x0701 reports id 0x01.
            return (char) (mSignalType & 0xFF);
        }

        public String getUnit() {
            String result = "";
            if (!mIsReset)
                switch (mSignalType) {
                    case SIGNAL_STORED_POWER:
                        result = POWER_UNIT;
                        break;
                    case SIGNAL_STORED_TORQUE:
                        result = TORQUE_UNIT;
                        break;
                }
            return result;
        }

        public int length() {
            return mValue.length;
        }

        private int getValue(int position) {
            return mValue[position];
        }

        public double getConvertedValue(int position) {
            return (FenlalixSignal.NO_SIGNAL_INT == mValue[position]) ? 0 : mValue[position] * mFactor + mOffset;
        }

        public double getFactor() {
            return mFactor;
        }

        public double getOffset() {
            return mOffset;
        }

        public double getMaxValue() {
            int max = 0;
            for (int i = 0; i < mValue.length; i++) {
                if (mValue[i] >= max && mValue[i] != FenlalixSignal.NO_SIGNAL_INT)
                    max = mValue[i];
            }
            return max * mFactor + mOffset;
        }

        /**
         * Returns the index (not the value) of the largest valid reading, as a double; with equal
         * maxima the later index wins because the comparison is >=, and with no valid reading it
         * is 0.
         */
        public double getMaxValueId() {
            int max = 0;
            int maxi = 0;
            for (int i = 0; i < mValue.length; i++) {
                if (mValue[i] >= max && mValue[i] != FenlalixSignal.NO_SIGNAL_INT) {
                    max = mValue[i];
                    maxi = i;
                }
            }
            return maxi;
        }

        public double getMinValue() {
            int min = 0xFFFF;
            for (int i = 0; i < mValue.length; i++) {
                if (mValue[i] <= min && mValue[i] != FenlalixSignal.NO_SIGNAL_INT)
                    min = mValue[i];
            }
            return (0xFFFF == min) ? mOffset : min * mFactor + mOffset;
        }

        /**
         * Still -1 when no valid reading was found, so the result is then -20.
         */
        public int getSignalStart() {
            return mSignalStartIndex * SIGNAL_STEP;
        }

        public int getSignalEnd() {
            return mSignalEndIndex * SIGNAL_STEP;
        }

        public int getSignalStartId() {
            return mSignalStartIndex;
        }

        public int getSignalEndId() {
            return mSignalEndIndex;
        }
    }

    // Min Max signal
    public static class FenlalixMinMaxSignal extends FenlalixSignal implements FenlalixSignalReset {

        private final int DATA_LENGTH = 4;

        private char mSignal;
        private String mUnit = "";
        private double mOffset = 0;
        private double mFactor = 0;
        private int mMinValue = NO_SIGNAL_INT;
        private int mMaxValue = NO_SIGNAL_INT;
        private String mTitle;

        private boolean mIsReset = false;
        private boolean mResetResult = false;

        /**
         * Reset constructor; offset, factor, unit and title keep their defaults, so only the reset
         * result is meaningful.
         */
        public FenlalixMinMaxSignal(char signal) {
            msType = FenlalixSignal.SIGNAL_RESET_MIN_MAX;
            mSignal = signal;
            mIsReset = true;
        }

        public FenlalixMinMaxSignal(char signal, double offset, double factor,
                                  String unit, String title) {
            msType = FenlalixSignal.SIGNAL_MIN_MAX;
            mSignal = signal;
            mOffset = offset;
            mFactor = factor;
            mUnit = unit;
            mTitle = title;
        }

        @Override
        public void parseResponse(int bytes, byte[] data) {
            accumulateData(bytes, data);
            // Only the read layout decodes 4 bytes; the echo check below runs for reset objects
            // that received exactly 2 bytes.
            if (DATA_LENGTH == mInnerBuffer.length) {
                mMinValue = (ByteBuffer.wrap(new byte[]{mInnerBuffer[0], mInnerBuffer[1]})
                        .getShort() & 0xFFFF);
                mMaxValue = (ByteBuffer.wrap(new byte[]{mInnerBuffer[2], mInnerBuffer[3]})
                        .getShort() & 0xFFFF);
                if (!isDemoMode) {
                    storeData(SPPDBHelper.TABLE_SIGNAL_MIN_MAX, mSignal, Arrays.copyOf(mInnerBuffer, mInnerBuffer.length));
                }
            } else if (mIsReset && (mInnerBuffer.length == 2)) {
                // Success needs both bytes to echo the request; the demo sends two zero bytes for
                // a reset, which never equal the type 0x06, so the demo result is false.
                mResetResult = (mInnerBuffer[0] == msType && mInnerBuffer[1] == mSignal) ?
                        true : false;
            }
        }

        @Override
        public void request(ReadWriteThread rw) {
            mInnerBuffer = null;
            if (!SPPCommuncation.isDemoMode) {
                rw.write(new byte[]{(byte) msType, (byte) mSignal});
            } else {
                // Reset requests never consult the database; reads use the stored 4-byte row, or
                // four zero bytes when there is none.
                byte[] buffer = mIsReset ? null : SPPCommuncation.mDBHelher.getData(SPPDBHelper.TABLE_SIGNAL_MIN_MAX, mSignal);
                if (buffer == null) {
                    buffer = new byte[mIsReset ? 2 : DATA_LENGTH];
                    Arrays.fill(buffer, (byte) 0);
                }
                mHandler.obtainMessage(MESSAGE_DATA,
                        buffer.length, -1, Arrays.copyOf(buffer, buffer.length)).sendToTarget();
            }
        }

        @Override
        public char getSignalId() {
            return mSignal;
        }

        public String getUnit() {
            return mUnit;
        }

        /**
         * Returns the raw unsigned value; the caller converts it with getFactor and getOffset, and
         * NO_SIGNAL_INT means missing.
         */
        public int getMin() {
            return mMinValue;
        }

        public int getMax() {
            return mMaxValue;
        }

        public String getTitle() {
            return mTitle;
        }

        @Override
        public boolean isReset() {
            return mIsReset;
        }

        @Override
        public boolean getResetResult() {
            return mResetResult;
        }

        public double getFactor() {
            return mFactor;
        }

        public double getOffset() {
            return mOffset;
        }

        @Override
        public boolean needMore() {
            // A reset completes on exactly 2 bytes and a read on exactly DATA_LENGTH bytes; other
            // lengths wait for more chunks.
            return (mInnerBuffer == null) ?
                    true :
                    (mIsReset) ? (mInnerBuffer.length == 2) ? false : true :
                            (mInnerBuffer.length == DATA_LENGTH) ? false : true;
        }

        /**
         * True when at least one of min and max is present; a value that was never received keeps
         * its initial NO_SIGNAL_INT.
         */
        public boolean isAvailable() {
            return (NO_SIGNAL_INT != this.getMin()) || (NO_SIGNAL_INT != this.getMax());

        }
    }
}
