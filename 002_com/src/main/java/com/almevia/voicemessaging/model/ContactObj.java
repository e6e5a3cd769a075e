/*
 * Holds one contact's data: id, name, photo fields, a replay buffer path and two message counters.
 * Gson maps it from JSON through the SerializedName keys, and it implements Parcelable so it can
 * pass between Android components. A Parcel is read back by position, so writeToParcel and
 * readFromParcel must keep the same field order. CREATOR rebuilds objects through the Parcel
 * constructor, which reads in that order.
 */
package com.almevia.voicemessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactObj implements Parcelable{

	@SerializedName("id")
    private long id;

    @SerializedName("photoUrl")
    private String photoUrl = "";

    @SerializedName("photoHash")
    private String photoHash;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key starts with a capital letter, matching the field name exactly.
     */
    @SerializedName("ReplayBufferPath")
    private String ReplayBufferPath;
    @SerializedName("totalUnplayedMessages")
    private int totalUnplayedMessages;
    @SerializedName("totalNewMessages")
    private int totalNewMessages;

    /**
     * Kept as a String rather than a boolean, both in JSON and in the parcel.
     */
    @SerializedName("isPhoto")
    private String isPhoto;

    public ContactObj(long id, String photoUrl, String photoHash, String name, String ReplayBufferPath,int totalUnplayedMessages,int totalNewMessages,String isPhoto) {
        this.id = id;
        this.photoUrl = photoUrl;
        this.photoHash = photoHash;
        this.name = name;
        this.ReplayBufferPath = ReplayBufferPath;
        this.totalUnplayedMessages = totalUnplayedMessages;
        this.totalNewMessages = totalNewMessages;
        this.isPhoto = isPhoto;
    }

    /**
     * Used by CREATOR; every field comes from readFromParcel, so the Parcel must have been written
     * by writeToParcel.
     */
    public ContactObj(Parcel in) {
    	readFromParcel(in);
    }
    
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoHash() {
		return photoHash;
	}

	public void setPhotoHash(String photoHash) {
		this.photoHash = photoHash;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReplayBufferPath() {
		return ReplayBufferPath;
	}

	public void setReplayBufferPath(String replayBufferPath) {
		ReplayBufferPath = replayBufferPath;
	}

	
	public int getTotalUnplayedMessages() {
		return totalUnplayedMessages;
	}

	public void setTotalUnplayedMessages(int totalUnplayedMessages) {
		this.totalUnplayedMessages = totalUnplayedMessages;
	}
	

	public int getTotalNewMessages() {
		return totalNewMessages;
	}

	public void setTotalNewMessages(int totalNewMessages) {
		this.totalNewMessages = totalNewMessages;
	}
	

	public String getIsPhoto() {
		return isPhoto;
	}

	public void setIsPhoto(String isPhoto) {
		this.isPhoto = isPhoto;
	}

	@Override
	public int describeContents() {
		// Zero because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    	// Layout is one long, four strings (photo URL, hash, name, replay path), two ints,
	    	// then isPhoto as a string. A new field must go into the same place in readFromParcel.
	    	dest.writeLong(this.getId());
			dest.writeString(this.getPhotoUrl());
			dest.writeString(this.getPhotoHash());
			dest.writeString(this.getName());
			dest.writeString(this.getReplayBufferPath());
			dest.writeInt(this.getTotalUnplayedMessages());
			dest.writeInt(this.getTotalNewMessages());
			dest.writeString(this.getIsPhoto());
	}
	
	public void readFromParcel(Parcel source) {
		// Reads must mirror writeToParcel one for one; a missing or extra read shifts every later
		// value into the wrong field.
		setId(source.readLong());
		setPhotoUrl(source.readString());
		setPhotoHash(source.readString());
		setName(source.readString());
		setReplayBufferPath(source.readString());
		setTotalUnplayedMessages(source.readInt());
		setTotalNewMessages(source.readInt());
		setIsPhoto(source.readString());
    }
	
	/**
	 * Android looks up this static field by name to rebuild ContactObj values and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ContactObj> CREATOR = new Parcelable.Creator<ContactObj>() {

        @Override
        public ContactObj createFromParcel(Parcel source) {
            return new ContactObj(source);
        }

        @Override
        public ContactObj[] newArray(int size) {
            return new ContactObj[size];
        }
    };
	
	
}
