/*
 * A plain mutable bean for one option of a question: its id, the id of its question, its text, and
 * an int flag for the right answer.
 */
package com.torvelin.cineclash.gameModel;

/**
 * One of the four choices of a question. isRight is 1 for the right choice, 0 otherwise.
 */
public class Choice {

    private int id;
    private int question_id;
    private String choice;
    /**
     * An int rather than a boolean, set to 1 for the right choice and 0 otherwise.
     */
    private int isRight;

    public Choice() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public int isRight() {
        return isRight;
    }

    public void setIsRight(int isRight) {
        this.isRight = isRight;
    }
}
