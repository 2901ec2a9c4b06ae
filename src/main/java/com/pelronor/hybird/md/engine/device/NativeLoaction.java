/*
 * Wraps LocationManager to request location updates and passes each non-null fix to the
 * MDLoactionListener given at construction. The manager, criteria, provider and update listener
 * are built lazily on the first startLocation, so accuracy is read only then. The filter value is
 * read on every start. When GPS is off, no updates are requested and a message goes back through
 * the module callback instead.
 */
package com.pelronor.hybird.md.engine.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  手机方面的定位实现类
 * 
 *
 */

public class NativeLoaction {

	private LocationManager locationManager;
	private Criteria criteria;
	private LocationListener locationListener;
	private boolean audoStop = true;
	private float filter = 1.0f;
	private int accuracy = 0;
	private String provider = "";
	private MDLoactionListener mdLoactionListener;

	public NativeLoaction(MDLoactionListener mdLoactionListener) {
		this.mdLoactionListener = mdLoactionListener;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setAudoStop(boolean audoStop) {
		this.audoStop = audoStop;
	}

	public void setFilter(float filter) {
		this.filter = filter;
	}

	private void initLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// A value of 0 means unset and falls back to ACCURACY_FINE; any other value is passed to
		// Criteria as given.
		if (accuracy == 0) {
			accuracy = Criteria.ACCURACY_FINE;
		}

		// 设置查询条件
		criteria = new Criteria();
		criteria.setAccuracy(accuracy);

		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);

		// 设置是否需要方位信息
		criteria.setBearingRequired(false);

		// 设置是否允许运营商费用
		criteria.setCostAllowed(true);

		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false);

		// 取得效果最好的criteria
		provider = locationManager.getBestProvider(criteria, true);
		locationListener = new LocationUpdateListener();
		
	}


	@SuppressLint("MissingPermission")
	public void startLocation(Context context,MDModule mdModule,String callbackId) {

		// Initialises only once; later calls reuse the same manager, provider and listener, even
		// after stopLocation.
		if (locationListener == null || locationManager == null) {
			initLocation(context);
		}

		if(locationListener != null && locationManager!=null){
            if(GPSisopen(locationManager,mdModule,callbackId)){
            	// Requests updates at most every 10000 ms, and only after the device has moved at
            	// least filter metres (1.0 by default).
            	locationManager.requestLocationUpdates(provider, 10000, filter,locationListener);
            }
		}

	}

	/**
	 * Checks only GPS_PROVIDER, whatever provider getBestProvider chose. When GPS is off, it sends
	 * a JSON object with a msg field to the callback, with null as the second argument, and
	 * returns false.
	 */
	public boolean GPSisopen(LocationManager locationManager,MDModule mdModule,String callbackId){
		// 判断GPS模块是否开启
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			JSONObject object = new JSONObject();
			try {
				object.put("msg","GPS定位未打开！！");
				mdModule.excuteCallback(callbackId,null,object.toString());
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		return  true;
	}


	public void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}

	}



	class LocationUpdateListener implements LocationListener {

		String providerTag;
		String sourceTag;

		public void onLocationChanged(Location location) {

			if (location != null) {
				if (mdLoactionListener != null) {
					mdLoactionListener.onLocationChanged(location);
					// Auto-stop applies only when a listener is set; with no listener, updates
					// keep running.
					if (audoStop) {
						stopLocation();
					}
				}
			}
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {
		}

	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

}
