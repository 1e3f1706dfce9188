package com.amazon.geo.mapsv2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.pvt.MainThreadGuard;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    /**
     * Holds callbacks registered before onCreateView builds the MapView. They are flushed and
     * cleared there.
     */
    private final List<OnMapReadyCallback> pendingCallbacks =
            new ArrayList<OnMapReadyCallback>();

    private MapView mapView;

    private AmazonMap map;

    private IMapViewDelegate viewDelegate;

    /**
     * The flag to keep the view.
     */
    private boolean keepView;

    /**
     * Gets a handle to the {@link AmazonMap} contained in this fragment. Callbacks registered
     * before the view exists are queued until it is created.
     */
    public final void getMapAsync(final OnMapReadyCallback callback) {
        // Must be called on the main thread because it touches the view and pendingCallbacks.
        MainThreadGuard.ensureMainThread();
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Creates a new instance of the MapFragment.
     * @return a new instance of the MapFragment
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = this.getActivity();
        // A delegate saved by onDestroyView is reused when the view was not kept, so map state
        // survives view recreation.
        if (viewDelegate != null && !keepView) {
            mapView = new MapView(activity, viewDelegate);
            mapView.recreateView();
        } else {
            Bundle args = this.getArguments();
            // Options are stored in the arguments when the fragment is inflated (see onInflate).
            AmazonMapOptions options = args == null ? null : (AmazonMapOptions) args
                    .getParcelable("MapOptions");

            if (options != null) {
                mapView = new MapView(activity, options);
                // The retainView option decides whether onDestroyView fully destroys the map.
                Boolean zOrderOnTop = options.getRetainView();
                keepView = zOrderOnTop != null && zOrderOnTop.booleanValue();
            } else {
                mapView = new MapView(activity);
                keepView = false;
            }
            // onCreate only runs for a new MapView; a reused delegate has already been created.
            mapView.onCreate(savedInstanceState);
        }
        // Pending callbacks are handed over after mapView exists, so none are lost between
        // getMapAsync and view creation.
        for (OnMapReadyCallback callback : pendingCallbacks) {
            mapView.getMapAsync(callback);
        }
        pendingCallbacks.clear();
        return mapView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // A live view owns the delegate, so destroying it through the view is enough.
            mapView.onDestroy(); // We are going away for good, so onDestroy
        } else if (viewDelegate != null) {
            // Without a view, a delegate kept by onDestroyView must still be destroyed here.
            viewDelegate.onDestroy();
        }
        this.viewDelegate = null;
        this.map = null;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // With keepView set, the map is destroyed along with the view and nothing is kept for
            // reuse.
            if (keepView) {
                mapView.onDestroy();
                viewDelegate = null;
                map = null;
            } else {
                // Otherwise the delegate is kept so the next onCreateView can recreate the view
                // around it.
                viewDelegate = mapView.getDelegate();
                if (viewDelegate != null) {
                    viewDelegate.onDestroyView();
                }
            }
            mapView = null;
        }
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        AmazonMapOptions options = AmazonMapOptions.createFromAttributes(activity, attrs);
        // Stored under "MapOptions", the key onCreateView reads back.
        args.putParcelable("MapOptions", options);

        // Check the map service status for this activity.
        MapServicesChecker.getPlayServicesStatus(activity);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#setArguments(android.os.Bundle)
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
