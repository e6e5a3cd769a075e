/*
 * Carries one voice message as it arrives in JSON: the owning contact id, message id, file format,
 * time, recording, photo flag, photo and duration. Every field except the id is kept as a string.
 * Gson fills the fields through the SerializedName keys, several of which differ from the Java
 * names. Parcelable support lets the object move between Android components. The only constructor
 * reads from a Parcel, and writeToParcel and readFromParcel share one fixed order: a long followed
 * by seven strings.
 */
package com.almevia.voicemessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetVoiceMessageObj implements Parcelable{

	/**
	 * The JSON key id fills contactId, not a message id; the message id comes from messageID.
	 */
	@SerializedName("id")
    private long contactId;
    
	@SerializedName("messageID")
    private String messageId;
	
	@SerializedName("fileformat")
    private String fileFormat;
	
	@SerializedName("timeString")
    private String timeString;
	
	/**
	 * Filled from the JSON key record; this class stores and parcels the string as received, with
	 * no decoding.
	 */
	@SerializedName("record")
    private String recordBase64String;
	
	/**
	 * Read and written through getHavePhotoString and setHavePhotoString, whose names differ from
	 * the field's.
	 */
	@SerializedName("havePhoto")
    private String havePhoto;
	
	@SerializedName("photo")
    private String photoBase64String;
	
	/**
	 * Duration stays text; nothing in this class parses it.
	 */
	@SerializedName("duration")
    private String durationString;

    /**
     * The only constructor; values come from readFromParcel in the order writeToParcel uses.
     */
    public GetVoiceMessageObj(Parcel in) {
    	readFromParcel(in);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    	// Order is contactId, messageId, fileFormat, timeString, record, havePhoto, photo,
	    	// duration, and readFromParcel reads the same sequence.
	    	dest.writeLong(this.getContactId());
	    	dest.writeString(this.getMessageId());
	    	dest.writeString(this.getFileFormat());
	    	dest.writeString(this.getTimeString());
	    	dest.writeString(this.getRecordBase64String());
	    	dest.writeString(this.getHavePhotoString());
	    	dest.writeString(this.getPhotoBase64String());
	    	dest.writeString(this.getDurationString());
	}
	
	public void readFromParcel(Parcel source) {
		setContactId(source.readLong());
		setMessageId(source.readString());
		setFileFormat(source.readString());
		setTimeString(source.readString());
		setRecordBase64String(source.readString());
		setHavePhotoString(source.readString());
		setPhotoBase64String(source.readString());
		setDurationString(source.readString());
    }
	
	/**
	 * Android looks this field up by name to recreate objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<GetVoiceMessageObj> CREATOR = new Parcelable.Creator<GetVoiceMessageObj>() {

        @Override
        public GetVoiceMessageObj createFromParcel(Parcel source) {
            return new GetVoiceMessageObj(source);
        }

        @Override
        public GetVoiceMessageObj[] newArray(int size) {
            return new GetVoiceMessageObj[size];
        }
    };

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public String getRecordBase64String() {
		return recordBase64String;
	}

	public void setRecordBase64String(String recordBase64String) {
		this.recordBase64String = recordBase64String;
	}

	public String getHavePhotoString() {
		return havePhoto;
	}

	public void setHavePhotoString(String havePhotoString) {
		this.havePhoto = havePhotoString;
	}

	public String getPhotoBase64String() {
		return photoBase64String;
	}

	public void setPhotoBase64String(String photoBase64String) {
		this.photoBase64String = photoBase64String;
	}
	
	public String getDurationString() {
		return durationString;
	}

	public void setDurationString(String durationString) {
		this.durationString = durationString;
	}
	
}
