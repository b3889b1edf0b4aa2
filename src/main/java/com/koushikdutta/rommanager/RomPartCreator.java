/*
 * Parcelable creator that rebuilds a RomPart through its Parcel constructor and makes RomPart
 * arrays of the requested size.
 */
package com.koushikdutta.rommanager;

import android.os.Parcel;
import android.os.Parcelable;

class RomPartCreator implements Parcelable.Creator {
    @Override
    public RomPart createFromParcel(Parcel source) {
        return new RomPart(source);
    }

    @Override
    public RomPart[] newArray(int size) {
        return new RomPart[size];
    }
}
