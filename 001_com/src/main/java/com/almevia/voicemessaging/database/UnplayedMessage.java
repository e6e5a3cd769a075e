/*
 * Holds one UNPLAYED_MESSAGE row as plain boxed fields with getters and setters, filled and read
 * by UnplayedMessageDao.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity mapped to table UNPLAYED_MESSAGE.
 */
public class UnplayedMessage {

    /**
     * Null until the row is inserted; the DAO then sets it to the generated rowid.
     */
    private Long id;
    private String ServerID;
    private Long ServerTime;
    private String PhoneHash;
    private Long ContactID;
    /**
     * Boxed so it can be null as well as true or false; the DAO stores it as 1, 0 or NULL.
     */
    private Boolean IsCompletedSend;

    public UnplayedMessage() {
    }

    public UnplayedMessage(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order that UnplayedMessageDao.readEntity passes in.
     */
    public UnplayedMessage(Long id, String ServerID, Long ServerTime, String PhoneHash, Long ContactID, Boolean IsCompletedSend) {
        this.id = id;
        this.ServerID = ServerID;
        this.ServerTime = ServerTime;
        this.PhoneHash = PhoneHash;
        this.ContactID = ContactID;
        this.IsCompletedSend = IsCompletedSend;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerID() {
        return ServerID;
    }

    public void setServerID(String ServerID) {
        this.ServerID = ServerID;
    }

    public Long getServerTime() {
        return ServerTime;
    }

    public void setServerTime(Long ServerTime) {
        this.ServerTime = ServerTime;
    }

    public String getPhoneHash() {
        return PhoneHash;
    }

    public void setPhoneHash(String PhoneHash) {
        this.PhoneHash = PhoneHash;
    }

    public Long getContactID() {
        return ContactID;
    }

    public void setContactID(Long ContactID) {
        this.ContactID = ContactID;
    }

    public Boolean getIsCompletedSend() {
        return IsCompletedSend;
    }

    public void setIsCompletedSend(Boolean IsCompletedSend) {
        this.IsCompletedSend = IsCompletedSend;
    }

}
