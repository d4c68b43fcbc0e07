// Stand-in for the SensorsData analytics SDK's auto-track helper: click tracking is an analytics
// service the app can't reach here, so it records nothing.
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

public final class SensorsDataAutoTrackHelper {
    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
    }
}
