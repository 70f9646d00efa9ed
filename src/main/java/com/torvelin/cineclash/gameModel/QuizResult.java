package com.torvelin.cineclash.gameModel;

import java.util.ArrayList;

/**
 * The answers of a player to a quiz: choices holds the choice made for each question, in the
 * same order as questions.
 */
public class QuizResult {

    private String username;
    private ArrayList<Question> questions;
    /**
     * choices.get(i) is the choice made for questions.get(i). Both lists keep the same length and
     * order.
     */
    private ArrayList<Choice> choices;

    public String getUsername() {
        return username;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }
}
