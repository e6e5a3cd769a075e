/*
 * Holds a full status reply that Gson maps from JSON: the user's profile, a meta summary, new and
 * unplayed messages, the users listed under "users_in_voz", configs and notices. It has no
 * constructor, so only Gson or the setters fill it. Any key missing from the JSON leaves the
 * matching field null, lists included, so callers should check them before use. Unlike HelloObj,
 * it is not Parcelable.
 */
package com.almevia.voicemessaging.model.status;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusObj {

    /**
     * This uses the Gson-only MyProfileObj from this package, not the Parcelable one in the
     * myprofile package.
     */
    @SerializedName("profile")
    private MyProfileObj myProfile;

    @SerializedName("meta")
    private MetaObj meta;

    @SerializedName("new_messages")
    private List<NewMessageObj> newMessages;

    @SerializedName("unplayed_messages")
    private List<UnplayedMessageObj> unplayedMessages;

    @SerializedName("users_in_voz")
    private List<UserInVozProfileObj> usersInVozProfiles;

    @SerializedName("configs")
    private ConfigsObj configs;

    @SerializedName("notices")
    private List<NoticesObj> notices;

    public MyProfileObj getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(MyProfileObj myProfile) {
        this.myProfile = myProfile;
    }

    public MetaObj getMeta() {
        return meta;
    }

    public void setMeta(MetaObj meta) {
        this.meta = meta;
    }

    public List<NewMessageObj> getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(List<NewMessageObj> newMessages) {
        this.newMessages = newMessages;
    }

    public List<UnplayedMessageObj> getUnplayedMessages() {
        return unplayedMessages;
    }

    public void setUnplayedMessages(List<UnplayedMessageObj> unplayedMessages) {
        this.unplayedMessages = unplayedMessages;
    }

    public List<UserInVozProfileObj> getUsersInVozProfiles() {
        return usersInVozProfiles;
    }

    public void setUsersInVozProfiles(List<UserInVozProfileObj> usersInVozProfiles) {
        this.usersInVozProfiles = usersInVozProfiles;
    }

    public ConfigsObj getConfigs() {
        return configs;
    }

    public void setConfigs(ConfigsObj configs) {
        this.configs = configs;
    }

    public List<NoticesObj> getNotices() {
        return notices;
    }

    public void setNotices(List<NoticesObj> notices) {
        this.notices = notices;
    }
}
