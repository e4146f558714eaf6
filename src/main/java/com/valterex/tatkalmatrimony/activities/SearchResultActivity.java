/*
 * Shows a paged list of members that match a search, and lets the user act on each one: like,
 * block, shortlist, send interest, request a photo password, chat, or open the profile. Search
 * parameters arrive as JSON in the launching intent and are posted once for page 1 on create. Each
 * page's members are parsed into the shared results list that the inner adapter renders, and a
 * scroll listener asks for the next page when the list comes to rest at its end and the server has
 * said more remain. Row buttons call back into the activity's request methods, and each of these
 * shows the progress overlay before posting. Every response and error handler hides the overlay
 * again.
 */
package com.valterex.tatkalmatrimony.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.valterex.tatkalmatrimony.R;
import com.valterex.tatkalmatrimony.application.MyApplication;
import com.valterex.tatkalmatrimony.custom.TouchImageView;
import app.model.MemberProfile;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.SessionPrefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paging state and network callbacks, while the inner SearchResultAdapter builds each
 * row and routes its button taps back to the request methods here.
 */
public class SearchResultActivity extends AppCompatActivity {

    private AppHelper uiHelper;
    private SessionPrefs prefs;
    private TextView noDataView;
    private ListView resultList;
    /**
     * The adapter is built over this same list object, so members appended here appear in the list
     * after notifyDataSetChanged, with no copy kept in the adapter.
     */
    private List<MemberProfile> results = new ArrayList<>();
    private RelativeLayout progressBar;
    /**
     * Last page number requested. It starts at 0 and is incremented before each request, so the
     * first request is for page 1. onSearchError steps it back by one so a failed page is
     * requested again.
     */
    private int pageNumber = 0;
    /**
     * Taken from continue_request in the latest search response. It stays false until the first
     * response arrives, so scrolling before then never loads another page.
     */
    private boolean hasMore;

    /**
     * Stays null when the intent carries no searchData extra, and the same map is sent unchanged
     * with every page request.
     */
    private HashMap<String, String> searchParams;

    private SearchResultAdapter adapter;

    /**
     * Drawable shown while a full-size photo loads or if it fails. It is set from the user's own
     * stored gender and stays 0 when that value is neither "Female" nor "Male".
     */
    private int placeholderRes;

    /**
     * The toolbar's up arrow is reported as android.R.id.home and closes this screen. The call
     * still falls through to super, so other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search Result");

        uiHelper = new AppHelper(this);
        prefs = new SessionPrefs(SearchResultActivity.this);

        // Uses the drawable for the opposite of the stored gender: a "Female" user gets the male
        // placeholder, and a "Male" user gets the female one.
        if (prefs.getValue("gender").equals("Female"))
            placeholderRes = R.drawable.male;
        else if (prefs.getValue("gender").equals("Male"))
            placeholderRes = R.drawable.female;

        // get params
        Bundle extras = getIntent().getExtras();
        // searchData is a JSON string turned into a form map by AppHelper.jsonToMap. If the extra
        // is missing, loadPage posts with a null parameter map.
        if (extras != null) {
            if (extras.containsKey("searchData")) {
                searchParams = AppHelper.jsonToMap(getIntent()
                        .getStringExtra("searchData"));
                AppLog.log("param in SearchResultActivity : " + searchParams.toString());
            }
        }

        progressBar = findViewById(R.id.progressBar);
        resultList = findViewById(R.id.lv_result);
        noDataView = findViewById(R.id.tv_no_data);

        // The adapter gets the activity's own results list, so onSearchResponse only has to append
        // and notify.
        adapter = new SearchResultAdapter(SearchResultActivity.this, results);
        resultList.setAdapter(adapter);

        // The pre-increment moves pageNumber from 0 to 1 before the request, keeping the field
        // equal to the page in flight.
        loadPage(++pageNumber);

        // The first page was requested above. This listener handles every later page.
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // These cache the last onScroll arguments, because onScrollStateChanged is not given
            // the positions when the scroll settles.
            private int firstVisibleItem;
            private int visibleItemCount;
            private int totalItemCount;

            @Override
            public void onScroll(AbsListView view, int firstVisible,
                                 int visibleCount, int totalCount) {

                this.firstVisibleItem = firstVisible;
                this.visibleItemCount = visibleCount;
                this.totalItemCount = totalCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the list has stopped at its end
                if (totalItemCount - firstVisibleItem == visibleItemCount
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 20 rows loaded, the first visible at index 14 and 6 visible,
                    // 20 - 14 equals 6, so the list is at its end. Once it goes idle, a further
                    // page is requested only if the last response set continue_request.
                    if (hasMore) {
                        uiHelper.hideProgress(progressBar);
                        // The page number moves forward before the request, and onSearchError
                        // moves it back if the request fails.
                        pageNumber++;
                        loadPage(pageNumber);
                    }
                }
            }
        });
    }

    /**
     * Hides the overlay before leaving, so it is not left showing while the activity closes.
     */
    @Override
    public void onBackPressed() {
        uiHelper.hideProgress(progressBar);
        super.onBackPressed();
    }


    /**
     * The page number is appended to the request path, and the same searchParams go with every
     * page. The reply is handled by onSearchResponse or onSearchError, both of which hide the
     * progress shown here.
     */
    private void loadPage(int pageNo) {
        uiHelper.showProgress(progressBar);

        uiHelper.postRequest(
                "https://www.portal.example/search/result/" + pageNo, searchParams,
                this::onSearchResponse,
                this::onSearchError);
    }

    /**
     * Posts the signed-in member's Matri_id, the other member's id and the chosen status "Yes" or
     * "No". The status is passed on to onLikeResponse so the dialog matches the action taken.
     */
    private void sendLike(String likeStatus, String otherId, int position) {
        uiHelper.showProgress(progressBar);

        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefs.getValue("Matri_id"));
        params.put("other_id", otherId);
        params.put("like_status", likeStatus);

        uiHelper.postRequest(
                "https://www.portal.example/search/member-like", params,
                (response) -> onLikeResponse(likeStatus, response),
                (error) -> onLikeError(error));
    }

    /**
     * The form key for the other member's id depends on the action. "remove" sends unblockuserid,
     * and any other status, such as "add", sends blockuserid. blacklist_action always carries the
     * status itself.
     */
    private void updateBlocklist(String blockStatus, String otherId) {
        uiHelper.showProgress(progressBar);

        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefs.getValue("Matri_id"));
        String key = "blockuserid";
        if (blockStatus.equals("remove"))
            key = "unblockuserid";
        params.put(key, otherId);
        params.put("blacklist_action", blockStatus);

        uiHelper.postRequest(
                "https://www.portal.example/search/blocklist", params,
                (response) -> onBlockResponse(blockStatus, response),
                (error) -> onBlockError(error));
    }

    /**
     * Sends the text chosen in showPhotoPasswordDialog, with this member as requester_id and the
     * other member as receiver_id.
     */
    private void requestPhotoPassword(String message, String otherId) {
        uiHelper.showProgress(progressBar);

        HashMap<String, String> params = new HashMap<>();
        params.put("interest_message", message);
        params.put("receiver_id", otherId);
        params.put("requester_id", prefs.getValue("Matri_id"));

        uiHelper.postRequest(
                "https://www.portal.example/search/send_photo_password_request", params,
                (response) -> onPhotoPasswordResponse(response),
                (error) -> onPhotoPasswordError(error));
    }

    /**
     * The row's interest button is passed through to onInterestResponse, which marks it liked only
     * when the server reports success.
     */
    private void sendInterest(String receiver, String message, final LikeButton iv_interest) {
        uiHelper.showProgress(progressBar);

        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefs.getValue("Matri_id"));
        params.put("receiver", receiver);
        params.put("message", message);

        uiHelper.postRequest(
                "https://www.portal.example/search/express-interest-sent", params,
                (response) -> onInterestResponse(iv_interest, response),
                (error) -> onInterestError(error));
    }

    /**
     * The dialog shows the server's errmessage whether the action succeeded or not. Only its title
     * and icon follow the requested action. The AppConfig flags are set only on a "success"
     * status. A missing key throws JSONException, which shows the generic retry toast instead.
     */
    private void onShortlistResponse(String shortlistStatus, String response) {
        AppLog.log("response : " + response);
        uiHelper.hideProgress(progressBar);

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (shortlistStatus.equals("add"))
                uiHelper.showStatusDialog("Shortlist", jsonObject.getString("errmessage"),
                        R.drawable.star_fill_yellow);
            else
                uiHelper.showStatusDialog("Remove From Shortlist",
                        jsonObject.getString("errmessage"),
                        R.drawable.star_gray_fill);

            if (jsonObject.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uiHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * The status-code toast needs an HTTP response. Errors without one, such as a timeout or no
     * connection, only hide the progress.
     */
    private void onShortlistError(VolleyError error) {
        uiHelper.hideProgress(progressBar);

        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null) {
            uiHelper.showToast(AppHelper.getErrorMessage(errorDetail
                    .statusCode));
        }
    }

    /**
     * "remove" sends the id under shortlisteduserid, and any other status sends it under
     * shortlistuserid. shortlist_action carries the status.
     */
    private void updateShortlist(String shortlistStatus, String otherId) {
        uiHelper.showProgress(progressBar);

        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefs.getValue("Matri_id"));
        String key = "shortlistuserid";
        if (shortlistStatus.equals("remove"))
            key = "shortlisteduserid";
        params.put(key, otherId);
        params.put("shortlist_action", shortlistStatus);

        uiHelper.postRequest(
                "https://www.portal.example/search/add_remove_shortlist_app", params,
                (response) -> onShortlistResponse(shortlistStatus, response),
                (error) -> onShortlistError(error));
    }

    /**
     * Unlike the like and shortlist handlers, this sets the AppConfig flags whenever the response
     * parses, whatever its status field says.
     */
    private void onBlockResponse(String blockStatus, String response) {
        uiHelper.hideProgress(progressBar);

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (blockStatus.equals("add"))
                uiHelper.showStatusDialog("Block", jsonObject.getString("errmessage"),
                        R.drawable.ban);
            else
                uiHelper.showStatusDialog("Unblock", jsonObject.getString("errmessage"),
                        R.drawable.ban_gry);

            AppConfig.getInstance().loggedIn = true;
            AppConfig.getInstance().cacheEnabled = true;
        } catch (JSONException e) {
            e.printStackTrace();
            uiHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * As in the other error handlers, a message is shown only when the failure carries an HTTP
     * status code.
     */
    private void onBlockError(VolleyError error) {
        uiHelper.hideProgress(progressBar);

        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null) {
            uiHelper.showToast(AppHelper.getErrorMessage(errorDetail
                    .statusCode));
        }
    }

    /**
     * Parses one page of search results. The total member count goes into the toolbar title on
     * every page. continue_request is read before the count check, so it updates hasMore even when
     * no rows are added.
     */
    private void onSearchResponse(String response) {
        AppLog.log("response in search result : " + response);
        uiHelper.hideProgress(progressBar);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int count = jsonObject.getInt("total_count");

            getSupportActionBar().setTitle(
                    "Search Result (" + count + " Members)");

            hasMore = jsonObject.getBoolean("continue_request");

            // A total of 0 swaps the list for the empty-state text. Any other total shows the
            // list.
            if (count != 0) {
                noDataView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);

                // Rows are appended only while fewer members are held than total_count. Example:
                // with total_count 25 and 25 held, a further page is parsed for the title and
                // hasMore but its data is ignored.
                if (count != results.size()) {
                    // Every field below except id_proof_approve is read with getString, which
                    // throws if the key is missing. The rest of the page is then skipped, but
                    // members already appended stay in the list.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                        MemberProfile result = new MemberProfile();
                        result.setMatriId(
                                jsonObject2.getString("matri_id"));

                        result.setPhoto1(
                                jsonObject2.getString("photo1"));

                        result.setPhoto1Approve(
                                jsonObject2
                                        .getString("photo1_approve"));

                        result.setAge(
                                jsonObject2.getString("age"));

                        result.setHeight(
                                jsonObject2.getString("height"));
                        result.setCasteName(
                                jsonObject2.getString("caste_name"));
                        result.setReligionName(
                                jsonObject2.getString("religion_name"));
                        result.setCityName(
                                jsonObject2.getString("city_name"));
                        result.setCountryName(
                                jsonObject2
                                        .getString("country_name"));
                        result.setDesignationName(
                                jsonObject2.getString("designation_name"));

                        result.setPhotoProtect(
                                jsonObject2
                                        .getString("photo_protect"));

                        result.setPhotoViewStatus(
                                jsonObject2.getString("photo_view_status"));
                        result.setPhotoPassword(
                                jsonObject2
                                        .getString("photo_password"));

                        result.setId(
                                jsonObject2.getString("id"));

                        result.setPhotoViewCount(
                                jsonObject2
                                        .getString("photo_view_count"));
                        result.setMtongueName(
                                jsonObject2
                                        .getString("mtongue_name"));
                        result.setEducationName(
                                jsonObject2
                                        .getString("education_name"));
                        result.setStateName(
                                jsonObject2.getString("state_name"));
                        result.setProfileBy(
                                jsonObject2.getString("profileby"));

                        // id_proof_approve may be absent. It defaults to an empty string so the
                        // adapter's equalsIgnoreCase check on it still gets a value.
                        if (jsonObject2.has("id_proof_approve"))
                            result.setIdProofApprove(jsonObject2.getString("id_proof_approve"));
                        else
                            result.setIdProofApprove("");
                        result.setFstatus(
                                jsonObject2.getString("fstatus"));
                        // Only the first object of the action array is kept. It holds the is_like,
                        // is_block, is_interest, is_shortlist, is_login and is_view flags that
                        // getView reads and the row listeners overwrite.
                        result.setAction(jsonObject2
                                .getJSONArray("action").getJSONObject(0));
                        results.add(result);
                    }

                    adapter.notifyDataSetChanged();
                }
            } else {
                noDataView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            uiHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * Stepping pageNumber back means the next idle scroll at the end of the list asks for the same
     * failed page again, not the one after it.
     */
    private void onSearchError(VolleyError error) {
        uiHelper.hideProgress(progressBar);
        pageNumber--;

        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null) {
            uiHelper.showToast(AppHelper.getErrorMessage(errorDetail
                    .statusCode));
        }
    }

    /**
     * The liked handler in getView resets the button to unliked before sending, so this success
     * branch is the only place the interest button ends up filled. A failed status leaves it
     * unliked and shows the gray icon.
     */
    private void onInterestResponse(LikeButton iv_interest, String response) {
        uiHelper.hideProgress(progressBar);
        Log.d("resp", response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
                iv_interest.setLiked(true);
                uiHelper.showStatusDialog("Interest", jsonObject.getString("errmessage"),
                        R.drawable.check_fill_green);
            } else
                uiHelper.showStatusDialog("Interest", jsonObject.getString("errmessage"),
                        R.drawable.check_gray_fill);

        } catch (JSONException e) {
            e.printStackTrace();
            uiHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * Hides the progress and shows a status-code toast only when an HTTP response came back.
     */
    private void onInterestError(VolleyError error) {
        uiHelper.hideProgress(progressBar);

        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null) {
            uiHelper.showToast(AppHelper.getErrorMessage(errorDetail
                    .statusCode));
        }
    }

    /**
     * The dialog icon and title follow the status that was requested, "Yes" or anything else. The
     * AppConfig flags are set only on a "success" status.
     */
    private void onLikeResponse(String likeStatus, String response) {
        uiHelper.hideProgress(progressBar);
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (likeStatus.equals("Yes"))
                uiHelper.showStatusDialog("Like", jsonObject.getString("errmessage"),
                        R.drawable.heart_fill_pink);
            else
                uiHelper.showStatusDialog("Unlike", jsonObject.getString("errmessage"),
                        R.drawable.heart_gray_fill);

            if (jsonObject.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uiHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * Same handling as the other request errors: progress hidden, toast only when an HTTP status
     * is available.
     */
    private void onLikeError(VolleyError error) {
        uiHelper.hideProgress(progressBar);

        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null) {
            uiHelper.showToast(AppHelper.getErrorMessage(errorDetail
                    .statusCode));
        }
    }

    /**
     * The server's errmessage is shown as a long toast, whatever the outcome.
     */
    private void onPhotoPasswordResponse(String response) {
        uiHelper.hideProgress(progressBar);

        try {
            JSONObject jsonObject = new JSONObject(response);

            Toast.makeText(getApplicationContext(),
                    jsonObject.getString("errmessage"), Toast.LENGTH_LONG)
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
            uiHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * Hides the progress and shows a toast built from the HTTP status, if there is one.
     */
    private void onPhotoPasswordError(VolleyError error) {
        uiHelper.hideProgress(progressBar);

        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null) {
            uiHelper.showToast(AppHelper.getErrorMessage(errorDetail
                    .statusCode));
        }
    }

    /**
     * Hides the overlay so a request still in flight does not leave it shown as the screen is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        uiHelper.hideProgress(progressBar);
        super.onDestroy();
    }

    /**
     * Hides the overlay whenever the screen loses the foreground, including when a row opens
     * another activity.
     */
    @Override
    public void onPause() {
        uiHelper.hideProgress(progressBar);
        super.onPause();
    }

    /**
     * Builds each result row from a MemberProfile. Its button listeners call the enclosing
     * activity's request methods, and its own AppHelper is used for toasts and photo loading.
     */
    public class SearchResultAdapter extends ArrayAdapter<MemberProfile> {
        Context context;
        List<MemberProfile> items;
        AppHelper uiHelper;

        public SearchResultAdapter(Context mContext,
                                   List<MemberProfile> items) {
            // The layout id is also given to ArrayAdapter, but getView below inflates the row
            // itself.
            super(mContext, R.layout.recomdation_item, items);

            this.context = mContext;
            this.items = items;
            this.uiHelper = new AppHelper(mContext);
        }

        /**
         * A one-element array holds the chosen message so the choice lambda can replace it. It
         * starts as the first option, which matches the preselected index 0.
         */
        private void showPhotoPasswordDialog(String photoPassword, String imgUrl, String otherId) {
            final String[] message = {"We found your profile to be a good match. Please send me Photo password to proceed further."};

            String photoRequestMsgs[] = {
                    "We found your profile to be a good match. Please send me Photo password to proceed further.",
                    "I am interested in your profile. I would like to view photo now, send me password."};

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Photos View Request");
            // Each tap on an option stores that option's text, so Send uses the most recent
            // choice.
            alertDialog.setSingleChoiceItems(photoRequestMsgs, 0, (dialog, which) -> message[0] = photoRequestMsgs[which]);
            alertDialog.setPositiveButton("Send", (dialog, which) -> sendPhotoPasswordRequest(message, otherId, dialog, which));
            alertDialog.setNegativeButton("Cancel", (dialog, which) -> { });
            alertDialog.create().show();
        }

        /**
         * Forwards the stored message to the activity, which posts the request with this member as
         * requester.
         */
        private void sendPhotoPasswordRequest(String[] message, String otherId, DialogInterface dialog, int which) {
            SearchResultActivity.this.requestPhotoPassword(message[0], otherId);
        }

        /**
         * Paid members go to ConversationActivity with the other member's matri_id. Everyone else
         * gets a toast and is sent to PlanListActivity.
         */
        private void openChat(MemberProfile profile, View view) {
            if (MyApplication.isPaidMember()) {
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.putExtra("matri_id",
                        profile.getMatriId());
                startActivity(intent);
            } else {
                uiHelper.showToast("Please upgrade your membership to chat with this member.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        /**
         * Picks an action from the member's photo flags. If photo_view_status and photo_protect
         * are both "0", it asks for a password. If photo_view_status is "0", photo_protect is "1"
         * and photo1 is "APPROVED", it shows the photo full size. Any other combination falls
         * through to the profile, or to the plan list for unpaid members.
         */
        private void onPhotoClicked(MemberProfile profile, View view) {
            if (profile.getPhotoViewStatus().equals("0") &&
                    profile.getPhotoProtect().equals("0")) {
                showPhotoPasswordDialog(profile.getPhotoPassword(), profile.getPhoto1(), profile.getMatriId());
            } else if (profile.getPhotoViewStatus().equals("0") &&
                    profile.getPhotoProtect().equals("1") &&
                    profile.getPhoto1Approve().equals("APPROVED")) {

                // The transparent window background leaves only the zoomable image from
                // show_image_alert visible.
                Dialog dialog = new Dialog(context);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.setContentView(R.layout.show_image_alert);
                TouchImageView imgUrl = dialog
                        .findViewById(R.id.img_url);

                // placeholderRes is used both while photo1 loads and if loading fails.
                RequestCreator requestCreator = Picasso.get().load(profile.getPhoto1());
                requestCreator.placeholder(placeholderRes);
                requestCreator.error(placeholderRes);
                requestCreator.into(imgUrl);

                dialog.show();
            } else {
                // Same paid-member gate as the name, detail and profile taps.
                Intent intent;
                if (MyApplication.isPaidMember()) {
                    intent = new Intent(context,
                            OtherUserProfileActivity.class);
                    intent.putExtra("other_id",
                            profile.getId());
                } else {
                    uiHelper.showToast(
                            "Please upgrade your membership to view this profile.");
                    intent = new Intent(context, PlanListActivity.class);
                }
                context.startActivity(intent);
            }
        }

        /**
         * Paid members open OtherUserProfileActivity with the member's id, not matri_id. Others
         * see an upgrade toast and the plan list.
         */
        private void onNameClicked(MemberProfile profile, View view) {
            Intent intent;
            if (MyApplication.isPaidMember()) {
                intent = new Intent(context,
                        OtherUserProfileActivity.class);
                intent.putExtra("other_id",
                        profile.getId());
            } else {
                uiHelper.showToast(
                        "Please upgrade your membership to view this profile.");
                intent = new Intent(context, PlanListActivity.class);
            }
            context.startActivity(intent);
        }

        /**
         * Same route as a name tap, so tapping the detail text opens the profile or the plan list.
         */
        private void onDetailClicked(MemberProfile profile, View view) {
            Intent intent;
            if (MyApplication.isPaidMember()) {
                intent = new Intent(context,
                        OtherUserProfileActivity.class);
                intent.putExtra("other_id",
                        profile.getId());
            } else {
                uiHelper.showToast(
                        "Please upgrade your membership to view this profile.");
                intent = new Intent(context, PlanListActivity.class);
            }
            context.startActivity(intent);
        }

        /**
         * The more button uses the same paid-member routing as the name and detail taps.
         */
        private void onProfileClicked(MemberProfile profile, View view) {
            Intent intent;
            if (MyApplication.isPaidMember()) {
                intent = new Intent(context,
                        OtherUserProfileActivity.class);
                intent.putExtra("other_id",
                        profile.getId());
            } else {
                uiHelper.showToast(
                        "Please upgrade your membership to view this profile.");
                intent = new Intent(context, PlanListActivity.class);
            }
            context.startActivity(intent);
        }

        /**
         * convertView is ignored, so a new row is inflated and every listener is bound again on
         * each call. Row state therefore always comes from the profile's action object, which the
         * listeners below update.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View mView = layoutInflater.inflate(R.layout.recomdation_item,
                    null, true);

            MemberProfile profile;

            final LikeButton iv_interest = mView.findViewById(R.id.btn_interest);

            final LikeButton iv_like = mView.findViewById(R.id.btn_like);
            final LikeButton iv_block = mView.findViewById(R.id.btn_id);
            final LikeButton iv_chat = mView.findViewById(R.id.btn_chat);
            LikeButton iv_shortlist = mView.findViewById(R.id.btn_shortlist);
            ImageView iv_more = mView.findViewById(R.id.btn_profile);
            ImageView img = mView.findViewById(R.id.img_profile);

            TextView txtName = mView.findViewById(R.id.tv_name);
            TextView txtDate = mView.findViewById(R.id.tv_detail);

            ImageView imageIdProof = mView
                    .findViewById(R.id.imdID);
            TextView viewCount = mView.findViewById(R.id.tv_view_count);

            RelativeLayout onlineLayout = mView
                    .findViewById(R.id.lay_online);
            RelativeLayout offLineLayout = mView
                    .findViewById(R.id.lay_ofline);

            // The listeners below capture this profile, so each row's actions apply to the member
            // at this position.
            profile = items.get(position);

            // All action flags are read in one try block. A missing or mistyped key stops the
            // remaining steps, and those widgets keep their layout defaults. For example, a
            // missing is_block leaves the interest and shortlist buttons, the online state and the
            // view count unset.
            try {
                iv_like.setLiked(profile.getAction().getString("is_like").equals("Yes"));
                iv_block.setLiked(profile.getAction().getInt("is_block") == 1);
                // Interest counts as sent when is_interest is a non-empty value other than "0".
                iv_interest
                        .setLiked(profile.getAction().getString("is_interest") != null
                                && profile.getAction().getString("is_interest")
                                .length() > 0
                                && !profile.getAction().getString("is_interest")
                                .equalsIgnoreCase("0"));
                // Any is_shortlist value except "0" shows the member as shortlisted, matching the
                // "1" and "0" written by the shortlist listener.
                iv_shortlist
                        .setLiked(!profile.getAction().getString("is_shortlist").equals(
                                "0"));

                // An is_login value of 1 shows the online layout. Any other number shows the
                // offline one.
                if (profile.getAction().getInt("is_login") == 1) {
                    onlineLayout.setVisibility(View.VISIBLE);
                    offLineLayout.setVisibility(View.GONE);
                } else {
                    onlineLayout.setVisibility(View.GONE);
                    offLineLayout.setVisibility(View.VISIBLE);
                }

                // is_view is shown as a count followed by " Views".
                viewCount.setText(profile.getAction().getString("is_view") + " Views");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ImageView featureImage = mView
                    .findViewById(R.id.imdFeatured);
            // The featured badge shows for an fstatus of "Featured" in any letter case.
            if (profile.getFstatus().equalsIgnoreCase("Featured"))
                featureImage.setVisibility(View.VISIBLE);
            else
                featureImage.setVisibility(View.GONE);

            // The empty string set in onSearchResponse for a missing id_proof_approve hides the
            // badge.
            boolean imgIdProof = profile.getIdProofApprove().equalsIgnoreCase("APPROVED");

            if (imgIdProof)
                imageIdProof.setVisibility(View.VISIBLE);
            else
                imageIdProof.setVisibility(View.GONE);

            // Whether the photo or a placeholder is shown is left to AppHelper, based on the view
            // status and approval flags.
            uiHelper.loadProfilePhoto(profile.getPhotoViewStatus(), profile.getPhoto1Approve(), profile.getPhoto1(), img, null);

            // The upper-cased matri id is shown as the row's title.
            txtName.setText(profile.getMatriId().toUpperCase());

            // The detail line is built by AppHelper and shown through Html.fromHtml, so any markup
            // in it is rendered, not shown as text.
            txtDate.setText(Html.fromHtml(AppHelper.buildProfileDetail(profile.getProfileBy(),
                    profile.getAge(), profile.getHeight(),
                    profile.getCasteName(),
                    profile.getReligionName(),
                    profile.getStateName(),
                    profile.getCityName(),
                    profile.getCountryName(),
                    profile.getMtongueName())));

            // Chat access depends on membership and is checked at tap time, not when the row is
            // built.
            iv_chat.setOnClickListener(view -> openChat(profile, view));

            // Each toggle writes the new state into the profile's action object before the
            // request, so a row inflated again after scrolling shows the user's choice.
            iv_like.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        profile.getAction().put("is_like", "No");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendLike("No", profile.getMatriId(), position);
                }

                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        profile.getAction().put("is_like", "Yes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendLike("Yes", profile.getMatriId(), position);
                }
            });

            // is_block is stored as an int 1 or 0 because the row reads it back with getInt.
            iv_block.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        profile.getAction().put("is_block", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateBlocklist("remove", profile.getMatriId());
                }

                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        profile.getAction().put("is_block", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateBlocklist("add", profile.getMatriId());
                }
            });

            // Interest cannot be withdrawn here. An unlike sets the button back to liked and only
            // shows a toast.
            iv_interest.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    likeButton.setLiked(true);

                    uiHelper.showToast("You already sent interest to this user.");
                }

                @Override
                public void liked(LikeButton likeButton) {
                    // The button is reset to unliked until the server confirms the interest. It is
                    // marked liked only in onInterestResponse.
                    likeButton.setLiked(false);

                    LayoutInflater layoutInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view = layoutInflater.inflate(
                            R.layout.bottom_sheet_interest, null, true);

                    final RadioGroup grpInterest = view.findViewById(R.id.grp_interest);

                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                            SearchResultAdapter.this.context);
                    bottomSheetDialog.setContentView(view);
                    bottomSheetDialog.show();

                    Button btnSendInterest = view
                            .findViewById(R.id.btn_send_intr);

                    // The sheet closes first. If no message is selected, nothing is sent and the
                    // button stays unliked.
                    btnSendInterest.setOnClickListener(v -> {
                            bottomSheetDialog.dismiss();

                            if (grpInterest.getCheckedRadioButtonId() != -1) {
                                RadioButton selectedInterest = view
                                        .findViewById(grpInterest
                                                .getCheckedRadioButtonId());

                                // The trimmed text of the selected radio button is sent as the
                                // interest message.
                                sendInterest(profile.getMatriId(),
                                        selectedInterest.getText()
                                                .toString().trim(), likeButton);
                            }
                        });
                }
            });

            // is_shortlist is stored as the strings "1" and "0", which the row reads back with
            // getString.
            iv_shortlist.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        profile.getAction().put("is_shortlist", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateShortlist("remove", profile.getMatriId());
                }

                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        profile.getAction().put("is_shortlist", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateShortlist("add", profile.getMatriId());
                }
            });

            // Tapping the photo, name, detail text or more button each goes through its own click
            // method. Only the photo tap checks the photo flags first.
            img.setOnClickListener(view -> onPhotoClicked(profile, view));

            txtName.setOnClickListener(view -> onNameClicked(profile, view));

            txtDate.setOnClickListener(view -> onDetailClicked(profile, view));

            iv_more.setOnClickListener(view -> onProfileClicked(profile, view));

            return mView;
        }
    }
}
