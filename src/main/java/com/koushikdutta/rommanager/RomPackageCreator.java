/*
 * Parcelable creator that rebuilds a RomPackage through its Parcel constructor and makes
 * RomPackage arrays of the requested size.
 */
package com.koushikdutta.rommanager;

import android.os.Parcel;
import android.os.Parcelable;

class RomPackageCreator implements Parcelable.Creator {
    @Override
    public RomPackage createFromParcel(Parcel source) {
        return new RomPackage(source);
    }

    @Override
    public RomPackage[] newArray(int size) {
        return new RomPackage[size];
    }
}
