package com.almevia.voicemessaging.fragment.contactlist;

import com.almevia.voicemessaging.model.ContactPhoneNumber;

import java.util.ArrayList;

/**
 * View-side copy of a database Contact for the contact grids. Items are compared by identity (the
 * default equals): lists find and remove the very item they hold.
 */
public class ContactItem {

    /**
     * The grid's state, passed around as its ordinal. PLAYPHOTO shows loading and playing at once.
     */
    public enum ContactItemStatus {IDLE, IN_FOCUS, RECORDING, PLAYING, LOADING, REPLAYING, PLAYPHOTO}

    private long id;
    private String name;
    /**
     * The name the contact registered with on the server; shown instead of name when not empty.
     */
    private String nameOnServer;
    private String photoURL;
    private String replayBufferPath;

    private ContactPhoneNumber defaultPhoneNumber;
    private long defaultPhoneNumberID = -1;
    private ArrayList<ContactPhoneNumber> phoneNumbersList;

    private boolean isFavorite;
    /**
     * A user who messaged this user without being in the address book.
     */
    private boolean isOutSideContact;
    /**
     * A contact who uses the app.
     */
    private boolean isVozContact;
    private boolean isBlocked;

    private int incomingVoiceMessageCount;
    private int unreadSentMessageCount;
    private boolean isPhoto;

    public ContactItem(long id, String name, String nameOnServer, ContactPhoneNumber defaultPhoneNumber, ArrayList<ContactPhoneNumber> phoneNumbersList,
                       String photoURL, boolean isFavorite, int incomingVoiceMessageCount, int unreadSentMessageCount, boolean isPhoto) {
        this.id = id;
        this.name = name;
        this.nameOnServer = nameOnServer;
        this.defaultPhoneNumber = defaultPhoneNumber;
        this.phoneNumbersList = phoneNumbersList;
        this.photoURL = photoURL;
        this.isFavorite = isFavorite;
        this.incomingVoiceMessageCount = incomingVoiceMessageCount;
        this.unreadSentMessageCount = unreadSentMessageCount;
        this.isPhoto = isPhoto;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameOnServer() {
        return nameOnServer;
    }

    public void setNameOnServer(String nameOnServer) {
        this.nameOnServer = nameOnServer;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getReplayBufferPath() {
        return replayBufferPath;
    }

    public void setReplayBufferPath(String replayBufferPath) {
        this.replayBufferPath = replayBufferPath;
    }

    public ContactPhoneNumber getDefaultPhoneNumber() {
        return defaultPhoneNumber;
    }

    public void setDefaultPhoneNumber(ContactPhoneNumber defaultPhoneNumber) {
        this.defaultPhoneNumber = defaultPhoneNumber;
    }

    public long getDefaultPhoneNumberID() {
        return defaultPhoneNumberID;
    }

    public void setDefaultPhoneNumberID(long defaultPhoneNumberID) {
        this.defaultPhoneNumberID = defaultPhoneNumberID;
    }

    public ArrayList<ContactPhoneNumber> getPhoneNumbersList() {
        return phoneNumbersList;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isOutSideContact() {
        return isOutSideContact;
    }

    public void setOutSideContact(boolean isOutSideContact) {
        this.isOutSideContact = isOutSideContact;
    }

    public boolean isVozContact() {
        return isVozContact;
    }

    public void setVozContact(boolean isVozContact) {
        this.isVozContact = isVozContact;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public int getIncomingVoiceMessageCount() {
        return incomingVoiceMessageCount;
    }

    public void setIncomingVoiceMessageCount(int incomingVoiceMessageCount) {
        this.incomingVoiceMessageCount = incomingVoiceMessageCount;
    }

    public int getUnreadSentMessageCount() {
        return unreadSentMessageCount;
    }

    public void setUnreadSentMessageCount(int unreadSentMessageCount) {
        this.unreadSentMessageCount = unreadSentMessageCount;
    }

    public boolean getIsPhoto() {
        return isPhoto;
    }

    /**
     * Takes the database's Boolean as it is; null (a row from before the column existed) means no
     * photo.
     */
    public void setIsPhoto(Boolean isPhoto) {
        this.isPhoto = isPhoto != null && isPhoto;
    }
}
