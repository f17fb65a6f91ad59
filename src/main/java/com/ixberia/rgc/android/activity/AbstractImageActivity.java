package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixberia.rgc.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Abstract activity used for capturing and cropping an image from camera or gallery
 */
public abstract class AbstractImageActivity extends Activity {

    /** log */
    private static final String LOG_TAG = "RGC " + AbstractImageActivity.class.toString();

    /**
     * This is appended directly to the external storage path, so it needs both the leading and the
     * trailing slash.
     */
    private static final String TMP_DIR = "/.tmp/";

    private static final int ACTION_CODE_CAMERA = 1;
    private static final int ACTION_CODE_CROP = 2;
    private static final int ACTION_CODE_GALLERY = 3;
    private static final int ACTION_CODE_RETURN = 99;

    /**
     * Equal to ACTION_CODE_RETURN. A subclass that starts an activity with this request code gets
     * this activity finished when that activity returns RESULT_OK.
     */
    protected static final int RESULT_CODE_RETURN = ACTION_CODE_RETURN;

    /**
     * Sent to the crop activity as outputX. The height below is only a default; cropImage replaces
     * it with a height scaled from the bitmap.
     */
    private static final int CROP_IMAGE_WIDTH = 720;
    private static final int CROP_IMAGE_HEIGHT = -1;

    /** Image source */
    private Uri imageUri = null;

    /** the bitmap */
    private Bitmap bitmap = null;

    /** File to store temporarily the image from camera, or the rotated image */
    private File tempFile;

    /** when this boolean is true, the image is directly cropped after its created */
    private boolean autocrop = false;

    /**
     * When true (the default), the camera temp file is removed in onDestroy, unless the activity
     * is recreated for a configuration change.
     */
    private boolean deleteTempFileOnDestroy = true;

    public AbstractImageActivity() {
        super();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * deletes the tempFile, if there is one
     */
    public void deleteTempFile() {
        // The result of delete is ignored. A file that is not writable is left in place.
        if (tempFile != null && tempFile.exists() && tempFile.canWrite()) {
            tempFile.delete();
        }
    }

    /**
     * starts cropping an image
     * 
     * @param v
     *            crop button
     */
    public void onClickCrop(View v) {
        cropImage();
    }

    /**
     * starts taking photo from camera
     * 
     * @param v
     *            photo button
     */
    public void onClickPhoto(View v) {
        takePhoto();
    }

    /**
     * starts taking photo from gallery
     * 
     * @param v
     *            open button
     */
    public void onClickGallery(View v) {
        getFromGallery();
    }

    /**
     * rotates bitmap
     * 
     * @param v
     */
    public void onClickRotate(View v) {
        rotateImage(90);
    }

    /**
     * @return the autocrop
     */
    public boolean isAutocrop() {
        return autocrop;
    }

    /**
     * Automatically crops the image after taking or selecting a photo
     * 
     * @param autocrop
     *            the status
     */
    public void setAutocrop(boolean autocrop) {
        this.autocrop = autocrop;
    }

    /**
     * @return the uri where the bitmap is retrieved
     */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera or crop that returns to a recreated activity hands its result to this one.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // delete the tempfile, but keep it for the recreated activity that reads it
        if (this.deleteTempFileOnDestroy() && !isChangingConfigurations()) {
            this.deleteTempFile();
        }
    }

    /**
     * handles the Activity results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled picker, camera or crop, finishes this activity.
        if (resultCode == Activity.RESULT_OK) {
            boolean tryCrop = true;
            switch (requestCode) {
                // The camera wrote its image to imageUri (the temp file, via EXTRA_OUTPUT), so the
                // bitmap is read back from there. The old bitmap is recycled first to free its
                // pixels; nothing may still draw it.
                case ACTION_CODE_CAMERA:
                    // recycle if the bitmaps holds in memory
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = getBitmapFromURI(imageUri);
                    break;
                case ACTION_CODE_CROP:
                    // The crop result was written back to imageUri. Clearing tryCrop keeps
                    // autocrop from starting another crop on its own output.
                    tryCrop = false;
                    // recycle if the bitmaps holds in memory
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = getBitmapFromURI(imageUri);
                    break;
                case ACTION_CODE_GALLERY:
                    // The picked URI replaces imageUri so a later crop works on this image.
                    // Without a URI the previous bitmap stays.
                    if (data.getData() != null) {
                        imageUri = data.getData();
                        // recycle if the bitmaps holds in memory
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = getBitmapFromURI(imageUri);
                    }
                    break;
                case ACTION_CODE_RETURN:
                    Log.i(LOG_TAG, "343434");
                    tryCrop = false;
                    finish();
                    break;
                default:
                    // Unknown request codes drop the bitmap, so neither crop nor hook runs.
                    tryCrop = false;
                    // recycle if the bitmaps holds in memory
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                    break;
            }

            if (bitmap != null) {
                // Autocrop only follows camera or gallery results. The crop's own result goes to
                // the hook.
                if (this.isAutocrop() && tryCrop) {
                    cropImage();
                } else {
                    onActivityResultHook();
                }
            } else {
                Log.i(LOG_TAG, "onActivityResult: Bitmap == null");
            }
        } else {
            finish();
            Log.i(LOG_TAG, "onActivityResult: Result not ok");
        }
    }

    /**
     * implement in subclass to hook Actions after bitmap was retrieved in onActivityResult
     */
    protected abstract void onActivityResultHook();

    /**
     * Used for retrieving bitmap from imageUrl
     * 
     * @param uri
     *            source
     * @return bitmap
     */
    public Bitmap getBitmapFromURI(Uri uri) {
        // Returns null when the image cannot be read. Every caller checks for null.
        Bitmap b = null;
        try {
            ContentResolver cr = this.getContentResolver();
            cr.notifyChange(uri, null);
            b = MediaStore.Images.Media.getBitmap(cr, uri);

        } catch (IOException e) {
            Log.e(LOG_TAG, "Error on retrieving Bitmap from URI", e);
        }
        return b;
    }

    /**
     * Rotates the bitmap by 90 degrees
     * 
     * @param degrees
     *            ignored
     */
    protected void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // The bitmap must not be null here. The rotated copy replaces the field.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The crop reads the picture from imageUri, so the rotated one is written to a new temp
        // file that imageUri then names.
        try {
            File rotated = createTemporaryFile("temp_", ".jpg");
            if (saveBitmapToFile(bitmap, rotated.getName(), "", "", TMP_DIR, Bitmap.CompressFormat.JPEG, 90) != null) {
                deleteTempFile();
                tempFile = rotated;
                imageUri = Uri.fromFile(rotated);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error on creating temporary File", e);
        }
    }

    /**
     * starts taking image from Gallery
     */
    protected void getFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result arrives in onActivityResult as ACTION_CODE_GALLERY.
        startActivityForResult(Intent.createChooser(intent, getText(R.string.selectImageBrowser)), ACTION_CODE_GALLERY);
    }

    /**
     * Crops the image from URI in activity result and calls onActivityResultHook when finished
     */
    protected void cropImage() {
        int outputY = CROP_IMAGE_HEIGHT;
        if (imageUri != null) {
            if (bitmap == null) {
                bitmap = getBitmapFromURI(imageUri);
            }
            if (bitmap == null) {
                Toast.makeText(this, R.string.noImage, Toast.LENGTH_SHORT).show();
                Log.i(LOG_TAG, "cropImage: bitmap == null");
            } else {
                // Float division keeps the aspect ratio. For 3000 wide and 4000 high:
                // 4000/3000*720 = 960. With integer division it would be 1*720 = 720.
                outputY = (int) (((float) bitmap.getHeight() / (float) bitmap.getWidth()) * CROP_IMAGE_WIDTH);
                Intent i = new Intent("com.android.camera.action.CROP");
                i.setDataAndType(imageUri, "image/*");
                i.putExtra("crop", "true");
                // The aspect ratio is the bitmap's own, so the crop frame keeps the source
                // proportions.
                i.putExtra("aspectX", bitmap.getWidth());
                i.putExtra("aspectY", bitmap.getHeight());
                i.putExtra("outputX", CROP_IMAGE_WIDTH);
                i.putExtra("outputY", outputY);
                // No bitmap comes back in the result. The crop overwrites imageUri, which the
                // ACTION_CODE_CROP branch reads.
                i.putExtra("return-data", false);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(i, ACTION_CODE_CROP);
            }
        } else {
            Log.i(LOG_TAG, "cropImage: imageUri == null");
        }
    }

    /**
     * starts the camara intent
     */
    protected void takePhoto() {
        // checks if a receiver is available for this action
        if (isIntentAvailable(MediaStore.ACTION_IMAGE_CAPTURE)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Only one temp file is kept at a time. The previous capture is removed before a
                // new one is created.
                if (tempFile != null) {
                    deleteTempFile();
                }
                tempFile = createTemporaryFile("temp_", ".jpg");
                // With EXTRA_OUTPUT the camera writes the full image to this file instead of
                // returning a thumbnail.
                imageUri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, ACTION_CODE_CAMERA);
            } catch (IOException e) {
                // If the file cannot be created, the camera is not started and imageUri keeps its
                // old value.
                Log.e(LOG_TAG, "Error on creating temporary File", e);
            }
        } else {
            Log.w(LOG_TAG, "No intent receiver found for action: " + MediaStore.ACTION_IMAGE_CAPTURE);

        }

    }

    /**
     * creates a new temporary file in TMP_DIR
     * 
     * @param prefix
     *            String, the prefix to use
     * @param suffix
     *            String, the suffix to use
     * @return the temporary file
     * @throws IOException
     */
    private File createTemporaryFile(String prefix, String suffix) throws IOException {
        // mkdir creates only the last directory and its result is ignored. If the directory is
        // still missing, createTempFile throws IOException.
        File tmpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + TMP_DIR);
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        // createTempFile inserts a generated part between prefix and suffix, so repeated captures
        // do not collide.
        return File.createTempFile(prefix, suffix, tmpDir);
    }

    /**
     * @param action
     *            - the intent action
     * @return true, if a receiver is available for the checked action
     */
    public boolean isIntentAvailable(String action) {
        final PackageManager packageManager = this.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit intents, the set
        // startActivityForResult can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public boolean deleteTempFileOnDestroy() {
        return this.deleteTempFileOnDestroy;
    }

    public void setDeleteTempFileOnDestroy(boolean deleteTempFileOnDestroy) {
        this.deleteTempFileOnDestroy = deleteTempFileOnDestroy;
    }

    /**
     * helper for saving an image to a file
     * 
     * @param myBitmap
     *            bitmap
     * @param prefix
     *            filename prefix
     * @param suffix
     *            filename suffix
     * @param fileExtension
     *            filename ending
     * @param path
     *            location of file
     * @return absolute Pathname of the saved file
     */
    protected String saveBitmapToFile(Bitmap myBitmap, String prefix, String suffix, String fileExtension, String path,
            Bitmap.CompressFormat format, int compressValue) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + path);
        // mkdirs also creates missing parent directories.
        myDir.mkdirs();

        // No separator is added. Prefix "img", suffix "_1" and extension ".png" give "img_1.png".
        String fname = prefix + suffix + fileExtension;
        File file = new File(myDir, fname);
        // An existing file with that name is replaced.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // compressValue is the quality from 0 to 100. Lossless formats such as PNG ignore it.
                myBitmap.compress(format, compressValue, out);
                out.flush();
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveBitmapToFile: Error on writing bitmap", e);
            // Returns null on any write failure.
            return null;
        }

    }
}
