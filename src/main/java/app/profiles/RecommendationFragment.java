/*
 * Shows a paged list of recommended member profiles and lets the user like, block, shortlist, send
 * interest to, chat with or request a photo password from each. onCreateView builds the helpers
 * and views, loads page 1, and adds a scroll listener that fetches the next page whenever the end
 * of the list is reached and the server reported more. Each row action posts a request through
 * AppHelper, and its handler hides the progress view and shows a dialog or toast. Most handlers
 * also set the shared AppConfig loggedIn flag, sometimes only on success. onResume treats that
 * flag as a request to clear the list and reload from page 1.
 */
package app.profiles;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import app.model.MemberProfile;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.SessionPrefs;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.valterex.tatkalmatrimony.R;
import com.valterex.tatkalmatrimony.activities.ConversationActivity;
import com.valterex.tatkalmatrimony.activities.OtherUserProfileActivity;
import com.valterex.tatkalmatrimony.activities.PlanListActivity;
import com.valterex.tatkalmatrimony.application.MyApplication;
import com.valterex.tatkalmatrimony.custom.NonScrollListView;
import com.valterex.tatkalmatrimony.custom.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationFragment extends Fragment {

    private Context context;
    /**
     * Created once in onCreate and handed to the adapter as the same list object, so rows appended
     * here appear after notifyDataSetChanged; replacing the list would detach it from the adapter.
     */
    private List<MemberProfile> profiles;
    private RelativeLayout progressBar;
    private SessionPrefs prefsManager;
    private RecommendationAdapter adapter;
    private AppHelper networkHelper;
    private NonScrollListView listView;
    private TextView emptyView;
    /**
     * Last page number requested. It starts at 0, is set to 1 before every fresh load, is
     * incremented for each scroll fetch and is decremented when a page load fails.
     */
    private int page = 0;
    /**
     * Copied from continue_request of the latest page response; the scroll listener fetches more
     * only while it is true.
     */
    private boolean hasMore;

    /**
     * The action string selects the parameter key: "remove" sends the id as unblockuserid, any
     * other value as blockuserid. The same action is passed to onBlockResponse to pick the dialog.
     */
    private void sendBlockRequest(String action, String blockUserId) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefsManager.getValue("Matri_id"));

        if (action.equals("remove")) {
            params.put("unblockuserid", blockUserId);
        } else {
            params.put("blockuserid", blockUserId);
        }
        params.put("blacklist_action", action);
        networkHelper.postRequest("https://www.app-backend.example/search/blocklist", params, response -> onBlockResponse(action, response), RecommendationFragment.this::onBlockError);
    }

    /**
     * The page number is appended to the request path. The member id comes from the "user_id"
     * preference, while the other requests use "Matri_id".
     */
    private void loadRecommendations(int page) {
        networkHelper.showProgress(progressBar);

        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", prefsManager.getValue("user_id"));

        networkHelper.getRequest("https://www.app-backend.example/matches/search_now/" + page, params, response -> onRecommendationsResponse(response), RecommendationFragment.this::onRecommendationsError);
    }

    /**
     * Package-private so InterestSheetClickListener can call it through the adapter. The button is
     * passed through so it is only switched on once the server reports success.
     */
    final void sendInterest(String receiverId, String msg, LikeButton btn) {
        networkHelper.showProgress(progressBar);
        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefsManager.getValue("Matri_id"));
        params.put("receiver", receiverId);
        params.put("message", msg);
        networkHelper.postRequest("https://www.app-backend.example/search/express-interest-sent", params, response -> onInterestResponse(btn, response), RecommendationFragment.this::onInterestError);
    }

    /**
     * The dialog title and icon follow the requested action, not the server status. The refresh
     * flag is set whatever the status, so the list reloads on the next resume.
     */
    private void onBlockResponse(String action, String response) {
        networkHelper.hideProgress(progressBar);

        try {
            JSONObject resp = new JSONObject(response);

            if (action.equals("add")) {
                networkHelper.showStatusDialog("Block", resp.getString("errmessage"), R.drawable.ban);
            } else {
                networkHelper.showStatusDialog("Unblock", resp.getString("errmessage"), R.drawable.ban_gry);
            }

            AppConfig.getInstance().loggedIn = true;

        } catch (JSONException e) {
            e.printStackTrace();
            networkHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * A toast is shown only when the error carries an HTTP response; otherwise only the progress
     * view is hidden.
     */
    private void onBlockError(VolleyError error) {
        networkHelper.hideProgress(progressBar);
        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null)
            networkHelper.showToast(AppHelper.getErrorMessage(errorDetail.statusCode));
    }

    /**
     * Appends one page of profiles. A total_count of 0 swaps the list for the empty view.
     * Otherwise each entry in data becomes a MemberProfile, with the first element of its action
     * array kept as a JSON object for getView to read.
     */
    private void onRecommendationsResponse(String response) {
        networkHelper.hideProgress(progressBar);

        try {

            JSONObject jResp = new JSONObject(response);
            int count = jResp.getInt("total_count");
            hasMore = jResp.getBoolean("continue_request");
            if (count != 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Appends only when the server total differs from what is held. For example,
                // total_count 20 with 20 rows loaded appends nothing, while total_count 45 with 20
                // loaded appends this page.
                if (count != profiles.size()) {
                    JSONArray jData = jResp.getJSONArray("data");

                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jObject = jData.getJSONObject(i);

                        MemberProfile data = new MemberProfile();
                        data.setMatriId(jObject.getString("matri_id"));
                        data.setPhoto1(jObject.getString("photo1"));
                        data.setPhoto1Approve(jObject.getString("photo1_approve"));
                        data.setAge(jObject.getString("age"));
                        data.setHeight(jObject.getString("height"));
                        data.setCasteName(jObject.getString("caste_name"));
                        data.setReligionName(jObject.getString("religion_name"));
                        data.setCityName(jObject.getString("city_name"));
                        data.setCountryName(jObject.getString("country_name"));
                        data.setDesignationName(jObject.getString("designation_name"));
                        data.setPhotoProtect(jObject.getString("photo_protect"));
                        data.setPhotoViewStatus(jObject.getString("photo_view_status"));
                        data.setPhotoPassword(jObject.getString("photo_password"));
                        data.setId(jObject.getString("id"));
                        data.setPhotoViewCount(jObject.getString("photo_view_count"));
                        data.setEducationName(jObject.getString("education_name"));
                        data.setMtongueName(jObject.getString("mtongue_name"));
                        data.setStateName(jObject.getString("state_name"));
                        data.setProfileBy(jObject.getString("profileby"));
                        data.setFstatus(jObject.getString("fstatus"));
                        // This key is optional and defaults to an empty string, so getView's
                        // equalsIgnoreCase check never sees null.
                        if (jObject.has("id_proof_approve"))
                            data.setIdProofApprove(jObject.getString("id_proof_approve"));
                        else
                            data.setIdProofApprove("");

                        //action
                        JSONArray jaction = jObject.getJSONArray("action");
                        // Only index 0 is used; an empty array throws and ends the loop in the
                        // catch below.
                        JSONObject jAction = jaction.getJSONObject(0);

                        data.setAction(jAction);
                        profiles.add(data);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any other missing key also throws mid-loop; profiles already added stay in the list,
            // and this refresh shows them before the error toast.
            adapter.notifyDataSetChanged();
            networkHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onRecommendationsError(VolleyError error) {
        networkHelper.hideProgress(progressBar);
        // Rolls the counter back so the next scroll fetch asks for the same page again. For
        // example, page 3 fails, page drops to 2, and the next scroll raises it back to 3.
        page--;
        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null)
            networkHelper.showToast(AppHelper.getErrorMessage(errorDetail.statusCode));
    }

    /**
     * On success the button is set liked (InterestButtonListener left it off), the refresh flag is
     * set and the green icon is shown. Any other status shows the server message with the gray
     * icon.
     */
    private void onInterestResponse(LikeButton btn, String response) {
        networkHelper.hideProgress(progressBar);
        Log.d("resp", response);

        try {
            JSONObject jResp = new JSONObject(response);

            if (jResp.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                btn.setLiked(true);
                networkHelper.showStatusDialog("Interest", jResp.getString("errmessage"), R.drawable.check_fill_green);
            } else {
                networkHelper.showStatusDialog("Interest", jResp.getString("errmessage"), R.drawable.check_gray_fill);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            networkHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onInterestError(VolleyError error) {
        networkHelper.hideProgress(progressBar);
        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null)
            networkHelper.showToast(AppHelper.getErrorMessage(errorDetail.statusCode));
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the list from the first page when another screen asked for it
        if (AppConfig.getInstance().loggedIn) {
            AppLog.log("in onResume of recomm");
            // Cleared before loading so one request triggers exactly one reload.
            AppConfig.getInstance().loggedIn = false;
            networkHelper.hideProgress(progressBar);
            // Rows are removed and the adapter notified before the request, so stale rows
            // disappear while the first page loads.
            profiles.clear();
            adapter.notifyDataSetChanged();
            // page is assigned inline so later scroll fetches continue counting from 1.
            loadRecommendations(page = 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, so the list exists by the time the adapter is built.
        profiles = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.fragment_recommendation_new, container, false);
        context = getActivity();
        // AppHelper takes a FragmentActivity, so the host activity is cast. The helpers and views
        // must be set before loadRecommendations below, which uses them.
        networkHelper = new AppHelper((FragmentActivity) context);
        prefsManager = new SessionPrefs(context);

        progressBar = vRoot.findViewById(R.id.progressBar);
        listView = vRoot.findViewById(R.id.lv_recom);
        emptyView = vRoot.findViewById(R.id.tv_no_data);

        AppLog.log("in onCreateView of recomm");
        // The response handler calls adapter.notifyDataSetChanged, and adapter is only assigned at
        // the end of this method.
        loadRecommendations(page = 1);

        // onScroll only caches the latest positions; the end-of-list check runs in
        // onScrollStateChanged once scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;
            private int visibleItemCount;
            private int totalItemCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // True when the last row is on screen. For example, 20 rows, first visible 15 and
                // 5 visible gives 20 - 15 == 5, so the next page is requested once the list is
                // idle.
                if (totalItemCount - firstVisibleItem == visibleItemCount && scrollState == SCROLL_STATE_IDLE) {
                    // Load more
                    if (hasMore) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // Incremented before the call so the request names the new page;
                        // onRecommendationsError undoes this on failure.
                        page++;
                        loadRecommendations(page);
                    }
                }
            }
        });
        adapter = new RecommendationAdapter(getActivity(), profiles);
        listView.setAdapter(adapter);

        return vRoot;
    }

    /**
     * status is "Yes" or "No" depending on which way the like button was toggled.
     */
    private void sendLike(String status, String otherId, int position) {
        networkHelper.showProgress(progressBar);
        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefsManager.getValue("Matri_id"));
        params.put("other_id", otherId);
        params.put("like_status", status);

        networkHelper.postRequest("https://www.app-backend.example/search/member-like", params, response -> onLikeResponse(status, response), RecommendationFragment.this::onLikeError);
    }

    /**
     * The dialog follows the requested status, while the refresh flag is set only when the server
     * reports success.
     */
    private void onLikeResponse(String status, String response) {
        networkHelper.hideProgress(progressBar);

        try {
            JSONObject resp = new JSONObject(response);

            if (status.equals("Yes")) {
                networkHelper.showStatusDialog("Like", resp.getString("errmessage"), R.drawable.heart_fill_pink);
            } else {
                networkHelper.showStatusDialog("Unlike", resp.getString("errmessage"), R.drawable.heart_gray_fill);
            }


            if (resp.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            networkHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onLikeError(VolleyError error) {
        networkHelper.hideProgress(progressBar);
        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null)
            networkHelper.showToast(AppHelper.getErrorMessage(errorDetail.statusCode));
    }

    /**
     * The message is the reason chosen in showPhotoPasswordDialog, and the requester is the
     * current user's Matri_id.
     */
    private void sendPhotoPasswordRequest(String message, String receiverId) {
        networkHelper.showProgress(progressBar);
        HashMap<String, String> params = new HashMap<>();
        params.put("interest_message", message);
        params.put("receiver_id", receiverId);
        params.put("requester_id", prefsManager.getValue("Matri_id"));

        networkHelper.postRequest("https://www.app-backend.example/search/send_photo_password_request", params, response -> onPhotoPasswordResponse(response), RecommendationFragment.this::onPhotoPasswordError);
    }

    /**
     * Shows the server's message as a long toast and sets the refresh flag regardless of status.
     */
    private void onPhotoPasswordResponse(String response) {
        networkHelper.hideProgress(progressBar);

        try {

            JSONObject resp = new JSONObject(response);
            Toast.makeText(context, resp.getString("errmessage"), Toast.LENGTH_LONG).show();
            AppConfig.getInstance().loggedIn = true;
        } catch (JSONException e) {
            e.printStackTrace();
            networkHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onPhotoPasswordError(VolleyError error) {
        networkHelper.hideProgress(progressBar);
        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null)
            networkHelper.showToast(AppHelper.getErrorMessage(errorDetail.statusCode));
    }

    /**
     * Same pattern as sendBlockRequest: "remove" sends the id as shortlisteduserid, any other
     * action as shortlistuserid.
     */
    private void sendShortlist(String action, String shortlistUserId) {
        networkHelper.showProgress(progressBar);
        HashMap<String, String> params = new HashMap<>();
        params.put("matri_id", prefsManager.getValue("Matri_id"));

        if (action.equals("remove")) {
            params.put("shortlisteduserid", shortlistUserId);
        } else {
            params.put("shortlistuserid", shortlistUserId);
        }
        params.put("shortlist_action", action);

        networkHelper.postRequest("https://www.app-backend.example/search/add_remove_shortlist_app", params, response -> onShortlistResponse(action, response), RecommendationFragment.this::onShortlistError);
    }

    /**
     * Title and icon follow the requested action; the refresh flag is set only when status is
     * success.
     */
    private void onShortlistResponse(String action, String response) {
        AppLog.log("response : " + response);
        networkHelper.hideProgress(progressBar);

        try {
            JSONObject resp = new JSONObject(response);

            if (action.equals("add")) {
                networkHelper.showStatusDialog("Shortlist", resp.getString("errmessage"), R.drawable.star_fill_yellow);
            } else {
                networkHelper.showStatusDialog("Remove From Shortlist", resp.getString("errmessage"), R.drawable.star_gray_fill);
            }

            if (resp.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            networkHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onShortlistError(VolleyError error) {
        networkHelper.hideProgress(progressBar);
        NetworkResponse errorDetail = error.networkResponse;
        if (errorDetail != null)
            networkHelper.showToast(AppHelper.getErrorMessage(errorDetail.statusCode));
    }

    /**
     * Inner class, so row listeners call the fragment's private request methods directly. getView
     * inflates a new row on every call and rebinds all state and listeners from the MemberProfile
     * at that position.
     */
    public class RecommendationAdapter extends ArrayAdapter<MemberProfile> {

        /**
         * The adapter's own AppHelper, built from its context; InterestButtonListener uses it for
         * its toast.
         */
        AppHelper networkHelper;
        List<MemberProfile> items;
        Context context;
        // enclosing fragment, reached by the interest sheet listener
        final RecommendationFragment fragment = RecommendationFragment.this;

        public RecommendationAdapter(Context context, List<MemberProfile> items) {
            super(context, R.layout.recomdation_item, items);
            this.context = context;
            this.items = items;
            networkHelper = new AppHelper(context);
        }

        /**
         * Paid members open the profile screen keyed by getId(); others get a toast and the plan
         * list. The name and profile-button handlers below follow the same rule.
         */
        private void onDetailsClick(MemberProfile profile, View v) {
            Intent intent;
            if (MyApplication.isPaidMember()) {
                intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("other_id", profile.getId());
                context.startActivity(intent);
            } else {
                networkHelper.showToast("Please upgrade your membership to view this profile.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        /**
         * Unlike the profile screens, the conversation is keyed by getMatriId(), and the paid
         * branch starts it through the fragment rather than the context.
         */
        private void onChatClick(MemberProfile profile, View v) {
            Intent intent;

            if (MyApplication.isPaidMember()) {
                intent = new Intent(context, ConversationActivity.class);
                intent.putExtra("matri_id", profile.getMatriId());
                startActivity(intent);
            } else {
                networkHelper.showToast("Please upgrade your membership to chat with this member.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        /**
         * Chooses by photo flags. View status "0" with protect "0" opens the password request
         * dialog. View status "0" with protect "1" and an APPROVED photo shows the photo in a
         * zoomable dialog. Anything else falls back to the paid-member profile rule.
         */
        private void onPhotoClick(MemberProfile profile, View v) {
            if (profile.getPhotoViewStatus().equals("0") && profile.getPhotoProtect().equals("0")) {
                showPhotoPasswordDialog(profile.getPhotoPassword(), profile.getPhoto1(), profile.getMatriId());
            } else if (profile.getPhotoViewStatus().equals("0") && profile.getPhotoProtect().equals("1") && profile.getPhoto1Approve().equals("APPROVED")) {
                Dialog dialog = new Dialog(context);
                // A transparent window background leaves only the image layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.show_image_alert);
                TouchImageView img_url = dialog.findViewById(R.id.img_url);

                Picasso.get().load(profile.getPhoto1()).into(img_url);

                dialog.show();
            } else {
                Intent intent;
                if (MyApplication.isPaidMember()) {
                    intent = new Intent(context, OtherUserProfileActivity.class);
                    intent.putExtra("other_id", profile.getId());
                    context.startActivity(intent);
                } else {
                    networkHelper.showToast("Please upgrade your membership to view this profile.");
                    context.startActivity(new Intent(context, PlanListActivity.class));
                }
            }
        }

        private void onNameClick(MemberProfile profile, View v) {
            Intent intent;

            if (MyApplication.isPaidMember()) {
                intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("other_id", profile.getId());

                context.startActivity(intent);
            } else {
                networkHelper.showToast("Please upgrade your membership to view this profile.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        private void onProfileButtonClick(MemberProfile profile, View v) {
            Intent intent;
            if (MyApplication.isPaidMember()) {
                intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("other_id", profile.getId());

                context.startActivity(intent);
            } else {
                networkHelper.showToast("Please upgrade your membership to view this profile.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        private void showPhotoPasswordDialog(String img_password, String profilePicFile, String receiverId) {

            final String[] interests = new String[]{
                    "We found your profile to be a good match. Please send me Photo password to proceed further.",
                    "I am interested in your profile. I would like to view photo now, send me password."};

            // A one-element array so the choice lambda can overwrite it. Its starting text matches
            // item 0, which is preselected, so pressing Send without changing the choice sends the
            // first message.
            final String[] reason = {"We found your profile to be a good match. Please send me Photo password to proceed further."};

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Photos View Request");
            dialog.setSingleChoiceItems(interests, 0, (dialogInterface, i) -> reason[0] = interests[i]);

            dialog.setPositiveButton("Send", (dialogInterface, i) -> {
                sendSelectedPhotoPasswordRequest(reason, receiverId, dialogInterface, i);
            });

            dialog.setNegativeButton("Cancel", (dialogInterface, i) -> {

            });

            dialog.create().show();
        }

        /**
         * Row states are read from the profile's action object, then badges, photo, name and
         * details are set. Each toggle or tap is wired to the fragment request or navigation for
         * this profile.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.recomdation_item, null, true);

            LikeButton interestLike = vi.findViewById(R.id.btn_interest);
            LikeButton btnlike = vi.findViewById(R.id.btn_like);
            LikeButton btnblock = vi.findViewById(R.id.btn_id);
            LikeButton btnchat = vi.findViewById(R.id.btn_chat);
            LikeButton btnshortlist = vi.findViewById(R.id.btn_shortlist);
            ImageView btnProfile = vi.findViewById(R.id.btn_profile);

            ImageView iv_prof = vi.findViewById(R.id.img_profile);
            TextView tv_name = vi.findViewById(R.id.tv_name);
            TextView tv_details = vi.findViewById(R.id.tv_detail);
            ImageView imdID = vi.findViewById(R.id.imdID);
            TextView tv_viewCount = vi.findViewById(R.id.tv_view_count);
            RelativeLayout online = vi.findViewById(R.id.lay_online);
            RelativeLayout ofline = vi.findViewById(R.id.lay_ofline);
            ImageView imdFeatured = vi.findViewById(R.id.imdFeatured);

            MemberProfile profile = items.get(position);

            // A missing or mistyped key throws here and skips the remaining states. For example,
            // without is_like the block, interest, shortlist, online and view-count values keep
            // their layout defaults.
            try {
                btnlike.setLiked(profile.getAction().getString("is_like").equals("Yes"));
                btnblock.setLiked(profile.getAction().getInt("is_block") == 1);
                // Shown as sent when is_interest is non-null, non-empty and not "0" in any case.
                interestLike.setLiked(profile.getAction().getString("is_interest") != null && profile.getAction().getString("is_interest").length() > 0 && !profile.getAction().getString("is_interest").equalsIgnoreCase("0"));
                // Any value other than "0" counts as shortlisted.
                btnshortlist.setLiked(!profile.getAction().getString("is_shortlist").equals("0"));
                if (profile.getAction().getInt("is_login") == 1) {
                    online.setVisibility(View.VISIBLE);
                    ofline.setVisibility(View.GONE);
                } else {
                    online.setVisibility(View.GONE);
                    ofline.setVisibility(View.VISIBLE);
                }
                tv_viewCount.setText(profile.getAction().getString("is_view") + " Views");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.log("Fstatus in discover adapter : " + profile.getFstatus());
            if (profile.getFstatus().equalsIgnoreCase("Featured")) {
                imdFeatured.setVisibility(View.VISIBLE);
            } else
                imdFeatured.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the badge's space in the row layout.
            if (profile.getIdProofApprove().equalsIgnoreCase("APPROVED"))
                imdID.setVisibility(View.VISIBLE);
            else imdID.setVisibility(View.INVISIBLE);

            networkHelper.loadProfilePhoto(profile.getPhotoViewStatus(), profile.getPhoto1Approve(), profile.getPhoto1(), iv_prof, null);
            tv_name.setText(profile.getMatriId().toUpperCase());

            networkHelper.loadProfilePhoto(profile.getPhotoViewStatus(), profile.getPhoto1Approve(), profile.getPhoto1(), iv_prof, null);
            tv_name.setText(profile.getMatriId().toUpperCase());

            // The helper returns HTML, which is rendered as styled text.
            tv_details.setText((Html.fromHtml(AppHelper.buildProfileDetail(profile.getProfileBy(), profile.getAge(), profile.getHeight(), profile.getCasteName(), profile.getReligionName(), profile.getStateName(), profile.getCityName(), profile.getCountryName(), profile.getMtongueName()))));

            tv_details.setOnClickListener(view -> onDetailsClick(profile, view));
            btnchat.setOnClickListener(view -> onChatClick(profile, view));

            // The button's new state picks the request: turning it on sends "Yes", turning it off
            // sends "No".
            btnlike.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    sendLike("No", profile.getMatriId(), position);
                }

                @Override
                public void liked(LikeButton likeButton) {
                    sendLike("Yes", profile.getMatriId(), position);
                }
            });

            // Turning the button on sends an "add" block request; turning it off sends "remove".
            btnblock.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    sendBlockRequest("remove", profile.getMatriId());
                }

                @Override
                public void liked(LikeButton likeButton) {
                    sendBlockRequest("add", profile.getMatriId());
                }
            });

            // Interest is handled separately because it first asks for a message in a bottom
            // sheet.
            interestLike.setOnLikeListener(new InterestButtonListener(this, profile));

            // Turning the button on sends an "add" shortlist request; turning it off sends
            // "remove".
            btnshortlist.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    sendShortlist("remove", profile.getMatriId());
                }

                @Override
                public void liked(LikeButton likeButton) {
                    sendShortlist("add", profile.getMatriId());
                }
            });

            // Photo, name and profile button each have their own handler; the photo handler may
            // show a password dialog or the image instead of the profile.
            iv_prof.setOnClickListener(view -> onPhotoClick(profile, view));
            tv_name.setOnClickListener(view -> onNameClick(profile, view));
            btnProfile.setOnClickListener(view -> onProfileButtonClick(profile, view));
            return vi;
        }

        /**
         * Reads the current choice from reason[0] at the moment Send is pressed.
         */
        private void sendSelectedPhotoPasswordRequest(String[] reason, String other_id, DialogInterface dialogInterface, int which) {
            sendPhotoPasswordRequest(reason[0], other_id);
        }
    }
}
