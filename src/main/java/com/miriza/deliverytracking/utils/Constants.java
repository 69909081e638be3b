/*
 * Shared constants: request codes for location permission and GPS results, Firebase child key
 * names, and status strings for deliveries, driver cars and vehicle maintenance. Maintenance
 * statuses appear both as strings and as an enum wrapping the same text, so a stored status string
 * can be turned back into a typed value.
 */
package com.miriza.deliverytracking.utils;

public class Constants {

    /**
     * The two codes differ, so one result callback can tell the location-permission answer from
     * the GPS answer.
     */
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 597;
    public static final int GPS_REQUEST_CODE = 997;

    /**
     * Code matches these on their string values, not the constant names, so editing a value
     * changes the key that is read or written.
     */
    public static final class FirebaseChild {
        public static final String BUSINESS_UUID = "business_uuid";
        public static final String COMMENTS = "comments";
        public static final String CURRENT_DELIVERY = "current_delivery";
        public static final String DELIVERIES = "deliveries";
        public static final String DRIVER = "driver";
        public static final String DRIVERS = "drivers";
        public static final String DRIVERS_BUSINESS = "drivers_business";
        public static final String DRIVERS_DELIVERIES = "drivers_deliveries";
        public static final String EXISTING_DELIVERY = "existing_delivery";
        public static final String LNG = "lng";
        public static final String LAT = "lat";
        public static final String DATE = "date";
        public static final String MAP = "map";
        public static final String STATUS = "status";
        public static final String CAR = "car";
        public static final String ODOMETR = "odometr";
        public static final String MILEAGE = "mileage";
        public static final String MILEAGE_GPS = "mileage_gps";
        public static final String CARS = "cars";
        public static final String VEHICLE_MAINTENANCE = "maintenance";
    }

    /**
     * These are display-style texts with spaces and capital letters, and equals comparisons
     * against them are case-sensitive.
     */
    public static final class DeliveryStatus {
        public static final String NOT_ASSIGNED = "Not assigned";
        public static final String ASSIGNED = "Assigned";
        public static final String ACCEPTED = "Accepted";
        public static final String IN_TRANSIT = "In transit";
        public static final String COMPLETED = "Completed";
        public static final String PENDING_APPROVAL = "Pending approval";
    }

    /**
     * IN_TRANSIT has the same text as DeliveryStatus.IN_TRANSIT but is a separate constant.
     */
    public static final class DriverCarStatus {
        public static final String DOWNTIME = "Downtime";
        public static final String IN_TRANSIT = "In transit";
    }

    public static final class MaintenanceStatus {
        public static final String PENDING = "Pending";
        public static final String IN_PROGRESS = "In progress";
        public static final String DONE = "Done";
        public static final String AT_REPAIR_CENTER = "At repair center";
        public static final String NOT_REQUIRED = "Not required";
        public static final String WAITING_ON_PARTS = "Waiting on parts";
        public static final String PARTS_ORDERED = "Parts ordered";
        public static final String SEE_NOTES = "See Notes";
    }

    /**
     * Each constant carries the matching MaintenanceStatus string, and the declaration order sets
     * values() and ordinal order.
     */
    public enum MaintenanceStatusEnum {

        PENDING (MaintenanceStatus.PENDING),
        IN_PROGRESS (MaintenanceStatus.IN_PROGRESS),
        DONE (MaintenanceStatus.DONE),
        AT_REPAIR_CENTER (MaintenanceStatus.AT_REPAIR_CENTER),
        NOT_REQUIRED (MaintenanceStatus.NOT_REQUIRED),
        WAITING_ON_PARTS (MaintenanceStatus.WAITING_ON_PARTS),
        PARTS_ORDERED (MaintenanceStatus.PARTS_ORDERED),
        SEE_NOTES (MaintenanceStatus.SEE_NOTES);

        private String statusName;

        MaintenanceStatusEnum(String statusName) {
            this.statusName = statusName;
        }

        public String getStatus() {
            return statusName;
        }

        /**
         * A linear, case-sensitive scan over all eight constants. "Done" gives DONE, while "done",
         * an unknown text or null gives null, so callers must handle null.
         */
        public static MaintenanceStatusEnum getEnumByStatusName(String status) {
            for(MaintenanceStatusEnum mse : values()) {
                if(mse.getStatus().equals(status)) return mse;
            }
            return null;
        }
    }
}
