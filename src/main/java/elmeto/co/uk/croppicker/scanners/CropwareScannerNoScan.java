package elmeto.co.uk.croppicker.scanners;

/**
 * Used when there is no scanner. Every operation does nothing, so listeners never receive data.
 */
public class CropwareScannerNoScan extends CropwareScannerBase {

    @Override
    public void softwareScan() {
        // Do nothing for none
    }

    @Override
    public boolean isSoftwareScanAvailable() {
        return false;
    }

    @Override
    public ScannerTypes ScannerType() {
        return ScannerTypes.NoScanner;
    }


    @Override
    public void enable() {
        // Do nothing for no scan version
    }

    @Override
    public void disable() {
        // Do nothing for no scan version
    }
}
