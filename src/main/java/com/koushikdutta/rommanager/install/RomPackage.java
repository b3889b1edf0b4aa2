/*
 * Carries a ROM to install between screens as a Parcelable: its name, icon, install-script value,
 * delta flag, parts, file paths and zipFiles. The private constructor must read fields in exactly
 * the order writeToParcel writes them: name, install script, parts, files, icon, delta flag,
 * zipFiles. Changing one side without the other misreads every later field.
 */
package com.koushikdutta.rommanager.install;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RomPackage implements Parcelable {
    public RomPart[] mParts;
    String mName;
    String mIcon;
    ArrayList<String> mFiles = new ArrayList<String>();
    /**
     * Defaults to 1, so a package that never calls setInstallScript counts as install-script mode
     * in InstallActivity, which tests for non-zero.
     */
    int mInstallScript = 1;
    boolean mUseDeltas = false;
    /** Zips the user queued to install after this package. */
    public ArrayList<String> zipFiles = new ArrayList<String>();
    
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

    private RomPackage(Parcel in) {
        mName = in.readString();
        mInstallScript = in.readInt();
        // RomPart's class loader is needed for the parts to unmarshal as RomPart. The array comes
        // back as Parcelable[], so each element is cast below.
        Parcelable[] parts = in.readParcelableArray(RomPart.class.getClassLoader());
        // Reads into the list already created by the field initializer, and zipFiles is read the
        // same way below.
        in.readStringList(mFiles);
        mParts = new RomPart[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mParts[i] = (RomPart)parts[i];
        }
        mIcon = in.readString();
        // The boolean travels as an int written as 1 or 0, and any non-zero value reads back as
        // true.
        mUseDeltas = in.readInt() != 0;
        in.readStringList(zipFiles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mInstallScript);
        dest.writeParcelableArray(mParts, flags);
        dest.writeStringList(mFiles);
        dest.writeString(mIcon);
        dest.writeInt(mUseDeltas ? 1 : 0);
        dest.writeStringList(zipFiles);
    }

    public void setParts(RomPart[] parts) {
        mParts = parts;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setInstallScript(int installScript) {
        mInstallScript = installScript;
    }

    public String getName() {
        return mName;
    }

    public RomPart[] getParts() {
        return mParts;
    }

    /**
     * Returns the stored list itself, which is why InstallActivity copies it before changing it.
     */
    public ArrayList<String> getFiles() {
        return mFiles;
    }
    
    public int getInstallScript() {
        return mInstallScript;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }
    
    public boolean getUseDeltas() {
        return mUseDeltas;
    }
    
    public void setUseDeltas(boolean useDeltas) {
        mUseDeltas = useDeltas;
    }
}
