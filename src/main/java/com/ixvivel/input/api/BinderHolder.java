package com.ixvivel.input.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Carries an IBinder across an Intent or Bundle under KEY. The binder is written as a strong
 * reference, so the receiver gets a live handle rather than a copy.
 */
@Keep
public class BinderHolder implements Parcelable {
    public static final String KEY = "com.ixvivel.input.api.intent.extra.BINDER";

    public final IBinder binder;

    public BinderHolder(IBinder binder) {
        this.binder = binder;
    }

    public BinderHolder(Parcel in) {
        binder = in.readStrongBinder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    /**
     * Parcelable requires this static CREATOR field, and it is looked up by name, so it must
     * survive shrinking.
     */
    @Keep
    public static final Parcelable.Creator<BinderHolder> CREATOR = new Creator<BinderHolder>() {
        @Override
        public BinderHolder createFromParcel(Parcel in) {
            return new BinderHolder(in);
        }

        @Override
        public BinderHolder[] newArray(int size) {
            return new BinderHolder[size];
        }
    };
}
