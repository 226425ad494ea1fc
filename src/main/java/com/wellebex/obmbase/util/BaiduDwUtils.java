/*
 * Gets one device fix from the Baidu location client and then, by the request type, reports the
 * location to JavaScript, asks Baidu route planning for driving distances to a list of points, or
 * hands the fix to GPSUtils for straight-line distances. getDistance stores the context, target
 * list and type in static fields and calls start, which rebuilds the client through init and
 * setOption before starting it. calljsback consumes one location JSON and branches on the stored
 * type. For driving, searchRouteFor sends one search per target, and each result writes into the
 * shared list. The whole list is sent once the shared counter reaches the list length. All state
 * is static, so only one request can be in progress at a time.
 */
package com.wellebex.obmbase.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.entity.BNRoutePlanNode;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//百度定位
public class BaiduDwUtils {

    /**
     * Only read by the straight-line branch, which passes it to GPSUtils.
     */
    private static Context mContext = null;
    /**
     * "2" selects driving distance and "3" selects straight-line distance; any other value,
     * including the empty string, just returns the location.
     */
    private static String distanceType = "";
    /**
     * Targets, each a JSON object with "longitude" and "latitude"; the driving branch adds
     * "drivingDistance" to these same objects in place.
     */
    private static JSONArray nodelist = null;
    public static LocationClient mLocationClient = null;
    private static BaiduDwLocationListener myListener = null;	//定位监听函数
    /**
     * Origin built from the latest fix; searchRouteFor reads it, so it must be set before that
     * call.
     */
    private static BNRoutePlanNode myNode;
    /**
     * Number of driving results already written into nodelist; getDistance resets it for each new
     * batch.
     */
    private static  int distanceCount = 0;
    private static long startDate = 0;
    private static long endDate = 0;
    /**
     * Stops the client first so that the 1000 ms scan interval set in setOption delivers no
     * further fixes for this request.
     */
    public static void calljsback(JSONObject location){
        Log.i("tag", "--calljsback:"+location.toString()+"---type:"+distanceType);

        if( mLocationClient != null)
			mLocationClient.stop();

        if(distanceType.equals("2")){
            //驾车距离
            myNode = new BNRoutePlanNode();
            // optDouble yields NaN when a key is absent, so a location without coordinates still
            // produces a node.
            myNode.setLongitude(location.optDouble("longitude"));
            myNode.setLatitude(location.optDouble("latitude"));
            searchRouteFor();
        }else if(distanceType.equals("3")){
            //直接距离
            Log.d("tag","百度定位，计算直接距离");
            myNode = new BNRoutePlanNode();
            myNode.setLongitude(location.optDouble("longitude"));
            myNode.setLatitude(location.optDouble("latitude"));
            // Built as "latitude,longitude", for example "31.2,121.4".
            String localLocation = location.optDouble("latitude")+","+location.optDouble("longitude");
            GPSUtils.computeByLocation(mContext,nodelist,localLocation);
        }else{
            LightJSAPI.getInstance().sendBDLocation(location);
        }
        distanceType = ""; // a later getBDLocation answers with the location
    }
    /**
     * Runs asynchronously: nothing is computed here, and the result arrives through calljsback
     * once a fix comes in.
     */
    public static void getDistance(Context context,JSONArray array,String type){
        Log.i("tag", "--getDistance---");
        mContext = context;
        nodelist = array;
        distanceType = type;
        distanceCount = 0;

        start(context);

    }

    /**
     * Builds a new client and listener on every call, so each request starts from fresh options.
     */
    public static void init(Context context){
        SDKInitializer.initialize(context);
        Log.i("tag", "-SDKInitializer-init---");
        if (mLocationClient != null)
            mLocationClient.stop(); // 上一次的定位不再需要
        mLocationClient = new LocationClient(context);
        myListener = new BaiduDwLocationListener();
        mLocationClient.registerLocationListener( myListener );
        // Must run after the client is created, because setOption writes into mLocationClient.
        setOption();
    }

    /***
     * 请求路径规划（直接驾车路线）
     */
    public static void searchRouteFor() {

        Log.i("tag", "--searchRouteFor---:"+nodelist.length());
        startDate = new Date().getTime();
        for(int i=0;i<nodelist.length();i++){
            // Final copy of the loop index so the listener knows which nodelist entry its result
            // belongs to.
            final int index = i;
            final long searchStartDate = new Date().getTime();
            // One search instance per target; its listener destroys it after the driving result
            // has been handled.
            final RoutePlanSearch search = RoutePlanSearch.newInstance();
            final OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
                public void onGetWalkingRouteResult(WalkingRouteResult result) {
                    System.out.println("-----onGetWalkingRouteResult---");
                    if(result.getRouteLines() == null)
                        return;
                    int dis = result.getRouteLines().get(0).getDuration();
                    System.out.println("----步行距离---"+dis);
                }
                public void onGetTransitRouteResult(TransitRouteResult result) {
                    Log.i("tag", "-----onGetTransitRouteResult--------");
                }

                public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
                    Log.i("tag", "-----onGetMassTransitRouteResult--------");

                }

                public void onGetDrivingRouteResult(DrivingRouteResult result) {
                    Log.i("tag", "-----onGetDrivingRouteResult--------");

                    // Each result overwrites the shared endDate, so the last result to arrive sets
                    // the batch time logged below.
                    endDate = new Date().getTime();
                    // Stays -1 when Baidu returns no route lines, so every target still gets a
                    // value.
                    int dis = -1;
                    if(result.getRouteLines() != null){
                        // Takes only the first route line the planner returns.
                        dis = result.getRouteLines().get(0).getDistance();
                    }
                    Log.i("tag", "----驾车距离---"+index+"---"+dis+"--计算耗时："+(endDate-searchStartDate)+" 毫秒");
                    try{
                        JSONObject object = nodelist.getJSONObject(index);
                        object.put("drivingDistance", dis);
                        // Counts the result only when the write succeeded; the total is sent only
                        // after every entry has been written.
                        distanceCount++;
                    }catch(Exception e){
                        search.destroy();
                    }

                    // With 3 targets, the third counted result sends {"distances": [...]} holding
                    // all three enriched objects.
                    if(distanceCount == nodelist.length()){
                        JSONObject location = new JSONObject();
                        try {
                            location.put("distances", nodelist);
                        } catch (Exception e) {
                            System.out.println("----Exception---"+e.getLocalizedMessage());
                        }
                        LightJSAPI.getInstance().sendBDDistance(location);

                        Log.i("tag", "--本次计算共耗时："+(endDate-startDate)+" 毫秒");
                    }

                    search.destroy();
                }

                public void onGetIndoorRouteResult(IndoorRouteResult result) {
                    Log.i("tag", "-----onGetIndoorRouteResult--------");

                }

                public void onGetBikingRouteResult(BikingRouteResult result) {
                    Log.i("tag", "-----onGetBikingRouteResult--------");

                }
            };

            search.setOnGetRoutePlanResultListener(listener);

            BNRoutePlanNode targetNode;
            try {
                // A non-object entry throws here and is swallowed, so no search is issued for that
                // index.
                JSONObject object = nodelist.getJSONObject(i);

                targetNode = new BNRoutePlanNode();
                targetNode.setLongitude(object.optDouble("longitude"));
                targetNode.setLatitude(object.optDouble("latitude"));


                // Every search starts from the same device position held in myNode.
                PlanNode fromNode = PlanNode.withLocation(new LatLng(myNode.getLatitude(), myNode.getLongitude()));
                PlanNode toNode = PlanNode.withLocation(new LatLng(targetNode.getLatitude(), targetNode.getLongitude()));

                DrivingRoutePlanOption option = new DrivingRoutePlanOption();
                option.from(fromNode);
                option.to(toNode);
                search.drivingSearch(option);
            } catch (Exception e1) {

            }

        }


    }

    /**
     * Asks for high-accuracy fixes in bd09ll coordinates, repeated every 1000 ms with GPS on, and
     * applies them to the current client.
     */
    public static void setOption(){
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setWifiCacheTimeOut(5*60*1000);//设置wifi缓存时间（毫秒为单位）
        option.setEnableSimulateGps(false);//设置是否允许模拟gps

        mLocationClient.setLocOption(option);
    }

    /**
     * Rebuilds the client through init before each start, so a call made while a request is
     * pending replaces the earlier client.
     */
    public static void start(Context context){
        init(context);//定位初始化
        mLocationClient.start();//启动定位
    }

}
