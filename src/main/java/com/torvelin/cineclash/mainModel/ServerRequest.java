/*
 * Holds what a client sends to the server: an operation string plus optional domain objects such
 * as a user, a challenge, a quiz answer, a preference or a movie list. Callers set only the fields
 * the chosen operation needs, and any field left unset stays null. The class has no getters, so
 * its contents are read only once the object is serialized as a request body.
 */
package com.torvelin.cineclash.mainModel;

import com.torvelin.cineclash.gameModel.Answer;
import com.torvelin.cineclash.gameModel.Challenge;
import com.torvelin.cineclash.gameModel.ChallengeAnswer;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.gameModel.QuizAnswer;
import com.torvelin.cineclash.mainUtilities.Preference;
import com.torvelin.cineclash.mainUtilities.Recommendation;

import java.util.ArrayList;

public class ServerRequest {

    /**
     * Selects what the server does; every call goes to the same endpoint, so this string is what
     * tells requests apart.
     */
    private String operation;
    private User user;
    private Relation relation;
    private Answer answer;
    private Challenge challenge;
    private ChallengeAnswer challengeAnswer;
    private Quiz quiz;
    private QuizAnswer quizAnswer;
    private Preference userPreference;
    private Recommendation recommendation;
    private ArrayList<DBMovie> movies;

    public void setOperation(String operation) { this.operation = operation; }
    public void setUser(User user) { this.user = user; }
    public void setRelation(Relation relation) { this.relation = relation; }
    public void setAnswer(Answer answer) { this.answer = answer; }
    public void setChallenge(Challenge challenge) { this.challenge = challenge; }
    public void setChallengeAnswer(ChallengeAnswer challengeAnswer) { this.challengeAnswer = challengeAnswer; }
    public void setQuiz(Quiz quiz) { this.quiz = quiz; }
    public void setQuizAnswer(QuizAnswer quizAnswer) { this.quizAnswer = quizAnswer; }
    public void setUserPreference(Preference userPreference) { this.userPreference = userPreference; }
    public void setRecommendation(Recommendation recommendation) { this.recommendation = recommendation; }
    public void setMovies(ArrayList<DBMovie> movies) { this.movies = movies; }

}
