/*
 * One downloadable piece of a RomPackage, holding a name, a referer and a list of URLs.
 * writeToParcel writes them in that order, and the private constructor reads them back in the same
 * order.
 */
package com.koushikdutta.rommanager.install;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RomPart implements Parcelable {
    public ArrayList<String> mUrls = new ArrayList<String>();
    public String mName;
    public String mReferer;
    
    public static final Parcelable.Creator<RomPart> CREATOR = new Parcelable.Creator<RomPart>() {
        public RomPart createFromParcel(Parcel in) {
            return new RomPart(in);
        }

        public RomPart[] newArray(int size) {
            return new RomPart[size];
        }
    };

    public RomPart() {
    }

    private RomPart(Parcel in) {
        mName = in.readString();
        mReferer = in.readString();
        // The urls are read into the list made by the field initializer.
        in.readStringList(mUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mReferer);
        dest.writeStringList(mUrls);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up here.
     */
    public void setUrls(ArrayList<String> urls) {
        mUrls = urls;
    }

    public ArrayList<String> getUrls() {
        return mUrls;
    }
    
    public String getReferer() {
        return mReferer;
    }
    
    public void setReferer(String referer) {
        mReferer = referer;
    }
}
