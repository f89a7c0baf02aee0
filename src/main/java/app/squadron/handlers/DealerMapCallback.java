/*
 * Marker position listener for the dealer map that returns the given point unchanged; the screen
 * argument is ignored.
 */
package app.squadron.handlers;

import android.graphics.PointF;

import app.squadron.ui.ScreenDealerMap;

import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;

public class DealerMapCallback implements MarkerView.OnPositionUpdateListener {

    public DealerMapCallback(ScreenDealerMap screenDealerMap) {
    }

    @Override
    public PointF onUpdate(PointF pointF) {
        return pointF;
    }
}
