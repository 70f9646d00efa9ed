/*
 * Stores the user's quizzes in a local SQLite database as three tables linked by id: each question
 * row points to its quiz by quiz_id and each choice row points to its question by question_id.
 * getInstance hands every caller one shared helper, and each public method is synchronized on it,
 * so callers on different threads run one at a time. Each write opens a transaction, walks the
 * quiz down to its choices through the private insert and delete helpers, and marks success only
 * at the end, so a thrown exception rolls back every row it touched. Reads rebuild the whole
 * object tree with one query for the quizzes, then one query per quiz for its questions and one
 * per question for its choices.
 */
package com.torvelin.cineclash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.gameModel.Quiz;

import java.util.ArrayList;

/**********************************************************************
 * The quizzes the user makes, kept on the device until they are sent.
 * Tables: quiz, question (of a quiz) and choice (of a question).
 ***********************************************************************/

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising the version makes onUpgrade run on existing installs, which drops every table and
     * builds it again.
     */
    private static final String DATABASE_NAME = "cineclash.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_QUIZ = "quiz";
    private static final String TABLE_QUESTION = "question";
    private static final String TABLE_CHOICE = "choice";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DbOpenHelper instance;

    /**
     * Synchronized so that two threads calling it for the first time at once cannot create two
     * helpers.
     */
    public static synchronized DbOpenHelper getInstance(Context context) {

        //one helper for the whole app, so it holds the application context
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbOpenHelper(Context context) {
        // The null cursor factory selects the default cursors; SQLiteOpenHelper opens or creates
        // the file lazily, on the first getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once, when the database file is first created. AUTOINCREMENT ids start at 1, so 0
        // never names a saved row, and updateQuiz relies on that to treat an id of 0 as not yet
        // saved.
        db.execSQL("CREATE TABLE " + TABLE_QUIZ + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT)");

        // The schema declares no foreign keys, so the delete helpers remove child rows themselves.
        db.execSQL("CREATE TABLE " + TABLE_QUESTION + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "quiz_id INTEGER NOT NULL, " +
                "question TEXT, " +
                "movie TEXT)");

        // is_right stores the choice's flag as an integer, 0 unless it is set.
        db.execSQL("CREATE TABLE " + TABLE_CHOICE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "question_id INTEGER NOT NULL, " +
                "choice TEXT, " +
                "is_right INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change discards all saved quizzes: the three tables are dropped, and
        // onCreate then creates the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHOICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUIZ);
        onCreate(db);
    }

    /**
     * Saves a new quiz with its questions and choices. The new ids are set on the quiz, its
     * questions and choices. Returns the quiz id.
     */
    public synchronized int insertQuiz(Quiz quiz) {

        // One transaction covers the quiz row and every question and choice row, so a failed
        // insert leaves none of them behind.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {

            ContentValues values = new ContentValues();
            values.put("title", quiz.getTitle());
            // insertOrThrow throws on failure instead of returning -1. That skips
            // setTransactionSuccessful, so endTransaction rolls the rows back, although ids
            // already set on the objects keep their values. The long row id is narrowed to an int
            // to fit the model.
            int quizId = (int) db.insertOrThrow(TABLE_QUIZ, null, values);
            quiz.setId(quizId);

            // A quiz with a null question list is saved as a title only.
            if (quiz.getQuestions() != null) {
                for (Question question : quiz.getQuestions()) {
                    insertQuestion(db, quizId, question);
                }
            }

            // Reached only when every insert succeeded; the finally block still runs before the
            // value is returned.
            db.setTransactionSuccessful();
            return quizId;

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the title, questions and choices of a quiz already in the database. Questions and
     * choices without an id are added; questions no longer in the quiz are removed.
     */
    public synchronized void updateQuiz(Quiz quiz) {

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {

            String[] quizArgs = {String.valueOf(quiz.getId())};

            ContentValues values = new ContentValues();
            values.put("title", quiz.getTitle());
            // An id that matches no row updates nothing and raises no error.
            db.update(TABLE_QUIZ, values, "id = ?", quizArgs);

            // A null question list is treated as empty, so every stored question of the quiz is
            // deleted below.
            ArrayList<Question> questions = quiz.getQuestions() != null ?
                    quiz.getQuestions() : new ArrayList<Question>();

            //questions that were removed from the quiz
            ArrayList<Integer> keptIds = new ArrayList<>();
            // Collects the ids of questions that were already saved; a question with id 0 is new
            // and is inserted further down.
            for (Question question : questions) {
                if (question.getId() != 0) {
                    keptIds.add(question.getId());
                }
            }
            // Example: with stored ids 3, 4 and 5 and kept ids 3 and 5, question 4 and its choices
            // are deleted, then 3 and 5 are updated and each question with id 0 is inserted.
            // Deleting must come first, because a newly inserted id would not be in keptIds and
            // would be deleted straight away.
            for (int questionId : getQuestionIds(db, quiz.getId())) {
                if (!keptIds.contains(questionId)) {
                    deleteQuestion(db, questionId);
                }
            }

            for (Question question : questions) {

                if (question.getId() == 0) {

                    insertQuestion(db, quiz.getId(), question);

                } else {

                    String[] questionArgs = {String.valueOf(question.getId())};

                    ContentValues questionValues = new ContentValues();
                    questionValues.put("question", question.getQuestion());
                    questionValues.put("movie", question.getMovie());
                    // Only the text columns are written, and quiz_id keeps its stored value.
                    db.update(TABLE_QUESTION, questionValues, "id = ?", questionArgs);

                    // A choice with id 0 is added under this question; any other choice is updated
                    // by its own id.
                    if (question.getChoices() != null) {
                        for (Choice choice : question.getChoices()) {
                            if (choice.getId() == 0) {
                                insertChoice(db, question.getId(), choice);
                            } else {
                                ContentValues choiceValues = new ContentValues();
                                choiceValues.put("choice", choice.getChoice());
                                choiceValues.put("is_right", choice.isRight());
                                db.update(TABLE_CHOICE, choiceValues, "id = ?",
                                        new String[]{String.valueOf(choice.getId())});
                            }
                        }
                    }
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a quiz with its questions and choices.
     */
    public synchronized void deleteQuiz(int id) {

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {

            // The choices of each question are removed with it, because nothing in the schema
            // cascades; the quiz row is removed last.
            for (int questionId : getQuestionIds(db, id)) {
                deleteQuestion(db, questionId);
            }
            db.delete(TABLE_QUIZ, "id = ?", new String[]{String.valueOf(id)});

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * The quiz with this id, with its questions and choices, or null if there is none.
     */
    public synchronized Quiz getQuizById(int id) {

        SQLiteDatabase db = getReadableDatabase();
        Quiz quiz = null;

        // Reads the single quiz row; readQuiz then loads its questions and choices with further
        // queries on the same database.
        Cursor cursor = db.query(TABLE_QUIZ, new String[]{"id", "title"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        try {
            // An unknown id leaves the cursor empty, so null is returned.
            if (cursor.moveToFirst()) {
                quiz = readQuiz(db, cursor);
            }
        } finally {
            cursor.close();
        }

        return quiz;
    }

    /**
     * All the quizzes the user made, oldest first, with their questions and choices.
     */
    public synchronized ArrayList<Quiz> getQuizes() {

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Quiz> quizzes = new ArrayList<>();

        // Ids only grow, so ordering by id gives the quizzes in the order they were created.
        Cursor cursor = db.query(TABLE_QUIZ, new String[]{"id", "title"}, null, null,
                null, null, "id ASC");

        try {
            while (cursor.moveToNext()) {
                quizzes.add(readQuiz(db, cursor));
            }
        } finally {
            cursor.close();
        }

        return quizzes;
    }

    //a quiz from the current row, with its questions
    private Quiz readQuiz(SQLiteDatabase db, Cursor cursor) {

        Quiz quiz = new Quiz();
        // Columns are looked up by name here, so the order of the columns in the caller's query
        // does not matter.
        quiz.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        quiz.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        quiz.setQuestions(getQuestions(db, quiz.getId()));
        return quiz;
    }

    //the questions of a quiz, each with its choices
    private ArrayList<Question> getQuestions(SQLiteDatabase db, int quizId) {

        ArrayList<Question> questions = new ArrayList<>();

        Cursor cursor = db.query(TABLE_QUESTION, new String[]{"id", "question", "movie"},
                "quiz_id = ?", new String[]{String.valueOf(quizId)}, null, null, "id ASC");

        try {
            while (cursor.moveToNext()) {
                Question question = new Question();
                // Indexes 0 to 2 follow the projection order id, question, movie, so change the
                // two together.
                question.setId(cursor.getInt(0));
                question.setQuestion(cursor.getString(1));
                question.setMovie(cursor.getString(2));
                // Runs one query for the choices of each question row.
                question.setChoices(getChoices(db, question.getId()));
                questions.add(question);
            }
        } finally {
            cursor.close();
        }

        return questions;
    }

    //the choices of a question
    private ArrayList<Choice> getChoices(SQLiteDatabase db, int questionId) {

        ArrayList<Choice> choices = new ArrayList<>();

        Cursor cursor = db.query(TABLE_CHOICE, new String[]{"id", "question_id", "choice", "is_right"},
                "question_id = ?", new String[]{String.valueOf(questionId)}, null, null, "id ASC");

        try {
            while (cursor.moveToNext()) {
                Choice choice = new Choice();
                choice.setId(cursor.getInt(0));
                choice.setQuestion_id(cursor.getInt(1));
                choice.setChoice(cursor.getString(2));
                // Indexes follow the projection order id, question_id, choice, is_right, and
                // is_right is read back as an int.
                choice.setIsRight(cursor.getInt(3));
                choices.add(choice);
            }
        } finally {
            cursor.close();
        }

        return choices;
    }

    /**
     * Returns the ids of a quiz's stored questions, in no set order; the update and delete paths
     * use them to find rows to remove.
     */
    private ArrayList<Integer> getQuestionIds(SQLiteDatabase db, int quizId) {

        ArrayList<Integer> ids = new ArrayList<>();

        Cursor cursor = db.query(TABLE_QUESTION, new String[]{"id"}, "quiz_id = ?",
                new String[]{String.valueOf(quizId)}, null, null, null);

        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    /**
     * Inserts one question under quizId and sets its new id, then inserts each choice under that
     * id. It runs inside the caller's transaction and opens none of its own.
     */
    private void insertQuestion(SQLiteDatabase db, int quizId, Question question) {

        ContentValues values = new ContentValues();
        values.put("quiz_id", quizId);
        values.put("question", question.getQuestion());
        values.put("movie", question.getMovie());
        int questionId = (int) db.insertOrThrow(TABLE_QUESTION, null, values);
        question.setId(questionId);

        // A question with a null choice list is saved without choices.
        if (question.getChoices() != null) {
            for (Choice choice : question.getChoices()) {
                insertChoice(db, questionId, choice);
            }
        }
    }

    /**
     * Inserts one choice, then sets both its new id and its question_id on the object so that it
     * matches the row.
     */
    private void insertChoice(SQLiteDatabase db, int questionId, Choice choice) {

        ContentValues values = new ContentValues();
        values.put("question_id", questionId);
        values.put("choice", choice.getChoice());
        values.put("is_right", choice.isRight());
        choice.setId((int) db.insertOrThrow(TABLE_CHOICE, null, values));
        choice.setQuestion_id(questionId);
    }

    /**
     * Removes the choices first and then the question, within the caller's transaction; one
     * argument array serves both deletes.
     */
    private void deleteQuestion(SQLiteDatabase db, int questionId) {

        String[] args = {String.valueOf(questionId)};
        db.delete(TABLE_CHOICE, "question_id = ?", args);
        db.delete(TABLE_QUESTION, "id = ?", args);
    }
}
