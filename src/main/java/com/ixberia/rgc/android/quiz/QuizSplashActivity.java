/*
 * Splash that, when started with the "autostart" extra, takes a QuizStartScreen from the
 * application's next-activity data and applies it through QuizFacade. It then parses the quiz
 * described by QuizConstants. Without the extra it parses with whatever QuizConstants already
 * holds.
 */
package com.ixberia.rgc.android.quiz;

import android.util.Log;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.QuizConstants;

public class QuizSplashActivity extends QuizActivity {

	@Override
	protected void onStart() {
		super.onStart();

		if (getIntent().getBooleanExtra("autostart", false)) {
			RGCApplication app = (RGCApplication) getApplicationContext();

			QuizStartScreen screen = null;

			if (app.getNextActivityData() != null) {
				if (app.getNextActivityData() instanceof QuizStartScreen) {
					screen = (QuizStartScreen) app.getNextActivityData();
				}
			}

			// Missing or wrongly typed data finishes the splash, while a failing init returns
			// without parsing and leaves it open.
			if (screen == null) {
				Log.e(getClass().toString(), "QuizStartScreen == NULL");
				finish();
				return;
			} else {

				if (screen.getTitle() != null) {
					Analyzer.getInstance().onActivityStart(this, screen);
				}

				try {
					QuizFacade.getInstance().initQuizFromQuizStartScreen(
							screen, this);
				} catch (Exception e) {
					Log.e(getClass().toString(), "Error on initializing Quiz",
							e);
					return;
				}
			}

		}

		// Force reload is true right after an init, so the quiz is parsed fresh; once a parse has
		// succeeded it is false, and the loaded quiz is reused.
		parseQuiz(QuizConstants.getInputStream(), QuizConstants.isForceReload(),
				QuizConstants.showProgressDialog());
	}

}
