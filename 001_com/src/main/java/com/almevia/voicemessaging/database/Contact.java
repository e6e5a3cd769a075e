/*
 * Holds one contact's values in twenty-one boxed fields with plain getters and setters, and no
 * checks, defaults or derived values. Every field is null until a constructor or setter fills it,
 * so null means "not set" and callers must test before unboxing. No method depends on another, so
 * fields can be set in any order.
 */
package com.almevia.voicemessaging.database;

public class Contact {

    /**
     * A Long rather than long, so a contact can exist with no id at all, as the no-argument
     * constructor leaves it.
     */
    private Long id;
    private String LocalName;
    private String NameOnServer;
    private String PhotoURL;
    private String PhotoHash;
    private Long DefaultPhoneNumberID;
    /**
     * The Boolean flags are three-valued: null, true or false. Writing if
     * (contact.getIsFavorite()) throws NullPointerException when the flag was never set, while
     * Boolean.TRUE.equals(contact.getIsFavorite()) treats null as false.
     */
    private Boolean IsFavorite;
    private Integer FavoritePosition;
    /**
     * The Integer counters start null as well, so arithmetic such as getTotalNewMessages() + 1
     * unboxes and throws when the value was never set.
     */
    private Integer TotalUnplayedMessages;
    private Integer TotalNewMessages;
    private String ReplayBufferPath;
    private Long ReplayBufferServerTime;
    private Boolean IsRecent;
    private Integer RecentPosition;
    private Long RecentTime;
    private Boolean IsOutsideContact;
    private Boolean IsVozContact;
    private Long ContactDeviceID;
    private Integer FavoriteScore;
    private Boolean IsSelfContact;
    private Boolean IsPhoto;

    /**
     * Leaves every field null, including id.
     */
    public Contact() {
    }

    /**
     * Sets only the id; every other field stays null until its setter is called.
     */
    public Contact(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and follow the field declaration order. Neighbouring parameters
     * share types, such as the three Integers FavoritePosition, TotalUnplayedMessages and
     * TotalNewMessages or the Booleans IsOutsideContact and IsVozContact, so swapping two of them
     * compiles without error and stores values in the wrong fields. Adding a field means updating
     * this signature and every call.
     */
    public Contact(Long id, String LocalName, String NameOnServer, String PhotoURL, String PhotoHash, Long DefaultPhoneNumberID,
            Boolean IsFavorite, Integer FavoritePosition, Integer TotalUnplayedMessages, Integer TotalNewMessages, String ReplayBufferPath,
            Long ReplayBufferServerTime, Boolean IsRecent, Integer RecentPosition, Long RecentTime, Boolean IsOutsideContact, Boolean IsVozContact,
            Long ContactDeviceID, Integer FavoriteScore, Boolean IsSelfContact, Boolean IsPhoto) {
        this.id = id;
        this.LocalName = LocalName;
        this.NameOnServer = NameOnServer;
        this.PhotoURL = PhotoURL;
        this.PhotoHash = PhotoHash;
        this.DefaultPhoneNumberID = DefaultPhoneNumberID;
        this.IsFavorite = IsFavorite;
        this.FavoritePosition = FavoritePosition;
        this.TotalUnplayedMessages = TotalUnplayedMessages;
        this.TotalNewMessages = TotalNewMessages;
        this.ReplayBufferPath = ReplayBufferPath;
        this.ReplayBufferServerTime = ReplayBufferServerTime;
        this.IsRecent = IsRecent;
        this.RecentPosition = RecentPosition;
        this.RecentTime = RecentTime;
        this.IsOutsideContact = IsOutsideContact;
        this.IsVozContact = IsVozContact;
        this.ContactDeviceID = ContactDeviceID;
        this.FavoriteScore = FavoriteScore;
        this.IsSelfContact = IsSelfContact;
        this.IsPhoto = IsPhoto;
    }

    /**
     * Getters return the stored references as they are. String, Long, Integer and Boolean are
     * immutable, so a caller cannot change the contact through a returned value.
     */
    public Long getId() {
        return id;
    }

    /**
     * The id can be changed or cleared after construction; nothing here keeps it consistent with
     * any other field.
     */
    public void setId(Long Id) {
        this.id = Id;
    }

    public String getLocalName() {
        return LocalName;
    }

    public void setLocalName(String LocalName) {
        this.LocalName = LocalName;
    }

    public String getNameOnServer() {
        return NameOnServer;
    }

    public void setNameOnServer(String NameOnServer) {
        this.NameOnServer = NameOnServer;
    }

    public String getPhotoURL() {
        return PhotoURL;
    }

    public void setPhotoURL(String PhotoURL) {
        this.PhotoURL = PhotoURL;
    }

    public String getPhotoHash() {
        return PhotoHash;
    }

    public void setPhotoHash(String PhotoHash) {
        this.PhotoHash = PhotoHash;
    }

    public Long getDefaultPhoneNumberID() {
        return DefaultPhoneNumberID;
    }

    public void setDefaultPhoneNumberID(Long DefaultPhoneNumberID) {
        this.DefaultPhoneNumberID = DefaultPhoneNumberID;
    }

    public Boolean getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(Boolean IsFavorite) {
        this.IsFavorite = IsFavorite;
    }

    public Integer getFavoritePosition() {
        return FavoritePosition;
    }

    public void setFavoritePosition(Integer FavoritePosition) {
        this.FavoritePosition = FavoritePosition;
    }

    public Integer getTotalUnplayedMessages() {
        return TotalUnplayedMessages;
    }

    public void setTotalUnplayedMessages(Integer TotalUnplayedMessages) {
        this.TotalUnplayedMessages = TotalUnplayedMessages;
    }

    public Integer getTotalNewMessages() {
        return TotalNewMessages;
    }

    public void setTotalNewMessages(Integer TotalNewMessages) {
        this.TotalNewMessages = TotalNewMessages;
    }

    public String getReplayBufferPath() {
        return ReplayBufferPath;
    }

    public void setReplayBufferPath(String ReplayBufferPath) {
        this.ReplayBufferPath = ReplayBufferPath;
    }

    public Long getReplayBufferServerTime() {
        return ReplayBufferServerTime;
    }

    public void setReplayBufferServerTime(Long ReplayBufferServerTime) {
        this.ReplayBufferServerTime = ReplayBufferServerTime;
    }

    public Boolean getIsRecent() {
        return IsRecent;
    }

    public void setIsRecent(Boolean IsRecent) {
        this.IsRecent = IsRecent;
    }

    public Integer getRecentPosition() {
        return RecentPosition;
    }

    public void setRecentPosition(Integer RecentPosition) {
        this.RecentPosition = RecentPosition;
    }

    public Long getRecentTime() {
        return RecentTime;
    }

    public void setRecentTime(Long RecentTime) {
        this.RecentTime = RecentTime;
    }

    public Boolean getIsOutsideContact() {
        return IsOutsideContact;
    }

    public void setIsOutsideContact(Boolean IsOutsideContact) {
        this.IsOutsideContact = IsOutsideContact;
    }

    public Boolean getIsVozContact() {
        return IsVozContact;
    }

    public void setIsVozContact(Boolean IsVozContact) {
        this.IsVozContact = IsVozContact;
    }

    public Long getContactDeviceID() {
        return ContactDeviceID;
    }

    public void setContactDeviceID(Long ContactDeviceID) {
        this.ContactDeviceID = ContactDeviceID;
    }

    public Integer getFavoriteScore() {
        return FavoriteScore;
    }

    public void setFavoriteScore(Integer favoriteScore) {
        this.FavoriteScore = favoriteScore;
    }

    public Boolean getIsSelfContact() {
        return IsSelfContact;
    }

    public void setIsSelfContact(Boolean IsSelfContact) {
        this.IsSelfContact = IsSelfContact;
    }

    /**
     * Like the other Boolean getters, this returns null when the value was never set.
     */
    public Boolean getIsPhoto() {
        return IsPhoto;
    }

    public void setIsPhoto(Boolean IsPhoto) {
        this.IsPhoto = IsPhoto;
    }

}
