package com.ixberia.rgc.android.quiz;

import android.content.Context;

/**
 * Receives the result of a finished competition quiz. SummaryActivity calls it off the UI thread
 * until it reports the result as handled.
 */
public interface CompetitionResultHandler {

	/**
	 * @param context the summary screen
	 * @param userId the stored user id, -1 if there is none
	 * @param seconds the time the quiz took in seconds
	 * @param correct the number of correct answers
	 * @param total the number of answered questions
	 * @param stopTime the time the quiz ended (milliseconds since the epoch)
	 * @return true if the result was handled, false to try again on the next start of the screen
	 */
	public boolean handleQuizResult(Context context, int userId, float seconds, int correct, int total, long stopTime);
}
