package com.zendatro.API;

import com.zendatro.oauth.MiscUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's HTTP calls, on HttpURLConnection (so the JVM's proxy settings apply).
 * The String[] results are {status, body}: the HTTP status as decimal text, or "-1" with the
 * error message when the request could not be made or read.
 */
public class CSSHttpUtil {
  /**
   * Both timeouts are in ms. The read timeout applies to each blocking read, not to the whole
   * response.
   */
  private static final int CONNECT_TIMEOUT = 15000;
  private static final int READ_TIMEOUT = 30000;

  /**
   * GET with the parameters in the query string.
   * @param params may be null
   * @param headers extra request headers, may be null
   */
  public static String[] httpGet(String url, HashMap<String, String> params,
                                 Map<String, String> headers) {
    String query = MiscUtil.joinString(params, true);
    if (query != null && query.length() > 0) {
      url += (url.contains("?") ? "&" : "?") + query;
    }
    try {
      HttpURLConnection conn = open(url, "GET", headers);
      return answer(conn);
    } catch (IOException e) {
      // getMessage() may be null, which String.valueOf turns into the text "null".
      return new String[]{"-1", String.valueOf(e.getMessage())};
    }
  }

  /**
   * POST with the parameters form-encoded in the body.
   * @param params may be null
   * @param headers extra request headers, may be null
   */
  public static String[] httpPost(String url, HashMap<String, String> params,
                                  Map<String, String> headers) {
    String form = MiscUtil.joinString(params, true);
    // With no parameters, an empty body is still sent with a length of 0.
    byte[] body = (form == null ? "" : form).getBytes(StandardCharsets.UTF_8);
    try {
      HttpURLConnection conn = open(url, "POST", headers);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      send(conn, body);
      return answer(conn);
    } catch (IOException e) {
      return new String[]{"-1", String.valueOf(e.getMessage())};
    }
  }

  /**
   * Raw download of a complete URL; null unless the server answers 200.
   */
  public static byte[] httpGet(String fullUrl) {
    try {
      HttpURLConnection conn = open(fullUrl, "GET", null);
      try {
        // Any status other than 200 gives null, including other 2xx answers.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          return null;
        }
        return readAll(conn.getInputStream());
      } finally {
        conn.disconnect();
      }
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Raw upload of a body to a complete URL.
   */
  public static String[] httpPost(String fullUrl, byte[] body) {
    try {
      HttpURLConnection conn = open(fullUrl, "POST", null);
      conn.setRequestProperty("Content-Type", "application/octet-stream");
      send(conn, body);
      return answer(conn);
    } catch (IOException e) {
      return new String[]{"-1", String.valueOf(e.getMessage())};
    }
  }

  private static HttpURLConnection open(String url, String verb, Map<String, String> headers)
      throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setRequestMethod(verb);
    conn.setConnectTimeout(CONNECT_TIMEOUT);
    conn.setReadTimeout(READ_TIMEOUT);
    if (headers != null) {
      for (Map.Entry<String, String> header : headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
    }
    return conn;
  }

  private static void send(HttpURLConnection conn, byte[] body) throws IOException {
    conn.setDoOutput(true);
    // Sets the Content-Length and avoids buffering the body. It must come before
    // getOutputStream().
    conn.setFixedLengthStreamingMode(body.length);
    OutputStream out = conn.getOutputStream();
    try {
      out.write(body);
    } finally {
      out.close();
    }
  }

  /**
   * {status, body}; the body of an error answer is read from the error stream.
   */
  private static String[] answer(HttpURLConnection conn) throws IOException {
    try {
      int status = conn.getResponseCode();
      // For statuses of 400 and above, getInputStream() would throw. getErrorStream() may be null,
      // and then the body is null.
      InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
      String body = in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
      return new String[]{String.valueOf(status), body};
    } finally {
      // Runs after the body is fully read, because readAll closes the stream first.
      conn.disconnect();
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      // The whole body is held in memory.
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }
}
