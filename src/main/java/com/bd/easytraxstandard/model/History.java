package com.bd.easytraxstandard.model;

/**
 * One playback list entry: the image code ("1" event, "2" stop, "3" drive, "4" start, "5" end)
 * and the entry text.
 */
public class History {
    /**
     * Codes are kept as the strings received; nothing here checks them against the five listed.
     */
    private final String img;
    private final String event;

    public History(String img, String event) {
        this.img = img;
        this.event = event;
    }

    public String getImg() {
        return img;
    }

    public String getEvent() {
        return event;
    }
}
