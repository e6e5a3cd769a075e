/*
 * Holds one row of LATEST_CONTACT_VERSION: a contact device id, which is the row key, and a
 * version number, both boxed so either can be null.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity mapped to table LATEST_CONTACT_VERSION.
 */
public class LatestContactVersion {

    /**
     * LatestContactVersionDao uses this as the primary key and overwrites it with the SQLite row
     * id after an insert.
     */
    private Long ContactDeviceID;
    /**
     * Null is kept as SQL NULL rather than 0, because the DAO binds this value only when it is
     * present and reads NULL back as null.
     */
    private Integer Version;

    public LatestContactVersion() {
    }

    public LatestContactVersion(Long ContactDeviceID) {
        this.ContactDeviceID = ContactDeviceID;
    }

    public LatestContactVersion(Long ContactDeviceID, Integer Version) {
        this.ContactDeviceID = ContactDeviceID;
        this.Version = Version;
    }

    public Long getContactDeviceID() {
        return ContactDeviceID;
    }

    public void setContactDeviceID(Long ContactDeviceID) {
        this.ContactDeviceID = ContactDeviceID;
    }

    public Integer getVersion() {
        return Version;
    }

    public void setVersion(Integer Version) {
        this.Version = Version;
    }

}
