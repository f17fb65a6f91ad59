/*
 * Collects a title, a description and an optional photo for the action handed over by the
 * application, validates them and hands them to UploadService. onCreate reads the AddBTSAction
 * from RGCApplication's next-activity data, styles the navbar and wires up the photo link and the
 * publish button. The photo path is shared with TakePictureActivity through its static
 * BITMAP_PATH. The photo link deletes the old file and opens that screen, onStart loads a preview
 * whenever the path is set, and publishing passes the path to the service and then clears it.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.service.UploadService;

import java.io.File;

public class AddBTSActivity extends ActionScreenActivity{
	/**
	 * Supplies the navbar label, the ctx upload parameter and the action type that publishing sets
	 * on UploadService.
	 */
	private AddBTSAction action = null;// passed in via the application's next activity data
	private ImageView banner;
	/**
	 * Preview decoded from the photo file in onStart; it is recycled before it is replaced and
	 * after publishing, so at most one decoded copy is held here.
	 */
	private Bitmap bitmap;
	private EditText editTitle, editDescription;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.addbtsactivity);
				
		// get params from the application
		RGCApplication app = (RGCApplication) getApplicationContext();
		// Only an AddBTSAction is taken; any other object left by the previous screen is ignored.
		if (app.getNextActivityData() != null && (app.getNextActivityData() instanceof AddBTSAction))
			action = (AddBTSAction) app.getNextActivityData();
		
		// find the view elements
		this.editTitle = (EditText) findViewById(R.id.editTitle);
		this.editDescription = (EditText) findViewById(R.id.editDescription);
		this.banner = (ImageView) findViewById(R.id.banner);
		
		
		
		TextView textView = (TextView) findViewById(R.id.navbarTitle);
		textView.setText(action.getLabel());
		if (RGCApplication.NAVBAR_BACKGROUND_RES > 0)
			textView.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
			// The navbar font is loaded from the assets path only when one is configured and
			// non-empty.
			Typeface navbarFont = Typeface.createFromAsset( getAssets(), RGCApplication.FONT_NAVBAR);
			textView.setTypeface(navbarFont);
		}		
		
		
		// pic
		TextView addPhoto = (TextView) findViewById(R.id.addPhoto);
		addPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// delete old image if existent
				if (TakePictureActivity.BITMAP_PATH != null) {
					File file = new File(TakePictureActivity.BITMAP_PATH);
					if (file.exists())
						file.delete();
				}
				
				// open up take picture form
				Intent intent = new Intent(getParent(), TakePictureActivity.class);
				startActivity(intent);
			}
		});

		
		
		// publish button!
		Button publishNow = (Button) findViewById(R.id.publishNow);
		publishNow.setBackgroundResource(RGCApplication.RES_BUTTON);
		if(RGCApplication.RES_BUTTON_TEXT_COLOR!=0)
			publishNow.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		
		final Animation shake = AnimationUtils.loadAnimation(AddBTSActivity.this, R.anim.shake);
		publishNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both fields are checked before returning, so each empty field shakes and shows
				// its own error in the same tap.
				boolean error = false;
				
				String title = editTitle.getText().toString();
				String desc = editDescription.getText().toString();
				
				// check title!
				if (title.length()==0) {
					editTitle.startAnimation(shake);
					editTitle.setError(getText(R.string.missing_title));
					error = true;
				}
				else editTitle.setError(null);
				
				
				
				// check description!
				if (desc.length()==0) {
					editDescription.startAnimation(shake);
					editDescription.setError(getText(R.string.missing_description));
					error = true;
				}
				else editDescription.setError(null);
				
				if (error)
					return; // wrong data provided!
				
				// make the editboxes empty for optics!
				editTitle.setText("");
				editDescription.setText("");
				
				
				// The preview is hidden because the photo is handed off with this upload.
				if (banner != null)
					banner.setVisibility(View.GONE);
					
				// start the service no matter what!					
				Intent intent = new Intent(getParent(), UploadService.class);
				
				// Without a photo, no file path extra is added and the service is started with
				// only the text fields.
				if (TakePictureActivity.BITMAP_PATH != null) {				
					File toUpload = new File(TakePictureActivity.BITMAP_PATH);
					intent.putExtra(UploadService.INTENT_FILE_PATH, toUpload.getAbsolutePath());
					// the picture goes with this idea only
					TakePictureActivity.BITMAP_PATH = null;
				}
				
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				
				
				// we want sure that the base url ends with a /
				String uploadUrl = RGCApplication.WEBSERVICE_URL;
				// Keeps everything up to and including the last '/', so a value ending in
				// .../api/sync becomes .../api/ and then .../api/ideas.
				String baseUrl = uploadUrl.substring(0,uploadUrl.lastIndexOf('/')+1);
				uploadUrl = baseUrl+"ideas";
				
				
				// get user-id
				SharedPreferences prefs = getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE);
				// Falls back to 0 when no user id has been stored.
				int userId = prefs.getInt("userid", 0);
				
				// Names and values are paired by index, so both arrays must keep the same order.
				String[] names = new String[]{"client","title","txt","ctx"};
				String[] values = new String[]{""+userId,title,desc,action.getType().getContext()};
				
				intent.putExtra(UploadService.INTENT_KEY_PARAMETER_NAMES, names);
				intent.putExtra(UploadService.INTENT_KEY_PARAMETER_VALUES, values);
				
				// also set the action type on the upload service
				UploadService.setActionType(action.getType());
				UploadService.isComment(false);

				// then fire!										
				intent.putExtra(UploadService.INTENT_KEY_MIME_TYPE, "image/jpeg");
				intent.putExtra(UploadService.INTENT_UPLOAD_URL, uploadUrl);
				
				startService(intent);
				
			}
		});
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs each time the screen becomes visible, including the return from
		// TakePictureActivity, so a newly set path is shown.
		if (TakePictureActivity.BITMAP_PATH != null) {
			// recycle old bitmap!!!
			if (bitmap != null)
				bitmap.recycle();
			
			bitmap = BitmapHelper.loadBitmapFromFile(TakePictureActivity.BITMAP_PATH, 2);
			banner.setImageBitmap(bitmap);
			banner.setVisibility(View.VISIBLE);
		}
		
	}

}
