package com.torvelin.cineclash.gameModel;

import java.util.ArrayList;

/**
 * The next question of a quiz the user is playing.
 */
public class QuizQuestion {

    /**
     * No setters, so only reflection such as Gson's fills these fields.
     */
    private String question;
    private String movie;
    private ArrayList<Choice> choices;

    public String getQuestion() {
        return question;
    }

    public String getMovie() {
        return movie;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }
}
