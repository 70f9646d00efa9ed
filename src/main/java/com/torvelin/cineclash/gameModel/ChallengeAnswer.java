/*
 * Mutable record of one challenge answer: the question, the chosen choice, a correctness flag and
 * the challenge, all held as ints with getters and setters.
 */
package com.torvelin.cineclash.gameModel;

public class ChallengeAnswer {

    private int question_id;
    private int choice_id;
    /**
     * Kept as an int, not a boolean; isRight() returns it unchanged, and the class gives its
     * values no meaning.
     */
    private int isRight;
    private int challenge_id;

    /**
     * Argument order differs from field order: the challenge id comes first.
     */
    public ChallengeAnswer(int challenge_id, int question_id, int choice_id, int isRight) {
        this.challenge_id = challenge_id;
        this.question_id = question_id;
        this.choice_id = choice_id;
        this.isRight = isRight;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getChoice_id() {
        return choice_id;
    }

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    public int isRight() {
        return isRight;
    }

    public void setRight(int right) {
        isRight = right;
    }

    public int getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(int challenge_id) {
        this.challenge_id = challenge_id;
    }
}
