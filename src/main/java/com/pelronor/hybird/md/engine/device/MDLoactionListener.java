/*
 * Callback interface that receives each new Location through onLocationChanged.
 */
package com.pelronor.hybird.md.engine.device;

import android.location.Location;

/**
 *  定位回调
 * 
 *
 */

public  interface MDLoactionListener{
	void onLocationChanged(Location location);
}
