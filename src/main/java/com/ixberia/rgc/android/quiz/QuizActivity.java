package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;

import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 
 * 
 * Abstract class for Activities, which work with Quizzes.
 * 
 * Provides functions for
 * 
 * parsing questions ( also asyncTask - try use parseQuiz(InputStream,boolean))
 * 
 * 
 */
public abstract class QuizActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its custom fonts to every
		// view this activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_splash);

		{
			// The splash id is null unless one was configured; in that case the layout keeps its
			// own background.
			Integer splashRid = QuizConstants.getSplash();

			if (splashRid != null) {
				findViewById(R.id.quiz_splash)
						.setBackgroundResource(splashRid);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the start under the title currently held by the facade, which may still be null
		// before any quiz is set up.
		Analyzer.getInstance().onActivityStart(this,
			QuizFacade.getInstance().getQuizTitle());
	}

	/**
	 * Parses the Quiz and starts the Quiz - Selection Activity
	 * 
	 * @param rid
	 *            - Quiz xml resource
	 */
	protected void parseQuiz(int rid) {
		final InputStream is = getResources().openRawResource(rid);
		// Raw resources are parsed with force set and no progress dialog, so any earlier quiz
		// state is reset first.
		QuizFacade.getInstance().parseQuiz(is, true, this, false);
	}

	/**
	 * Parses the Quiz and starts the Quiz - Selection Activity - async task
	 * (shows progress dialog)
	 * 
	 * @param is
	 *            - Quiz xml data
	 * @param force
	 *            - if true, previous quiz is completely overwritten, else
	 *            previous quiz is used
	 */
	protected void parseQuiz(InputStream is, boolean force) {
		QuizFacade.getInstance().parseQuiz(is, force, this, true);
	}

	/**
	 * Parses the Quiz and starts the Quiz - Selection Activity - async task
	 * 
	 * @param is
	 *            - Quiz xml data
	 * @param force
	 *            - if true, previous quiz is completely overwritten, else
	 *            previous quiz is used
	 * @param showProgressDialog
	 *            - shows progress dialog while parsing
	 */
	protected void parseQuiz(InputStream is, boolean force,
			boolean showProgressDialog) {
		QuizFacade.getInstance().parseQuiz(is, force, this,
			showProgressDialog);
	}

	/**
	 * Starts a fitting Category Selection Activity for the QuizCountOption
	 */
	public void pushNext() {
		try {

			// A single-category quiz skips category selection. Otherwise the selection activity
			// class name comes from a string resource; a class that cannot be loaded only logs an
			// error and starts nothing.
			final Class<?> cls = QuizState.getInstance().isSingleCategoryQuiz() ? SelectQuestionCountActivity.class
					: Class.forName(getResources().getString(
						R.string.selCatClass));

			final Intent intent = new Intent(this, cls);

			startActivity(intent);

		} catch (Exception e) {
			Log.e(getClass().toString(), "Class for name failed", e);
		}
	}

}
