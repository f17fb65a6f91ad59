package com.ixberia.rgc.android.quiz.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A quiz question with its answers, the description shown as feedback and the categories it is
 * filed under. Questions are ordered by their id.
 */
public class Question implements Comparable<Question> {
    private String qid;
    private String text;
    private String description;
    private List<Answer> answers = new ArrayList<Answer>();
    private List<Category> categories = new LinkedList<Category>();

    public String getQid() {
        return qid;
    }

    public void setQid(final String qid) {
        this.qid = qid;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void addAnswer(final Answer answer) {
        answers.add(answer);
    }

    /**
     * @return a new list holding the answers in random order.
     */
    public List<Answer> getScrambledAnswers() {
        final List<Answer> scrambled = new ArrayList<Answer>(answers);
        Collections.shuffle(scrambled);
        return scrambled;
    }

    /**
     * @return the first correct answer, or null if there is none.
     */
    public Answer getCorrectAnswer() {
        for (Answer answer : answers) {
            if (answer.isCorrect()) {
                return answer;
            }
        }
        return null;
    }

    public boolean hasCorrectAnswer() {
        return getCorrectAnswer() != null;
    }

    @Override
    public int compareTo(final Question another) {
        return qid.compareTo(another.getQid());
    }
}
