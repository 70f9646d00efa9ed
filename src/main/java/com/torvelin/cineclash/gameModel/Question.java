/*
 * A plain mutable bean for a movie question: its id, its text, the movie it is about, and its list
 * of choices.
 */
package com.torvelin.cineclash.gameModel;

import java.util.ArrayList;

/**
 * A question about a movie with its choices.
 */
public class Question {

    private int id;
    private String question;
    private String movie;
    /**
     * Stays null until setChoices is called; nothing here creates an empty list.
     */
    private ArrayList<Choice> choices;

    public Question() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getMovie() {
        return movie;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<Choice> choices) {
        this.choices = choices;
    }
}
