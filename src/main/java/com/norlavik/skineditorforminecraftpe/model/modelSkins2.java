/*
 * Holds one saved skin: its row id, name, b64 string, type flag, hash icon key and last-update
 * string, with a getter and setter for each. It is Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order, or values
 * would be read into the wrong fields.
 */
package com.norlavik.skineditorforminecraftpe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class modelSkins2 implements Parcelable {

    public Long id;
    private String name;
    private String b64;
    private boolean type;
    private String hashIcon;
    private String lastUpdate;

    public modelSkins2() {
    }

    public modelSkins2(Long id, String name, String b64, boolean type, String hashIcon, String lastUpdate) {
        this.id = id;
        this.name = name;
        this.b64 = b64;
        this.type = type;
        this.hashIcon = hashIcon;
        this.lastUpdate = lastUpdate;
    }

    protected modelSkins2(Parcel in) {
        // The id goes through writeValue and readValue, so a null id survives the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        b64 = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        type = in.readByte() != 0;
        hashIcon = in.readString();
        lastUpdate = in.readString();
    }

    public static final Creator<modelSkins2> CREATOR = new Creator<modelSkins2>() {
        @Override
        public modelSkins2 createFromParcel(Parcel in) {
            return new modelSkins2(in);
        }

        @Override
        public modelSkins2[] newArray(int size) {
            return new modelSkins2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(b64);
        dest.writeByte((byte) (type ? 1 : 0));
        dest.writeString(hashIcon);
        dest.writeString(lastUpdate);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getB64() {
        return b64;
    }

    public void setB64(String b64) {
        this.b64 = b64;
    }

    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public String getHashIcon() {
        return hashIcon;
    }

    public void setHashIcon(String hashIcon) {
        this.hashIcon = hashIcon;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
