// Stand-in plumbing, not part of the Maps API: the state the stand-in GoogleMap (which extends this
// class) shares with Marker and the map view (MapStandInView, below). Kept in this package so that
// Marker and Polyline need no public members beyond the real API's; everything here is protected
// or package-private.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public abstract class MapHost {
    protected final List<Marker> markers = new ArrayList<>();
    protected final List<Polyline> polylines = new ArrayList<>();
    protected CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    protected int mapType = 1;
    protected boolean traffic;
    protected GoogleMap.InfoWindowAdapter infoWindowAdapter;
    /** Open info window: its marker, the adapter's view (null: default) and whether that came from getInfoContents. */
    protected Marker infoMarker;
    protected View infoView;
    protected boolean infoFramed;
    protected View view;
    boolean locationButtonVisible;

    protected abstract void onMarkerTapped(Marker marker);

    protected abstract void onMapTapped(LatLng point);

    protected View createView(Context context) {
        view = new MapStandInView(context);
        return view;
    }

    protected void setLocationButtonVisible(boolean visible) {
        if (visible == locationButtonVisible) return;
        locationButtonVisible = visible;
        if (view != null) ((MapStandInView) view).locationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected Marker addMarkerFrom(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        redraw();
        return m;
    }

    protected Polyline addPolylineFrom(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        redraw();
        return p;
    }

    protected void redraw() { if (view != null) view.postInvalidate(); }

    void removeMarker(Marker m) {
        markers.remove(m);
        if (infoMarker == m) hideInfo();
        redraw();
    }

    /** Opens m's info window from adapter.getInfoWindow, else getInfoContents, else title and snippet. */
    void showInfo(Marker m) {
        if (!markers.contains(m)) return;
        View v = null;
        boolean framed = false;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(m);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(m);
                framed = true;
            }
        }
        if (v == null && m.title == null && m.snippet == null) return;
        infoMarker = m;
        infoView = v;
        infoFramed = framed;
        redraw();
    }

    protected void hideInfo() {
        infoMarker = null;
        infoView = null;
        redraw();
    }

    protected float density() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    /** Web-Mercator world coordinates in [0, 1]. */
    protected static double worldX(double longitude) { return (longitude + 180) / 360; }

    protected static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    protected static double latitudeAt(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    /**
     * The stand-in map view: a plain FrameLayout that paints the map type's background colour, the
     * polylines, each marker (its bitmap, or a coloured circle) with its title, and the open info
     * window, projected in Web-Mercator around the camera target at 256dp * 2^zoom per world. A tap
     * calls the marker under it, or the map. Children with ids 1 and 2 mirror the real view tree
     * the app looks up (2 is the my-location button, shown while my-location and its button are
     * enabled).
     */
    final class MapStandInView extends FrameLayout {
        private static final int[] BACKGROUNDS = {0xfff5f5f5, 0xffeae6df, 0xff2e3b2f, 0xffdde8c9, 0xff34413a};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;
        final ImageButton locationButton;
        private float downX, downY;

        MapStandInView(Context context) {
            super(context);
            dp = getResources().getDisplayMetrics().density;
            setWillNotDraw(false);
            View controls = new View(context);
            controls.setId(1);
            addView(controls, new LayoutParams(0, 0));
            locationButton = new ImageButton(context);
            locationButton.setId(2);
            locationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
            locationButton.setVisibility(locationButtonVisible ? VISIBLE : GONE);
            LayoutParams lp = new LayoutParams((int) (40 * dp), (int) (40 * dp), Gravity.TOP | Gravity.END);
            lp.setMargins(0, (int) (8 * dp), (int) (8 * dp), 0);
            addView(locationButton, lp);
        }

        private double scale() { return 256 * dp * Math.pow(2, camera.zoom); }

        private float screenX(LatLng p) {
            return (float) ((worldX(p.longitude) - worldX(camera.target.longitude)) * scale() + getWidth() / 2f);
        }

        private float screenY(LatLng p) {
            return (float) ((worldY(p.latitude) - worldY(camera.target.latitude)) * scale() + getHeight() / 2f);
        }

        private LatLng fromScreen(float x, float y) {
            double wx = worldX(camera.target.longitude) + (x - getWidth() / 2f) / scale();
            double wy = worldY(camera.target.latitude) + (y - getHeight() / 2f) / scale();
            return new LatLng(latitudeAt(wy), wx * 360 - 180);
        }

        /** Where m's icon is drawn on screen. */
        private RectF iconBounds(Marker m) {
            Bitmap b = m.icon != null ? m.icon.bitmap : null;
            float w = b != null ? b.getWidth() : 20 * dp, h = b != null ? b.getHeight() : 20 * dp;
            float left = screenX(m.position) - m.anchorU * w, top = screenY(m.position) - m.anchorV * h;
            return new RectF(left, top, left + w, top + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each map type is shown as one flat colour; the Google Maps view draws map tiles
            // instead.
            canvas.drawColor(BACKGROUNDS[Math.max(0, Math.min(4, mapType))]);
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : polylines) {
                List<LatLng> points = line.getPoints();
                if (!line.isVisible() || points.isEmpty()) continue;
                Path path = new Path();
                path.moveTo(screenX(points.get(0)), screenY(points.get(0)));
                for (LatLng p : points) path.lineTo(screenX(p), screenY(p));
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }

            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Marker m : markers) {
                RectF r = iconBounds(m);
                Bitmap b = m.icon != null ? m.icon.bitmap : null;
                if (b != null) {
                    canvas.drawBitmap(b, r.left, r.top, null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.HSVToColor(new float[]{m.icon != null ? m.icon.hue : 0, 1, 1}));
                    // A marker without a bitmap is drawn as a filled circle in its hue, not the
                    // Google Maps pin shape.
                    canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
                }
                if (m.title != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.title, r.centerX(), r.bottom + 14 * dp, paint);
                }
            }

            if (infoMarker != null) drawInfoWindow(canvas, infoMarker);
            // Traffic is shown only as a text label in the corner, not as coloured roads as the
            // Google Maps view draws it.
            if (traffic) {
                paint.setColor(0xff2e7d32);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("Traffic", 8 * dp, getHeight() - 8 * dp, paint);
            }
        }

        /** Draws the adapter's view above the marker, framed unless it came from getInfoWindow; by default a framed title and snippet. */
        private void drawInfoWindow(Canvas canvas, Marker m) {
            View v = infoView;
            if (v == null) {
                TextView t = new TextView(getContext());
                t.setText(m.title == null ? m.snippet : m.snippet == null ? m.title : m.title + "\n" + m.snippet);
                v = t;
            }
            v.measure(MeasureSpec.makeMeasureSpec(Math.max(1, getWidth()), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            float pad = infoView == null || infoFramed ? 8 * dp : 0;
            float left = iconBounds(m).centerX() - v.getWidth() / 2f, top = iconBounds(m).top - 6 * dp - pad - v.getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            if (pad > 0) canvas.drawRoundRect(new RectF(left - pad, top - pad, left + v.getWidth() + pad, top + v.getHeight() + pad), 4 * dp, 4 * dp, paint);
            canvas.save();
            canvas.translate(left, top);
            v.draw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A drag past the touch slop is swallowed: unlike the Google Maps view, nothing
                // here pans, zooms or tilts the camera on a gesture.
                if (Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) return true;
                performClick();
                for (int i = markers.size() - 1; i >= 0; i--) {
                    Marker m = markers.get(i);
                    if (iconBounds(m).contains(e.getX(), e.getY())) {
                        onMarkerTapped(m);
                        return true;
                    }
                }
                onMapTapped(fromScreen(e.getX(), e.getY()));
            }
            return true;
        }
    }
}
