/*
 * A serializable Screen describing how to start a quiz. It holds where the quiz data comes from
 * (file, raw resource id or stream), which banners, sounds, background and animations to use,
 * display flags, and optional competition settings. QuizFacade.initQuizFromQuizStartScreen reads
 * it through the getters and copies the values into the shared quiz configuration. Each
 * constructor also builds a Button labelled as given, targeting a QuizScreen with the same title.
 * Resource ids are Integers, so they can be null; a null ridQuizData makes the facade fall back to
 * the stream.
 */
package com.ixberia.rgc.android.quiz;

import com.ixberia.rgc.android.model.Button;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.QuizScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.quiz.model.QuizState;

import java.io.File;
import java.io.InputStream;

public class QuizStartScreen extends Screen {

	private static final long serialVersionUID = 5201850156395539563L;

	private ImageItem img;

	private HtmlText htmlText;

	private Button button;

	/**
	 * When non-null, the facade takes the file route and ignores ridQuizData and inputStream.
	 */
	private File file;

	/**
	 * Raw resource holding the quiz data; the facade checks it before falling back to inputStream.
	 */
	private Integer ridQuizData;

	private Integer ridSplash;

	private Integer ridSelectCategoryBanner;

	private Integer ridSelectQuestionCountBanner;

	private Integer ridFeedBackBanner;

	private Integer ridSummaryBanner;

	/**
	 * Success sound id, read through getRidSound and written through setRidSound.
	 */
	private Integer ridSOund;

	private Integer ridFailSound;

	private Integer ridQuestionActivityOut;

	private Integer ridFeedbackActivityIn;

	/**
	 * All resources in array will be added to List of supported resources and
	 * applied to activities in random sequence.
	 */
	private int[] ridBanners;

	private boolean showProgressDialog;

	private boolean showQuestionCount;

	private boolean showQuizDescription;

	/**
	 * Transient, so it is not serialized with the screen and is null in a deserialized copy; the
	 * stream source only works on the instance it was set on.
	 */
	private transient InputStream inputStream;

	private Integer ridBackground;

	private boolean autoStart;

	private boolean isRoot;

	private boolean sortByName;

	/**
	 * Forwarded by the facade to QuizConstants.setCompetition, with resultHandler going to
	 * setCompetitionHandler.
	 */
	private QuizState.QCountOption competitionCount;

	private CompetitionResultHandler resultHandler;

	/**
	 * The facade forwards this only on the file route; only the file constructor sets it to true,
	 * and the other constructors leave it false.
	 */
	private boolean shareResult;

	/**
	 * @return the ridSummaryBanner
	 */

	public Integer getRidSummaryBanner() {

		return ridSummaryBanner;

	}

	/**
	 * @param ridSummaryBanner
	 *            the ridSummaryBanner to set
	 */

	public void setRidSummaryBanner(Integer ridSummaryBanner) {

		this.ridSummaryBanner = ridSummaryBanner;

	}

	/**
	 * @return the ridFeedBackBanner
	 */

	public Integer getRidFeedBackBanner() {

		return ridFeedBackBanner;

	}

	/**
	 * @param ridFeedBackBanner
	 *            the ridFeedBackBanner to set
	 */

	public void setRidFeedBackBanner(Integer ridFeedBackBanner) {

		this.ridFeedBackBanner = ridFeedBackBanner;

	}

	/**
	 * @return the ridSelectQuestionCountBanner
	 */

	public Integer getRidSelectQuestionCountBanner() {

		return ridSelectQuestionCountBanner;

	}

	/**
	 * Alias for setSortByName; the facade later passes the flag to QuizConstants.sortCatByName.
	 */
	public void sortCategoriesByName(boolean sort) {
		setSortByName(sort);
	}

	/**
	 * @param ridSelectQuestionCountBanner
	 *            the ridSelectQuestionCountBanner to set
	 */

	public void setRidSelectQuestionCountBanner(
			Integer ridSelectQuestionCountBanner) {

		this.ridSelectQuestionCountBanner = ridSelectQuestionCountBanner;

	}

	/**
	 * @return the ridSelectCategoryBanner
	 */

	public Integer getRidSelectCategoryBanner() {

		return ridSelectCategoryBanner;

	}

	/**
	 * @param ridSelectCategoryBanner
	 *            the ridSelectCategoryBanner to set
	 */

	public void setRidSelectCategoryBanner(Integer ridSelectCategoryBanner) {
		this.ridSelectCategoryBanner = ridSelectCategoryBanner;
	}

	/**
	 * Builds a file-sourced start screen; the start button gets the given label and targets a
	 * QuizScreen with the same title.
	 */
	public QuizStartScreen(File file, boolean showProgressDialog,
			boolean showQuizDescription, boolean showQuestionCount,
			String title, String label) {
		// The title goes on this screen and on the QuizScreen that the button targets.
		setTitle(title);
		QuizScreen quizScreen = new QuizScreen();
		quizScreen.setTitle(title);
		setFile(file);
		this.showQuestionCount = showQuestionCount;
		this.showProgressDialog = showProgressDialog;
		setCompetitionCount(competitionCount);
		setShowQuizDescription(showQuizDescription);
		button = new Button();
		button.setLabel(label);
		button.setTarget(quizScreen);
		// Only this constructor turns result sharing on.
		setShareResult(true);
		setRoot(false);
	}

	/**
	 * Builds a start screen that reads a raw resource; a null id leaves the facade to use the
	 * stream instead.
	 */
	public QuizStartScreen(Integer rIdQuizData, boolean showProgressDialog,
			boolean showQuizDescription, boolean showQuestionCount,
			String title, String label) {
		setTitle(title);
		QuizScreen quizScreen = new QuizScreen();
		quizScreen.setTitle(title);
		setRidQuizData(rIdQuizData);
		this.showQuestionCount = showQuestionCount;
		this.showProgressDialog = showProgressDialog;
		setShowQuizDescription(showQuizDescription);
		setCompetitionCount(competitionCount);
		button = new Button();
		button.setLabel(label);
		button.setTarget(quizScreen);
		// Like the file constructor, this marks the screen as not root.
		setRoot(false);
	}

	public QuizStartScreen(InputStream inputStream, boolean showProgressDialog,
			boolean showQuizDescription, boolean showQuestionCount,
			String title, String label) {
		// Delegates with a null resource id so the facade falls back to the stream, then stores
		// the stream.
		this(((Integer) null), showProgressDialog, showQuizDescription,
				showQuestionCount, title, label);
		setInputStream(inputStream);
	}

	/**
	 * Sets the count option and the result handler together; the facade copies both into
	 * QuizConstants.
	 */
	public void setCompetition(QuizState.QCountOption count, CompetitionResultHandler handler) {
		this.competitionCount = count;
		setResultHandler(handler);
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

	public Integer getRidFailSound() {
		return ridFailSound;
	}

	public void setRidSound(Integer ridSound) {
		this.ridSOund = ridSound;
	}

	public void setRidFailSound(Integer ridFailSound) {
		this.ridFailSound = ridFailSound;
	}

	public int[] getRidBanners() {
		return ridBanners;
	}

	/**
	 * Called with no arguments, it stores an empty array, which setBannerRids skips.
	 */
	public void setRidBanners(int... ridBanners) {
		this.ridBanners = ridBanners;
	}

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

	public void setBackgroundDrawable(Integer rIdBackground) {
		this.ridBackground = rIdBackground;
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

	public void setAutoStart(boolean autostart) {
		this.autoStart = autostart;
	}

	public Integer getRidFeedbackActivityIn() {
		return ridFeedbackActivityIn;
	}

	public Integer getRidQuestionActivityOut() {
		return ridQuestionActivityOut;
	}

	/**
	 * Takes (feedback, question), the same order that QuizFacade.setQuestionFeedBackAnimations
	 * expects.
	 */
	public void setAnimRidQuestionFeedbackTransition(int rIdFeedback, int rIdQuestion) {
		ridFeedbackActivityIn = rIdFeedback;
		ridQuestionActivityOut = rIdQuestion;

	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}

	public boolean isSortByName() {
		return sortByName;
	}

	public void setSortByName(boolean sortByName) {
		this.sortByName = sortByName;
	}

	public QuizState.QCountOption getCompetitionCount() {
		return competitionCount;
	}

	public void setCompetitionCount(QuizState.QCountOption competitionCount) {
		this.competitionCount = competitionCount;
	}

	public CompetitionResultHandler getResultHandler() {
		return resultHandler;
	}

	public void setResultHandler(CompetitionResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public boolean shareResult() {
		return shareResult;
	}

	public void setShareResult(boolean share) {
		this.shareResult = share;
	}
}
