/*
 * Mutable record of one quiz answer: the question, the chosen choice, a correctness flag and the
 * quiz id, all held as ints with getters and setters.
 */
package com.torvelin.cineclash.gameModel;

public class QuizAnswer {

    private int question_id;
    private int choice_id;
    /**
     * Stored and returned as a plain int; isRight() passes it back unchanged.
     */
    private int isRight;
    private int quiz_id;

    /**
     * The quiz id is the first argument, ahead of question and choice.
     */
    public QuizAnswer(int quiz_id, int question_id, int choice_id, int isRight) {
        this.quiz_id = quiz_id;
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

    public int getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }
}
