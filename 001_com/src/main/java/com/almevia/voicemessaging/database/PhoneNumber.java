/*
 * Holds one row of the PHONE_NUMBER table as plain fields, each with a getter and a setter.
 * PhoneNumberDao builds it from cursor rows with the five-argument constructor and reads it field
 * by field when writing.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity mapped to table PHONE_NUMBER.
 */
public class PhoneNumber {

    private Long id;
    private String Number;
    private String Type;
    private String Hash;
    private Long ContactID;

    public PhoneNumber() {
    }

    /**
     * Only the id is set here; the other fields stay null, and PhoneNumberDao writes them as NULL
     * columns.
     */
    public PhoneNumber(Long id) {
        this.id = id;
    }

    public PhoneNumber(Long id, String Number, String Type, String Hash, Long ContactID) {
        this.id = id;
        this.Number = Number;
        this.Type = Type;
        this.Hash = Hash;
        this.ContactID = ContactID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getHash() {
        return Hash;
    }

    public void setHash(String Hash) {
        this.Hash = Hash;
    }

    public Long getContactID() {
        return ContactID;
    }

    public void setContactID(Long ContactID) {
        this.ContactID = ContactID;
    }

}
