/*
 * Holds one row of NEW_MESSAGE: a server id and time, a phone hash, a contact id, a local file
 * path and two flags, with getters and setters. Every field is boxed or a String, so each may be
 * null, and NewMessageDao stores and reads null back as SQL NULL.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity mapped to table NEW_MESSAGE.
 */
public class NewMessage {

    /**
     * Autoincrement key; it stays null until NewMessageDao writes the assigned row id back after
     * an insert.
     */
    private Long id;
    private String ServerID;
    private Long ServerTime;
    private String PhoneHash;
    private Long ContactID;
    private String LocalFilePath;
    /**
     * Three states: true, false or null; the DAO stores true as 1 and false as 0.
     */
    private Boolean IsCompletedPlayBack;
    /**
     * Rows that existed before NewMessageDao.updateTable added the IS_PHOTO column get its default
     * 0 and so load as false.
     */
    private Boolean IsPhoto;

    public NewMessage() {
    }

    public NewMessage(Long id) {
        this.id = id;
    }

    /**
     * The parameter order follows the NEW_MESSAGE column order, which NewMessageDao.readEntity
     * relies on when it passes cursor values by position.
     */
    public NewMessage(Long id, String ServerID, Long ServerTime, String PhoneHash, Long ContactID, String LocalFilePath, Boolean IsCompletedPlayBack, Boolean IsPhoto) {
        this.id = id;
        this.ServerID = ServerID;
        this.ServerTime = ServerTime;
        this.PhoneHash = PhoneHash;
        this.ContactID = ContactID;
        this.LocalFilePath = LocalFilePath;
        this.IsCompletedPlayBack = IsCompletedPlayBack;
        this.IsPhoto = IsPhoto;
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

    public String getLocalFilePath() {
        return LocalFilePath;
    }

    public void setLocalFilePath(String LocalFilePath) {
        this.LocalFilePath = LocalFilePath;
    }

    public Boolean getIsCompletedPlayBack() {
        return IsCompletedPlayBack;
    }

    public void setIsCompletedPlayBack(Boolean IsCompletedPlayBack) {
        this.IsCompletedPlayBack = IsCompletedPlayBack;
    }

    public Boolean getIsPhoto() {
        return IsPhoto;
    }

    public void setIsPhoto(Boolean IsPhoto) {
        this.IsPhoto = IsPhoto;
    }

}
