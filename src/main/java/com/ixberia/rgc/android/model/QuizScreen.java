package com.ixberia.rgc.android.model;

/**
 * The target of a quiz start screen's button; opening it starts the quiz.
 */
public class QuizScreen extends Screen {

	private static final long serialVersionUID = 2926417930485021458L;
}
