// Stand-in for Google Maps' BitmapDescriptorFactory (no Play services here): a Bitmap or a red dot.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(image, 0); }

    public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(null, 0); }
}
