/*
 * Parcelable value holding a stockist's name, Android Address, website and email address. Display
 * strings come from the Address: a multi-line formatted address, a one-line form, a subtitle and
 * the phone number. Distance to a point is computed from the Address coordinates. Parceling writes
 * and reads the four fields in the same fixed order. Equality compares the text fields, the postal
 * code and the coordinates, with each coordinate checked only when both sides have it. Most
 * methods need a non-null Address.
 */
package com.norsazo.cooper.stockist;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;

/**
 * A stockist who can provide Cooper products.
 */
public class Stockist implements Parcelable {

    private String name;
    private Address address;
    private String emailAddress;
    private String website;

    /**
     * The parameters take website before emailAddress, which is the reverse of the field order.
     */
    public Stockist(String name, Address address, String website, String emailAddress) {
        this.name = name;
        this.address = address;
        this.website = website;
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Method takes the parameters specified, and returns the distance between them and the latitude/longitude of the stockist
     * @param latitude The latitude for which you want to determine distance
     * @param longitude The longitude for which you want to determine distance
     * @return  The distance from the given latitudeLongitude to the stockists
     */
    public double getDistanceFromLatitudeLongitude(double latitude, double longitude)
    {
        // Returns the distance in metres from Location.distanceBetween, or -1 when either
        // coordinate is missing, so callers must treat a negative value as unknown.
        if (this.address.hasLatitude() && this.address.hasLongitude()) {
            float result[] = new float[1];
            Location.distanceBetween(this.address.getLatitude(), this.address.getLongitude(), latitude, longitude, result);
            return result[0];
        }

        // This store has no location on the map
        return -1;
    }

    /**
     * Method returns a single line of the formatted address with the commas removed
     * @return a subtitle
     */
    public String getSubtitle() {
        String subtitle = this.getFormattedAddress();
        // Example: "12 High St, Rd,\nTown" cuts at the first newline to "12 High St, Rd,", and
        // removing commas gives "12 High St Rd". With no newline the whole string is used.
        int lineEnd = subtitle.indexOf("\n");
        if (lineEnd < 0) {
            lineEnd = subtitle.length();
        }
        return subtitle.substring(0, lineEnd).replace(",", "");
    }

    /**
     * Method returns address details and phone number
     * @return address details and phone number
     */
    public String getFormattedAddressAndPhoneNumber(){
        // getPhoneNumber returns "" when there is no phone, so the result then ends with a blank
        // line.
        return getFormattedAddress() + "\n\n" + getPhoneNumber();
    }

    public String getFormattedAddress(){
        StringBuilder sb = new StringBuilder();
        Address address = this.getAddress();

        // Android returns -1 from getMaxAddressLineIndex when there are no lines, so the loop is
        // skipped. Blank lines are dropped, and ",\n" goes only between kept lines.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String addressLine = address.getAddressLine(i);
            if (addressLine != null && !addressLine.trim().equals("")) {
                if (sb.length() != 0) {
                    sb.append(",\n");
                }
                sb.append(addressLine.trim());
            }
        }
        // A postal code of "0" counts as absent. Example: lines "1 Main St" and "Springfield",
        // postcode "1234", country "Australia" give "1 Main St,\nSpringfield,\n1234\nAustralia".
        if (address.getPostalCode() == null || address.getPostalCode().trim().equals("") ||
                address.getPostalCode().trim().equals("0")) {
            // Ignore a blank or null post code
        } else {
            sb.append(",\n");
            sb.append(this.address.getPostalCode().trim());
        }

        if (address.getCountryName() != null && !address.getCountryName().trim().equals("")) {
            sb.append("\n");
            sb.append(address.getCountryName().trim());
        }

        return sb.toString();
    }

    public String getFormattedAddressOnOneLine() {
        // Commas stay, so the example above becomes "1 Main St, Springfield, 1234 Australia".
        return this.getFormattedAddress().replace("\n", " ");
    }

    public String getPhoneNumber() {
        return (this.getAddress().getPhone() != null) ? this.getAddress().getPhone().trim() : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly.
        dest.writeString(name);
        dest.writeParcelable(address, flags);
        dest.writeString(emailAddress);
        dest.writeString(website);
    }

    // Need this private constructor for the parcelable creator:
    private Stockist(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        name = parcel.readString();
        // Address's own class loader is passed so the nested Parcelable can be recreated.
        address = parcel.readParcelable(Address.class.getClassLoader());
        emailAddress = parcel.readString();
        website = parcel.readString();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (object.getClass() != getClass()) {
            return false;
        }

        Stockist rhs = (Stockist)object;
        // A coordinate missing on either side counts as matching. hashCode uses only name, website
        // and email, which equal objects always share, so the equals/hashCode contract holds.
        return (Objects.equal(name, rhs.name) &&
                Objects.equal(website, rhs.website) &&
                Objects.equal(emailAddress, rhs.emailAddress) &&
                Objects.equal(address.getPostalCode(), rhs.address.getPostalCode()) &&
                (!address.hasLatitude() || !rhs.address.hasLatitude() ||
                        Objects.equal(address.getLatitude(), rhs.address.getLatitude())) &&
                (!address.hasLongitude() || !rhs.address.hasLongitude() ||
                        Objects.equal(address.getLongitude(), rhs.address.getLongitude())));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, website, emailAddress);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field to rebuild instances
     * through the private Parcel constructor.
     */
    public static final Creator<Stockist> CREATOR = new Creator<Stockist>() {

        @Override
        public Stockist createFromParcel(Parcel parcel) {
            return new Stockist(parcel);
        }

        @Override
        public Stockist[] newArray(int size) {
            return new Stockist[size];
        }
    };
}
