package com.bd.easytraxstandard.activities;

/**
 * One cell of the vehicle info grid: a label, its value and the icon resource.
 */
public class VehicleInfoModel {
    /**
     * All fields are final, so a cell cannot change once built; a changed cell needs a new model.
     */
    private final String name;
    private final String status;
    private final int image;

    public VehicleInfoModel(String name, String status, int image) {
        this.name = name;
        this.status = status;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getImage() {
        return image;
    }
}
