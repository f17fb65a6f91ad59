/*
 * Gets a QR code's text from a camera photo. onCreate presets a canceled result and starts the
 * capture, either at once or once onRequestPermissionsResult grants the camera permission.
 * takePicture gives the camera app a provider URI for pictureFile. onActivityResult decodes that
 * file, sets RESULT_OK only for a decoded text, deletes the file and finishes.
 */
package com.ixberia.rgc.android.plugin.qrscan;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.provider.GeneralFileProvider;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code: the camera app takes a picture into a file of the app's cache (through the
 * file provider), and ZXing decodes it. Returns RESULT_OK with the text as extra "qrcode", or
 * RESULT_CANCELED when no picture was taken or it holds no QR code.
 */
public class QRScanActivity extends Activity {

    public static final String EXTRA_QRCODE = "qrcode";

    private static final String LOG_TAG = "QRScanActivity";
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PERMISSION_CAMERA = 2;

    /**
     * Set in every onCreate, so a recreated activity still finds the file the camera wrote.
     */
    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureFile = new File(getCacheDir(), "qrscan.jpg");
        // The default, so every path that finishes without a decoded text reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        // a recreated activity is still waiting for the camera's result
        if (savedInstanceState != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CAMERA.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults means the request was interrupted. Like a denial, it ends the
            // activity with the canceled result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                finish();
            }
        }
    }

    private void takePicture() {
        // The authority must match the one declared for GeneralFileProvider, because the camera
        // app writes through this content URI.
        Uri output = GeneralFileProvider.getUriForFile(this, getPackageName() + ".file.provider", pictureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "No camera app", e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A successful result without a written file leaves the result canceled.
        if (resultCode == RESULT_OK && pictureFile.exists()) {
            Bitmap picture = BitmapHelper.loadBitmapFromFile(pictureFile.getAbsolutePath(), 1);
            String text = picture != null ? decode(picture) : null;
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_QRCODE, text));
            } else {
                Log.i(LOG_TAG, "No QR code found");
            }
        }
        // Deleted after every capture result, so no old picture is decoded in a later scan.
        pictureFile.delete();
        finish();
    }

    /**
     * @return the text of the QR code in the bitmap, or null if there is none
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, filled row by row with stride width. For example, 1000 x 800
        // gives 800000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
