/*
 * Holds one CURRENT_CONTACT_VERSION row, a ContactDeviceID key and a Version number, both
 * nullable, which CurrentContactVersionDao reads and writes.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity mapped to table CURRENT_CONTACT_VERSION.
 */
public class CurrentContactVersion {

    private Long ContactDeviceID;
    private Integer Version;

    public CurrentContactVersion() {
    }

    /**
     * Leaves Version null, which the DAO writes as a NULL VERSION column.
     */
    public CurrentContactVersion(Long ContactDeviceID) {
        this.ContactDeviceID = ContactDeviceID;
    }

    public CurrentContactVersion(Long ContactDeviceID, Integer Version) {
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
