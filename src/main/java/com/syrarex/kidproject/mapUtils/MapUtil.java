/*
 * Static helpers for a Google Map. They add markers whose icon follows a source code, join
 * successive points with geodesic lines, and fit and tilt the camera between two points. They also
 * step one marker along a point list and build marker bitmaps from resources, assets and drawn
 * text. State is shared through static fields: init must run before the asset-based descriptors
 * because it stores the Context they read, and initPic_Marker must run before markerSourse because
 * it fills the icon list the animation uses. mLastLatlng links consecutive addMarkerAndLineToMap
 * calls, and bgMarker holds the one animated marker.
 */
package com.syrarex.kidproject.mapUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MapUtil {

    private static Bitmap startBit;
    private static Bitmap endBit;
    private static AssetManager am;
    private static Context c;
    /**
     * Single instance handed back by init; every other member is static, so the instance carries
     * no state of its own.
     */
    private static MapUtil util = new MapUtil();
    private static Marker mAinmMarker;
    /**
     * Previous point of the line being built by addMarkerAndLineToMap; null means the next point
     * starts a new line.
     */
    private static LatLng mLastLatlng;
    private static BitmapDescriptor anim_bitmap;
    /**
     * Filled by initPic_Marker and read at index 0 by makerDraw.
     */
    private static ArrayList<BitmapDescriptor> icons;
    private static boolean changeCamera;

    /**
     * 地图比例
     *
     * */
    public static float getMapZoom(GoogleMap aMap) {
        return aMap.getCameraPosition().zoom; //获取比例尺
    }

    /**
     * 路线颜色
     *
     * */
    protected static int getWalkColor() {
        return Color.parseColor("#6db74d");
    }

    /**
     * 驾车路线颜色
     *
     * */
    protected static int getCarColor() {
        return Color.parseColor("#00ff00");
    }

    /**
     * 路线宽度
     *
     * */
    protected static float getBuslineWidth() {
        return 10f;
    }

    /**
     * Great-circle distance by the spherical law of cosines on a sphere of radius 6371 km,
     * returned in whole meters (truncated). Example: two equator points 1° of longitude apart give
     * acos(cos 1°) = 0.017453 rad, times 6371 = 111.19 km, so 111194. For two identical points,
     * rounding can push the acos argument just above 1, which makes Math.acos return NaN and the
     * int cast 0.
     */
    public static int getDistatce(LatLng start, LatLng end) {
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;
        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;
        double R = 6371;
        double distance = (Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) *
                Math.cos(lon2 - lon1)) * R);
        return (int) (distance * 1000);
    }

    public static BitmapDescriptor getBitmap(Context c) {
        c.getResources().getDrawable(R.drawable.boy_marker);
        anim_bitmap =  BitmapDescriptorFactory.fromResource(R.drawable.boy_marker);
        return null;
    }

    /**
     * Renders a drawable at its intrinsic size; translucent drawables get ARGB_8888 to keep alpha,
     * opaque ones the smaller RGB_565. A drawable with no intrinsic size reports -1, and
     * Bitmap.createBitmap rejects that size with an IllegalArgumentException.
     */
    private static Bitmap drawableToBitamp(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // setBounds is needed because a Drawable draws only within its bounds, which default to
        // empty.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private MapUtil() {
    }

    /**
     * Stores the Context in the static field c, replacing any earlier one, for getBitDes to use;
     * must run before getStartBitmapDescriptor or getEndBitmapDescriptor.
     */
    public static MapUtil init(Context c) {
        MapUtil.c = c;
        return util;
    }


    private static int[] boy = {R.drawable.boy1, R.drawable.boy2, R.drawable.boy3, R.drawable.boy4, R.drawable.boy5};
    private static int[] girl = {R.drawable.girl1, R.drawable.girl2, R.drawable.girl3, R.drawable.girl4, R.drawable.girl5};

    /**
     * Rebuilds the shared icon list from five frames: gender 0 loads the girl images, 1 the boy
     * images, and any other value leaves the list empty after clearing it.
     */
    public static void initPic_Marker(Context c, int gender) {
        if (icons == null) {
            icons = new ArrayList<>();
        } else {
            icons.clear();
        }
        if (gender == 0) {
            for (int i = 0; i < girl.length; i++) {
                icons.add(BitmapDescriptorFactory.fromResource(girl[i]));
            }
        } else if (gender == 1) {
            for (int i = 0; i < boy.length; i++) {
                icons.add(BitmapDescriptorFactory.fromResource(boy[i]));
            }
        }
    }

    /**
     * Marker currently shown by the animation in makerDraw, replaced at every step and shared by
     * all calls.
     */
    private static Marker bgMarker;
    /**
     * Adds a flat, non-draggable marker titled with the LatLng's text. The icon follows from: 1
     * gives other_1, 2 and 3 give other_234, 4 gives info_6, and anything else the small pink dot;
     * is true overrides all of these with boy1. The marker is returned so the caller can later
     * move or remove it.
     */
    public static Marker addMarkersToMap(LatLng latLng, int from, GoogleMap aMap, Context mContext, String string, boolean is) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        markerOption.flat(true);
        markerOption.title(latLng + "");
        int icon;
        icon = R.drawable.history_dot_small_pink_lbs;
        switch (from) {
            case 1:
                icon = R.drawable.other_1;
                break;
            case 2:
                icon = R.drawable.other_234;
                break;
            case 3:
                icon = R.drawable.other_234;
                break;
            case 4:
                icon = R.drawable.info_6;
                break;
            default:
                break;
        }
        if (is){
            icon = R.drawable.boy1;
        }
        markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
        Marker addMarker = aMap.addMarker(markerOption);
        return addMarker;
    }

    /**
     * Adds one point of a connected track: unless mLastLatlng is null, a geodesic line in walk
     * color, width 10, is drawn from that previous point to this one. Points A, B, C with islast
     * only on C give no line at A, A–B at B and B–C at C, and C then clears mLastLatlng so the
     * next call starts a fresh track. A from of 4 hands off to addMarkersToMap, which draws no
     * line and leaves mLastLatlng untouched.
     */
    public static Marker addMarkerAndLineToMap(LatLng latLng, int from, GoogleMap aMap, boolean islast, Context mContext, int i, boolean is) {
        int icon = R.drawable.ic_content_baby1;
        switch (from) {
            case 1:
                icon = R.drawable.other_1;
                break;
            case 2:
                icon = R.drawable.other_234;
                break;
            case 3:
                icon = R.drawable.other_234;
                break;
            case 4:
                return addMarkersToMap(latLng, from, aMap, mContext, "", is);
        }
        if (is){
            icon = R.drawable.boy1;
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng)
                .draggable(false)
                .title(i + "" + latLng)
                .snippet(i + "" + latLng);
        markerOption.flat(false);
        markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
        if (mLastLatlng != null) {
            aMap.addPolyline((new PolylineOptions())
                    .visible(true)
                    .geodesic(true)
                    .add(mLastLatlng, latLng)
                    .color(getWalkColor())
                    .width(getBuslineWidth()));
        }
        Marker marker = aMap.addMarker(markerOption);
        mLastLatlng = latLng;
        if (islast)
            mLastLatlng = null;
        return marker;
    }

    /**
     * 移动并缩放到两点间
     * @param start     开始
     * @param end       结束
     * @param aMap      地图
     *                  return 缩放到的比例尺
     */
    public static float zoomFilterToSpan(LatLng start, LatLng end, GoogleMap aMap){
        // First moves the camera instantly to the bounds of both points with no padding, which
        // fixes the zoom. The animation below then reuses that zoom while centering on end,
        // turning the map so the start-to-end direction points up, and tilting it. The returned
        // zoom is read right after the animation starts, so it is the fitted zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngFiletrBounds(start, end, aMap),0));
        float angle = bearingBetweenLatLngs(start, end);
        //设置一个参数对象CameraPosition
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(end)                                //移动点
                .bearing(angle)                             //设置朝向，方向角度
                .tilt(90)                                   //倾斜度
                .zoom(aMap.getCameraPosition().zoom)        //放大比例
                .build();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));       //地图移动
        return getMapZoom(aMap);
    }

    /**
     * Location.bearingTo returns degrees east of true north along the shortest path, in the range
     * -180 to 180; a point due east gives about 90.
     */
    private static float bearingBetweenLatLngs(LatLng begin,LatLng end){
        Location beginL= convertLatLngToLocation(begin);
        Location endL= convertLatLngToLocation(end);
        return beginL.bearingTo(endL);//返回点与点之间的方向
    }

    /**
     * Only latitude and longitude are set; the provider name is just a label and has no effect on
     * bearingTo.
     */
    private static Location convertLatLngToLocation(LatLng latLng){
        Location loc= new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    /**
     * Bounds are the smallest box holding both points, so swapping start and end gives the same
     * result. The calling thread is paused for 200 ms before the box is built, and an interrupt
     * during that pause is only printed.
     */
    public static LatLngBounds getLatLngFiletrBounds(LatLng start, LatLng end, GoogleMap aMap) {
        double lat_a = start.latitude;
        double lng_a = start.longitude;
        double lat_b = end.latitude;
        double lng_b = end.longitude;
        double temp_b = lng_b - lng_a;
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(start);
        b.include(end);
        return b.build();
    }

    /**
     * Decodes the resource Src, copies it into a mutable bitmap, and draws txt on it in red at 20
     * × density pixels. Any exception, such as decodeResource returning null for an undecodable
     * resource, makes the result null.
     */
    public static Bitmap drawText2Bitmap(String txt, int Src, Context mContext) {
        Bitmap bitmap = null;
        try {
            Resources resources = mContext.getResources();
            float scale = resources.getDisplayMetrics().density;
            Log.wtf("Bitmap","scale:"+scale);
            bitmap = BitmapFactory.decodeResource(resources, Src);
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            // text color - #ff0000
            paint.setColor(Color.parseColor("#ff0000"));
            // text size in pixels
            paint.setTextSize((int) (20 * scale));
            Rect bounds = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), bounds);
            // Both offsets use integer division before becoming float. Example at density 2 on a
            // 100×100 bitmap with text 60×30: x = 10 and y = 43, so the text is drawn at x 20 and
            // baseline 86 − 25 = 61.
            float x = (bitmap.getWidth() - bounds.width())/4;
            float y = (bitmap.getHeight() + bounds.height())/3;
            // draw the text
            canvas.drawText(txt, x*scale,  y*scale - bitmap.getWidth()/4, paint);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 点线图运算
     * @param list_gps 点列表
     * @param aMap     地图对象
     * */
    public static void markerSourse(ArrayList<LatLng> list_gps, GoogleMap aMap){
        // For each consecutive pair, animates the marker through start, midpoint and end; a list
        // with fewer than two points does nothing. Clearing drawGps for the next pair is harmless
        // because makerDraw copies each point into its runnable before returning. All pairs are
        // scheduled at offsets 0, 500 and 1000 ms from nearly the same moment, so their steps
        // interleave, and the last step to run places the marker on the final point.
        ArrayList<LatLng> drawGps = null;
        for (int i=1;i<list_gps.size();i++){
            if (drawGps==null){
                drawGps = new ArrayList<>();
            }else {
                drawGps.clear();
            }
            LatLng latlng_start = list_gps.get(i-1);
            LatLng latlng_end = list_gps.get(i);
            LatLng latlng_middle = getMiddleP(latlng_start,latlng_end);
            //开始
            drawGps.add(latlng_start);
            //中间
            drawGps.add(latlng_middle);
            //结束
            drawGps.add(latlng_end);
            makerDraw(drawGps, aMap);
        }

    }

    /**
     * Adds a standalone upright marker with the boy1 icon and title "baby" and returns it; it does
     * not touch bgMarker.
     */
    public static Marker ainmmakerDraw(LatLng drawGps, GoogleMap aMap){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.boy1));         //图标
        markerOptions.position(drawGps).title("baby");
        markerOptions.flat(false);
		Log.wtf("aMap:"+aMap,"markerOptions:"+markerOptions);
        Marker addMarker = aMap.addMarker(markerOptions);
        return addMarker;
    }

    /**
     * Moves one shared marker through the points by removing and re-adding it, 500 ms per point.
     * The steps are posted to the main thread, so the calling thread is not held up.
     * initPic_Marker must have been called first with gender 0 or 1.
     */
    private static void makerDraw(ArrayList<LatLng> drawGps, final GoogleMap aMap){
        // One options object serves every step; each runnable sets its position just before
        // adding, so the steps never see each other's point.
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.flat(false);
        markerOptions.icon(icons.get(0));
        for (int i = 0; i < drawGps.size(); i++){
            final LatLng point = drawGps.get(i);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removing the previous marker first keeps only one animated marker on the
                    // map, even across separate calls.
                    if (bgMarker!=null) bgMarker.remove();
                    markerOptions.position(point).title("轨迹");
                    bgMarker = aMap.addMarker(markerOptions);
                }
            }, i * 500L);
        }
    }

    /**
     * Averages raw degrees rather than following the great circle: (0, 10) and (10, 20) give (5,
     * 15), and a pair across ±180 longitude, such as 179 and −179, averages to 0.
     */
    private static LatLng getMiddleP(LatLng latlng_start, LatLng latlng_end){
        double latitude_s = latlng_start.latitude;
        double longitude_s = latlng_start.longitude;
        double latitude_e = latlng_end.latitude;
        double longitude_e = latlng_end.longitude;
        double lat_m = (latitude_s + latitude_e) / 2;
        double lng_m = (longitude_s + longitude_e) / 2;
        return new LatLng(lat_m, lng_m);
    }


    protected static BitmapDescriptor getStartBitmapDescriptor() {
        return getBitDes(startBit, "amap_start.png");
    }

    protected static BitmapDescriptor getEndBitmapDescriptor() {
        return getBitDes(endBit, "amap_end.png");
    }

    /**
     * Needs init to have set c, from which the AssetManager is fetched once and cached. Each call
     * decodes the named asset again and copies it at scale 1; because only the parameter is
     * reassigned, the static bitmap passed in stays as it was. An IOException is printed, any
     * other exception is dropped, and in both cases fromBitmap receives whatever bitmap was
     * reached.
     */
    private static BitmapDescriptor getBitDes(Bitmap bitmap, String string) {
        if (am == null) {
            am = c.getResources().getAssets();
        }
        try {
            InputStream is = am.open(string);
            bitmap = BitmapFactory.decodeStream(is);
            bitmap = zoomBitmap(bitmap, 1f);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
        return bd;
    }

    /**
     * Scales both sides by res and truncates, so 64×48 at 0.5 gives 32×24, with bilinear
     * filtering; null input gives null. A factor that truncates a side to 0 makes
     * createScaledBitmap throw IllegalArgumentException.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float res) {
        Bitmap newbmp = null;
        if (bitmap == null) {
            return null;
        }
        int width = (int) (bitmap.getWidth() * res);
        int hight = (int) (bitmap.getHeight() * res);
        newbmp = Bitmap.createScaledBitmap(bitmap, width, hight, true);

        return newbmp;
    }
}
