/*
 * Holds the app's shared string constants. They include server, payment, image and weather
 * endpoints, support contact details and group invite links, and demo login values. There are also
 * string keys whose values repeat their own names, and report row labels that carry their units.
 * Every member is a public static final String, so callers read them directly without creating an
 * instance.
 */
package com.bd.easytraxstandard.helpers;

public class AppConfig {
    /**
     * Key constants like these have values equal to their names, so the value itself serves as the
     * key.
     */
    public static final String END_ADDRESS = "END_ADDRESS";
    public static final String START_ADDRESS = "START_ADDRESS";

    public static final String BASE_URL = "https://track.fleet-tracker-global.example";
    public static final String CRM_BASE_URL = "https://crm.fleet-tracker.example/";
    /**
     * Ends with "platformUsername=", so appending a username to it completes the query string.
     */
    public static final String PAY_NOW = "https://crm.fleet-tracker.example/payment?platformUsername=";
    public static final String IMO_MESSENGER = "https://groups.imo.im/YOUR_GROUP_ID";
    public static final String WESITE_LIVE_BOT = "https://tawk.to/YOUR_CHAT_ID";

    public static final String VIBER_MESSENGER = "https://invite.viber.com/?g2=YOUR_INVITE_ID&lang=en";

    /**
     * Stored in international format with a leading plus sign, ready to be used in a tel: link.
     */
    public static final String HOTLINE_SUPPORT = "+15550100000";
    public static final String EMAIL_SUPPORT = "support@fleet-tracker.example";

    public static final String DEMO_USERNAME = "YOUR_DEMO_USERNAME";
    public static final String DEMO_PASSWORD = "YOUR_DEMO_PASSWORD";

    /**
     * Ends with a slash, so an image file name can be appended directly.
     */
    public static final String BASE_IMAGE_URL = "http://track.fleet-tracker.example/data/img/";

    public static final String TOTAL_KM = "TOTAL_KM";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String IMEI = "IMEI";

    public static final String TASK_STATUS = "TASK_STATUS";
    public static final String TASK_PRIORITY = "TASK_PRIORITY";
    public static final String TASK_NAME = "TASK_NAME";
    public static final String TASK_ID = "TASK_ID";

    /**
     * Each report label carries its unit in parentheses, for example hours, kph, km or liters; the
     * fuel cost label uses BDT.
     */
    public static final String MOVE_DURATION = "Move Duration (hour)";
    public static final String STOP_DURATION = "Stop Duration (hour)";
    public static final String STOP_COUNT = "Stop Count (number)";
    public static final String TOP_SPEED = "Top Speed (kph)";
    public static final String AVERAGE_SPEED = "Average Speed (kph)";
    public static final String ENGINE_WORK = "Engine Work (hours)";
    public static final String ENGINE_IDLE = "Engine Idle (hours)";
    public static final String DISTANCE_REPORT = "Distance Report (km)";
    public static final String FUEL_CONSUMPTION = "Fuel Consumption (liters)";
    public static final String AVG_FUEL = "Avg. fuel cons. (100 km) (liters)";
    public static final String FUEL_COST = "Fuel Cost (BDT)";
    public static final String OVERSPEED_COUNT = "Overspeed Count (number)";
    public static final String MONTHLY_PERIOD = "Monthly";

    /**
     * More string keys whose values again repeat their own names.
     */
    public static final String DAY = "DAY";
    public static final String OBJECT_NAME = "OBJECT_NAME";
    public static final String URL = "URL";
    public static final String FN_OBJECT_FETCHED = "FN_OBJECT_FETCHED";

    /**
     * Base path of the OpenWeatherMap current-weather endpoint; no query parameters are included.
     */
    public static final String WEATHER_API_URL = "http://api.openweathermap.org/data/2.5/weather";
}
