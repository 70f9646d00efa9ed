package com.torvelin.cineclash.gameModel;

/**
 * Answer to a single question (not part of a challenge or a quiz).
 */
public class Answer {

    private int question_id;
    private int choice_id;
    /**
     * An int flag, not a boolean, like Choice's isRight.
     */
    private int isRight;

    public Answer(int question_id, int choice_id, int isRight) {
        this.question_id = question_id;
        this.choice_id = choice_id;
        this.isRight = isRight;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public int getChoice_id() {
        return choice_id;
    }

    public int isRight() {
        return isRight;
    }
}
