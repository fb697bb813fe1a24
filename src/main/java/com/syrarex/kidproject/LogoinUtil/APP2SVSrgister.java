/*
 * Sends account requests as HTTP POSTs to the host from CSSApi: checking whether an account is
 * registered, registering with a verification code, requesting a lost password and setting a new
 * one. Each public method gives the account the STR.ACC_PREFIX prefix, starts an AsyncTask and
 * returns it so the caller can cancel it. Every task posts a body built by RegisterInteface, reads
 * the reply and reports "<httpCode>l<state>" to the caller's Handler, with a what value that tells
 * the requests apart. newInstance must run first because it stores the context the registration
 * check needs. Only the registration check retries on other hosts.
 */
package com.syrarex.kidproject.LogoinUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.zendatro.API.CSSApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class APP2SVSrgister {

	/**
	 * Message.what values that let the caller's Handler tell replies apart; the registration check
	 * uses 0 instead.
	 */
	public static final int ID_REGISTER = 10; // 注册
	public static final int ID_RESET_PWD = 11; // 重置
	public static final int ID_RELOST_PWD = 20; // 请求新密码

	private static final String HTTP_PREFIX = "http://";
	/**
	 * One shared instance; newInstance returns it every time.
	 */
	private static APP2SVSrgister srgister = new APP2SVSrgister();

	/**
	 * Set by newInstance and read by IsRegisterTask to load the host preference. It is static, so
	 * the last call wins.
	 */
	private static Context c;

	private APP2SVSrgister() {
	}

	public static APP2SVSrgister newInstance(Context ctx) {
		// Keeps the application context rather than the passed one, so the static field does not
		// hold a short-lived context.
		c = ctx.getApplicationContext();
		return srgister;
	}

	// normal---------------begin-----------------------------
	/**
	 * @param ac
	 *            the account
	 * @param handler
	 *            handle the respone
	 */
	public IsRegisterTask isRegister(String ac, Handler handler) {
		String ac_tmp = null;
		// Adds the prefix only when it is missing, e.g. "abc" becomes "int_abc" while "int_abc"
		// stays as is.
		if (!ac.startsWith(STR.ACC_PREFIX)) {// 账号不一定要带前缀
			ac_tmp = STR.ACC_PREFIX + ac;
		} else {
			ac_tmp = ac;
		}
		IsRegisterTask task = new IsRegisterTask(ac_tmp, handler);
		task.execute();
		return task;
	}

	public void finishTask(IsRegisterTask task) {
		// cancel(true) may interrupt the request, and a cancelled AsyncTask skips onPostExecute,
		// so the handler then gets no message.
		task.cancel(true);
	}

	// normal----------------end--------------------------------

	// sms----------------begin----------------------------------

	/**
	 * 结束手机验证注册
	 */
	public void finishRegister2SVSTask(Register2SVSTask t) {
		// Skips tasks that are already cancelled.
		if (!t.isCancelled())
			t.cancel(true);
	}

	/**
	 * 向服务端发送注册请求
	 * 
	 * @param account
	 * @param pwd
	 * @param securityCode
	 * @param handler
	 */
	public Register2SVSTask register(String account, String pwd,
			String securityCode, Handler handler) {
		String tmp_ac = null;
		if (!account.startsWith(STR.ACC_PREFIX)) {
			tmp_ac = STR.ACC_PREFIX + account;
		} else {
			tmp_ac = account;
		}
		Register2SVSTask tmp = new Register2SVSTask(tmp_ac, pwd, securityCode,
				handler);
		tmp.execute();
		return tmp;
	}
	/**
	 * Registers the account with a password and SMS code in the background and reports the outcome
	 * as ID_REGISTER.
	 */
	public class Register2SVSTask extends AsyncTask<String, Void, String> {
		private String user;
		private String psw;
		private String numCode;
		private Handler handler;

		public Register2SVSTask(String user, String psw, String numCode,
				Handler handler) {
			this.user = user;
			this.psw = psw;
			this.numCode = numCode;
			this.handler = handler;
		}

		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;
			OutputStream os = null;
			int state = -1;
			// Stays 0 unless a response code is read, so a failed connection reports "0l-1".
			int status_code = 0;
			String j = null;

			String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/"
					+ STR.ACTIVE_SMS;
			try {
				URL url = new URL(path);
				Log.e("", "path=" + path);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setConnectTimeout(8000);
				urlConn.setReadTimeout(8000);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);

				os = urlConn.getOutputStream();

				String str = RegisterInteface.register(
						DemoApplication.getInstance().appKey,
						DemoApplication.getInstance().appSecret, user,
						numCode, psw);
				os.write(RegisterInteface.charToByteArray(str.toCharArray()));
				os.close();

				is = urlConn.getInputStream();
				// The code is read only after getInputStream succeeds. HttpURLConnection throws
				// from getInputStream for error statuses, so such replies leave status_code at 0.
				status_code = urlConn.getResponseCode();

				StringBuffer sBuffer = new StringBuffer();

				byte[] buffer = new byte[4096];

				int len = 0;
				// Reads the body in chunks of up to 4096 bytes until the end of the stream.
				while ((len = is.read(buffer)) != -1) {
					sBuffer.append(new String(buffer, 0, len));
				}

				j = new String(sBuffer);
				Log.e("j", "json:" + j);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// state is parsed only for a 200 reply with a body; otherwise it stays -1.
			if (200 == status_code && j != null) {
				try {
					JSONObject jsonObject = new JSONObject(j);
					state = Integer.parseInt(jsonObject.optString("state"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Joins both numbers with "l", e.g. HTTP 200 and state 1 give "200l1"; the handler
			// splits on "l" to recover them.
			String respone = status_code + "l" + state;
			return respone;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground and passes the encoded result to the
			// handler given at creation.
			Log.e("response", STR.ACTIVE_SMS + ":" + result);
			{
				Message msg = new Message();
				msg.what = ID_REGISTER;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

	// sms----------------end-------------------------

	// change account------------begin-------------------------

	/**
	 * 发送找回密码的请求
	 * 
	 * @param account
	 *            账号
	 * @param handler
	 *            处理响应的handler
	 * @return 返回请求任务对象
	 */
	public ReLoseTask reLosePsw(String account, Handler handler) {
		String tmp_ac;
		if (!account.startsWith(STR.ACC_PREFIX)) {
			tmp_ac = STR.ACC_PREFIX + account;
		} else {
			tmp_ac = account;
		}
		Log.e("user:" + tmp_ac, STR.SMS_PWD_LOSE);
		ReLoseTask tmp = new ReLoseTask(tmp_ac, handler);
		tmp.execute();
		return tmp;
	}

	/**
	 * 请求新密码
	 */
	public class ReLoseTask extends AsyncTask<String, Void, String> {

		private String user;
		private Handler handler;

		public ReLoseTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		/**
		 * Follows the same POST-and-read steps as Register2SVSTask, but sends only the account to
		 * STR.SMS_PWD_LOSE. A failure before the response code is read still yields "0l-1".
		 */
		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;
			OutputStream os = null;
			int state = -1;
			int state_code = 0;
			String j = null;

			String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/"
					+ STR.SMS_PWD_LOSE;

			try {
				URL url = new URL(path);

				Log.e("", "path=" + path);

				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setConnectTimeout(8000);
				urlConn.setReadTimeout(8000);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);

				os = urlConn.getOutputStream();

				String str = RegisterInteface.req_new_pwd(DemoApplication
						.getInstance().appKey, DemoApplication
						.getInstance().appSecret, user);

				os.write(RegisterInteface.charToByteArray(str.toCharArray()));
				os.close();

				is = urlConn.getInputStream();
				state_code = urlConn.getResponseCode();

				StringBuffer sBuffer = new StringBuffer();

				byte[] buffer = new byte[4096];

				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					sBuffer.append(new String(buffer, 0, len));
				}

				j = new String(sBuffer);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (200 == state_code && j != null) {
				try {
					JSONObject jsonObject = new JSONObject(j);
					state = Integer.parseInt(jsonObject.optString("state"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String respone = state_code + "l" + state;
			return respone;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("response", STR.SMS_PWD_LOSE + ":" + result);
			{
				Message msg = new Message();
				// Reported as ID_RELOST_PWD (20).
				msg.what = ID_RELOST_PWD;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 执行重置密码的操作到服务端
	 * 
	 * @param account
	 *            账号
	 * @param psw
	 *            密码
	 * @param num
	 *            校验码
	 * @param handler
	 *            处理响应
	 * @return 返回任务实例
	 */
	public ReSetTask reSetPsw(String account, String psw, String num,
			Handler handler) {
		String tmp_ac;
		if (!account.startsWith(STR.ACC_PREFIX)) {
			tmp_ac = (STR.ACC_PREFIX) + account;
		} else {
			tmp_ac = account;
		}
		ReSetTask tmp = new ReSetTask(tmp_ac, psw, num, handler);
		tmp.execute();
		return tmp;
	}

	/**
	 * 请求发送设置新的密码
	 */
	public class ReSetTask extends AsyncTask<String, Void, String> {
		private String user;
		private String psw;
		private String num;

		private Handler handler;

		public ReSetTask(String user, String psw, String num, Handler handler) {
			this.user = user;
			this.psw = psw;
			this.num = num;
			this.handler = handler;
		}

		/**
		 * Posts the account, the new password and the verification code to STR.SMS_PWD_NEW. The
		 * result has the same "<code>l<state>" form.
		 */
		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;
			OutputStream os = null;
			int state = -1;
			int state_code = 0;
			String j = null;

			String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/"
					+ STR.SMS_PWD_NEW;

			try {
				URL url = new URL(path);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setConnectTimeout(8000);
				urlConn.setReadTimeout(8000);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);

				os = urlConn.getOutputStream();

				String str = RegisterInteface.rset_new_pwd(DemoApplication
						.getInstance().appKey, DemoApplication
						.getInstance().appSecret, user, psw, num);

				os.write(RegisterInteface.charToByteArray(str.toCharArray()));
				os.close();

				is = urlConn.getInputStream();
				state_code = urlConn.getResponseCode();

				StringBuffer sBuffer = new StringBuffer();

				byte[] buffer = new byte[4096];

				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					sBuffer.append(new String(buffer, 0, len));
				}
				j = new String(sBuffer);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (200 == state_code && j != null) {
				try {
					Log.e("json\t", "j:" + j);
					JSONObject jsonObject = new JSONObject(j);

					state = Integer.parseInt(jsonObject.optString("state"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String respone = state_code + "l" + state;
			return respone;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("response", STR.SMS_PWD_NEW + ":" + result);

			Message msg = new Message();
			// Reported as ID_RESET_PWD (11).
			msg.what = ID_RESET_PWD;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	// change account------------end-----------------------------

	public class IsRegisterTask extends AsyncTask<String, Void, String> {
		private String user;
		private Handler handler;
		private int switchHost = 0;

		public IsRegisterTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		@Override
		protected String doInBackground(String... params) {

			InputStream is = null;
			OutputStream os = null;
			int state = -1;
			// Starts at -1 rather than 0, so a check that never got a response code reports
			// "-1l-1", unlike the other tasks' "0l-1".
			int state_code = -1;
			String j = null;

			FilePreferenceStoreUtil p = FilePreferenceStoreUtil.getInstance(c);
			// Host number kept in preferences. It is handed to SwichedHost on failure and written
			// back with setWhichHost on success.
			int standardHost = p.getHostNumber();

			// default:
			String path = HTTP_PREFIX + CSSApi.getGetTokenHost() + "/"
					+ STR.SMS_VALID_ACC_NEW;

			// retry on the next host until one answers or all hosts were tried
			while (true) {
				// Each pass makes one request. The loop ends through the return below, either
				// after a 200 or once host switching stops.
				Log.e("path:", "path:=========" + path);
				try {
					URL url = new URL(path);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();
					// The method has to be set before connect(); it cannot be changed once the
					// connection is open.
					urlConn.setRequestMethod("POST");
					urlConn.setConnectTimeout(8000);
					urlConn.setReadTimeout(8000);
					urlConn.setDoInput(true);
					urlConn.setDoOutput(true);
					urlConn.connect();

					os = urlConn.getOutputStream();

					String str = RegisterInteface.checkRegister(
							DemoApplication.getInstance().appKey,
							DemoApplication.getInstance().appSecret, user,
							user, "*");

					os.write(RegisterInteface
							.charToByteArray(str.toCharArray()));
					os.close();

					is = urlConn.getInputStream();

					state_code = urlConn.getResponseCode();

					StringBuffer sBuffer = new StringBuffer();

					byte[] buffer = new byte[4096];

					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						sBuffer.append(new String(buffer, 0, len));
					}
					j = new String(sBuffer);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closes both streams after every attempt, including failed ones, before
					// another host is tried.
					try {
						if (os != null)
							os.close();
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Only HTTP 200 counts as reaching a host. The stored host number is then saved
				// and the body's state is parsed.
				if (200 == state_code) {
					// when success,change standardHost to the current normal
					// host,notify
					p.setWhichHost(standardHost);

					if (j != null) {
						try {
							JSONObject jsonObject = new JSONObject(j);
							state = Integer.parseInt(jsonObject.optString("state"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// when failed,turn to next host execute loop
					// if not loopsDone,continue otherwise exit this function
					CSSApi.SwichedHost s = new CSSApi.SwichedHost(path,
							standardHost, state_code + "");
					s.setContext(c);
					s.invoke();
					// Retries with the path SwichedHost produced only while it is switching and
					// has not finished its loop. Otherwise control falls through and reports the
					// last code, e.g. "-1l-1" if no host ever returned one.
					if (!s.isLoopDone() && s.isSwiching()) {
						path = s.getPath();
						continue;
					}
				}

				String respone = state_code + "l" + state;
				return respone;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("response", STR.SMS_VALID_ACC_NEW + ":" + result);
			Message msg = new Message();
			// Uses what 0, not one of the ID constants, so handlers must treat 0 as the
			// registration-check reply.
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

}
