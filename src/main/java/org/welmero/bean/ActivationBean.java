/*
 * Carries a single action string across a Parcel. The Parcel constructor and writeToParcel each
 * handle just that string and must stay in step. CREATOR lets Android rebuild instances from
 * parcels.
 */
package org.welmero.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data of the cloud "activation" broadcast.
 */
public class ActivationBean implements Parcelable {

    public String action;

    public ActivationBean(String action) {
        this.action = action;
    }

    protected ActivationBean(Parcel in) {
        action = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<ActivationBean> CREATOR = new Creator<ActivationBean>() {
        @Override
        public ActivationBean createFromParcel(Parcel in) {
            return new ActivationBean(in);
        }

        @Override
        public ActivationBean[] newArray(int size) {
            return new ActivationBean[size];
        }
    };
}
