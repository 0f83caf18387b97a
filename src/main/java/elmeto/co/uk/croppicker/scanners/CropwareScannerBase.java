/*
 * Abstract base for barcode scanner back ends. It keeps one list of listeners for scanned data and
 * another for status messages, and subclasses push to them through sendScannerData and sendStatus.
 * The scanner is reset when the first data listener registers and disabled when the data listener
 * list becomes empty. It also checks scanned strings against per-type prefix and length rules;
 * close and ProcessActivityResult do nothing unless overridden.
 */
package elmeto.co.uk.croppicker.scanners;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

//region CropwareScannerBase top level class
//Top level class providing common functionality
public abstract class CropwareScannerBase {
    public final static int SCANNER_CAMERA_REQUEST_CODE = 0xc0de;
    public enum ScannerTypes {
        NoScanner,
        Camera,
        HoneywellEDA50,
        ZebraCS3070,
        ZebraTC55TC56,
        ZebraTC57
    }

    public enum BarcodeTypes {
        Unknown,
        Location,
        Task,
        Team,
        Unique,
        Worker
    }

    //region listener definition
    public interface ScannerListener {
        public abstract void sendData(String sData);
    }
    //endregion

    protected List<ScannerListener> listeners = new ArrayList<ScannerListener>();
    protected List<ScannerListener> statusListeners = new ArrayList<ScannerListener>();
    protected AppCompatActivity myActivity = null;

    /**
     * The reset runs before the listener is added, so only the first registration disables and
     * re-enables the scanner; the activity reference is overwritten by each caller.
     */
    public void addListener(ScannerListener listener, AppCompatActivity inMyActivity) {
        if (listeners.isEmpty()) {
            resetScanner();
        }
        listeners.add(listener);
        myActivity = inMyActivity;
    }

    public void addStatusListener(ScannerListener listener) {
        statusListeners.add(listener);
    }

    /**
     * disable is called whenever the list is empty afterwards, even if the listener was never
     * registered.
     */
    public void removeListener(ScannerListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            disable();
        }
    }

    public void removeStatusListener(ScannerListener listener) {
        statusListeners.remove(listener);
    }

    public abstract void softwareScan();

    public abstract boolean isSoftwareScanAvailable();

    public abstract ScannerTypes ScannerType();

    /**
     * Calls disable and then enable, and sets iStateCount to 1 between the two calls.
     */
    public void resetScanner() {
        disable();
        iStateCount=1;
        enable();
    }

    protected int iStateCount= 0;

    protected void sendScannerData(String stringToSend) {
        for (ScannerListener listener : listeners) {
            listener.sendData(stringToSend);
        }
    }

    protected void sendStatus(String stringToSend) {
        for (ScannerListener listener : statusListeners) {
            listener.sendData(stringToSend);
        }
    }

    public abstract void enable();

    public abstract void disable();

    public void close() {
        // do nothing
    }

    //region Scanned string validation
    public BarcodeTypes ValidateBarcode(BarcodeTypes[] Types, String barcodeScanned) {
        // Types are tried in array order and the first match wins; an empty array or no match
        // gives Unknown.
        for (BarcodeTypes bar:Types) {
            if (ValidateBarcode(bar, barcodeScanned)) {
                return bar;
            }
        }
        return BarcodeTypes.Unknown;
    }

    /**
     * Compares the trimmed length and the upper-cased prefix, so " w1234 " is a valid Worker code
     * with length 5 and prefix W; a null value throws NullPointerException.
     */
    private boolean isBarcodeValid(String value, String expectedPrefix, int expectedLength) {
        return value.trim().length() == expectedLength &&
                value.trim().toUpperCase().startsWith(expectedPrefix);
    }

    public boolean ValidateBarcode(BarcodeTypes type, String barcodeScanned) {
        boolean bReturn = false;
        // Location, Task and Worker codes are 5 characters long and Team and Unique codes 10, each
        // starting with its own letter; Unknown never matches.
        switch (type) {
            case Location:
                bReturn = isBarcodeValid(barcodeScanned, "L", 5);
                break;
            case Task:
                bReturn = isBarcodeValid(barcodeScanned, "K", 5);
                break;
            case Team:
                bReturn = isBarcodeValid(barcodeScanned, "T", 10);
                break;
            case Unique:
                bReturn = isBarcodeValid(barcodeScanned, "U", 10);
                break;
            case Worker:
                bReturn = isBarcodeValid(barcodeScanned, "W", 5);
                break;
            case Unknown:
                bReturn = false;
                break;
        }

        return bReturn;
    }
    //endregion

    public boolean ProcessActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }
}
//endregion
