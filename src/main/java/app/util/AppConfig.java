/*
 * Holds app-wide session and state values: the session strings are static, while the login and
 * cache flags live on a lazily created singleton.
 */
package app.util;

import android.annotation.SuppressLint;

@SuppressLint("SimpleDateFormat")
public class AppConfig {

  // #fields Start
  public static String sessionToken = "", sessionId = "";
  // Application states.
  public boolean loggedIn = false;
  public boolean cacheEnabled = false;
  // #fields End

  private static AppConfig instance = null;

  private AppConfig() {

  }

  public static AppConfig getInstance() {
    if (instance == null) {
      instance = new AppConfig();
      // init runs once, right after creation.
      instance.init();
    }
    return instance;
  }

  private void init() {

  }
}
