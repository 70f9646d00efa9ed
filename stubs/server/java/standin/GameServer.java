/*
 * Stand-in for the app's game server, which can't be had here; written for this app's tests and
 * start command. Takes the ServerRequest of every operation (POST quiz/) and answers a
 * ServerResponse; users, friends, challenges, quizzes and preferences live in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class GameServer {

    // JSON shapes, with the field names of the app's models

    static class User {
        String name;
        Integer status;
        Double points;
    }

    static class Relation {
        String currentUser;
        String friend;
    }

    static class Answer {
        int question_id;
        int choice_id;
        int isRight;
    }

    static class Choice {
        int id;
        int question_id;
        String choice;
        int isRight;
    }

    static class Question {
        int id;
        String question;
        String movie;
        List<Choice> choices;
    }

    static class QuizQuestion {
        String question;
        String movie;
        List<Choice> choices;
    }

    static class ChallengeQuestion {
        int challengeId;
        String question;
        String movie;
        List<Choice> choices;
    }

    static class Challenge {
        int id;
        String currentUser;
        String friend;
    }

    static class ChallengeAnswer {
        int question_id;
        int choice_id;
        int isRight;
        int challenge_id;
    }

    static class Quiz {
        int id;
        String title;
        String sender;
        String receiver;
        int status;
        List<Question> questions;
    }

    static class QuizAnswer {
        int question_id;
        int choice_id;
        int isRight;
        int quiz_id;
    }

    static class QuizResult {
        String username;
        List<Question> questions;
        List<Choice> choices;
    }

    static class Result {
        String username;
        int points;
        String status;
    }

    static class Preference {
        String username;
        String movie;
        double points;
        Integer[] genreIds;
        String[] genres;
        String[] directors;
    }

    static class Recommendation {
        int id;
        String mediaType;
        Integer status;
    }

    static class Request {
        String operation;
        User user;
        Relation relation;
        Answer answer;
        Challenge challenge;
        ChallengeAnswer challengeAnswer;
        Quiz quiz;
        QuizAnswer quizAnswer;
        Preference userPreference;
        Recommendation recommendation;
    }

    static class Response {
        String result;
        String message;
        User user;
        List<User> users;
        Question question;
        List<User> challenges;
        ChallengeQuestion challengeQuestion;
        List<Quiz> quizzes;
        QuizQuestion quizQuestion;
        Integer points;
        List<Result> results;
        List<Recommendation> recommendations;
        QuizResult quizResult;
        List<Recommendation> likedRecommendations;
    }

    // What the server keeps

    private static class Player {
        final String name;
        double points;
        final List<Preference> preferences = new ArrayList<>();
        // answered recommendations by media type and id, in the order given
        final Map<String, Recommendation> recommendations = new LinkedHashMap<>();

        Player(String name) {
            this.name = name;
        }
    }

    private static class Friendship {
        final String from;
        final String to;
        boolean accepted;

        Friendship(String from, String to) {
            this.from = from;
            this.to = to;
        }

        boolean between(String a, String b) {
            return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
        }
    }

    private static class ChallengeGame {
        final int id;
        final String first;
        final String second;
        final List<Question> questions;
        // the choice each player made, by question id
        final Map<String, Map<Integer, Choice>> answers = new HashMap<>();
        // players who have seen the result after both finished
        final Set<String> closedFor = new HashSet<>();

        ChallengeGame(int id, String first, String second, List<Question> questions) {
            this.id = id;
            this.first = first;
            this.second = second;
            this.questions = questions;
            answers.put(first, new HashMap<Integer, Choice>());
            answers.put(second, new HashMap<Integer, Choice>());
        }

        boolean has(String name) {
            return first.equals(name) || second.equals(name);
        }

        String other(String name) {
            return first.equals(name) ? second : first;
        }

        boolean finished(String name) {
            return answers.get(name).size() == questions.size();
        }

        int points(String name) {
            int points = 0;
            for (Choice c : answers.get(name).values()) points += c.isRight;
            return points;
        }
    }

    private static final int CHALLENGE_QUESTIONS = 5;
    private static final int MAX_RECOMMENDATIONS = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MovieDb movieDb;
    private final Questions questionMaker;

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Friendship> friendships = new ArrayList<>();
    private final Map<Integer, Question> questions = new HashMap<>();
    private final List<ChallengeGame> challenges = new ArrayList<>();
    // the challenge id that each user's last getChallengeQuestion answered for
    private final Map<String, Integer> lastAsked = new HashMap<>();
    private final List<Quiz> quizzes = new ArrayList<>();
    // the receiver's choice by question id, for each quiz id
    private final Map<Integer, Map<Integer, Choice>> quizAnswers = new HashMap<>();

    private int lastQuestionId;
    private int lastChoiceId;
    private int lastChallengeId;
    private int lastQuizId;

    GameServer(MovieDb movieDb) {
        this.movieDb = movieDb;
        this.questionMaker = new Questions(movieDb.titles());
    }

    /**
     * Answers one request body; null when the body is not a ServerRequest.
     */
    synchronized String handle(String body) {
        Request request;
        try {
            request = gson.fromJson(body, Request.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (request == null || request.operation == null) return null;
        return gson.toJson(operation(request));
    }

    private Response operation(Request r) {
        switch (r.operation) {
            case "login": return login(r.user);
            case "findUsers": return findUsers(r.relation);
            case "sendFriendRequest": return sendFriendRequest(r.relation);
            case "acceptFriend": return acceptFriend(r.relation);
            case "declineFriend": return declineFriend(r.relation);
            case "removeFriend": return removeFriend(r.relation);
            case "getFriends": return getFriends(r.user);
            case "getRanking": return getRanking(r.user);
            case "sendPreference": return sendPreference(r.userPreference);
            case "getRecommendations": return getRecommendations(r.user);
            case "answerRecommendation": return answerRecommendation(r.user, r.recommendation);
            case "getLikedRecommendations": return getLikedRecommendations(r.user);
            case "generateQuestion": return generateQuestion(r.user);
            case "singleAnswer": return singleAnswer(r.user, r.answer);
            case "getChallengeQuestion": return getChallengeQuestion(r.challenge);
            case "challengeAnswer": return challengeAnswer(r.user, r.challengeAnswer);
            case "getChallengeResult": return getChallengeResult(r.user, r.challenge);
            case "getChallenges": return getChallenges(r.user);
            case "getChallengeRequestCount": return getChallengeRequestCount(r.user);
            case "sendQuiz": return sendQuiz(r.quiz);
            case "getQuizList": return getQuizList(r.user);
            case "getQuizRequestCount": return getQuizRequestCount(r.user);
            case "getQuizQuestion": return getQuizQuestion(r.quiz);
            case "quizAnswer": return quizAnswer(r.user, r.quizAnswer);
            case "getQuizResult": return getQuizResult(r.quiz);
            case "getFinishedQuizzes": return getFinishedQuizzes(r.user);
            default: return failure("Unknown operation " + r.operation);
        }
    }

    // Users and friends

    private Response login(User user) {
        if (user == null || user.name == null || user.name.trim().isEmpty()) {
            return failure("Please enter a name");
        }
        String name = user.name.trim();
        Player player = players.get(name);
        if (player == null) {
            player = new Player(name);
            players.put(name, player);
        }
        Response resp = success(null);
        resp.user = user(player, null);
        return resp;
    }

    private Response findUsers(Relation relation) {
        if (relation == null || relation.friend == null || relation.friend.trim().isEmpty()) {
            return failure("Type a name to search for");
        }
        String text = relation.friend.trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (Player p : players.values()) {
            if (!p.name.equals(relation.currentUser) && p.name.toLowerCase(Locale.ROOT).contains(text)) {
                found.add(user(p, null));
            }
        }
        if (found.isEmpty()) return failure("No user found for \"" + relation.friend.trim() + "\"");
        Response resp = success(null);
        resp.users = found;
        return resp;
    }

    private Response sendFriendRequest(Relation relation) {
        Response wrong = checkRelation(relation);
        if (wrong != null) return wrong;
        String me = relation.currentUser;
        String friend = relation.friend;
        Friendship f = friendship(me, friend);
        if (f != null && f.accepted) return failure("You and " + friend + " are already friends");
        if (f != null && f.from.equals(me)) return failure("You have already sent a friend request to " + friend);
        if (f != null) return failure(friend + " has already sent you a friend request");
        friendships.add(new Friendship(me, friend));
        return success("Friend request sent to " + friend);
    }

    private Response acceptFriend(Relation relation) {
        Response wrong = checkRelation(relation);
        if (wrong != null) return wrong;
        Friendship f = friendship(relation.currentUser, relation.friend);
        if (f == null || f.accepted || !f.to.equals(relation.currentUser)) {
            return failure("There is no friend request from " + relation.friend);
        }
        f.accepted = true;
        return success("You and " + relation.friend + " are now friends");
    }

    private Response declineFriend(Relation relation) {
        Response wrong = checkRelation(relation);
        if (wrong != null) return wrong;
        Friendship f = friendship(relation.currentUser, relation.friend);
        if (f == null || f.accepted || !f.to.equals(relation.currentUser)) {
            return failure("There is no friend request from " + relation.friend);
        }
        friendships.remove(f);
        return success("Friend request from " + relation.friend + " declined");
    }

    private Response removeFriend(Relation relation) {
        Response wrong = checkRelation(relation);
        if (wrong != null) return wrong;
        Friendship f = friendship(relation.currentUser, relation.friend);
        if (f == null || !f.accepted) return failure(relation.friend + " is not your friend");
        friendships.remove(f);
        return success(relation.friend + " was removed from your friends");
    }

    // Requests to me first (status 0), then my friends (status 1)
    private Response getFriends(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        List<User> requests = new ArrayList<>();
        List<User> friends = new ArrayList<>();
        for (Friendship f : friendships) {
            if (f.accepted && (f.from.equals(me.name) || f.to.equals(me.name))) {
                friends.add(user(players.get(f.from.equals(me.name) ? f.to : f.from), 1));
            } else if (!f.accepted && f.to.equals(me.name)) {
                requests.add(user(players.get(f.from), 0));
            }
        }
        Response resp = success(null);
        resp.users = new ArrayList<>(requests);
        resp.users.addAll(friends);
        return resp;
    }

    private Response getRanking(User user) {
        if (player(user) == null) return unknownUser(user);
        List<Player> ranked = new ArrayList<>(players.values());
        Collections.sort(ranked, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                int byPoints = Double.compare(b.points, a.points);
                return byPoints != 0 ? byPoints : a.name.compareToIgnoreCase(b.name);
            }
        });
        Response resp = success(null);
        resp.users = new ArrayList<>();
        for (Player p : ranked) resp.users.add(user(p, null));
        return resp;
    }

    // Preferences and recommendations

    private Response sendPreference(Preference preference) {
        if (preference == null) return failure("No preference sent");
        Player me = players.get(preference.username);
        if (me == null) return failure("There is no user named " + preference.username);
        if (preference.movie == null || preference.movie.isEmpty()) return failure("The preference has no movie");
        for (Preference kept : me.preferences) {
            if (kept.movie.equalsIgnoreCase(preference.movie)) {
                kept.points += preference.points;
                if (length(preference.genreIds) > 0) kept.genreIds = preference.genreIds;
                if (length(preference.genres) > 0) kept.genres = preference.genres;
                if (length(preference.directors) > 0) kept.directors = preference.directors;
                return success(null);
            }
        }
        me.preferences.add(preference);
        return success(null);
    }

    // Titles not answered yet, those nearest the user's preferences first
    private Response getRecommendations(User user) {
        final Player me = player(user);
        if (me == null) return unknownUser(user);
        List<MovieDb.Title> left = new ArrayList<>();
        final Map<MovieDb.Title, Double> scores = new HashMap<>();
        for (MovieDb.Title t : movieDb.titles()) {
            if (!me.recommendations.containsKey(t.mediaType() + t.id)) {
                left.add(t);
                scores.put(t, score(me, t));
            }
        }
        if (left.isEmpty()) return failure("No more recommendations");
        Collections.sort(left, new Comparator<MovieDb.Title>() {
            @Override
            public int compare(MovieDb.Title a, MovieDb.Title b) {
                return Double.compare(scores.get(b), scores.get(a));
            }
        });
        Response resp = success(null);
        resp.recommendations = new ArrayList<>();
        for (MovieDb.Title t : left.subList(0, Math.min(MAX_RECOMMENDATIONS, left.size()))) {
            resp.recommendations.add(recommendation(t.id, t.mediaType(), null));
        }
        return resp;
    }

    // Each preference sharing genres or directors (networks) with the title adds to its score
    private static double score(Player me, MovieDb.Title t) {
        double score = 0;
        for (Preference p : me.preferences) {
            int shared = 0;
            if (p.genreIds != null) {
                for (Integer g : p.genreIds) if (t.genreIds.contains(g)) shared++;
            }
            if (p.directors != null) {
                for (String d : p.directors) if (t.makers.contains(d)) shared += 2;
            }
            score += shared * (1 + p.points);
        }
        return score;
    }

    private Response answerRecommendation(User user, Recommendation recommendation) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        if (recommendation == null) return failure("No recommendation sent");
        MovieDb.Title t = movieDb.find(recommendation.mediaType, recommendation.id);
        if (t == null) return failure("There is no such title");
        int status = recommendation.status == null ? 0 : recommendation.status;
        String key = t.mediaType() + t.id;
        me.recommendations.remove(key);
        me.recommendations.put(key, recommendation(t.id, t.mediaType(), status));
        return success(null);
    }

    private Response getLikedRecommendations(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        Response resp = success(null);
        resp.likedRecommendations = new ArrayList<>();
        for (Recommendation r : me.recommendations.values()) {
            if (r.status == 1) resp.likedRecommendations.add(r);
        }
        return resp;
    }

    // Single player

    private Response generateQuestion(User user) {
        if (player(user) == null) return unknownUser(user);
        Response resp = success(null);
        resp.question = newQuestion(questionMaker.make());
        return resp;
    }

    private Response singleAnswer(User user, Answer answer) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        if (answer == null) return failure("No answer sent");
        Choice choice = choice(questions.get(answer.question_id), answer.choice_id);
        if (choice == null) return failure("There is no such question or choice");
        if (choice.isRight == 1) me.points += 1;
        Response resp = success(choice.isRight == 1 ? "Right answer" : "Wrong answer");
        resp.user = user(me, null);
        return resp;
    }

    // Challenges

    private Response getChallengeQuestion(Challenge challenge) {
        if (challenge == null) return failure("No challenge sent");
        Relation pair = new Relation();
        pair.currentUser = challenge.currentUser;
        pair.friend = challenge.friend;
        Response wrong = checkRelation(pair);
        if (wrong != null) return wrong;
        String me = challenge.currentUser;
        ChallengeGame game = openChallenge(me, challenge.friend);
        if (game == null) {
            List<Question> made = new ArrayList<>();
            for (Questions.Made m : questionMaker.make(CHALLENGE_QUESTIONS)) made.add(newQuestion(m));
            game = new ChallengeGame(++lastChallengeId, me, challenge.friend, made);
            challenges.add(game);
        }
        lastAsked.put(me, game.id);
        for (Question q : game.questions) {
            if (!game.answers.get(me).containsKey(q.id)) {
                ChallengeQuestion cq = new ChallengeQuestion();
                cq.challengeId = game.id;
                cq.question = q.question;
                cq.movie = q.movie;
                cq.choices = q.choices;
                Response resp = success(null);
                resp.challengeQuestion = cq;
                return resp;
            }
        }
        if (game.finished(challenge.friend)) return failure("You have finished this challenge with " + challenge.friend);
        return failure("You have finished this challenge. Wait for " + challenge.friend + " to play.");
    }

    // The latest challenge of the two, unless both finished it and me has seen how it ended
    private ChallengeGame openChallenge(String me, String friend) {
        for (int i = challenges.size() - 1; i >= 0; i--) {
            ChallengeGame game = challenges.get(i);
            if (game.has(me) && game.has(friend)) {
                return game.closedFor.contains(me) ? null : game;
            }
        }
        return null;
    }

    private Response challengeAnswer(User user, ChallengeAnswer answer) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        if (answer == null) return failure("No answer sent");
        ChallengeGame game = challengeById(answer.challenge_id);
        if (game == null || !game.has(me.name)) return failure("There is no such challenge");
        Question question = null;
        for (Question q : game.questions) if (q.id == answer.question_id) question = q;
        Choice choice = choice(question, answer.choice_id);
        if (choice == null) return failure("There is no such question or choice in this challenge");
        Map<Integer, Choice> mine = game.answers.get(me.name);
        if (mine.containsKey(question.id)) return failure("You have already answered this question");
        mine.put(question.id, choice);
        Response resp = success(choice.isRight == 1 ? "Right answer" : "Wrong answer");
        resp.points = game.points(me.name);
        return resp;
    }

    // This user's result first, then the opponent's; a challenge id of 0 means the one that this
    // user's last getChallengeQuestion was about, or the latest one when there is none
    private Response getChallengeResult(User user, Challenge challenge) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        ChallengeGame game = challenge == null ? null : challengeById(challenge.id);
        if (game == null) game = challengeById(lastAsked.getOrDefault(me.name, 0));
        if (game == null) {
            for (ChallengeGame g : challenges) if (g.has(me.name)) game = g;
        }
        if (game == null || !game.has(me.name)) return failure("There is no such challenge");
        if (game.finished(me.name) && game.finished(game.other(me.name))) game.closedFor.add(me.name);
        Response resp = success(null);
        resp.results = new ArrayList<>();
        resp.results.add(result(game, me.name));
        resp.results.add(result(game, game.other(me.name)));
        return resp;
    }

    private static Result result(ChallengeGame game, String name) {
        Result result = new Result();
        result.username = name;
        result.points = game.points(name);
        if (!game.finished(name)) result.status = game.answers.get(name).isEmpty() ? "Waiting" : "Playing";
        return result;
    }

    // Friends whose challenge with me I have still to finish
    private List<User> challengers(Player me) {
        Set<String> names = new LinkedHashSet<>();
        for (ChallengeGame game : challenges) {
            if (game.has(me.name) && !game.finished(me.name)) names.add(game.other(me.name));
        }
        List<User> users = new ArrayList<>();
        for (String name : names) users.add(user(players.get(name), null));
        return users;
    }

    private Response getChallenges(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        List<User> users = challengers(me);
        if (users.isEmpty()) return failure("No challenges");
        Response resp = success(null);
        resp.challenges = users;
        return resp;
    }

    private Response getChallengeRequestCount(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        int count = challengers(me).size();
        if (count == 0) return failure("No challenges");
        Response resp = success(count + (count == 1 ? " challenge" : " challenges"));
        resp.points = count;
        return resp;
    }

    // Quizzes

    private Response sendQuiz(Quiz quiz) {
        if (quiz == null) return failure("No quiz sent");
        Relation pair = new Relation();
        pair.currentUser = quiz.sender;
        pair.friend = quiz.receiver;
        Response wrong = checkRelation(pair);
        if (wrong != null) return wrong;
        if (quiz.questions == null || quiz.questions.isEmpty()) return failure("The quiz has no questions");
        for (Question q : quiz.questions) {
            int right = 0;
            if (q.choices != null) for (Choice c : q.choices) right += c.isRight == 1 ? 1 : 0;
            if (q.question == null || q.question.isEmpty() || q.choices == null || q.choices.size() < 2
                    || right != 1) {
                return failure("Every question needs its text and one right choice");
            }
        }
        Quiz kept = new Quiz();
        kept.id = ++lastQuizId;
        kept.title = quiz.title;
        kept.sender = quiz.sender;
        kept.receiver = quiz.receiver;
        kept.status = 0;
        kept.questions = new ArrayList<>();
        for (Question q : quiz.questions) {
            List<String> wrongChoices = new ArrayList<>();
            String rightChoice = null;
            for (Choice c : q.choices) {
                if (c.isRight == 1) rightChoice = c.choice;
                else wrongChoices.add(c.choice);
            }
            kept.questions.add(newQuestion(new Questions.Made(q.question, q.movie, rightChoice, wrongChoices)));
        }
        quizzes.add(kept);
        quizAnswers.put(kept.id, new HashMap<Integer, Choice>());
        return success("Quiz sent to " + quiz.receiver);
    }

    private List<Quiz> activeQuizzes(Player me) {
        List<Quiz> active = new ArrayList<>();
        for (Quiz q : quizzes) if (q.receiver.equals(me.name) && q.status == 0) active.add(q);
        return active;
    }

    private Response getQuizList(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        List<Quiz> active = activeQuizzes(me);
        if (active.isEmpty()) return failure("No active quizzes");
        Response resp = success(null);
        resp.quizzes = active;
        return resp;
    }

    private Response getQuizRequestCount(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        int count = activeQuizzes(me).size();
        if (count == 0) return failure("No active quizzes");
        Response resp = success(count + (count == 1 ? " quiz" : " quizzes"));
        resp.points = count;
        return resp;
    }

    private Response getQuizQuestion(Quiz request) {
        if (request == null) return failure("No quiz sent");
        Quiz quiz = quizById(request.id);
        if (quiz == null) return failure("There is no such quiz");
        if (!quiz.receiver.equals(request.receiver)) return failure("This quiz was not sent to you");
        if (quiz.status == 2) return failure("This quiz was declined");
        Map<Integer, Choice> answers = quizAnswers.get(quiz.id);
        for (Question q : quiz.questions) {
            if (!answers.containsKey(q.id)) {
                QuizQuestion qq = new QuizQuestion();
                qq.question = q.question;
                qq.movie = q.movie;
                qq.choices = q.choices;
                Response resp = success(null);
                resp.quizQuestion = qq;
                return resp;
            }
        }
        return failure("You have finished this quiz");
    }

    private Response quizAnswer(User user, QuizAnswer answer) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        if (answer == null) return failure("No answer sent");
        Quiz quiz = quizById(answer.quiz_id);
        if (quiz == null || !quiz.receiver.equals(me.name)) return failure("There is no such quiz for you");
        if (quiz.status != 0) return failure("This quiz is closed");
        Question question = null;
        for (Question q : quiz.questions) if (q.id == answer.question_id) question = q;
        Choice choice = choice(question, answer.choice_id);
        if (choice == null) return failure("There is no such question or choice in this quiz");
        Map<Integer, Choice> answers = quizAnswers.get(quiz.id);
        if (answers.containsKey(question.id)) return failure("You have already answered this question");
        answers.put(question.id, choice);
        if (answers.size() == quiz.questions.size()) quiz.status = 1;
        return success(choice.isRight == 1 ? "Right answer" : "Wrong answer");
    }

    // The receiver's choices, one per question in the quiz's order
    private Response getQuizResult(Quiz request) {
        Quiz quiz = request == null ? null : quizById(request.id);
        if (quiz == null) return failure("There is no such quiz");
        if (quiz.status != 1) return failure(quiz.receiver + " has not finished this quiz yet");
        QuizResult result = new QuizResult();
        result.username = quiz.receiver;
        result.questions = quiz.questions;
        result.choices = new ArrayList<>();
        for (Question q : quiz.questions) result.choices.add(quizAnswers.get(quiz.id).get(q.id));
        Response resp = success(null);
        resp.quizResult = result;
        return resp;
    }

    private Response getFinishedQuizzes(User user) {
        Player me = player(user);
        if (me == null) return unknownUser(user);
        Response resp = success(null);
        resp.quizzes = new ArrayList<>();
        for (Quiz q : quizzes) {
            if ((q.sender.equals(me.name) || q.receiver.equals(me.name)) && q.status != 0) resp.quizzes.add(q);
        }
        return resp;
    }

    // Helpers

    // Gives the question and its choices their ids and keeps it; the right choice comes first
    private Question newQuestion(Questions.Made made) {
        Question q = new Question();
        q.id = ++lastQuestionId;
        q.question = made.question;
        q.movie = made.movie;
        q.choices = new ArrayList<>();
        q.choices.add(newChoice(q.id, made.right, 1));
        for (String w : made.wrong) q.choices.add(newChoice(q.id, w, 0));
        questions.put(q.id, q);
        return q;
    }

    private Choice newChoice(int questionId, String text, int isRight) {
        Choice c = new Choice();
        c.id = ++lastChoiceId;
        c.question_id = questionId;
        c.choice = text;
        c.isRight = isRight;
        return c;
    }

    private static Choice choice(Question question, int choiceId) {
        if (question == null) return null;
        for (Choice c : question.choices) if (c.id == choiceId) return c;
        return null;
    }

    private ChallengeGame challengeById(int id) {
        for (ChallengeGame g : challenges) if (g.id == id) return g;
        return null;
    }

    private Quiz quizById(int id) {
        for (Quiz q : quizzes) if (q.id == id) return q;
        return null;
    }

    private Player player(User user) {
        return user == null || user.name == null ? null : players.get(user.name);
    }

    private Friendship friendship(String a, String b) {
        for (Friendship f : friendships) {
            if (f.between(a, b)) return f;
        }
        return null;
    }

    // Both users must exist and be two different people; null when they are
    private Response checkRelation(Relation relation) {
        if (relation == null || relation.currentUser == null || relation.friend == null) {
            return failure("Two users are needed");
        }
        if (!players.containsKey(relation.currentUser)) return failure("There is no user named " + relation.currentUser);
        if (!players.containsKey(relation.friend)) return failure("There is no user named " + relation.friend);
        if (relation.currentUser.equals(relation.friend)) return failure("You cannot pick yourself");
        return null;
    }

    private static User user(Player p, Integer status) {
        User u = new User();
        u.name = p.name;
        u.status = status;
        u.points = p.points;
        return u;
    }

    private static Recommendation recommendation(int id, String mediaType, Integer status) {
        Recommendation r = new Recommendation();
        r.id = id;
        r.mediaType = mediaType;
        r.status = status;
        return r;
    }

    private static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    private static Response unknownUser(User user) {
        return failure("There is no user named " + (user == null ? null : user.name));
    }

    private static Response success(String message) {
        Response resp = new Response();
        resp.result = "success";
        resp.message = message;
        return resp;
    }

    private static Response failure(String message) {
        Response resp = new Response();
        resp.result = "failure";
        resp.message = message;
        return resp;
    }
}
