/*
 * Process-wide static settings for the quiz screens: resource ids for banners, sounds, animations
 * and background, the title, display flags, competition settings and the source of quiz data.
 * Values are stored by setters and read back by getters; of the fields, only three flags have a
 * preset value. For quiz data, getInputStream prefers a file set with setFile over a stream set
 * with setInputStream. Competition timing pairs startCompetitionTimer with a later
 * stopCompetitionTimer, and getStopTime reports the clock value of the last stop.
 */
package com.ixberia.rgc.android.quiz.model;

import com.ixberia.rgc.android.quiz.CompetitionResultHandler;
import com.ixberia.rgc.android.quiz.model.QuizState.QCountOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class QuizConstants {



    /**
     * Resource ids are held as Integer, so null means not configured and the getters return null
     * until set.
     */
    private static Integer SPLASH_SCREEN;
    private static Integer CATEGORY_BANNER;
    private static Integer QUESTION_COUNT_BANNER;
    private static Integer FEEDBACK_BANNER;
    private static Integer SUMMARY_BANNER;

    /**
     * A non-null value turns on competition mode, as tested by isCompetition.
     */
    private static QCountOption COMPETITION_COUNT;
    private static long COMPETITION_START_TIME;
    private static long STOP_TIME;

    private static CompetitionResultHandler COMPETITION_HANDLER;
    private static Integer SUCCESS_SOUND;
    private static Integer FAIL_SOUND;
    private static Integer QUESTION_OUT_ANIM;
    private static Integer FEEDBACK_IN_ANIM;

    private static List<Integer> BANNER_LIST;
    private static InputStream INPUTSTREAM;
    private static File FILE;


    private static Integer QUIZ_DRAWABLE_BG;
    private static String QUIZ_TITLE;
    private static boolean SHOW_PROGRESS_DIALOG;
    /**
     * These three flags are on by default; the other flags start false.
     */
    private static boolean SHOW_QUESTION_COUNT = true;
    private static boolean SORT_CAT_NAME;
    private static boolean FORCE_RELOAD = true;
    private static boolean SHARE_RESULTS = true;

    private QuizConstants() {
    }

    public static void setQuestionFeedbackAnims(Integer outAnim, Integer inAnim) {
        QUESTION_OUT_ANIM = outAnim;
        FEEDBACK_IN_ANIM = inAnim;
    }

    public static Integer getFeedbackInAnim() {
        return FEEDBACK_IN_ANIM;
    }

    public static Integer getQuestionOutAnim() {
        return QUESTION_OUT_ANIM;
    }

    public static void setShowQuestionCount(final boolean showIt) {
        SHOW_QUESTION_COUNT = showIt;
    }

    public static boolean isShowQuestionCount() {
        return SHOW_QUESTION_COUNT;
    }

    public static Integer getSuccessSound() {
        return SUCCESS_SOUND;
    }

    public static Integer getFailSound() {
        return FAIL_SOUND;
    }

    public static void setSuccessSound(Integer sound) {
        SUCCESS_SOUND = sound;
    }

    public static void setFailSound(Integer sound) {
        FAIL_SOUND = sound;
    }

    /**
     * Add a banner to the list of banners that are chosen randomly.
     *
     * @param bannerRid banner image resource id
     */
    public static void addBanner(final int bannerRid) {
        // The list is created on first use, so getRandomBannerRid returns null until a banner has
        // been added.
        if (BANNER_LIST == null) {
            BANNER_LIST = new LinkedList<Integer>();
        }
        BANNER_LIST.add(bannerRid);
    }

    public static void addBannerToList(final Collection<Integer> banners) {
        if (BANNER_LIST == null) {
            BANNER_LIST = new LinkedList<Integer>();
        }
        BANNER_LIST.addAll(banners);
    }

    /**
     * A set file wins: each call opens a new FileInputStream that the caller must close, and a
     * missing file gives null without falling back to the stored stream. The stored stream is
     * returned as the same object on every call, so a second reader continues from wherever the
     * first stopped.
     */
    public static InputStream getInputStream() {
        if (FILE != null){
            try {
                return new FileInputStream(FILE);
            } catch (FileNotFoundException e) {
                return null;
            }
        } else if (INPUTSTREAM != null){
            return INPUTSTREAM;
        }
        return null;
    }

    public static void setInputStream(InputStream is) {
       INPUTSTREAM = is;
    }

    /**
     * The stored stream is closed before the file is recorded; its reference is kept, but
     * getInputStream ignores it while a file is set.
     */
    public static void setFile(File file) {
        if (INPUTSTREAM != null) {
            try {
                INPUTSTREAM.close();
            } catch (IOException e) {
                // silent
            }
        }
        FILE = file;
    }

    public static boolean isForceReload() {
        return FORCE_RELOAD;
    }

    public static void setForceReload(boolean forceReload) {
        FORCE_RELOAD = forceReload;
    }

    public static Integer getRandomBannerRid() {
        if (BANNER_LIST != null) {
            // Picks one stored banner id uniformly: with three banners, nextInt(3) yields an index
            // from 0 to 2.
            final Random random = new Random(new Date().getTime());
            return BANNER_LIST.get(random.nextInt(BANNER_LIST.size()));
        } else {
            return null;
        }
    }

    public static boolean showProgressDialog() {
        return SHOW_PROGRESS_DIALOG;
    }

    /**
     * Setter overload of showProgressDialog(); the no-argument form reads the flag.
     */
    public static void showProgressDialog(final boolean showDialog) {
        SHOW_PROGRESS_DIALOG = showDialog;
    }

    public static Integer getQuizDrawableBGRid() {
        return QUIZ_DRAWABLE_BG;
    }

    public static void setQuizDrawableBGRid(final Integer quizDrawableBGRid) {
        QUIZ_DRAWABLE_BG = quizDrawableBGRid;
    }

    public static Integer getSplash() {
        return SPLASH_SCREEN;
    }

    public static void setCompetition(QCountOption competitionOpt) {
        COMPETITION_COUNT = competitionOpt;
    }

    public static void setSplash(final Integer splashScreen) {
        SPLASH_SCREEN = splashScreen;
    }

    public static void setCategoryBanner(Integer banner) {
        CATEGORY_BANNER = banner;
    }

    public static Integer getCategoryBanner() {
        return CATEGORY_BANNER;
    }

    public static void setQuestionCountBanner(Integer banner) {
        QUESTION_COUNT_BANNER = banner;
    }

    public static Integer getQuestionCountBanner() {
        return QUESTION_COUNT_BANNER;
    }

    public static void setFeedbackBanner(Integer banner) {
        FEEDBACK_BANNER = banner;
    }

    public static Integer getFeedbackBanner() {
        return FEEDBACK_BANNER;
    }

    public static void setSummaryBanner(Integer banner) {
        SUMMARY_BANNER = banner;
    }

    public static Integer getSummaryBanner() {
        return SUMMARY_BANNER;
    }

    public static void setQuizTitle(final String title) {
        QUIZ_TITLE = title;
    }

    public static String getTitle() {
        return QUIZ_TITLE;
    }

    /**
     * Same effect as setSortCatByName.
     */
    public static void sortCatByName(final boolean sortCatByName) {
        setSortCatByName(sortCatByName);
    }

    public static boolean isSortCatByName() {
        return SORT_CAT_NAME;
    }

    public static void setSortCatByName(final boolean sortByName) {
        SORT_CAT_NAME = sortByName;
    }

    /**
     * Competition mode depends only on whether a question count option has been set;
     * setCompetition(null) turns it off.
     */
    public static boolean isCompetition() {
        return COMPETITION_COUNT != null;
    }

    public static QCountOption getCompetitionQuestionCount() {
        return COMPETITION_COUNT;
    }

    /**
     * Must run before stopCompetitionTimer for the returned duration to be elapsed time.
     */
    public static void startCompetitionTimer() {
        COMPETITION_START_TIME = System.currentTimeMillis();
    }

    /**
     * Returns the milliseconds since startCompetitionTimer. For example, a start at 1,000 and a
     * stop at 46,000 give 45,000. Without a prior start, COMPETITION_START_TIME is 0 and the raw clock
     * value is returned.
     */
    public static long stopCompetitionTimer() {
        STOP_TIME = System.currentTimeMillis();
        return STOP_TIME - COMPETITION_START_TIME;
    }

    public static void setCompetitionHandler(CompetitionResultHandler competitionHandler) {
        COMPETITION_HANDLER = competitionHandler;
    }

    public static CompetitionResultHandler getCompetitionHandler() {
        return COMPETITION_HANDLER;
    }

    /**
     * Absolute clock time in milliseconds of the last stopCompetitionTimer call, or 0 before any
     * stop.
     */
    public static long getStopTime() {
        return STOP_TIME;
    }

    public static void setShareResults(boolean shareResults) {
        SHARE_RESULTS = shareResults;
    }

    public static boolean shareResults() {
        return SHARE_RESULTS;
    }
}
