/*
 * Serializable model of a quiz start screen: it names where the quiz data comes from (a resource
 * id, a File or an InputStream), holds display flags, and keeps resource ids for banners,
 * background, splash, sound and the transition between question and feedback. Each constructor
 * builds the screen's single Button, labels it, points it at a new QuizScreen carrying the given
 * title, and marks the screen as not root. Everything else is set afterwards through plain
 * setters, so fields never set stay null or false.
 */
package com.ixberia.rgc.android.model;

import java.io.File;
import java.io.InputStream;

public class QuizStartScreen extends Screen {

	// model
	private File file;
	/**
	 * Transient, so it is left out when the screen is serialized and reads back as null; only the
	 * in-memory object keeps the stream.
	 */
	private transient InputStream inputStream;
	/**
	 * Null when the screen was built from a File or an InputStream, unless set afterwards through
	 * setRidQuizData.
	 */
	private Integer ridQuizData;
	private boolean showQuestionCount;
	private Button button;
	private Integer ridSplash;
	private ImageItem img;
	private HtmlText htmlText;
	private boolean showQuizDescription;
	private boolean showProgressDialog;
	private Integer ridBackground;
	private static final long serialVersionUID = 5201850156395539563L;
	private Integer ridSummaryBanner;
	private boolean isRoot;
	private boolean autoStart;
	private Integer ridFeedbackActivityIn;
	private Integer ridQuestionActivityOut;
	private Integer ridSOund;
	private Integer ridFeedBackBanner;
	/**
	 * Holds the very array passed to setRidBanners; with varargs, a caller passing an array
	 * directly shares that array with this screen.
	 */
	private int[] ridBanners;

	private Integer ridSelectCategoryBanner;
	private Integer ridSelectQuestionCountBanner;

	public Integer getRidSummaryBanner() {
		return ridSummaryBanner;
	}

	public void setRidSummaryBanner(Integer ridSummaryBanner) {
		this.ridSummaryBanner = ridSummaryBanner;
	}

	public Integer getRidFeedBackBanner() {
		return ridFeedBackBanner;
	}

	public void setRidFeedBackBanner(Integer ridFeedBackBanner) {
		this.ridFeedBackBanner = ridFeedBackBanner;
	}
	
	public Integer getRidSelectQuestionCountBanner() {
		return ridSelectQuestionCountBanner;
	}

	public void setRidSelectQuestionCountBanner(Integer ridSelectQuestionCountBanner) {
		this.ridSelectQuestionCountBanner = ridSelectQuestionCountBanner;
	}

	public Integer getRidSelectCategoryBanner() {
		return ridSelectCategoryBanner;
	}

	public void setRidSelectCategoryBanner(Integer ridSelectCategoryBanner) {
		this.ridSelectCategoryBanner = ridSelectCategoryBanner;
	}

	/**
	 * new start screen for quiz initied by a btn
	 * 
	 * @param ridQuizData
	 * @param showProgressDialog
	 * @param showQuizDescription
	 * @param showQuestionCount
	 * @param title
	 * @param label
	 */
	public QuizStartScreen(Integer ridQuizData, boolean showProgressDialog,
			boolean showQuizDescription, boolean showQuestionCount, String title, String label) {
		// The button's target is a fresh QuizScreen whose only setting here is the title; the
		// button label comes from label.
		QuizScreen quizScreen = new QuizScreen();
		quizScreen.setTitle(title);
		setRidQuizData(ridQuizData);
		this.showQuestionCount = showQuestionCount;
		this.showProgressDialog = showProgressDialog;
		this.setShowQuizDescription(showQuizDescription);
		button = new Button();
		button.setLabel(label);
		button.setTarget(quizScreen);
		setRoot(false);
	}

	public QuizStartScreen(InputStream is,
			boolean showProgressDialog, boolean showQuizDescription, boolean showQuestionCount, String title, String label) {
		// The cast picks the Integer constructor, since a bare null would match the InputStream
		// and File overloads too. The stream is set after it, so ridQuizData stays null.
		this((Integer)null, showProgressDialog, showQuizDescription, showQuestionCount, title, label);
		setInputStream(is);
	}

	public QuizStartScreen(File file, boolean showProgressDialog,
			boolean showQuizDescription, boolean showQuestionCount, String title, String label) {
		// Repeats the steps of the Integer constructor instead of delegating, so any change to how
		// the button is built must be made in both places.
		QuizScreen quizScreen = new QuizScreen();
		quizScreen.setTitle(title);
		setFile(file);
		this.showQuestionCount = showQuestionCount;
		this.showProgressDialog = showProgressDialog;
		this.setShowQuizDescription(showQuizDescription);
		button = new Button();
		button.setLabel(label);
		button.setTarget(quizScreen);
		setRoot(false);
	}

	public ImageItem getImg() {
		return img;
	}

	public void setImg(ImageItem img) {
		this.img = img;
	}

	public HtmlText getHtmlText() {
		return htmlText;
	}

	public void setHtmlText(HtmlText htmlText) {
		this.htmlText = htmlText;
	}

	public Button getButton() {
		return button;
	}

	public Integer getRidSplash() {
		return ridSplash;
	}

	public void setRidSplash(Integer ridSplash) {
		this.ridSplash = ridSplash;
	}

	public Integer getRidQuizData() {
		return ridQuizData;
	}

	public void setRidQuizData(Integer ridQuizData) {
		this.ridQuizData = ridQuizData;
	}

	public Integer getRidSound() {
		return ridSOund;
	}

	public void setRidSound(Integer ridSound) {
		this.ridSOund = ridSound;
	}

	public int[] getRidBanners() {
		return ridBanners;
	}

	public void setRidBanners(int ... ridBanners) {
		this.ridBanners = ridBanners;
	}

	/**
	 * Getter and setter share the name showProgressDialog and differ only by the parameter; the
	 * same holds for showQuestionCount.
	 */
	public boolean showProgressDialog() {
		return showProgressDialog;
	}

	public void showProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	public boolean showQuestionCount() {
		return showQuestionCount;
	}

	public void showQuestionCount(boolean showQuestionCount) {
		this.showQuestionCount = showQuestionCount;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setBackgroundDrawable(Integer ridBackground) {
		this.ridBackground = ridBackground;
	}

	public Integer getRidBackgroundDrawable() {
		return ridBackground;
	}

	public boolean isShowQuizDescription() {
		return showQuizDescription;
	}

	public void setShowQuizDescription(boolean showQuizDescription) {
		this.showQuizDescription = showQuizDescription;
	}

	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public Integer getRidFeedbackActivityIn() {
		return ridFeedbackActivityIn;
	}

	public Integer getRidQuestionActivityOut() {
		return ridQuestionActivityOut;
	}

	/**
	 * Both ids are boxed from int, so after this call neither getter returns null; before it, both
	 * return null.
	 */
	public void setAnimRidQuestionFeedbackTransition(
			int ridFeedbackActivityIn,
			int ridQuestionActivityOut) {
		this.ridFeedbackActivityIn = ridFeedbackActivityIn;
		this.ridQuestionActivityOut = ridQuestionActivityOut;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
