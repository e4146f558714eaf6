/*
 * Shared helpers the screens call: they send Volley string requests through one process-wide
 * queue, switch progress views, show toasts and OK dialogs, load member photos with Picasso, and
 * format or convert server values. The first instance creates the queue, and later instances reuse
 * it whatever their context. A request's listener runs when Volley delivers the answer on the main
 * thread. Instance methods use the context given to the constructor; the static ones need none.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.valterex.tatkalmatrimony.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppHelper {
  // One request queue serves every screen.
  private static RequestQueue queue;
  private final Context context;

  public AppHelper(Context context) {
    this.context = context;
    // Only the first instance creates the queue, and it builds it from the application context so
    // the queue holds no activity alive.
    if (queue == null)
      queue = Volley.newRequestQueue(context.getApplicationContext());
  }

  // The params go in the form body.
  public void postRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
    // getParams is overridden so Volley sends the map as a form-encoded POST body. The map is read
    // when Volley builds that body, not copied here.
    queue.add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
      @Override
      protected Map<String, String> getParams() {
        return params;
      }
    });
  }

  // The params go in the query.
  public void getRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
    Uri.Builder builder = Uri.parse(url).buildUpon();
    // Each entry is URL-encoded and appended after any query already in url; for example,
    // "list?page=1" with {id: TM1001} becomes "list?page=1&id=TM1001".
    for (Map.Entry<String, String> param : params.entrySet())
      builder.appendQueryParameter(param.getKey(), param.getValue());
    queue.add(new StringRequest(Request.Method.GET, builder.build().toString(), listener, errorListener));
  }

  public void showProgress(View progress) {
    progress.setVisibility(View.VISIBLE);
  }

  public void hideProgress(View progress) {
    progress.setVisibility(View.GONE);
  }

  public void showToast(String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public void showStatusDialog(String title, String message, int iconRes) {
    new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(iconRes)
        .setPositiveButton("OK", null).show();
  }

  // An approved photo that the member may view is loaded; any other shows the opposite gender's
  // placeholder, as the screens choose it.
  public void loadProfilePhoto(String viewStatus, String approve, String url, ImageView view, Callback callback) {
    // The placeholder shows the gender opposite the signed-in member's. A session gender of
    // "Female" picks R.drawable.male; any other value, including "" when gender was never written,
    // picks R.drawable.female.
    int placeholder = new SessionPrefs(context).getValue("gender").equals("Female") ? R.drawable.male : R.drawable.female;
    // All three must hold: approval is exactly "APPROVED", the view status is anything but "0",
    // and the URL is not empty. Otherwise no request is made, the placeholder is set at once and
    // the callback is never called.
    if (approve.equals("APPROVED") && !viewStatus.equals("0") && url.length() > 0)
      Picasso.get().load(url).placeholder(placeholder).error(placeholder).into(view, callback);
    else
      view.setImageResource(placeholder);
  }

  // Whole years from the birthdate to today; 0 when the date doesn't parse.
  public int calculateAge(String birthdate, SimpleDateFormat format) {
    Calendar today = Calendar.getInstance(), birth = Calendar.getInstance();
    try {
      birth.setTime(format.parse(birthdate));
    } catch (ParseException e) {
      return 0;
    }
    // Subtract the years, then move the birthday into this year; if it still lies ahead, one year
    // is taken off. For example, someone born in December, checked in June 24 years later, gets
    // 24, but the moved birthday is after today, so the result is 23. On the birthday itself the
    // parsed date falls at midnight, which is before now, so the full age counts.
    int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
    birth.add(Calendar.YEAR, age);
    return birth.after(today) ? age - 1 : age;
  }

  // Who made the profile in bold, then the other details joined by commas; empty details and
  // trailing commas are left out.
  public static String buildProfileDetail(String profileBy, String... details) {
    // profileBy and each detail are HTML-escaped, so a value containing < or & shows as text and
    // cannot add tags.
    StringBuilder html = new StringBuilder("<b>" + TextUtils.htmlEncode(profileBy) + "</b><br>");
    String separator = "";
    for (String detail : details) {
      // The detail is trimmed first, then one trailing comma is dropped, so " Kochi, " becomes
      // "Kochi". A detail that is only "," becomes empty and is skipped, and a null detail throws.
      detail = detail.trim().replaceAll(",$", "");
      if (detail.length() > 0) {
        html.append(separator).append(TextUtils.htmlEncode(detail));
        // The separator is set only after the first kept detail, so the text never starts with a
        // comma. For example, ("Parents", "33", "", "Nair,") gives <b>Parents</b><br>33, Nair.
        separator = ", ";
      }
    }
    return html.toString();
  }

  public static String getErrorMessage(int status) {
    switch (status) {
      case 401:
        return "Your session has expired. Please sign in again.";
      case 404:
        return "The requested page was not found.";
      case 500:
        return "The server could not answer. Please try again later.";
      default:
        // Any other status, such as 403, gets this generic text with the number in it.
        return "The request failed (" + status + "). Please try again.";
    }
  }

  public static HashMap<String, String> jsonToMap(String json) {
    HashMap<String, String> map = new HashMap<>();
    try {
      JSONObject object = new JSONObject(json);
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        // Values that are not strings are stored as their text form.
        map.put(key, object.getString(key));
      }
    } catch (JSONException e) {
      // On bad JSON the error is only printed, and the entries read so far are returned; the map
      // is empty when the text itself doesn't parse.
      e.printStackTrace();
    }
    return map;
  }
}
