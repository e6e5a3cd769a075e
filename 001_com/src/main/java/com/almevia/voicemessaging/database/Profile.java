/*
 * Holds the user's profile row, with getters and setters. Its fields are an id, a name, a country
 * code, a registered phone number and its hash, a photo URL, a HashWatch integer and a preferred
 * language. Every field is boxed or a String, so any may be null. Only the full constructor sets
 * them all at once; the other two leave every field but id null.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity holding the user's profile.
 */
public class Profile {

    /**
     * Row key; it stays null until one is assigned through the constructor or setId.
     */
    private Long id;
    private String Name;
    private String CountryCode;
    /**
     * The number and its hash are separate fields with separate setters, and nothing here keeps
     * the hash in step when the number changes.
     */
    private String RegisteredPhoneNumber;
    private String RegisteredPhoneHash;
    private String PhotoURL;
    /**
     * A boxed Integer, so an unset value reads as null rather than 0; code that compares it to a
     * number must check for null first to avoid an unboxing NullPointerException.
     */
    private Integer HashWatch;
    private String PreferredLanguage;

    public Profile() {
    }

    public Profile(Long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given with no checks, so null or empty strings pass through
     * unchanged.
     */
    public Profile(Long id, String Name, String CountryCode, String RegisteredPhoneNumber, String RegisteredPhoneHash, String PhotoURL, Integer HashWatch, String PreferredLanguage) {
        this.id = id;
        this.Name = Name;
        this.CountryCode = CountryCode;
        this.RegisteredPhoneNumber = RegisteredPhoneNumber;
        this.RegisteredPhoneHash = RegisteredPhoneHash;
        this.PhotoURL = PhotoURL;
        this.HashWatch = HashWatch;
        this.PreferredLanguage = PreferredLanguage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public String getRegisteredPhoneNumber() {
        return RegisteredPhoneNumber;
    }

    public void setRegisteredPhoneNumber(String RegisteredPhoneNumber) {
        this.RegisteredPhoneNumber = RegisteredPhoneNumber;
    }

    public String getRegisteredPhoneHash() {
        return RegisteredPhoneHash;
    }

    public void setRegisteredPhoneHash(String RegisteredPhoneHash) {
        this.RegisteredPhoneHash = RegisteredPhoneHash;
    }

    public String getPhotoURL() {
        return PhotoURL;
    }

    public void setPhotoURL(String PhotoURL) {
        this.PhotoURL = PhotoURL;
    }

    public Integer getHashWatch() {
        return HashWatch;
    }

    public void setHashWatch(Integer HashWatch) {
        this.HashWatch = HashWatch;
    }

    public String getPreferredLanguage() {
        return PreferredLanguage;
    }

    public void setPreferredLanguage(String PreferredLanguage) {
        this.PreferredLanguage = PreferredLanguage;
    }

}
