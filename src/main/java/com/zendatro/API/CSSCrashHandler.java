package com.zendatro.API;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the report of an uncaught exception under "exceptions" in the "oauth" preferences (where
 * CSSApi.uploadExceptions reads it), then hands the exception on to the handler that was there
 * before.
 */
public class CSSCrashHandler implements Thread.UncaughtExceptionHandler {
  private static final String OAUTH_SP_TITLE = "oauth";
  private static final String KEY_EXCEPTIONS = "exceptions";
  /**
   * Created eagerly, so every init() sees the same instance and the current != this check holds.
   */
  private static final CSSCrashHandler instance = new CSSCrashHandler();

  private SharedPreferences sharedPreferences;
  private Thread.UncaughtExceptionHandler previousHandler;

  private CSSCrashHandler() {
  }

  public static CSSCrashHandler getInstance() {
    return instance;
  }

  /**
   * Installs this handler as the default one.
   * @param sharedPreferences the "oauth" preferences; null to open them from the context
   */
  public void init(Context context, SharedPreferences sharedPreferences) {
    this.sharedPreferences = sharedPreferences != null ? sharedPreferences
        : context.getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);
    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
    // init runs on every host check: only the first one may remember the handler it replaces.
    if (current != this) {
      previousHandler = current;
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    StringWriter report = new StringWriter();
    // Report format: epoch seconds, a space, the thread name, a newline, then the stack trace.
    report.append(String.valueOf(System.currentTimeMillis() / 1000)).append(' ')
        .append(thread.getName()).append('\n');
    ex.printStackTrace(new PrintWriter(report));
    // Appended to the earlier reports, so several crashes before an upload are all kept.
    String kept = sharedPreferences.getString(KEY_EXCEPTIONS, "");
    // commit() rather than apply(), because the process may die as soon as the previous handler
    // runs.
    sharedPreferences.edit().putString(KEY_EXCEPTIONS, kept + report).commit();
    // Without a previous handler, nothing else reports the crash.
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, ex);
    }
  }
}
