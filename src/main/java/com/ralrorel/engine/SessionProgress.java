/*
 * Carries a session's fractional progress value together with processed and total item counts. It
 * can be passed between Android components as a Parcelable. The default constructor sets all three
 * to zero.
 */
package com.ralrorel.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionProgress implements Parcelable {

    public static final Creator CREATOR = new Creator() {
        @Override
        public SessionProgress createFromParcel(Parcel parcel) {
            return new SessionProgress(parcel);
        }

        @Override
        public SessionProgress[] newArray(int i) {
            return new SessionProgress[i];
        }
    };

    private double mValue;
    private long mItemsProgress;
    private long mItemsTotal;

    public SessionProgress() {
        this(0, 0, 0);
    }

    public SessionProgress(double value, long progress, long total) {
        mValue = value;
        mItemsProgress = progress;
        mItemsTotal = total;
    }

    public double getValue() {
        return mValue;
    }

    /**
     * Scales the fraction by max, truncates toward zero and caps the result at max: value 0.456
     * with max 100 gives 45, and value 1.2 gives 100.
     */
    public int getValueAsInt(int max) {
        return Math.min((int) (mValue * max), max);
    }

    public long getItemsProgress() {
        return mItemsProgress;
    }

    public long getItemsTotal() {
        return mItemsTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(mValue);
        out.writeLong(mItemsProgress);
        out.writeLong(mItemsTotal);
    }

    /**
     * Reads fields in the same order writeToParcel writes them (value, items done, total), so the
     * two methods must always change together.
     */
    protected SessionProgress(Parcel in) {
        mValue = in.readDouble();
        mItemsProgress = in.readLong();
        mItemsTotal = in.readLong();
    }
}
