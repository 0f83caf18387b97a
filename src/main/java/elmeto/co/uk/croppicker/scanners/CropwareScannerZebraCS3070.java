/*
 * Reads barcodes from a paired Bluetooth scanner whose bonded name starts with "CS3070". The
 * constructor looks up that device's address among bonded devices when Bluetooth is on and starts
 * a background task that connects over RFCOMM and streams the bytes it reads. onProgressUpdate
 * joins those chunks into a barcode that ends at a carriage return and passes it to the base class
 * listeners while the status flag is set. Adapter, address, status and task are static, so every
 * instance shares one connection; enable restarts the task and disable cancels it.
 */
package elmeto.co.uk.croppicker.scanners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

public class CropwareScannerZebraCS3070 extends CropwareScannerBase {

    private static BluetoothAdapter myBtAdapter = null;
    private static String sMacAddress = "";
    private static boolean bStatus = false;
    private static CropwareScannerZebraCS3070AsyncTask clsCS3070Task = null;

    // Constructor
    public CropwareScannerZebraCS3070() {

        // With Bluetooth off no address is found and no task is started; enable then only sets the
        // status flag.
        myBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (myBtAdapter.isEnabled()) {
            Set<BluetoothDevice> lst = myBtAdapter.getBondedDevices();
            if (lst.size() > 0) {
                for (BluetoothDevice bt : lst) {
                    // If several bonded devices match, the last one found in the loop supplies the
                    // address.
                    if (bt.getName().toUpperCase().startsWith("CS3070")) {
                        sMacAddress = bt.getAddress();
                    }
                }
            }

            if (sMacAddress.trim().length()>0) {
                // start bluetooth communications as background task
                clsCS3070Task = new CropwareScannerZebraCS3070AsyncTask(this);
                // The base class's first addListener calls resetScanner, which disables this task
                // and starts a new one.
                clsCS3070Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    public boolean Status() {
        return bStatus;
    }

    @Override
    public void softwareScan() {
        // Do nothing for this scanner
    }

    @Override
    public boolean isSoftwareScanAvailable() {
        return false;
    }

    @Override
    public ScannerTypes ScannerType() {
        return ScannerTypes.ZebraCS3070;
    }

    @Override
    public void disable() {
        if (clsCS3070Task != null) {
            // closing the socket ends the task's blocking read
            clsCS3070Task.cancel(true);
            try { clsCS3070Task.mmSocket.close(); } catch (Exception e) { }
        }
        clsCS3070Task = null;
        bStatus = false;
    }

    @Override
    public void enable() {
        if (clsCS3070Task != null) {
            disable();
        }

        if (sMacAddress.trim().length()>0) {
            // start bluetooth communications as background task
            clsCS3070Task = new CropwareScannerZebraCS3070AsyncTask(this);
            clsCS3070Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        // The status flag is set even when no address is known, so Status can be true with no
        // connection.
        bStatus = true;
    }

    protected static class CropwareScannerZebraCS3070AsyncTask extends AsyncTask<String, String, Void> {
        private static String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
        /**
         * Static, so every task reports to the most recently constructed scanner.
         */
        private static CropwareScannerZebraCS3070 cwszOwner;

        private String sBarcodeData = "";
        private BluetoothSocket mmSocket = null;

        CropwareScannerZebraCS3070AsyncTask(CropwareScannerZebraCS3070 myOwner) {
            cwszOwner = myOwner;
        }

        @Override
        protected Void doInBackground(String... args) {

            int iBytesRead;
            BluetoothDevice mmDevice = myBtAdapter.getRemoteDevice(sMacAddress);
            UUID MY_UUID_UUI = UUID.fromString(MY_UUID);

            try {
                mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_UUI);
                myBtAdapter.cancelDiscovery();
                mmSocket.connect();

                InputStream mmInputStream = mmSocket.getInputStream();
                byte[] inputBuffer = new byte[128];
                iBytesRead = -1;

                // The loop stops when a read returns no bytes, when a read throws and the count is
                // forced to -1, or when the task is cancelled; the finally block then closes the
                // socket.
                do {
                    try {
                        iBytesRead= mmInputStream.read(inputBuffer);
                        // Each chunk is decoded with the platform default charset and handed to
                        // onProgressUpdate on the UI thread.
                        publishProgress(new String(inputBuffer, 0, iBytesRead));
                    } catch(Exception ex)
                    {
                        iBytesRead= -1;
                    }
                } while (iBytesRead >0 && !isCancelled());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { if (mmSocket != null) mmSocket.close(); } catch (IOException e) { }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // a trailing carriage return completes the barcode
            if (progress[0].endsWith("\r")) {
                // When the status flag is off the completed barcode is dropped, but the buffer is
                // still cleared.
                if (cwszOwner.Status()) {
                    cwszOwner.sendScannerData(sBarcodeData.concat(progress[0].trim()));
                }
                sBarcodeData ="";
            } else {
                sBarcodeData = sBarcodeData.concat(progress[0]);
            }
            super.onProgressUpdate(progress);
        }
    }

}
