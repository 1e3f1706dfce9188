/*
 * Hosts a map inside a FrameLayout and forwards the host's lifecycle calls to a view delegate.
 * When the map engine cannot be loaded yet, it shows an error view and records the lifecycle
 * state, saved state and map callbacks. On a later lifecycle call, initializeDelegate tries the
 * load again; on success it creates the delegate, swaps the error view for the map view, replays
 * onCreate and onResume as needed and hands over queued callbacks. getMapAsync must run on the
 * main thread, and MapReadyAdapter turns delegate callbacks into AmazonMap callbacks.
 */
package com.amazon.geo.mapsv2;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.geo.mapsv2.dialog.PlayServicesHelper;
import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate.LifecycleState;
import com.amazon.geo.mapsv2.internal.IOnMapReadyCallbackPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;
import com.amazon.geo.mapsv2.pvt.MainThreadGuard;
import com.amazon.geo.mapsv2.pvt.MapEngineLoader;
import com.amazon.geo.mapsv2.resources.MapResources;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    /**
     * Callbacks from getMapAsync that arrived while there was no delegate; initializeDelegate
     * hands them to the delegate and clears the list.
     */
    private final List<OnMapReadyCallback> pendingCallbacks =
            new ArrayList<OnMapReadyCallback>();

    /**
     * Cached wrapper returned by getMap; created at most once per view.
     */
    private AmazonMap amazonMap;

    /**
     * The current lifecycle state of the View.
     */
    private LifecycleState lifecycleState = LifecycleState.UNINITIALIZED;

    /**
     * The underlying map view delegate.
     */
    private IMapViewDelegate viewDelegate;

    /**
     * The Error View.
     */
    private View errorView;

    /**
     * Bundle kept from an onCreate that found no delegate, replayed once the delegate exists.
     */
    private Bundle savedState;

    /**
     * Options held until the delegate is created from them, then set to null.
     */
    private IMapOptionsPrimitive pendingOptions;

    /**
     * Adapts a public OnMapReadyCallback to the delegate's callback interface.
     */
    private static class MapReadyAdapter extends CallbackHolder<OnMapReadyCallback>
            implements IOnMapReadyCallbackPrimitive {

        private MapReadyAdapter(OnMapReadyCallback callback) {
            super(callback);
        }

        /**
         * Returns null for a null callback, so a null passed to getMapAsync reaches the delegate
         * as null.
         */
        private static MapReadyAdapter wrapCallback(OnMapReadyCallback callback) {
            return callback == null ? null : new MapReadyAdapter(callback);
        }

        @Override
        public void onMapReady(IMapDelegate map) {
            // Reuses the AmazonMap already attached to the delegate when there is one; otherwise a
            // new wrapper is built for this single call.
            AmazonMap m2 = (AmazonMap) map.getWrapper();
            if (m2 != null) {
                getCallback().onMapReady(m2);
            } else {
                getCallback().onMapReady(new AmazonMap(map));
            }
        }
    }


    /**
     * Only keeps the options; the delegate is created lazily by initializeDelegate on a lifecycle
     * call.
     */
    private MapView(Context context, AmazonMapOptions options, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pendingOptions = options == null ? null : options.getPrimitive();
    }

    /**
     * Uses a delegate supplied by the caller, so initializeDelegate returns at once and no engine
     * load is attempted.
     */
    MapView(Context context, IMapViewDelegate viewDelegate) {
        super(context);
        this.viewDelegate = viewDelegate;
        this.viewDelegate.setWrapper(this);
    }

    public MapView(Context context) {
        this(context, (AmazonMapOptions) null);
    }

    public MapView(Context context, AmazonMapOptions options) {
        this(context, options, null, 0);
    }

    /**
     * Returns true when a delegate exists or was just created, false when the engine could not be
     * loaded. It is called again on each onCreate and onResume, so a load that failed can succeed
     * later.
     */
    private boolean initializeDelegate() {
        if (viewDelegate != null) {
            return true;
        }
        IMapEngineDelegate engine = null;
        Context context = PlayServicesHelper.resolveContext(getContext());
        if (context != null) {
            engine = MapEngineLoader.load(context);
        }
        // A context that cannot be resolved and an engine that fails to load both end in the error
        // view.
        if (engine == null) {
            showErrorView();
            return false;
        }
        viewDelegate = engine.createMapControlView(getContext(), pendingOptions);
        viewDelegate.setWrapper(this);

        pendingOptions = null;

        // Remove the error view if present.
        if (errorView != null) {
            removeView(errorView);
            errorView = null;
        }

        View view = viewDelegate.getView();
        addView(view);

        // Replays lifecycle calls recorded while no delegate existed: CREATED replays onCreate
        // with the saved bundle, and RESUMED replays onCreate and then onResume. Each replay finds
        // the delegate present and forwards directly.
        if (lifecycleState != LifecycleState.UNINITIALIZED) {
            onCreate(savedState);
            savedState = null;
        }
        if (lifecycleState == LifecycleState.RESUMED) {
            onResume();
        }
        // Hands queued callbacks over in the order they were registered.
        for (OnMapReadyCallback callback : pendingCallbacks) {
            viewDelegate.getMapAsync(MapReadyAdapter.wrapCallback(callback));
        }
        pendingCallbacks.clear();
        return true;
    }

    /**
     * Returns the {@code AmazonMap} for this view.
     * @return The {@code AmazonMap} for this view, or null if the view delegate doesn't exist.
     * @see #getMapAsync(OnMapReadyCallback)
     * @deprecated use {@link #getMapAsync(OnMapReadyCallback)}
     */
    @Deprecated
    public final AmazonMap getMap() {
        // Without a delegate this returns null and caches nothing, so a later call can still build
        // the wrapper.
        if (viewDelegate == null) {
            return null;
        }
        IMapDelegate map = viewDelegate.getMap();
        // The delegate's map is fetched on every call, but the wrapper is built around the first
        // one only.
        if (amazonMap == null) {
            amazonMap = new AmazonMap(map);
        }
        return amazonMap;
    }

    /**
     * Gets a handle to the {@link AmazonMap} contained in this view. Callbacks registered before
     * the view delegate exists are queued until it is created.
     * @param callback A nullable {@link OnMapReadyCallback} to be called when the map is ready.
     */
    public final void getMapAsync(final OnMapReadyCallback callback) {
        MainThreadGuard.ensureMainThread();
        if (viewDelegate != null) {
            viewDelegate.getMapAsync(MapReadyAdapter.wrapCallback(callback));
        } else {
            // A null callback is queued as well and later passed on as null.
            pendingCallbacks.add(callback);
        }
    }


    /*
     * ---------------------------------------------------------------------------- Lifecycle
     * methods forward to the view delegate, or record the state until it exists.
     * ----------------------------------------------------------------------------
     */

    public final void onCreate(Bundle savedInstanceState) {
        if (initializeDelegate()) {
            viewDelegate.onCreate(savedInstanceState);
        } else {
            // lifecycleState and savedState change only when there is no delegate; once one
            // exists, calls are just forwarded.
            lifecycleState = LifecycleState.CREATED;
            savedState = savedInstanceState;
        }
    }

    public final void onDestroy() {
        if (viewDelegate != null) {
            viewDelegate.onDestroy();
        } else {
            // Clears the recorded state so a later initialization does not replay onCreate with a
            // stale bundle.
            lifecycleState = LifecycleState.UNINITIALIZED;
            savedState = null;
        }
    }

    public final void onLowMemory() {
        if (viewDelegate != null) {
            viewDelegate.onLowMemory();
        }
    }

    public final void onPause() {
        if (viewDelegate != null) {
            viewDelegate.onPause();
        } else {
            // Drops from RESUMED back to CREATED, so a later initialization replays onCreate but
            // not onResume.
            lifecycleState = LifecycleState.CREATED;
        }
    }

    public final void onResume() {
        // Unlike onPause, this also attempts to create the delegate.
        if (initializeDelegate()) {
            viewDelegate.onResume();
        } else {
            lifecycleState = LifecycleState.RESUMED;
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        if (viewDelegate != null) {
            viewDelegate.onSaveInstanceState(outState);
        }
    }

    @SuppressWarnings("ucd")
    IMapViewDelegate getDelegate() {
        return viewDelegate;
    }

    /**
     * Adds the view recreated by the delegate.
     */
    final void recreateView() {
        // Does nothing without a delegate; otherwise adds the delegate's new view, then notifies
        // the delegate.
        if (viewDelegate != null) {
            View view = viewDelegate.recreateView(getContext());
            addView(view);
            viewDelegate.onViewRecreated();
        }
    }

    /*
     * ---------------------------------------------------------------------------- Provide a
     * simple error view if the map service is not available.
     * ----------------------------------------------------------------------------
     */

    /**
     * Shows the error view if it has not been set.
     */
    private void showErrorView() {
        // Builds the error UI only once; repeated failed initializations leave the existing one in
        // place.
        if (errorView == null) {
            final int errorCode = PlayServicesHelper.getErrorCode(getContext());
            final PendingIntent errorIntent =
                    PlayServicesHelper.getErrorIntent(errorCode, getContext(), 0);
            LinearLayout errorView = new LinearLayout(getContext());
            errorView.setOrientation(LinearLayout.VERTICAL);
            TextView errorMessage = new TextView(getContext());
            errorMessage.setText(getErrorMessage(errorCode, errorIntent));
            errorView.addView(errorMessage, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The action button is added only when an intent for resolving the error exists.
            if (errorIntent != null) {
                Button errorAction = new Button(getContext());
                errorAction.setText(MapResources.StringIds.amazon_maps_update);
                errorAction.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // A cancelled intent is ignored, so the click has no effect.
                            errorIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // The intent was cancelled; nothing to do.
                        }
                    }
                });
                errorView.addView(errorAction, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            addView(errorView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.errorView = errorView;
        }
    }

    /**
     * Gets the error message for the map service status.
     * @param errorCode The error code given by {@link PlayServicesHelper}.
     * @param errorIntent The intent that resolves the error, or null.
     * @return The error message id.
     */
    private int getErrorMessage(final int errorCode, PendingIntent errorIntent) {
        int errorMessage;
        // Codes 1 and 2 each choose between a message with an action and a manual-steps message,
        // depending on errorIntent; any other code gets the generic unhandled message.
        switch (errorCode) {
            case 1: // service missing
                if (errorIntent != null) {
                    errorMessage = MapResources.StringIds.amazon_maps_service_missing_message;
                } else {
                    errorMessage = MapResources.StringIds.amazon_maps_service_missing_manual_message;
                }
                break;
            case 2: // service update required
                if (errorIntent != null) {
                    errorMessage = MapResources.StringIds.amazon_maps_service_update_message;
                } else {
                    errorMessage = MapResources.StringIds.amazon_maps_service_update_manual_message;
                }
                break;
            default:
                errorMessage = MapResources.StringIds.amazon_maps_unhandled_title;
        }
        return errorMessage;
    }
}
