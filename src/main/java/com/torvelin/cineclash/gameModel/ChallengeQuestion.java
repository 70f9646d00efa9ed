package com.torvelin.cineclash.gameModel;

import java.util.ArrayList;

/**
 * The next question of a challenge, with the id of the challenge it belongs to.
 */
public class ChallengeQuestion {

    /**
     * With no setters or constructor, these fields can only be filled by reflection, such as
     * Gson's.
     */
    private int challengeId;
    private String question;
    private String movie;
    private ArrayList<Choice> choices;

    public int getChallengeId() {
        return challengeId;
    }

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
