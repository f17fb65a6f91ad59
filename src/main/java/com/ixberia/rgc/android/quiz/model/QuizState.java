/*
 * Keeps the progress of the current quiz run in one shared instance: the questions to ask, the
 * index of the current question, the answer picked and the correct answer for each question, the
 * selected categories and the Quiz that supplies the data. A run adds questions, which are
 * shuffled, then steps with nextQuestionIndex until isLastQuestion is true, storing answers at the
 * question's index. reset clears the run data and the index but keeps the quiz, the selected
 * categories and the last chosen question count.
 */
package com.ixberia.rgc.android.quiz.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * State of quiz.
 */
public class QuizState {
    private final static QuizState INSTANCE = new QuizState();

    private List<Question> generatedQuestions = new LinkedList<Question>();
    private List<Category> selectedCategories = new LinkedList<Category>();
    /**
     * Vector lists, whose individual methods are synchronized.
     */
    private List<Answer> selectedAnswers = new Vector<Answer>();
    private List<Answer> correctAnswers = new Vector<Answer>();
    private int currQuestionIndex;
    private boolean isQuizRunning;
    private QCountOption lastSelectedQCount;
    private Quiz quiz;


    public static QuizState getInstance() {
        return INSTANCE;
    }


    /**
     * Whether a quiz is running.
     *
     * @return true if running false otherwise
     */
    public boolean isQuizRunning() {
        return isQuizRunning;
    }

    /**
     * Set whether quiz is running.
     */
    public void setQuizRunning(boolean isQuizRunning) {
        this.isQuizRunning = isQuizRunning;
    }

    /**
     * Get the quiz.
     *
     * @return the quiz
     */
    public Quiz getQuiz() {
        return quiz;
    }

    /**
     * Set the quiz.
     *
     * @param quiz the quiz to set
     */
    public void setQuiz(final Quiz quiz) {
        this.quiz = quiz;
    }

    public int getCurrQuestionIndex() {
        return currQuestionIndex;
    }

    public void setCurrQuestionIndex(int currQuestionIndex) {
        this.currQuestionIndex = currQuestionIndex;
    }

    /**
     * Pre-increment, so the new index is returned: from 0 it returns 1.
     */
    public int nextQuestionIndex() {
        return ++currQuestionIndex;
    }

    public List<Question> getQuestions() {
        return generatedQuestions;
    }

    /**
     * Add questions that should be asked during the quiz and shuffle all questions.
     *
     * @param questions the questions to add
     */
    public void addQuestions(final Collection<Question> questions) {
        // The whole list is reshuffled, including earlier questions, so answers stored by index
        // before a second call may no longer match their questions.
        generatedQuestions.addAll(questions);
        Collections.shuffle(generatedQuestions);
    }


    public QCountOption getLastSelectedQCount() {
        return lastSelectedQCount;
    }

    public void setLastSelectedQCount(final QCountOption lastSelectedQCount) {
        this.lastSelectedQCount = lastSelectedQCount;
    }

    public List<Answer> getSelectedAnswers() {
        return selectedAnswers;
    }

    public boolean isLastQuestion() {
        // With 10 questions this is true from index 9 on; with no questions it is true at once,
        // since -1 <= 0.
        return generatedQuestions.size() - 1 <= currQuestionIndex;
    }

    /**
     * An index at or past the end appends, whatever the gap: index 5 with 2 stored answers puts
     * the answer at position 2. A lower index replaces the answer stored there.
     */
    public void answerSelectedAtIndex(final Answer answer, final int index) {
        if (index >= selectedAnswers.size()) {
            selectedAnswers.add(answer);
        } else {
            selectedAnswers.remove(index);
            selectedAnswers.add(index, answer);
        }
    }

    public List<Answer> getCorrectAnswers() {
        return correctAnswers;
    }

    /**
     * Same append-or-replace rule as answerSelectedAtIndex.
     */
    public void answerCorrectAtIndex(final Answer answer, final int index) {

        if (index >= correctAnswers.size()) {
            correctAnswers.add(answer);
        } else {
            correctAnswers.remove(index);
            correctAnswers.add(index, answer);
        }
    }

    /**
     * Selected categories, the last question count and the quiz are left as they are.
     */
    public void reset() {
        isQuizRunning = false;

        generatedQuestions.clear();
        selectedAnswers.clear();
        correctAnswers.clear();

        currQuestionIndex = 0;

    }

    public int getSelectedCategoryCount() {
        return selectedCategories.size();
    }

    /**
     * Counts the distinct questions in the whole quiz, not the generated list, and needs a quiz to
     * have been set.
     */
    public int getQuestionCount() {
        return quiz.getNumberOfQuestions();
    }

    /**
     * Looks at all categories in the quiz, not at the selected ones.
     */
    public boolean isSingleCategoryQuiz() {
        return getQuiz().getCategories().size() == 1;
    }

    public void addSelectedCategory(Category cat) {
        selectedCategories.add(cat);
    }

    public void addSelectedCategories(Collection<Category> categories) {
        selectedCategories.addAll(categories);
    }

    public void clearSelectedCategories() {
        selectedCategories.clear();
    }

    public List<Category> getSelectedCategories() {
        return selectedCategories;
    }

    /**
     * Options how many questions are asked for a quiz.
     */
    public enum QCountOption {

        /**
         * C_ALL uses Integer.MAX_VALUE so it exceeds any question count; passed to
         * getNRandQuestion4Categories it takes the branch that returns all questions.
         */
        C_10(10), C_20(20), C_30(30), C_40(40), C_50(50), C_ALL(Integer.MAX_VALUE);

        private int value;

        QCountOption(final int pValue) {
            this.value = pValue;
        }

        public int getValue() {
            return value;
        }
    }


}
