/*
 * Carries the server's reply to a request: a result and message string plus whatever payload the
 * operation produced, such as users, a question, quizzes, scores, results or recommendations. No
 * code here sets a field, so the values are filled when the reply body is converted into this
 * object, and callers read them through the getters. Fields the reply leaves out stay null, or 0
 * for points.
 */
package com.torvelin.cineclash.mainModel;

import com.torvelin.cineclash.gameModel.ChallengeQuestion;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.gameModel.QuizQuestion;
import com.torvelin.cineclash.gameModel.QuizResult;
import com.torvelin.cineclash.gameModel.Result;
import com.torvelin.cineclash.mainUtilities.Recommendation;

import java.util.ArrayList;

public class ServerResponse {

    private String result;
    private String message;
    private User user;
    private ArrayList<User> users;
    private Question question;
    /**
     * Challenges arrive as a list of User objects, not Challenge objects.
     */
    private ArrayList<User> challenges;
    private ChallengeQuestion challengeQuestion;
    private ArrayList<Quiz> quizzes;
    private QuizQuestion quizQuestion;
    private ArrayList<String> preferences;
    /**
     * Because this is a primitive, a missing points value reads as 0, so zero cannot be told apart
     * from absent.
     */
    private int points;
    private ArrayList<Result> results;
    private ArrayList<Recommendation> recommendations;
    private QuizResult quizResult;
    private ArrayList<Recommendation> likedRecommendations;
    private ArrayList<String> directors;

    public String getResult() { return result; }
    public String getMessage() { return message; }
    public User getUser() { return user; }
    public ArrayList<User> getUsers() { return users; }
    public Question getQuestion() { return question; }
    public ArrayList<User> getChallenges() { return challenges; }
    public ChallengeQuestion getChallengeQuestion() { return challengeQuestion; }
    public ArrayList<Quiz> getQuizzes() { return quizzes; }
    public QuizQuestion getQuizQuestion() { return quizQuestion; }
    /**
     * Returns the preferences field, a list of strings.
     */
    public ArrayList<String> getMovies() { return preferences; }
    public ArrayList<Result> getResults() { return results; }
    public int getPoints() { return points; }
    public QuizResult getQuizResult() { return quizResult; }
    public ArrayList<Recommendation> getRecommendations() { return recommendations; }
    public ArrayList<Recommendation> getLikedRecommendations() { return likedRecommendations; }
    public ArrayList<String> getDirectors() { return directors; }

}
