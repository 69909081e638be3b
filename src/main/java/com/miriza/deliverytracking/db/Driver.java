package com.miriza.deliverytracking.db;

/**
 * A driver record, stored at drivers/<business_uuid>/<uid>. Field names are the database keys.
 */
public class Driver {

    private String first_name;
    private String last_name;
    private int existing_delivery;
    private Car car;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFullName() {
        return first_name + " " + last_name;
    }

    public int getExisting_delivery() {
        return existing_delivery;
    }

    public void setExisting_delivery(int existing_delivery) {
        this.existing_delivery = existing_delivery;
    }

    /**
     * Null when no car is assigned to the driver.
     */
    public Car getCar() {
        return car;
    }

    /**
     * The car assigned to the driver: its uuid under cars/<business_uuid>, its name and its last
     * odometer reading.
     */
    public static class Car {
        private String uuid;
        private String car;
        private long odometr;

        public String getUuid() {
            return uuid;
        }

        public String getCar() {
            return car;
        }

        public long getOdometr() {
            return odometr;
        }

        public void setOdometr(long odometr) {
            this.odometr = odometr;
        }
    }
}
