/*
 * Shows the result of the finished quiz. It counts the correct answers in QuizState, maps the
 * percentage to one of eleven verdict texts and fills in the summary line. In competition mode it
 * also stops the timer, shows the elapsed time and, from onStart, reports the result on a
 * background thread until resultSent becomes true. An optional share button sends a plain-text
 * result through a chooser. againTapped resets the state and returns to the category screen, or to
 * the count screen for a single-category quiz.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.Answer;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SummaryActivity extends AppCompatActivity {

	private int percent;
	private int correct;
	private int total;
	/**
	 * Holds -1 outside competition mode; in competition mode it holds the stopped timer value
	 * divided by 1000.
	 */
	private float elapsedSeconds;
	/**
	 * Set from the competition handler's return value on a background thread. onStart checks it,
	 * so the report is tried again on later starts until the handler returns true.
	 */
	private boolean resultSent;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_summary);

		resultSent = false;

		// take the time for a competition
		if (QuizConstants.isCompetition()) {

			// The float division keeps fractions: 83500 becomes 83.5 rather than 83.
			elapsedSeconds = (float) QuizConstants.stopCompetitionTimer() / 1000;

			TextView timeTV = (TextView) findViewById(R.id.quiz_time);
			timeTV.setText(getString(R.string.quiz_time, elapsedSeconds));
			timeTV.setVisibility(View.VISIBLE);
		} else {
			elapsedSeconds = -1f;
		}

		// SummaryImage Image
		Integer res = QuizFacade.getInstance().getSummaryBanner();
		if (res != null) {
			ImageView image = (ImageView) findViewById(R.id.q_sumImage);
			image.setImageResource(res);
			image.setVisibility(View.VISIBLE);
		}

		res = QuizFacade.getInstance().getBackground();
		if (res != null) {
			findViewById(R.id.container).setBackgroundResource(res);
		}
		
		ButtonFormatter.formatButtons(this, R.id.sumB1);
		
		if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
			Typeface navFont = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
			TextView titleTV = (TextView) findViewById(R.id.fbTitleText);
			titleTV.setTypeface(navFont);
		}

		QuizState state = QuizState.getInstance();

		correct = countCorrectAnswers();
		total = state.getSelectedAnswers().size();
		// Example: 7 correct out of 9 gives 77.7, truncated to 77. With no answers, 0/0 is NaN in
		// float, and the cast turns it into 0.
		percent = (int) (100 * ((float) correct / (float) total));
		String result;
		// Each band covers ten points around a multiple of ten. For example, 77 falls in 76 to 85
		// and gets sum_080, and anything above 95 gets sum_100.
		if (percent <= 5)
			result = getString(R.string.sum_000);
		else if (percent <= 15)
			result = getString(R.string.sum_010);
		else if (percent <= 25)
			result = getString(R.string.sum_020);
		else if (percent <= 35)
			result = getString(R.string.sum_030);
		else if (percent <= 45)
			result = getString(R.string.sum_040);
		else if (percent <= 55)
			result = getString(R.string.sum_050);
		else if (percent <= 65)
			result = getString(R.string.sum_060);
		else if (percent <= 75)
			result = getString(R.string.sum_070);
		else if (percent <= 85)
			result = getString(R.string.sum_080);
		else if (percent <= 95)
			result = getString(R.string.sum_090);
		else
			result = getString(R.string.sum_100);

		// The count and size are recomputed here rather than read from the fields, but they come
		// from the same state and give the same numbers.
		result = getString(R.string.sum_format, countCorrectAnswers(), state.getSelectedAnswers().size(), percent, result);
		TextView summaryTV = (TextView) findViewById(R.id.summaryTV);
		summaryTV.setText(result);

		View share = findViewById(R.id.share);

		if (QuizConstants.shareResults()) {
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");

					String message;

					if (QuizConstants.isCompetition()) {
						// The message uses the fields filled in onCreate, so it matches the
						// numbers on screen.
						message = getString(R.string.quiz_share_comp, correct, total, elapsedSeconds);
					} else {
						message = getString(R.string.quiz_share_norm, correct, total);
					}

					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.quiz_title));
					sendIntent.putExtra(Intent.EXTRA_TEXT, message);
					startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
				}
			});
		} else {
			share.setVisibility(View.GONE);
		}
	}

	private int countCorrectAnswers() {
		int count = 0;
		for (Answer answer : QuizState.getInstance().getSelectedAnswers()) {
			if (answer.isCorrect()) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, QuizFacade.getInstance().getQuizTitle());
		// onStart runs after onCreate, so elapsedSeconds, correct and total are already set when
		// the report is sent.
		if (QuizConstants.isCompetition() && !resultSent) {
			new Thread() {

				@Override
				public void run() {
					SharedPreferences preferences = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
					// When no user id is stored, -1 is passed to the handler.
					int userid = preferences.getInt("userid", -1);
					resultSent = QuizConstants.getCompetitionHandler().handleQuizResult(SummaryActivity.this, userid, elapsedSeconds, correct, total,
							QuizConstants.getStopTime());
				}
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void againTapped(View v) {
		QuizState.getInstance().reset();

		try {
			// The category screen's class is loaded by name from the selCatClass string resource.
			// If the lookup fails, the error is only logged and the activity still finishes.
			Class<?> cls = QuizState.getInstance().isSingleCategoryQuiz() ? SelectQuestionCountActivity.class : Class
					.forName(getResources().getString(R.string.selCatClass));

			Intent intent = new Intent(this, cls);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above the target if it is already in
			// the task, so the finished quiz screens do not remain behind it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("WQ", "Class for name failed", e);
		}

		finish();
	}
}
