/*
 * Carries one comment between the database and screens: DeliveryDetailsActivity builds a list of
 * these from snapshots and puts it into an intent as a parcelable list. The Parcel constructor and
 * writeToParcel must handle the seven fields in the same order and with matching types. Adding a
 * field means adding it to both at the same position, or every later field is read shifted.
 */
package com.miriza.deliverytracking.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a delivery, stored under comments/<delivery uuid>. type is "admin" or "driver";
 * date is epoch milliseconds. Parcelable, as the comments list travels in an intent.
 */
public class DeliveryComments implements Parcelable {

    private String driver_uui;
    private String first_name;
    private String last_name;
    private String car;
    private String comment;
    private String type;
    /**
     * Epoch milliseconds, written with writeLong and read back with readLong, the one non-string
     * field in the parcel.
     */
    private long date;

    /**
     * No-argument constructor, needed for getValue(DeliveryComments.class) to create the object
     * before filling it.
     */
    public DeliveryComments() {
    }

    protected DeliveryComments(Parcel in) {
        driver_uui = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        car = in.readString();
        comment = in.readString();
        type = in.readString();
        date = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driver_uui);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(car);
        dest.writeString(comment);
        dest.writeString(type);
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The framework finds this through the public static final field named CREATOR; unparcelling a
     * list of comments fails without it.
     */
    public static final Creator<DeliveryComments> CREATOR = new Creator<DeliveryComments>() {
        @Override
        public DeliveryComments createFromParcel(Parcel in) {
            return new DeliveryComments(in);
        }

        @Override
        public DeliveryComments[] newArray(int size) {
            return new DeliveryComments[size];
        }
    };

    public void setDriver_uui(String driver_uui) {
        this.driver_uui = driver_uui;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
