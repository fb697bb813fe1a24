package com.syrarex.kidproject.asyncTask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.syrarex.kidproject.customerAlertDialog.OnResultListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a coordinate into an address with the platform Geocoder, off the UI thread, and hands it
 * to the listener on the UI thread. Any failure, or no address at all, is reported as
 * GET_ADDRESS_ERROR, the sentinel the screens compare with.
 */
public class GetAddrFromGeoCoderAsynsTask extends AsyncTask<Void, Void, String>{
	public static final String GET_ADDRESS_ERROR = "get address error";
	private Context context;
	private double latitude;
	private double longitude;
	private OnResultListener resultListener;

	public GetAddrFromGeoCoderAsynsTask(Context context, double latitude, double longitude, OnResultListener resultListener) {
		super();
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.resultListener = resultListener;
	}

	@Override
	protected String doInBackground(Void... params) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			// Only the first match is asked for. Geocoder throws IOException when it cannot reach
			// its service, and IllegalArgumentException for a latitude outside -90..90 or a
			// longitude outside -180..180.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()){
				return GET_ADDRESS_ERROR;
			}
			// The address lines are joined with a space, e.g. "12 Main St Springfield".
			Address address = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			// getMaxAddressLineIndex is -1 for an address without lines. The loop is then skipped
			// and the empty builder becomes GET_ADDRESS_ERROR.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++){
				if (i > 0){
					sb.append(" ");
				}
				sb.append(address.getAddressLine(i));
			}
			return sb.length() == 0 ? GET_ADDRESS_ERROR : sb.toString();
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return GET_ADDRESS_ERROR;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The listener always gets a string, and failure is told apart only by comparing with
		// GET_ADDRESS_ERROR.
		resultListener.OnResult(result);
	}
}
