/*
 * Checks DbOpenHelper's quiz storage under Robolectric. A quiz is stored with its questions and
 * choices, read back, edited, listed and deleted, and every check compares Gson JSON, so every
 * nested field must match. quiz(title) builds the fixture that other tests reuse, and forgetHelper
 * resets the helper's static instance before each test.
 */
package com.torvelin.cineclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.gameModel.Quiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbOpenHelperTest {

    /**
     * Builds five questions, all with the same movie and four choices each, named Choice plus the
     * question and choice index, such as Choice 31. The first choice of each question is the right
     * one.
     */
    public static Quiz quiz(String title) {
        Quiz quiz = new Quiz();
        quiz.setTitle(title);
        quiz.setQuestions(new ArrayList<Question>());
        for (int i = 0; i < 5; i++) {
            Question question = new Question();
            question.setQuestion("Question " + i);
            question.setMovie("Sherlock");
            question.setChoices(new ArrayList<Choice>());
            for (int j = 0; j < 4; j++) {
                Choice choice = new Choice();
                choice.setChoice("Choice " + i + j);
                choice.setIsRight(j == 0 ? 1 : 0);
                question.getChoices().add(choice);
            }
            quiz.getQuestions().add(question);
        }
        return quiz;
    }

    @Before
    public void forgetHelper() throws Exception {
        // Clearing the private static instance by reflection makes getInstance build a new helper
        // for this test's application instead of reusing one tied to an earlier test.
        Field instance = DbOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aQuizComesBackWithItsQuestionsAndChoicesUntilDeleted() {
        DbOpenHelper db = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        Quiz other = quiz("Other");
        Quiz quiz = quiz("Films");
        // A second quiz is stored first, so getQuizById must pick by the returned id and the lists
        // must hold more than one row.
        db.insertQuiz(other);
        int id = db.insertQuiz(quiz);
        assertEquals(gson.toJson(quiz), gson.toJson(db.getQuizById(id)));

        // an edit renames, changes a question and a choice, drops one question and adds another
        quiz.setTitle("Movies");
        quiz.getQuestions().get(0).setQuestion("Who?");
        quiz.getQuestions().get(0).getChoices().get(2).setChoice("Him");
        // updateQuiz has to cope with rows removed and added: after dropping the second question
        // and appending a new one, the stored quiz still has five questions, in the new order.
        quiz.getQuestions().remove(1);
        quiz.getQuestions().add(quiz("New").getQuestions().get(0));
        db.updateQuiz(quiz);
        // The list must give both quizzes, with the earlier one first and the edit applied.
        assertEquals(gson.toJson(Arrays.asList(other, quiz)), gson.toJson(db.getQuizes()));

        // After deleteQuiz, getQuizById returns null, and only the other quiz is listed.
        db.deleteQuiz(id);
        assertNull(db.getQuizById(id));
        assertEquals(gson.toJson(Arrays.asList(other)), gson.toJson(db.getQuizes()));
    }
}
