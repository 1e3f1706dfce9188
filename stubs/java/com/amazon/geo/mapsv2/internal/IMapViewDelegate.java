// Stand-in for IMapViewDelegate of the Amazon maps engine (not served): the view an engine map lives in.
package com.amazon.geo.mapsv2.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface IMapViewDelegate {
    enum LifecycleState { UNINITIALIZED, CREATED, RESUMED }

    void setWrapper(Object wrapper);

    View getView();

    void getMapAsync(IOnMapReadyCallbackPrimitive callback);

    IMapDelegate getMap();

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    View recreateView(Context context);

    void onViewRecreated();

    void onDestroyView();
}
