/*
 * An immutable latitude and longitude pair that can be put in an Intent or Bundle as a Parcelable.
 */
package com.norsazo.cooper.stockist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude pair, such as the place a stockist search was made around.
 */
public class GeoLocation implements Parcelable {

    private final double latitude;
    private final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written first; createFromParcel reads the values back in this same order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {

        @Override
        public GeoLocation createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first readDouble becomes the
            // latitude.
            return new GeoLocation(parcel.readDouble(), parcel.readDouble());
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };
}
