/*
 * Holds one row of the deletion queue: a row id, the identifier of the message to delete, and the
 * time of the last attempt, with plain getters and setters.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity for a queued message deletion.
 */
public class DeleteQueue {

    private Long id;
    /** Not-null value. */
    private long MessageID;
    /**
     * Boxed, so it stays null until a value is set; the no-arg and id-only constructors leave it
     * null.
     */
    private Long LastTryDateTime;

    public DeleteQueue() {
    }

    public DeleteQueue(Long id) {
        this.id = id;
    }

    public DeleteQueue(Long id, long MessageID, Long LastTryDateTime) {
        this.id = id;
        this.MessageID = MessageID;
        this.LastTryDateTime = LastTryDateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getMessageID() {
        return MessageID;
    }

    public void setMessageID(long MessageID) {
        this.MessageID = MessageID;
    }

    public Long getLastTryDateTime() {
        return LastTryDateTime;
    }

    public void setLastTryDateTime(Long LastTryDateTime) {
        this.LastTryDateTime = LastTryDateTime;
    }

}
