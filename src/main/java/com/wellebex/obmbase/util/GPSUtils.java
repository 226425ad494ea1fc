/*
 * Computes distances from the device's position to a list of points and reports them through
 * LightJSAPI.sendBDDistance as {"distances": list}, writing each point's "drivingDistance" into
 * the list in place. compute gets the position from getLocation, which tries GPS first and then
 * the network, and computeByLocation does the maths from a "lat,lon" string. When no fix exists
 * yet, a listener is registered and the current call reports -1 distances. When a fix arrives, the
 * listener reruns compute from the static mContext and mpList, which every call overwrites.
 */
package com.wellebex.obmbase.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/** 计算两点间距离的工具类 */
public class GPSUtils {
	/**
	 * Last list passed to compute or computeByLocation; the location listeners rerun compute on it
	 * once a fix arrives.
	 */
	private static JSONArray mpList;
	private static Context mContext;

	/** 根据位置算出相应距离的方法 */
	public static void compute(Context context, JSONArray JSONmpList) {
		try {
			mpList = JSONmpList;
			mContext = context;
			String localLocation=getLocation(context);
			computeByLocation(context, JSONmpList, localLocation);
		} catch (Exception e) {
			errorBack(JSONmpList);
		}
	}

	/** 根据位置算出相应距离的方法（传入自己位置） */
	public static void computeByLocation(Context context, JSONArray JSONmpList,String localLocation) {
		try {
			mpList = JSONmpList;
			mContext = context;
			// getLocation returns "" when neither provider has a fix; every point then gets -1, so
			// the caller can tell that no distance was computed.
			if (localLocation == null || localLocation.equals("")) {
				JSONObject jsonObj = new JSONObject();
				for (int i = 0; i < JSONmpList.length(); i++) {
					JSONmpList.getJSONObject(i).put("drivingDistance", -1);
				}
				jsonObj.put("distances", JSONmpList);
				LightJSAPI.getInstance().sendBDDistance(jsonObj);
			} else {
				// Expects "latitude,longitude"; for example "31.2,121.5" gives latHome 31.2 and
				// lonHome 121.5. A string that does not split into exactly two parts sends
				// nothing, and a non-numeric part throws, which the catch below handles.
				String coordinate[] = localLocation.split(",");
				if (coordinate != null && coordinate.length == 2) {
					double latHome = Double.valueOf(coordinate[0]);
					double lonHome = Double.valueOf(coordinate[1]);
					for (int i = 0; i < JSONmpList.length(); i++) {
						JSONObject jsonObj = JSONmpList.getJSONObject(i);
						double lat = jsonObj.optDouble("latitude");
						double lon = jsonObj.optDouble("longitude");
						int distance = GPSUtils.getDistance(latHome, lonHome, lat, lon);
						JSONmpList.getJSONObject(i).put("drivingDistance", distance);
					}
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("distances", JSONmpList);
					LightJSAPI.getInstance().sendBDDistance(jsonObj);
				}
			}
		} catch (Exception e) {
			errorBack(JSONmpList);
		}
	}

	/** 出错时 返回*/
	public static void errorBack(JSONArray JSONmpList) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("distances", JSONmpList);
			LightJSAPI.getInstance().sendBDDistance(jsonObj);
		} catch (Exception e) {
			LightJSAPI.getInstance().sendBDDistance(jsonObj);
		}
	}

	/** 按条件获取最佳定位信息 */
	public static Location getBestLocation(Context context) {
		Criteria cri = new Criteria();
		// 低耗电
		cri.setPowerRequirement(Criteria.POWER_LOW);
		// 要求海拔
		cri.setAltitudeRequired(true);
		// 要求方向
		cri.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
		// 定位精准度
		cri.setAccuracy(Criteria.ACCURACY_FINE);
		Location location = LocationUtils.getBestLocation(context, cri);
		if (location == null) {
			Log.d("tag", "最好的方式获取定位信息:null");
		} else {
			Log.d("tag", "最好的方式获取定位信息:" + location.getLatitude() + "," + location.getLongitude());
		}
		return location;
	}

	/** 工具类根据地图坐标点算出距离 */
	public static int getDistance(double startLat, double startLon, double endLat, double endLon) {
		// distanceBetween writes the distance in metres into the first element, and the cast
		// truncates it, so 1523.8 m becomes 1523.
		final float distance[] = new float[1];
		Location.distanceBetween(startLat, startLon, endLat, endLon, distance);
		Log.d("tag", "GPSUtils----距离 :" + distance[0] + "米");
		return (int) distance[0];
	}

	/**只通过GPS获取定位信息*/
	public static void getGPSLocation(Context context) {
		Location gpsLocation = LocationUtils.getGPSLocation(context);
		if (gpsLocation == null) {
			LocationUtils.addLocationListener(context, LocationManager.GPS_PROVIDER, new LocationUtils.ILocationListener() {
				@Override
				public void onSuccessLocation(Location location) {
					if (location != null) {
						Log.d("tag", "重新通过GPS获取定位信息:" + location.getLatitude() + "," + location.getLongitude());
						LocationUtils.unRegisterListener(mContext);
						compute(mContext,mpList);
					} else {
						Log.d("tag", "重新通过GPS获取定位信息:null");
					}
				}
			});
		} else {
			Log.d("tag", "通过GPS获取定位信息:" + gpsLocation.getLatitude() + "," + gpsLocation.getLongitude());
		}
	}

	/**通过GPS或网络来获取定位信息*/
	public static String getLocation(Context context) {
		String location = "";
		Location gpsLocation = LocationUtils.getGPSLocation(context);
		if (gpsLocation == null) {
			location = getNetworkLocation(context);
		} else {
			Log.d("tag", "通过GPS获取定位信息:" + gpsLocation.getLatitude() + "," + gpsLocation.getLongitude());
			location = gpsLocation.getLatitude() + "," + gpsLocation.getLongitude();
		}
		return location;
	}
	/**只通过网络来获取定位信息*/
	public static String getNetworkLocation(Context context) {
		String location = "";
		Location networkLocation = LocationUtils.getNetWorkLocation(context);
		// With no cached network fix this returns "" at once; the listener later reruns compute
		// with mpList, so compute or computeByLocation must have set that list first.
		if (networkLocation == null) {
			Log.d("tag", "通过网络等获取定位信息:null");
			LocationUtils.addLocationListener(context,LocationManager.NETWORK_PROVIDER,new LocationUtils.ILocationListener() {
				@Override
				public void onSuccessLocation(Location location) {
					if (location != null) {
						Log.d("tag", "重新通过网络获取定位信息:" + location.getLatitude() + "," + location.getLongitude());
						LocationUtils.unRegisterListener(mContext);
						compute(mContext,mpList);
					} else {
						Log.d("tag", "重新通过网络等获取定位信息:null");
					}
				}
			});
		} else {
			Log.d("tag", "通过网络等获取定位信息:" + networkLocation.getLatitude() + "," + networkLocation.getLongitude());
			location = networkLocation.getLatitude() + "," + networkLocation.getLongitude();
		}
		return location;
	}
}
