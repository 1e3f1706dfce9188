/*
 * Package-private adapter that exposes MarkerOptions through IMarkerOptionsPrimitive. Each getter
 * forwards to the wrapped options at the moment it is called, so it reports their current values.
 * Only the icon and the position need conversion: the icon is unwrapped to its
 * IBitmapDescriptorDelegate, and the position is wrapped in a new LatLngAdapter on each call.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

class MarkerOptionsAdapter extends CallbackHolder<MarkerOptions> implements IMarkerOptionsPrimitive {

	public MarkerOptionsAdapter(MarkerOptions markerOptions) {
		super(markerOptions);
	}

	@Override
	public float getAlpha() {
		return get().getAlpha();
	}

	@Override
	public float getAnchorU() {
		return get().getAnchorU();
	}

	@Override
	public float getAnchorV() {
		return get().getAnchorV();
	}

	@Override
	public IBitmapDescriptorDelegate getIcon() {
		// Returns the delegate held by the BitmapDescriptor, cast to IBitmapDescriptorDelegate; a
		// null icon gives null.
		return PrimitiveConverter.toBitmapDescriptorDelegate(get().getIcon());
	}

	@Override
	public float getInfoWindowAnchorU() {
		return get().getInfoWindowAnchorU();
	}

	@Override
	public float getInfoWindowAnchorV() {
		return get().getInfoWindowAnchorV();
	}

	@Override
	public ILatLngPrimitive getPosition() {
		// A fresh adapter on every call, or null when the position is null.
		return PrimitiveConverter.toLatLngPrimitive(get().getPosition());
	}

	@Override
	public float getRotation() {
		return get().getRotation();
	}

	@Override
	public String getSnippet() {
		return get().getSnippet();
	}

	@Override
	public String getTitle() {
		return get().getTitle();
	}

	@Override
	public boolean isDraggable() {
		return get().isDraggable();
	}

	@Override
	public boolean isFlat() {
		return get().isFlat();
	}

	@Override
	public boolean isVisible() {
		return get().isVisible();
	}
}
