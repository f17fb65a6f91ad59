/*
 * Lets the user pick how many questions to play, builds that question list from QuizState's quiz
 * and selected categories, stores it in the state and opens QuestionActivity. onStart can bypass
 * the choice. When the count screen is disabled, every cleaned category and all of its questions
 * are used. In competition mode, the configured competition count is drawn at random and the
 * competition timer is started. Otherwise, radio options are hidden when the quiz has fewer
 * questions than they need. The demo build replaces the options with a text and plays the first
 * eight questions. startQuizTapped takes a View so it can serve as a button's click handler.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.Category;
import com.ixberia.rgc.android.quiz.model.Question;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;
import com.ixberia.rgc.android.quiz.model.QuizState.QCountOption;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectQuestionCountActivity extends AppCompatActivity {

	private RadioGroup rg;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_select_q_count);

		rg = (RadioGroup) findViewById(R.id.countGroup);
		
		ButtonFormatter.formatButtons(this, R.id.button1);

		// The styling is applied only when the count screen is shown; otherwise onStart finishes
		// the activity at once.
		if (QuizConstants.isShowQuestionCount()) {
			// ChoosePageImage Image
			Integer res = QuizFacade.getInstance().getQuestionCountBanner();
			if (res != null) {
				ImageView image = (ImageView) findViewById(R.id.q_selQCountImage);
				image.setImageResource(res);
				image.setVisibility(View.VISIBLE);
			}

			res = QuizFacade.getInstance().getBackground();
			if (res != null) {
				findViewById(R.id.container).setBackgroundResource(res);
			}
			
			if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
				Typeface navFont = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
				TextView titleTV = (TextView) findViewById(R.id.titleText);
				titleTV.setTypeface(navFont);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		QuizState state = QuizState.getInstance();
		state.reset();

		if (!QuizConstants.isShowQuestionCount()) {
			state.setLastSelectedQCount(QCountOption.C_ALL);
			// All cleaned categories are selected so that getAllQuestions4Categories covers the
			// whole quiz.
			state.addSelectedCategories(state.getQuiz().getCleanedCategories());
			List<Question> questions = state.getQuiz().getAllQuestions4Categories(state.getSelectedCategories());
			startQuiz(state, questions);
			// The return skips the analytics call and the radio setup for an activity that is
			// already finishing.
			finish();
			return;
		} else if (QuizConstants.isCompetition()) {

			QuizState.QCountOption competitionQuestionCount = QuizConstants.getCompetitionQuestionCount();
			state.setLastSelectedQCount(competitionQuestionCount);
			List<Category> categories = new ArrayList<Category>(state.getQuiz().getCleanedCategories());
			List<Question> questions = state.getQuiz().getNRandQuestion4Categories(competitionQuestionCount.getValue(), categories);

			// The timer starts just before the questions are handed over; SummaryActivity stops it
			// to measure the run.
			QuizConstants.startCompetitionTimer();
			startQuiz(state, questions);
			// Unlike the branch above, this one has no return, so the code below still runs for
			// the finishing activity.
			finish();
		}

		Analyzer.getInstance().onActivityStart(this, QuizFacade.getInstance().getQuizTitle());

		// A single-category quiz skips the category choice, so its category is selected here.
		if (QuizState.getInstance().isSingleCategoryQuiz()) {
			state.addSelectedCategory(QuizState.getInstance().getQuiz().getFirstCategory());
		}

		// isDemoVersion is a boolean resource. In the demo, all count options are hidden and
		// startQuizTapped plays a fixed first eight questions.
		if (getResources().getBoolean(R.bool.isDemoVersion)) {
			rg.setVisibility(View.GONE);

			TextView tV = (TextView) findViewById(R.id.textView1);
			tV.setText(R.string.demoText);
		} else {
			// hide those options that are not available
			int numberOfQuestions = state.getQuiz().getNumberOfQuestions();

			showCountView(numberOfQuestions, 10, R.id.count10);
			showCountView(numberOfQuestions, 20, R.id.count20);
			showCountView(numberOfQuestions, 30, R.id.count30);
			showCountView(numberOfQuestions, 40, R.id.count40);
			showCountView(numberOfQuestions, 50, R.id.count50);
			// "All" uses a threshold of 51, so it is offered only when there are more than fifty
			// questions. For example, a 35-question quiz shows only 10, 20 and 30.
			showCountView(numberOfQuestions, 51, R.id.countAll);
		}
	}

	private void showCountView(int numberOfQuestions, int atLeast, int id) {
		View view = findViewById(id);
		// The threshold is inclusive, so a quiz with exactly 40 questions still offers 40.
		int visibility = numberOfQuestions >= atLeast ? View.VISIBLE : View.GONE;
		view.setVisibility(visibility);
	}

	public void startQuizTapped(View v) {
		QuizState state = QuizState.getInstance();

		Log.i(getClass().toString(), "Categories startQuiz:" + state.getSelectedCategories().size());

		List<Question> questions = null;

		if (getResources().getBoolean(R.bool.isDemoVersion)) {
			// The demo takes the first eight questions in order, not a random draw.
			questions = state.getQuiz().getFirstNQuestions4Categories(8, state.getSelectedCategories());
		} else {
			RadioGroup rg = (RadioGroup) findViewById(R.id.countGroup);

			// When no button is checked the id is -1, so no branch matches and questions is handed
			// to startQuiz still null.
			int selected = rg.getCheckedRadioButtonId();

			if (selected == R.id.count10) {
				state.setLastSelectedQCount(QCountOption.C_10);
				// Each option records its QCountOption in the state and draws that many random
				// questions from the selected categories.
				questions = state.getQuiz().getNRandQuestion4Categories(10, state.getSelectedCategories());
			} else if (selected == R.id.count20) {
				state.setLastSelectedQCount(QCountOption.C_20);
				questions = state.getQuiz().getNRandQuestion4Categories(20, state.getSelectedCategories());
			} else if (selected == R.id.count30) {
				state.setLastSelectedQCount(QCountOption.C_30);
				questions = state.getQuiz().getNRandQuestion4Categories(30, state.getSelectedCategories());
			} else if (selected == R.id.count40) {
				state.setLastSelectedQCount(QCountOption.C_40);
				questions = state.getQuiz().getNRandQuestion4Categories(40, state.getSelectedCategories());
			} else if (selected == R.id.count50) {
				state.setLastSelectedQCount(QCountOption.C_50);
				questions = state.getQuiz().getNRandQuestion4Categories(50, state.getSelectedCategories());
			} else if (selected == R.id.countAll) {
				state.setLastSelectedQCount(QCountOption.C_ALL);
				questions = state.getQuiz().getAllQuestions4Categories(state.getSelectedCategories());
			}

		}
		startQuiz(state, questions);
	}

	/**
	 * Questions are added and the quiz is marked running before QuestionActivity starts. Whether
	 * this activity then finishes is left to the caller.
	 */
	protected void startQuiz(QuizState state, List<Question> questions) {
		state.addQuestions(questions);
		state.setQuizRunning(true);

		Intent intent = new Intent(this, QuestionActivity.class);
		startActivity(intent);
	}
}
