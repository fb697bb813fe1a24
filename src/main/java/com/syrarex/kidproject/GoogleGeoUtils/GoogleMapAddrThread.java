/*
 * Looks up a street address for a latitude/longitude pair on its own thread and hands the answer
 * to a ResultCallBack. run first calls getRespone, which sends a Google Maps geocode GET and
 * returns the whole body as one string, or null on any failure. It then passes that string to
 * parseJson, which keeps the first result's formatted_address. Caught network, status and JSON
 * failures all end as GET_ADDRESS_ERROR. The callback runs on this worker thread, so a caller that
 * updates UI must switch threads itself.
 */
package com.syrarex.kidproject.GoogleGeoUtils;

import com.syrarex.kidproject.util.RuleUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapAddrThread extends Thread{

	/**
	 * Passed to the callback in place of an address when a failure is caught, so callers can
	 * compare against it.
	 */
	public static final String GET_ADDRESS_ERROR = "get address error";

	private String locale;
	private ResultCallBack result;
	private double latitude,longtitude;

	public static final Locale localDefault = Locale.CHINA;

	/**
	 * Only stores the inputs; nothing is sent until start() makes run execute on the new thread.
	 * The locale string becomes the language query parameter.
	 */
	public GoogleMapAddrThread(String locale,double latitude,double longtitude, ResultCallBack result ){
		this.locale = locale;

		this.latitude = latitude;
		this.longtitude = longtitude;

		this.result = result;

	}

	@Override
	public void run() {
		super.run();
		// getRespone may return null; parseJson turns that into GET_ADDRESS_ERROR, so the callback
		// is still called.
		String addr = parseJson(getRespone());
		result.result(addr);
	}

	/**
	 * Puts the coordinates into the URL as "lat,lng", e.g. 22.5 and 114.0 give latlng=22.5,114.0.
	 * Returns the body only for HTTP 200; any other status or a caught exception returns null.
	 */
	private String getRespone(){
		String url = "http://ditu.google.cn/maps/api/geocode/json?latlng=" +
				latitude + ","
				+ longtitude + "&sensor=false&language="
				+ locale;
		InputStream is = null;//输入流
		BufferedReader in = null;//缓冲输入流
		StringBuilder out = null;//字符缓冲

		try {
			//1、HttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The phone's proxy settings apply, as Android's own client does.
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
					httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			//设置连接、请求超时时间
			HttpParams params = httpClient.getParams();
			// Both limits are 5000 ms: one for opening the connection, one for waiting on data.
			params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			params.setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
			//2、HttpGet
			HttpGet get = new HttpGet(url);
			//3、 执行请求
			HttpResponse response = httpClient.execute(get);
			int state = response.getStatusLine().getStatusCode();
			//4、处理响应结果，获取返回的相应实体
			if(state == HttpStatus.SC_OK){
				//get the respone
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				/*获取结果字符串*/
				//创建缓冲输入流
				in  = new BufferedReader(new InputStreamReader(is));
				//创建字符缓冲
				out = new StringBuilder();
				//存储读取的每行字符串
				String line = null;

				// Lines are joined without separators, which the JSON parser does not need.
				while( (line = in.readLine()) != null){
					//写入字符缓冲
					out.append(line);
				}
				//关闭流
				in.close();
				is.close();
				return out.toString(); 
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} 

		return null;
	}
	/**
	 * 
	 * JSON数据格式
	 * {
	 *		"results" : [
	 *		{
	  		 	"formatted_address" : "Vietnam",
	     		.............
	  		},
	   		{
	   			......
	   		},
	    		......],
	  		"status" : "OK"
			 }
	 * 
	 */
	private String parseJson(String respone){
		String addrebuilder = null;

		// Null and empty both mean there is no body to parse.
		if( "".equals(respone) || respone == null){
			return GET_ADDRESS_ERROR;
		}
		try {
			JSONObject object = new JSONObject(respone);
			String status = object.getString("status");
			if("OK".equals(status)){
				String results = object.getString("results");
				JSONArray array = new JSONArray(results);
				int size = array.length();
				// When the Vietnam rule holds, an OK reply with an empty results array returns
				// "Trống" instead of the error string. A non-empty array overwrites it in the loop
				// below.
				if(RuleUtil.isVietname()){
					addrebuilder = "Trống";
				}
				
				// Every entry is read, so a missing formatted_address in any entry throws
				// JSONException and reports GET_ADDRESS_ERROR, but only the address at index 0 is
				// kept.
				for(int i=0;i<size;i++){
					JSONObject object0 = array.getJSONObject(i);
					String s = object0.getString("formatted_address");
					if(i==0)
						addrebuilder = s;
				}
				return addrebuilder == null ? GET_ADDRESS_ERROR : addrebuilder;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached when status is not "OK" or after a parse error.
		return GET_ADDRESS_ERROR;
	}

}
