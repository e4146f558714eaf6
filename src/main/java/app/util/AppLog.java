/*
 * Sends debug messages to Android's log unless the suppressed flag is set.
 */
package app.util;

import android.util.Log;

public class AppLog {
  private static boolean suppressed = false;

  public static void log(String dataGiven) {
    if (!suppressed)
      Log.d("AppDebug : ", " Debug :" + dataGiven);
  }
}
