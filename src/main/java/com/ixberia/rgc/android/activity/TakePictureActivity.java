/*
 * Captures a photo through AbstractImageActivity with autocrop enabled and saves it as a JPEG
 * file. onCreate starts the camera directly when permission is already granted. Otherwise it shows
 * a rationale dialog or requests the permission, and onRequestPermissionsResult either starts the
 * camera or shows the dialog again. onActivityResultHook saves the resulting bitmap under the app
 * directory, stores the path in the static BITMAP_PATH and finishes. BITMAP_PATH is cleared in
 * onCreate and onStart, so a non-null value always comes from the latest saved photo.
 */
package com.ixberia.rgc.android.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.GeneralHelper;

import java.util.Date;

public class TakePictureActivity extends AbstractImageActivity {

	/**
	 * Request code used both when asking for the camera permission and when matching the answer in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION_CAMERA = 12;
	
	/**
	 * Static, so the path of the saved photo can be read by other code after this activity has
	 * finished; it stays null until a photo is saved.
	 */
	public static String BITMAP_PATH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Autocrop is enabled before takePhoto can run, so the capture is processed with cropping.
		setAutocrop(true);

		if (getImageUri() != null) {
			// recreated while the camera or the crop is open: its result comes to this activity
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)) {
			// show explanation
			showPermissionCheckDialog();
		} else {
			// request permission
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					REQUEST_PERMISSION_CAMERA);
		}
		
		// takePhoto only launches the camera; its result arrives later through the hook, so
		// clearing the path here does not erase a new photo.
		BITMAP_PATH=null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only one permission is requested, so only the first entry is checked. An interrupted
		// request brings empty arrays and counts as a denial.
		if (requestCode == REQUEST_PERMISSION_CAMERA &&
				(permissions.length == 0 || permissions[0].equals(Manifest.permission.CAMERA))) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				showPermissionCheckDialog();
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. OK asks for the permission again, and
	 * close finishes the activity without taking a photo.
	 */
	private void showPermissionCheckDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);
		alert.setCancelable(false)
				.setMessage(R.string.camera_permission_needed)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(TakePictureActivity.this,
								new String[]{Manifest.permission.CAMERA},
								REQUEST_PERMISSION_CAMERA);
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alert.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Activity results are delivered just before onResume, after this onStart, so a path set
		// by the hook is not cleared by a restart on return from the camera.
		BITMAP_PATH = null;
		Analyzer.getInstance().onActivityStart(this, (String)null);
	}
	
	@Override
	protected void onActivityResultHook() {
		// The current time in milliseconds makes each file name distinct, for example
		// "1700000000000". The bitmap is compressed as JPEG at quality 90.
		String pathidentifier = "/"+GeneralHelper.getAppDir();
		String date = ""+(new Date()).getTime();
		BITMAP_PATH=saveBitmapToFile(getBitmap(), "clUpload", date, ".jpg", pathidentifier, Bitmap.CompressFormat.JPEG, 90);
		Log.i("TakePictureActivity",BITMAP_PATH);
		// The activity finishes only after the file is written and BITMAP_PATH is set, so the
		// caller can read the path once this activity is gone.
		finish();
	}
}
