package com.syrarex.kidproject.LogoinUtil;

import com.zendatro.oauth.MiscUtil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies APP2SVSrgister POSTs to the sign-up service (GET_TOKEN_HOST).
 *
 * <p>Each body is one JSON object of strings (sent as UTF-8, see charToByteArray):
 * <ul>
 * <li>3rd_reg (is the account registered?), {@link #checkRegister}:
 * {"app_key", "account", "name", "pwd", "sign"}; the app sends name = account and pwd = "*"
 * (no password is checked).</li>
 * <li>active/sms (register with the SMS code), {@link #register}:
 * {"app_key", "account", "code", "pwd", "sign"}.</li>
 * <li>pwd_lost_2 (send an SMS code to reset the password), {@link #req_new_pwd}:
 * {"app_key", "account", "sign"}.</li>
 * <li>pwd_new_2 (set a new password with that code), {@link #rset_new_pwd}:
 * {"app_key", "account", "pwd", "code", "sign"}.</li>
 * </ul>
 * "account" is the account name with its "int_" prefix, "code" the SMS code, "pwd" the
 * password. The app secret itself is never sent: "sign" is the Base64 (no line breaks) of
 * HMAC-SHA1, keyed with the app secret's UTF-8 bytes, over the other fields as
 * "k1=v1&k2=v2..." with the keys in sorted order and keys and values percent-encoded
 * (MiscUtil.joinString(fields, true)), "app_key" included. The service answers {"state": n}.
 */
public class RegisterInteface {

	public static String checkRegister(String appKey, String appSecret, String account,
			String name, String pwd) {
		// A LinkedHashMap keeps the JSON in insertion order. The signature does not depend on it,
		// because joinString sorts the keys.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("account", account);
		fields.put("name", name);
		fields.put("pwd", pwd);
		return body(appKey, appSecret, fields);
	}

	public static String register(String appKey, String appSecret, String account,
			String smsCode, String pwd) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("account", account);
		fields.put("code", smsCode);
		fields.put("pwd", pwd);
		return body(appKey, appSecret, fields);
	}

	public static String req_new_pwd(String appKey, String appSecret, String account) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("account", account);
		return body(appKey, appSecret, fields);
	}

	public static String rset_new_pwd(String appKey, String appSecret, String account,
			String newPwd, String smsCode) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("account", account);
		fields.put("pwd", newPwd);
		fields.put("code", smsCode);
		return body(appKey, appSecret, fields);
	}

	/**
	 * The UTF-8 bytes of the text.
	 */
	public static byte[] charToByteArray(char[] chars) {
		// Charset.encode replaces characters it cannot encode instead of throwing. Only the
		// remaining bytes are copied, because the buffer's backing array can be longer than its
		// content.
		ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * The fields plus app_key and sign, as JSON text.
	 */
	private static String body(String appKey, String appSecret, Map<String, String> fields) {
		// app_key goes into the map before signing, so it is covered by the signature. sign is
		// added only to the JSON, never to the signed text.
		fields.put("app_key", appKey);
		String sign = sign(appSecret, MiscUtil.joinString(fields, true));
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
			json.put("sign", sign);
		} catch (JSONException e) {
			// thrown only for a null key, and every key here is set above
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private static String sign(String appSecret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// A null appSecret throws NullPointerException here, before any body is built.
			mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			// HMAC-SHA1 gives 20 bytes, so the sign is 28 Base64 characters (20 bytes = 7 groups
			// of 3, each 4 characters; the last group is padded).
			return MiscUtil.encodeBase64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// Only a missing HmacSHA1 or a rejected key lands here. Neither depends on the fields,
			// so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
