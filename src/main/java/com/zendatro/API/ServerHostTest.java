/*
 * Manual check run from main. A background thread fetches the server IP list, turns it into
 * host-port records and prints them. Each step's exception is printed and the run goes on.
 */
package com.zendatro.API;

import com.zendatro.JsonObj.HostPorts;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class ServerHostTest {

  public static void main(String[] args) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        ArrayList<String> res = null;
        try {
          res = ServerHostHanlder.getIpAddressFromServer();
        } catch (UnknownHostException e) {
          e.printStackTrace();
        }
        try {
          ArrayList<HostPorts> args = ServerHostHanlder.getHostPort(res);
          System.out.print(args.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }).start();

  }
}
