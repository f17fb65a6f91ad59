package com.ixberia.rgc.android.quiz.model;

/**
 * One answer of a question: its id, its text and whether it is correct.
 */
public class Answer {
    private String aid;
    private String text;
    private boolean correct;

    public void setAid(final String aid) {
        this.aid = aid;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(final boolean correct) {
        this.correct = correct;
    }
}
