/*
 * Runs one register or unregister request for a single event off the UI thread and reports back to
 * the CalendarActivity. onPreExecute can show a non-cancelable progress dialog. doInBackground
 * checks the current registration through EventHandler and calls it only when the state must
 * change. onPostExecute closes the dialog, then either notifies the activity or shows a failure
 * dialog, both attached to the activity's parent.
 */
package com.ixberia.rgc.android.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.calendar.model.EventHandler;
import com.ixberia.rgc.android.model.TaggedMenuItem;

public class EventRegistrationTask extends AsyncTask<Void, Integer, Boolean> {
	
	private CalendarActivity activity;
	private ProgressDialog progress;
	private TaggedMenuItem item;
	private EventHandler.RequestType type;
	private boolean showWaitingDialog;
	
	public EventRegistrationTask(CalendarActivity activity, TaggedMenuItem item, EventHandler.RequestType type, boolean showWaitingDialog) {
		this.showWaitingDialog = showWaitingDialog;
		this.type = type;
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	protected void onPreExecute() {
		// progress stays null when the dialog is off, so onPostExecute checks the same flag before
		// dismissing.
		if(this.showWaitingDialog) {
			progress = new ProgressDialog(activity.getParent());
			progress.setIndeterminate(true);
			progress.setMessage(activity.getText(R.string.calendar_registration_dialog_message));
			progress.setCancelable(false); 
			progress.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A request that matches the current registration state succeeds without a call.
		boolean registered = EventHandler.isRegistered4Event(activity, item);
		if (type == EventHandler.RequestType.REGISTER && !registered) {
			return EventHandler.register4Event(item, activity);
		} else if (type == EventHandler.RequestType.UNREGISTER && registered) {
			return EventHandler.unRegisterFromEvent(item, activity);
		} else {
			return true;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (showWaitingDialog)
			progress.dismiss();
		// A null result counts as failure, the same as false.
		if (result != null && result) {
			activity.eventRegistrationStatusChanged();
		} else {
			// The failure dialog offers only an OK button that closes it; the activity is not
			// notified.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent(), R.style.DefaultTheme_Dialog);
			builder.setTitle(R.string.calendar_registration_failed_dialog_title);
			builder.setMessage(R.string.calendar_registration_failed_dialog_message);
			builder.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
