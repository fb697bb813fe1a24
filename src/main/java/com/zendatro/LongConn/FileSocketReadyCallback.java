/*
 * Callback for long-connection events: readiness and reconnects of the command and file sockets,
 * file upload progress, and failures during initialisation, token fetching and authentication.
 */
package com.zendatro.LongConn;

public interface FileSocketReadyCallback {
  void onCmdSocketReady();
  void onFileSocketReady();

  void onCmdSocketReconnect();

  void onFileBegined();

  void onFileUploadSuccess();

  void onFileUploadEnd();

  void onFileSocketReconnect();
  void onFileUploadFailed();

  void onInitializeLongConnFailed();
  void onGetOauthTokenFailed();
  void onInitFileSocketFailed();

  void onMaximumFileLength(int maximumLengthLimit);

  void onOAuthFailed();
}
