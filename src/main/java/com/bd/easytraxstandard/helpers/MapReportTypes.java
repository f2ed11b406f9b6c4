package com.bd.easytraxstandard.helpers;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the report types of the Reports screen between their labels in the server's language pack
 * and the report keys that fn_reports.gen.php and Helper.getDataItem use.
 */
public class MapReportTypes {

    // {language pack key, report key}, in spinner order.
    private static final String[][] REPORT_TYPES = {
            {"general_information", "general"},
            {"general_information_merged", "general_merged"},
            {"object_information", "object_info"},
            {"current_position", "current_position"},
            {"drives_and_stops", "drives_stops"},
            {"travel_sheet", "travel_sheet"},
            {"mileage_daily", "mileage_daily"},
            {"overspeeds", "overspeed"},
            {"underspeeds", "underspeed"},
            {"zone_in_out", "zone_in_out"},
            {"events", "events"},
            {"service", "service"},
            {"fuel_fillings", "fuelfillings"},
            {"fuel_thefts", "fuelthefts"},
            {"logic_sensors", "logic_sensors"}
    };

    /**
     * The labels of the report types the language pack names; types it lacks are left out.
     */
    public static String[] getReportTypes(JSONObject languagePack) {
        List<String> labels = new ArrayList<>();
        for (String[] type : REPORT_TYPES) {
            // optString gives "" for a missing key, and that is how a type the pack lacks drops
            // out.
            String label = languagePack.optString(type[0]);
            if (!label.isEmpty())
                labels.add(label);
        }
        return labels.toArray(new String[0]);
    }

    /**
     * The report key of a label from getReportTypes, or null for an unknown label.
     */
    public static String getReportTypeValues(JSONObject languagePack, String label) {
        // Labels are matched instead of spinner positions, because getReportTypes skips missing
        // types and its indices need not line up with REPORT_TYPES. If two types share a label,
        // the first in table order wins.
        for (String[] type : REPORT_TYPES) {
            String typeLabel = languagePack.optString(type[0]);
            // Without the empty check, an empty label would match the first type the pack lacks.
            if (!typeLabel.isEmpty() && typeLabel.equals(label))
                return type[1];
        }
        return null;
    }
}
