package com.zendatro.API;

import com.google.gson.Gson;
import com.zendatro.JsonObj.HostPorts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds the service hosts: resolves the route server (the token host setting) to its addresses,
 * then asks each address for its route table.
 *
 * <p>Route table: GET http://{address}:{port}/routes answers a JSON array of entries
 * {"api":{"host","ports":[..],"ttl"},"file":{"ports":[..]},"sso":{"ports":[..]},
 * "direct_push":{"host","ports":[..]}} (see the JsonObj classes).
 */
public class ServerHostHanlder {

  /**
   * The addresses of the route server.
   */
  public static ArrayList<String> getIpAddressFromServer() throws UnknownHostException {
    ArrayList<String> addresses = new ArrayList<String>();
    // A name that resolves to nothing throws UnknownHostException to the caller.
    for (InetAddress address : InetAddress.getAllByName(routeHost()[0])) {
      String ip = address.getHostAddress();
      // IPv6 literals are bracketed so that address + ":" + port forms a valid URL, e.g. "::1"
      // becomes "[::1]".
      addresses.add(ip.contains(":") ? "[" + ip + "]" : ip);
    }
    return addresses;
  }

  /**
   * The route entries of every address that answered; empty when none did.
   */
  public static ArrayList<HostPorts> getHostPort(ArrayList<String> addresses) throws JSONException {
    ArrayList<HostPorts> hostPorts = new ArrayList<HostPorts>();
    String port = routeHost()[1];
    Gson gson = new Gson();
    for (String address : addresses) {
      String[] res = CSSHttpUtil.httpGet("http://" + address + ":" + port + "/routes", null, null);
      // Failed requests (status "-1") and non-200 answers skip that address.
      if (!"200".equals(res[0])) {
        continue;
      }
      // A 200 body that is not a JSON array throws and ends the whole lookup.
      JSONArray entries = new JSONArray(res[1]);
      for (int i = 0; i < entries.length(); i++) {
        hostPorts.add(gson.fromJson(entries.getJSONObject(i).toString(), HostPorts.class));
      }
    }
    return hostPorts;
  }

  /**
   * {host, port} of the route server: the token host setting ("host:port", port 80 if absent).
   */
  private static String[] routeHost() {
    String setting = CSSApi.getGetTokenHost();
    int colon = setting.lastIndexOf(':');
    // "[::1]" has a colon but no port, so it gets 80. "[::1]:8080" splits at the last colon.
    if (colon < 0 || setting.endsWith("]")) {
      return new String[]{setting, "80"};
    }
    return new String[]{setting.substring(0, colon), setting.substring(colon + 1)};
  }
}
