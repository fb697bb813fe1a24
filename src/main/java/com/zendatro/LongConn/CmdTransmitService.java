package com.zendatro.LongConn;

import com.zendatro.JsonObj.Direct_push;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The long connection to the direct push host (ManageLongConnIp): a command socket and a file
 * socket, each authenticated with the OAuth token.
 *
 * <p>Framing (RESP-like): a request is an array of bulk strings, "*N\r\n" then "$len\r\n" +
 * bytes + "\r\n" per element: the command name (CmdsConstant.CMDSTR), the sequence number, then
 * the arguments. A reply starts with "+" (SINGLE), "-" (ERR), ":" (INTEGER), "$" (BULK) or "*"
 * (BAT), as in RespType.
 * <ul>
 * <li>auth token cmd|file -> INTEGER: the largest file length allowed (bytes); ERR: refused.
 * <li>mss -> INTEGER: the largest file_ul payload the server takes (at most MSSMAX).
 * <li>file_ul_begin devType devId fn usage src share -> SINGLE; file_ul chunk -> SINGLE;
 * file_ul_end -> SINGLE.
 * </ul>
 */
public class CmdTransmitService {
  private static final int CONNECT_TIMEOUT = 10000;
  private static final int READ_TIMEOUT = 30000;
  /**
   * One service per process. Its token is fixed when it is created.
   */
  private static CmdTransmitService instance;

  private final String token;
  private final FileSocketReadyCallback callback;
  private final CommonParam commonParam = new CommonParam();
  private Socket cmdSocket;
  private Socket fileSocket;
  /**
   * Stays at MSSMAX until the server's mss reply lowers it.
   */
  private int mss = CmdsConstant.MSSMAX;

  private CmdTransmitService(String token, FileSocketReadyCallback callback) {
    this.token = token;
    this.callback = callback;
  }

  /**
   * The current service, made with this token and callback if there is none.
   */
  public static synchronized CmdTransmitService newInstance(String token,
                                                            FileSocketReadyCallback callback) {
    // Later calls get the existing instance and ignore their token and callback.
    if (instance == null) {
      instance = new CmdTransmitService(token, callback);
    }
    return instance;
  }

  /**
   * Forgets the current service, so the next newInstance takes a fresh token; its sockets stay
   * with whoever holds it.
   */
  public static synchronized void nullCmdTransmitService() {
    instance = null;
  }

  /**
   * Opens and authenticates the command socket; true on success.
   */
  public synchronized boolean initializeCmdLongConn() {
    try {
      // connect() gives null without a host, or after onOAuthFailed. Both end in
      // onInitializeLongConnFailed.
      cmdSocket = connect(ReqType.cmd);
    } catch (IOException e) {
      cmdSocket = null;
    }
    if (cmdSocket == null) {
      callback.onInitializeLongConnFailed();
      return false;
    }
    callback.onCmdSocketReady();
    return true;
  }

  public synchronized void closeSocket() {
    closeCommandSocket();
    closeFileSocket();
  }

  public synchronized void closeCommandSocket() {
    // The field is kept, so isCmdSocketClosed() then reports CLOSED rather than UNINITIALIZED.
    close(cmdSocket);
  }

  public synchronized void closeFileSocket() {
    close(fileSocket);
  }

  public synchronized SOCKETSTATE isCmdSocketClosed() {
    if (cmdSocket == null) {
      return SOCKETSTATE.UNINITIALIZED;
    }
    return cmdSocket.isClosed() ? SOCKETSTATE.CLOSED : SOCKETSTATE.OPEN;
  }

  /**
   * Opens the file socket if needed and announces the file.
   */
  public synchronized void beginFileUpload(UploadParam uploadParam) {
    // The file socket is reused across uploads. Only a new socket asks for mss.
    if (fileSocket == null || fileSocket.isClosed()) {
      try {
        fileSocket = connect(ReqType.file);
        if (fileSocket != null) {
          Reply reply = request(fileSocket, CmdsConstant.CMDSTR.mss);
          if (reply.type == RespType.INTEGER) {
            // Never above MSSMAX. A reply that is not an INTEGER keeps the previous mss.
            mss = Math.min(Integer.parseInt(reply.value), CmdsConstant.MSSMAX);
          }
        }
      } catch (IOException e) {
        close(fileSocket);
        fileSocket = null;
      }
      if (fileSocket == null) {
        callback.onInitFileSocketFailed();
        return;
      }
      callback.onFileSocketReady();
    }
    String share = uploadParam.share == FileEnum.SHAREDFILE ? "1" : "0";
    if (send(CmdsConstant.CMDSTR.file_ul_begin, bytes(uploadParam.devType),
        bytes(uploadParam.deviId), bytes(uploadParam.fn), bytes(uploadParam.usage),
        bytes(uploadParam.src), bytes(share))) {
      callback.onFileBegined();
    }
  }

  /**
   * Sends the bytes in pieces of at most mss bytes.
   */
  public synchronized void fileUpload(byte[] buff) {
    // Example: 10 bytes with mss 4 go as 4, 4 and 2. An empty buffer sends nothing. Sending stops
    // at the first refused chunk.
    for (int from = 0; from < buff.length; from += mss) {
      byte[] chunk = Arrays.copyOfRange(buff, from, Math.min(from + mss, buff.length));
      if (!send(CmdsConstant.CMDSTR.file_ul, chunk)) {
        return;
      }
    }
  }

  public synchronized void endFileUpload() {
    if (send(CmdsConstant.CMDSTR.file_ul_end)) {
      callback.onFileUploadSuccess();
    }
    // Called whether or not file_ul_end was accepted.
    callback.onFileUploadEnd();
  }

  /**
   * One file command; false (after onFileUploadFailed) unless the server accepted it.
   */
  private boolean send(CmdsConstant.CMDSTR cmd, byte[]... args) {
    try {
      // Any reply other than ERR counts as accepted. A null socket counts as a failure.
      if (fileSocket != null && request(fileSocket, cmd, args).type != RespType.ERR) {
        return true;
      }
    } catch (IOException e) {
      // The socket is now closed, so the next beginFileUpload() opens a new one.
      close(fileSocket);
    }
    callback.onFileUploadFailed();
    return false;
  }

  /**
   * A socket to the direct push host that passed auth; null (after onOAuthFailed) if the token
   * was refused or when no host is known.
   */
  private Socket connect(ReqType reqType) throws IOException {
    Direct_push directPush = ManageLongConnIp.getInstance().getDirect_push();
    // Only the first listed port is tried.
    if (directPush == null || directPush.getPorts() == null || directPush.getPorts().isEmpty()) {
      return null;
    }
    Socket socket = new Socket();
    socket.connect(new InetSocketAddress(directPush.getHost(), directPush.getPorts().get(0)),
        CONNECT_TIMEOUT);
    // A silent server raises IOException instead of blocking forever while holding the lock.
    socket.setSoTimeout(READ_TIMEOUT);
    // auth is the first request on every socket. Its INTEGER reply is the largest file length
    // allowed.
    Reply reply = request(socket, CmdsConstant.CMDSTR.auth, bytes(token), bytes(reqType.name()));
    if (reply.type != RespType.INTEGER) {
      close(socket);
      callback.onOAuthFailed();
      return null;
    }
    if (reqType == ReqType.cmd) {
      // Only the command socket reports the limit. The file socket's auth value is ignored.
      callback.onMaximumFileLength(Integer.parseInt(reply.value));
    }
    return socket;
  }

  private Reply request(Socket socket, CmdsConstant.CMDSTR cmd, byte[]... args)
      throws IOException {
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    // The count includes the command name and the sequence number: auth with two arguments gives
    // "*4\r\n".
    frame.write(bytes("*" + (args.length + 2) + "\r\n"));
    writeBulk(frame, bytes(cmd.name()));
    // One counter serves both sockets, so the numbers on either socket are not consecutive.
    writeBulk(frame, bytes(String.valueOf(++commonParam.seqNo)));
    for (byte[] arg : args) {
      writeBulk(frame, arg);
    }
    OutputStream out = socket.getOutputStream();
    out.write(frame.toByteArray());
    out.flush();
    // The reply is awaited before the next request, so replies pair with requests in order.
    return readReply(socket.getInputStream());
  }

  private static void writeBulk(ByteArrayOutputStream frame, byte[] data) throws IOException {
    // The length is counted in bytes, not characters: "$5\r\nhello\r\n".
    frame.write(bytes("$" + data.length + "\r\n"));
    frame.write(data);
    frame.write(bytes("\r\n"));
  }

  private static Reply readReply(InputStream in) throws IOException {
    // At end of stream, readLine throws, so a closed connection surfaces as IOException.
    int first = in.read();
    String line = readLine(in);
    switch (first) {
      case '+':
        return new Reply(RespType.SINGLE, line);
      case '-':
        return new Reply(RespType.ERR, line);
      case ':':
        return new Reply(RespType.INTEGER, line);
      case '$': {
        int length = Integer.parseInt(line);
        // A negative length such as "$-1" is a null bulk string with no payload or trailing CRLF.
        if (length < 0) {
          return new Reply(RespType.BULK, null);
        }
        byte[] data = new byte[length];
        for (int n = 0; n < length; ) {
          // read may return fewer bytes than asked, so it loops until the payload is complete.
          int read = in.read(data, n, length - n);
          if (read < 0) {
            throw new IOException("connection closed");
          }
          n += read;
        }
        // Consumes the CRLF after the payload.
        readLine(in);
        return new Reply(RespType.BULK, new String(data, StandardCharsets.UTF_8));
      }
      case '*':
        // the items are read to keep the stream in step; no command here answers with a batch
        for (int i = Integer.parseInt(line); i > 0; i--) {
          readReply(in);
        }
        return new Reply(RespType.BAT, line);
      default:
        throw new IOException("bad reply");
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    // Lines end at '\n'. A '\r' is dropped wherever it appears.
    while ((c = in.read()) != '\n') {
      if (c < 0) {
        throw new IOException("connection closed");
      }
      if (c != '\r') {
        line.write(c);
      }
    }
    return new String(line.toByteArray(), StandardCharsets.UTF_8);
  }

  private static byte[] bytes(String text) {
    // Null text is sent as an empty bulk string, "$0\r\n\r\n".
    return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
  }

  private static void close(Socket socket) {
    if (socket == null) {
      return;
    }
    try {
      socket.close();
    } catch (IOException ignored) {
      // closing anyway
    }
  }

  /**
   * One parsed reply: its type and its text (the item count for BAT).
   */
  private static class Reply {
    final RespType type;
    final String value;

    Reply(RespType type, String value) {
      this.type = type;
      this.value = value;
    }
  }
}
