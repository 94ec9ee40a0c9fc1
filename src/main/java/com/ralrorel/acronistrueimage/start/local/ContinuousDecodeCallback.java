/*
 * Handles each QR code that the scan fragment's continuous scanner reports. It pauses scanning,
 * parses the code into a helper and hands it to the fragment's static sign-in routine. It reads
 * and writes the fragment's failure counter, pending helper and paused flag. A parse or validation
 * failure bumps the counter and lets the fragment decide whether to resume scanning or show the
 * retry dialog. A success clears the counter and leaves scanning paused until the sign-in outcome
 * arrives.
 */
package com.ralrorel.acronistrueimage.start.local;

import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.QrCodeHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

class ContinuousDecodeCallback implements com.journeyapps.barcodescanner.BarcodeCallback {
    final ScanFragment fragment;

    ContinuousDecodeCallback(final ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
        LogUtils.i(ScanFragment.TAG, "decodeContinuous QR code");
        // The forced pause sets the paused flag, so a later lifecycle resume does not restart the
        // camera while this code is handled.
        fragment.pauseScanning(true);

        // The raw code carries credentials, so only its size is logged.
        byte[] rawResult = result.getRawBytes();
        int rawLength = 0;
        if (rawResult != null) {
            rawLength = rawResult.length;
        }

        LogUtils.i(ScanFragment.TAG, "QR code raw length=" + rawLength);

        QrCodeHelper qrCodeHelper;
        try {
            qrCodeHelper = new QrCodeHelper(result);
        } catch (UnsupportedEncodingException | JSONException | QrCodeHelper.QrCodeHelperException e) {
            LogUtils.e(ScanFragment.TAG, "Error create QrCodeHelper", e);

            // Pre-increment passes the new count. For example, the eleventh failure in a row is
            // the first to exceed the fragment's limit of 10.
            fragment.onDecodeFailed(++fragment.failedScanCount);
            return;
        }

        if (ScanFragment.signInWithHelper((SignUpView)fragment.getListener(), qrCodeHelper)) {
            fragment.failedScanCount = 0;
            // Kept so that a failed sign-in can offer a retry with the same code.
            fragment.pendingHelper = qrCodeHelper;
        } else {
            fragment.onDecodeFailed(++fragment.failedScanCount);
        }
    }

    @Override
    public void possibleResultPoints(List resultPoints) {

    }

}
