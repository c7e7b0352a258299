/*
 * Holds a contact's email, name and photo thumbnail URI as plain strings and lets it travel
 * between Android components as a Parcelable. The Parcel constructor reads the three strings in
 * exactly the order writeToParcel writes them: email, name, then thumbnail URI. Any added field
 * must be written and read at the same position in both methods.
 */
package com.welmerel.bizcal.ui.content;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleContact implements Parcelable {

    protected String email;
    protected String name;
    protected String photoThumbnailUri;

    public SimpleContact() {}

    public SimpleContact(String email, String name, String photoThumbnailUri) {
        this.email = email;
        this.name = name;
        this.photoThumbnailUri = photoThumbnailUri;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoThumbnailUri() {
        return photoThumbnailUri;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri) {
        this.photoThumbnailUri = photoThumbnailUri;
    }



    /**
     * Used through CREATOR when unparcelling. Null fields survive the round trip because Parcel's
     * string read and write accept null.
     */
    protected SimpleContact(Parcel in) {
        email = in.readString();
        name = in.readString();
        photoThumbnailUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(photoThumbnailUri);
    }

    @SuppressWarnings("unused")
    public static final Creator<SimpleContact> CREATOR = new Creator<SimpleContact>() {
        @Override
        public SimpleContact createFromParcel(Parcel in) {
            return new SimpleContact(in);
        }

        @Override
        public SimpleContact[] newArray(int size) {
            return new SimpleContact[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }
}
