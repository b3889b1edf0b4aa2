/*
 * Holds a ROM package's name, install-script number, download parts and file list, and carries
 * them across a Parcel. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order; CREATOR exposes that constructor to the
 * Parcelable framework.
 */
package com.koushikdutta.rommanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RomPackage implements Parcelable {
    /**
     * Lets Android rebuild instances and typed arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<RomPackage> CREATOR = new Parcelable.Creator<RomPackage>() {
        public RomPackage createFromParcel(Parcel in) {
            return new RomPackage(in);
        }

        public RomPackage[] newArray(int size) {
            return new RomPackage[size];
        }
    };

    public RomPackage() {
    }

    /**
     * Must read in exactly the order writeToParcel writes (string, int, parcelable array, string
     * list) or every later field is misread.
     */
    RomPackage(Parcel in) {
        mName = in.readString();
        mInstallScript = in.readInt();
        Parcelable[] parts = in.readParcelableArray(RomPart.class.getClassLoader());
        // Reads into the list created by the field initializer, which runs before this constructor
        // body.
        in.readStringList(mFiles);
        mParts = new RomPart[parts.length];
        for (int i = 0; i < parts.length; i++)
            mParts[i] = (RomPart)parts[i];
    }

    String mName;
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mInstallScript);
        dest.writeParcelableArray(mParts, flags);
        dest.writeStringList(mFiles);
    }

    /**
     * Starts at 1 unless setInstallScript changes it.
     */
    int mInstallScript = 1;
    RomPart[] mParts;
    ArrayList<String> mFiles = new ArrayList<String>();

    public void setParts(RomPart[] parts) {
        mParts = parts;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setInstallScript(int installScript) {
        mInstallScript = installScript;
    }
}
