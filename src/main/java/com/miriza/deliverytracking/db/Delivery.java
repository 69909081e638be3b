/*
 * Mutable holder for one delivery's values, filled by the database client's getValue and by Gson
 * in DeliveryDetailsActivity. The pickup, destination and driver objects are created along with
 * the delivery and are reached only through getters. Callers therefore change them in place on the
 * returned object rather than replacing them.
 */
package com.miriza.deliverytracking.db;

/**
 * A delivery, stored at deliveries/<business_uuid>/<uuid> and drivers_deliveries/<uid>/<uuid>.
 * Field names are the database keys. A new delivery starts with empty pickup, destination and
 * driver objects, which the new-delivery steps fill in.
 */
public class Delivery {

    /**
     * DeliveryDetailsActivity sets this from the snapshot's key after each read, so it matches the
     * node being watched.
     */
    private String uuid;
    /**
     * Shown to the driver as plain text, unmapped, on the details screen.
     */
    private String status;
    private String sender_name;
    private String receiver_name;
    private String parcel_name;
    private String description;
    /**
     * Never reassigned in this class, and initialised here so getTake_from does not return null
     * for a delivery built with the constructor.
     */
    private Destination take_from = new Destination();
    private Destination destination = new Destination();
    private Driver driver = new Driver();
    private long date;
    /**
     * Only a getter exists here; the value comes from whatever populated the object.
     */
    private double mileage;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getParcel_name() {
        return parcel_name;
    }

    public void setParcel_name(String parcel_name) {
        this.parcel_name = parcel_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the held object itself, so setAddress on the result changes this delivery.
     */
    public Destination getTake_from() {
        return take_from;
    }

    public Destination getDestination() {
        return destination;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getMileage() {
        return mileage;
    }

    /**
     * A place of the delivery: its address and coordinates.
     */
    public static class Destination {
        /**
         * The address is the part the details screen shows for pickup and drop-off.
         */
        private String address;
        private double lat;
        private double lng;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * The driver a delivery belongs to.
     */
    public static class Driver {
        /**
         * Uid of the driver, copied into the delivery next to the driver's name.
         */
        private String driver_uuid;
        private String first_name;
        private String last_name;

        public void setDriver_uuid(String driver_uuid) {
            this.driver_uuid = driver_uuid;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }
    }
}
