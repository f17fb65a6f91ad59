/*
 * Keeps one shared instance that copies quiz start settings into the static QuizConstants and
 * drives parsing of the quiz data. initQuizFromQuizStartScreen records the data source, the
 * force-reload flag and display options, then banners, sounds, sorting, background, title,
 * animations and competition settings. parseQuiz resets QuizState when forced and reuses an
 * already loaded quiz when not. Otherwise it parses on a background ParseTask. Both routes end in
 * pushNext, which opens category or question-count selection and finishes the calling activity. A
 * successful parse stores the quiz in QuizState and clears the force-reload flag, so the next
 * start reuses it.
 */
package com.ixberia.rgc.android.quiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.quiz.model.Quiz;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;
import com.ixberia.rgc.android.quiz.parser.QuizParser;

import java.io.File;
import java.io.InputStream;

public class QuizFacade {

	/**
	 * Created eagerly; with the constructor private, getInstance is the only way to reach it.
	 */
	private static QuizFacade INSTANCE = new QuizFacade();

	public static QuizFacade getInstance() {
		return INSTANCE;
	}

	private QuizFacade() {

	}

	/**
	 * Only sets a banner when QuizConstants yields one and the view exists; otherwise the view's
	 * background and visibility stay untouched.
	 */
	public void setRandomBGImage(ImageView view) {
		Integer bannerRid = QuizConstants.getRandomBannerRid();
		if (bannerRid != null && view != null) {
			view.setBackgroundResource(bannerRid);
			view.setVisibility(View.VISIBLE);
		}
	}

	public void initQuizFromQuizStartScreen(QuizStartScreen screen,
			Context context) {
		// A file wins over the other sources, and only this branch forwards shareResult. In the
		// else branch a non-null raw resource id is opened and the screen's stream is ignored;
		// only when the id is null is the stream used.
		File file = screen.getFile();
		if (file != null) {
			initQuiz(file, screen.showProgressDialog(),
					screen.showQuestionCount(), screen.shareResult());
		} else {
			initQuiz(
					screen.getRidQuizData() != null ?

					context.getResources().openRawResource(
							screen.getRidQuizData())

							:

							screen.getInputStream(),
					screen.showProgressDialog(), screen.showQuestionCount());
		}

		// Runs after the data source is recorded, so every start screen overwrites the previous
		// banner, sound, sort, background, title, animation and competition settings.
		setBannerRids(screen.getRidSplash(),
				screen.getRidSelectCategoryBanner(),
				screen.getRidSelectQuestionCountBanner(),
				screen.getRidFeedBackBanner(), screen.getRidSummaryBanner(),
				screen.getRidBanners());
		setSound(screen.getRidSound(), screen.getRidFailSound());
		sortCategoriesByName(screen.isSortByName());
		setBackground(screen.getRidBackgroundDrawable());
		setQuizTitle(screen.getTitle());
		setQuestionFeedBackAnimations(screen.getRidFeedbackActivityIn(),
				screen.getRidQuestionActivityOut());
		setCompetitionCount(screen.getCompetitionCount());
		setCompetitionHandler(screen.getResultHandler());
	}

	public void setCompetitionHandler(CompetitionResultHandler handler) {
		QuizConstants.setCompetitionHandler(handler);
	}

	public void setCompetitionCount(QuizState.QCountOption competitionCount) {
		QuizConstants.setCompetition(competitionCount);
	}

	public void setQuizTitle(String title) {
		QuizConstants.setQuizTitle(title);
	}

	public String getQuizTitle() {
		return QuizConstants.getTitle();
	}

	/**
	 * Both initQuiz overloads set force reload to true, so the next parseQuiz call from the splash
	 * discards any earlier quiz instead of reusing it.
	 */
	public void initQuiz(InputStream is, boolean showProgressDialog,
			boolean showQuestionCount) {
		QuizConstants.setInputStream(is);
		QuizConstants.setForceReload(true);
		QuizConstants.showProgressDialog(showProgressDialog);
		QuizConstants.setShowQuestionCount(showQuestionCount);
	}

	public void initQuiz(File file, boolean showProgressDialog,
			boolean showQuestionCount, boolean shareResults) {
		QuizConstants.setFile(file);
		QuizConstants.setForceReload(true);
		QuizConstants.showProgressDialog(showProgressDialog);
		QuizConstants.setShowQuestionCount(showQuestionCount);
		QuizConstants.setShareResults(shareResults);
	}

	/**
	 * Parses the Quiz and starts the Quiz - Selection Activity
	 * 
	 * @param is
	 *            - Quiz xml data
	 */
	public void parseQuiz(InputStream is, boolean force, Activity activity,
			boolean showProgress) {

		// The reset comes before the reuse check, so a forced call never sees the old quiz.
		if (force) {
			QuizState.getInstance().reset();
		}

		// check if next or parse!
		if (!force && QuizState.getInstance().getQuiz() != null) {
			// Reached only when not forced and a quiz is already held; the stream is not read at
			// all.
			pushNext(activity);
		} else {
			// The parser only wraps the stream; the actual parse runs in ParseTask.doInBackground,
			// off the UI thread.
			final QuizParser parser = new QuizParser(is);
			new ParseTask(activity, showProgress)
					.execute(new QuizParser[] { parser });
		}
	}

	public void pushNext(Activity activity) {
		try {
			// With no quiz or zero questions, a toast is shown and the activity is closed rather
			// than opening an empty selection.
			if (QuizState.getInstance().getQuiz() == null
					|| QuizState.getInstance().getQuestionCount() == 0) {
				Toast.makeText(activity, R.string.no_questions,
					Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				// Single-category quizzes skip straight to question-count selection. Otherwise the
				// activity class is looked up by the name in string resource selCatClass.
				final Class<?> cls = QuizState.getInstance()
						.isSingleCategoryQuiz() ? SelectQuestionCountActivity.class
						: Class.forName(activity.getResources().getString(
							R.string.selCatClass));

				final Intent intent = new Intent(activity, cls);

				activity.startActivity(intent);
				// The splash leaves the back stack, so back and a second start don't parse the
				// used-up stream again.
				activity.finish();
			}
		} catch (Exception e) {
			// Any failure, including ClassNotFoundException from Class.forName, is only logged,
			// and the calling activity stays open.
			Log.e(getClass().toString(), "Class for name failed", e);
		}
	}

	/**
	 * Each single id is stored as given, null included. The varargs banners go one by one to
	 * QuizConstants.addBanner; a null or empty array adds nothing.
	 */
	public void setBannerRids(Integer splash, Integer cat, Integer count,
			Integer feedback, Integer summary, int... banners) {
		QuizConstants.setSplash(splash);
		QuizConstants.setCategoryBanner(cat);
		QuizConstants.setQuestionCountBanner(count);
		QuizConstants.setFeedbackBanner(feedback);
		QuizConstants.setSummaryBanner(summary);

		if (banners != null && banners.length > 0) {

			for (int banner : banners) {
				QuizConstants.addBanner(banner);
			}

		}

	}

	public Integer getFeedbackBanner() {
		return QuizConstants.getFeedbackBanner();
	}

	public Integer getSummaryBanner() {
		return QuizConstants.getSummaryBanner();
	}

	public Integer getSplash() {
		return QuizConstants.getSplash();
	}

	public Integer getQuestionCountBanner() {
		return QuizConstants.getQuestionCountBanner();
	}

	public Integer getCategoryBanner() {
		return QuizConstants.getCategoryBanner();
	}

	public Integer getBackground() {
		return QuizConstants.getQuizDrawableBGRid();
	}

	public void setSound(Integer success, Integer fail) {
		QuizConstants.setSuccessSound(success);
		QuizConstants.setFailSound(fail);
	}

	public void sortCategoriesByName(boolean sort) {
		QuizConstants.sortCatByName(sort);
	}

	public void setBackground(Integer bg) {
		QuizConstants.setQuizDrawableBGRid(bg);
	}

	/**
	 * The parameters arrive as (feedback, question), but QuizConstants takes them in the order
	 * (question, feedback).
	 */
	public void setQuestionFeedBackAnimations(Integer feedback, Integer question) {
		QuizConstants.setQuestionFeedbackAnims(question, feedback);
	}

	public Integer getFeedbackInAnim() {
		return QuizConstants.getFeedbackInAnim();
	}

	public Integer getQuestionOutAnim() {
		return QuizConstants.getQuestionOutAnim();
	}

	/**
	 * Parses on a worker thread, while the progress dialog and the result handling run on the UI
	 * thread before and after.
	 */
	private class ParseTask extends AsyncTask<QuizParser, Integer, Quiz> {

		private Activity activity;
		private ProgressDialog dialog;

		private boolean showProgressDialog;

		public ParseTask(Activity activity, boolean progress) {
			this.showProgressDialog = progress;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is built only when requested and an activity exists; it cannot be
			// cancelled and shows no fixed progress.
			if (showProgressDialog && activity != null) {
				dialog = new ProgressDialog(activity,
						R.style.DefaultTheme_Dialog);
				dialog.setMessage(activity.getText(R.string.loadingQuiz));
				dialog.setCancelable(false);
				dialog.setIndeterminate(true);
				dialog.show();
			}
		}

		@Override
		protected Quiz doInBackground(QuizParser... parsers) {
			// A parse exception is logged and returns null, which onPostExecute turns into the
			// error dialog.
			Quiz ret = null;
			try {
				ret = parsers[0].parseQuiz();
			} catch (Exception e) {
				Log.e(getClass().toString(), "Could not parse", e);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Quiz result) {
			if (showProgressDialog) {
				dialog.dismiss();
			}
			// A null result with a live activity gives a non-cancelable error dialog whose only
			// button goes back.
			if (result == null && activity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity,
						R.style.DefaultTheme_Dialog);
				builder.setTitle(R.string.error);
				builder.setMessage(R.string.errorLoadingData);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Dismisses first, then goes back, which leaves the splash
								// activity.
								activity.onBackPressed();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				QuizState.getInstance().setQuiz(result);
				// Parsed: the next start reuses this quiz until new data is set.
				QuizConstants.setForceReload(false);
				pushNext(activity);
			}
		}

	}

}
