/*
 * Shows a quiz ranking whose content comes from the static PROVIDER, but only while the device is
 * online. onCreate formats the close button, wires the refresh button and runs startUp; refresh
 * runs startUp again. When offline, a non-cancelable dialog offers retry, which repeats the check
 * with the same flag, and cancel, which finishes the activity only if the check came from
 * onCreate.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.Screen;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QuizRankingActivity extends AppCompatActivity implements
		View.OnClickListener {

	public static class QuizRankingScreen extends Screen {
		private static final long serialVersionUID = -2591850737491939190L;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public static interface QuizRankingProvider {

		public void fillContent(QuizRankingActivity activity);

	}

	/**
	 * Must be assigned before this activity starts, because startUp calls fillContent on it with
	 * no null check.
	 */
	public static QuizRankingProvider PROVIDER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_ranking_activity);

		ButtonFormatter.formatButtons(this, R.id.close);
		findViewById(R.id.refresh).setOnClickListener(this);

		startUp(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, (String) null);
	}

	/**
	 * isOncreate decides what an offline cancel does. It is true from onCreate, where cancel
	 * closes the screen, and false from refresh, where cancel just dismisses and keeps the current
	 * content.
	 */
	private void startUp(final boolean isOncreate) {
		if (SystemHelper.isOnline(this)) {
			PROVIDER.fillContent(this);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.DefaultTheme_Dialog);

			builder.setMessage(R.string.error_quiz_ranking_no_conn);

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							if (isOncreate) {
								finish();
							}
						}
					});

			builder.setPositiveButton(R.string.retry,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							startUp(isOncreate);
						}
					});

			builder.setCancelable(false);

			builder.create().show();
		}
	}

	/**
	 * Takes a View so it can serve as a click handler, and simply finishes the activity.
	 */
	public void close(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		startUp(false);
	}

}
