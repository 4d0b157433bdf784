package com.galvanix.accesscontrol.modules.remote.lib.barcode;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Opens ZXing's camera scanner for a QR code; the result, with the path of the scanned image,
 * comes back to the fragment's onActivityResult (IntentIntegrator.parseActivityResult).
 */
public class BarcodeScanner {

    public static void Scan(Fragment fragment) {
        IntentIntegrator.forSupportFragment(fragment)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt("Scan the QR code")
                .setBarcodeImageEnabled(true)
                .setBeepEnabled(false)
                .setOrientationLocked(false)
                .initiateScan();
    }
}
