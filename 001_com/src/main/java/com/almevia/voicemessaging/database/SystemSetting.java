/*
 * Holds one settings row: an id, a SystemUpdateSince value, an auth code and an address book hash,
 * each nullable, with plain getters and setters.
 */
package com.almevia.voicemessaging.database;

/**
 * Entity holding system-wide settings.
 */
public class SystemSetting {

    private Long id;
    /**
     * A boxed Long, so an unset value is null and must be checked before it is unboxed into a
     * primitive.
     */
    private Long SystemUpdateSince;
    /**
     * AuthCode and AddressBookHash are plain Strings stored as given; the class does no format or
     * emptiness checks.
     */
    private String AuthCode;
    private String AddressBookHash;

    public SystemSetting() {
    }

    public SystemSetting(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order: id, SystemUpdateSince, AuthCode, AddressBookHash. The
     * id-only constructor leaves the other three null.
     */
    public SystemSetting(Long id, Long SystemUpdateSince, String AuthCode, String AddressBookHash) {
        this.id = id;
        this.SystemUpdateSince = SystemUpdateSince;
        this.AuthCode = AuthCode;
        this.AddressBookHash = AddressBookHash;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSystemUpdateSince() {
        return SystemUpdateSince;
    }

    public void setSystemUpdateSince(Long SystemUpdateSince) {
        this.SystemUpdateSince = SystemUpdateSince;
    }

    public String getAuthCode() {
        return AuthCode;
    }

    public void setAuthCode(String AuthCode) {
        this.AuthCode = AuthCode;
    }

    public String getAddressBookHash() {
        return AddressBookHash;
    }

    public void setAddressBookHash(String AddressBookHash) {
        this.AddressBookHash = AddressBookHash;
    }

}
