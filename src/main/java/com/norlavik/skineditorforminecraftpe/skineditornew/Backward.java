/*
 * Parcelable undo record. writeToParcel writes id, name and color in that order, and the Parcel
 * constructor reads them back in the same order. Changing one order without the other mixes up the
 * fields.
 */
package com.norlavik.skineditorforminecraftpe.skineditornew;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One undo record: the stroke's click counter, the cell name and the cell's previous colour.
 */
public class Backward implements Parcelable {
    public int id;
    public char[] name;
    public char[] color;

    public Backward() {
    }

    protected Backward(Parcel in) {
        id = in.readInt();
        // A null array written with writeCharArray comes back as null from createCharArray.
        name = in.createCharArray();
        color = in.createCharArray();
    }

    public static final Creator<Backward> CREATOR = new Creator<Backward>() {
        @Override
        public Backward createFromParcel(Parcel in) {
            return new Backward(in);
        }

        @Override
        public Backward[] newArray(int size) {
            return new Backward[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the record contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeCharArray(name);
        dest.writeCharArray(color);
    }
}
