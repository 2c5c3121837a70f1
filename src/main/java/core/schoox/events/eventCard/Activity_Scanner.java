/*
 * Hosts a full-screen barcode scan: a CaptureManager drives the layout's DecoratedBarcodeView.
 * onCreate reads the scan options from the launching intent and starts decoding. The pause,
 * resume, save and destroy callbacks are passed on to the manager, which handles the camera and
 * returns the result to the calling activity.
 */
package core.schoox.events.eventCard;

import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import core.schoox.utils.SchooxActivity;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_Scanner extends SchooxActivity {

    private CaptureManager scanner;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_scanner);
        barcodeView = findViewById(ViewIds.barcode_scanner);
        scanner = new CaptureManager(this, barcodeView);
        // Options must be read from the intent and saved state before decode() starts the scan.
        scanner.initializeFromIntent(getIntent(), savedInstanceState);
        scanner.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanner.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the barcode view handles stop here; any others go to the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        scanner.onSaveInstanceState(outState);
    }
}
