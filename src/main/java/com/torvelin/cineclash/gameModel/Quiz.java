/*
 * A plain mutable bean for a quiz: its id, title, sender and receiver names, its status code, and
 * its questions. The quiz lists read the status and count the questions, and sending a quiz fills
 * in the sender and receiver.
 */
package com.torvelin.cineclash.gameModel;

import java.util.ArrayList;

/**
 * A quiz made by a user. status: 0 active, 1 finished, 2 declined.
 */
public class Quiz {

    private int id;
    private String title;
    private String sender;
    private String receiver;
    /**
     * 0 active, 1 finished, 2 declined; the active quiz list keeps only 0.
     */
    private int status;
    /**
     * Can be null; the quiz row adapter counts a null list as zero questions.
     */
    private ArrayList<Question> questions;

    public Quiz() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }
}
