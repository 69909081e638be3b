/*
 * Holds one maintenance record of a car as ten text fields, mileage and dates included, so no
 * number or date format is checked here. uId is the value MaintenanceAdapter.updateItem matches on
 * to find the row to replace. To travel in an intent, the record is handled by the Parcel
 * constructor and writeToParcel in one fixed order. Both must change together, since a parcel
 * carries values by position, not by name.
 */
package com.miriza.deliverytracking.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A maintenance record of a car, stored under cars/<business_uuid>/<car uuid>/maintenance/<uId>.
 * Field names are the database keys. Parcelable, as it travels to the details screen in an
 * intent.
 */
public class Maintenance implements Parcelable {

    private String uId;
    private String type;
    private String status;
    private String priority;
    /**
     * Shown exactly as stored by MaintenanceAdapter; only a getter exists here.
     */
    private String service_date;
    private String repair_center;
    private String reference;
    /**
     * Text, so a value like "12500 mi" is kept as typed; nothing here parses it.
     */
    private String miles;
    private String notes;
    private String completion_date;

    /**
     * No-argument constructor, needed by the database client to create the record before filling
     * its fields.
     */
    public Maintenance() {
    }

    /**
     * Reads in the order writeToParcel writes, uId first and completion_date last.
     */
    protected Maintenance(Parcel in) {
        uId = in.readString();
        type = in.readString();
        status = in.readString();
        priority = in.readString();
        service_date = in.readString();
        repair_center = in.readString();
        reference = in.readString();
        miles = in.readString();
        notes = in.readString();
        completion_date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uId);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(priority);
        dest.writeString(service_date);
        dest.writeString(repair_center);
        dest.writeString(reference);
        dest.writeString(miles);
        dest.writeString(notes);
        dest.writeString(completion_date);
    }

    @Override
    public int describeContents() {
        // Zero, as only strings go into the parcel.
        return 0;
    }

    public static final Creator<Maintenance> CREATOR = new Creator<Maintenance>() {
        @Override
        public Maintenance createFromParcel(Parcel in) {
            return new Maintenance(in);
        }

        @Override
        public Maintenance[] newArray(int size) {
            return new Maintenance[size];
        }
    };

    /**
     * The key MaintenanceAdapter.updateItem compares with equals, so a record kept in the adapter
     * needs a non-null uId.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getService_date() {
        return service_date;
    }

    public String getRepair_center() {
        return repair_center;
    }

    public void setRepair_center(String repair_center) {
        this.repair_center = repair_center;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }
}
