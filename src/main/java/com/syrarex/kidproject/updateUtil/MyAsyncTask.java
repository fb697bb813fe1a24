/*
 * Runs HTTPUtils.HTTPGet with the given strings on a background thread and returns its result.
 */
package com.syrarex.kidproject.updateUtil;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		return HTTPUtils.HTTPGet(params);
	}

}
