package com.bd.easytraxstandard.mvp.info;

/**
 * One row of the dashboard report: its title (without the colon) and its value.
 */
public class InfoObjectModel {
    /**
     * Immutable; whoever builds the row strips the colon, not this class.
     */
    private final String title;
    private final String value;

    public InfoObjectModel(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
