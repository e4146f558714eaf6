/*
 * Reads the signed-in member's values from the private "session" preferences, so a value written
 * later, such as by a test, is seen by the next read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member's values (Matri_id, user_id, gender), written at sign-in.
 */
public class SessionPrefs {
  private final SharedPreferences prefs;

  public SessionPrefs(Context context) {
    prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
  }

  // "" when the key was never written.
  public String getValue(String key) {
    return prefs.getString(key, "");
  }
}
