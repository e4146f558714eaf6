/*
 * Shows the profiles the signed-in member has viewed, loaded from a server one page at a time,
 * with per-row buttons for like, block, interest, shortlist, chat and photo requests. onCreateView
 * sets up the views and helpers, picks the placeholder image, asks for page 1 and attaches a
 * scroll listener that asks for later pages while hasMore is true. handleProfilesResponse parses
 * each page into MemberProfile objects and appends them to the profiles list, which ProfileAdapter
 * shares and draws. Row buttons first change the flags in that profile's action JSON and then post
 * a request through requestHelper. Every request shows the shared progressBar, and every response
 * or error handler hides it again before showing a dialog or toast.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import app.model.MemberProfile;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.SessionPrefs;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.valterex.tatkalmatrimony.R;
import com.valterex.tatkalmatrimony.activities.ConversationActivity;
import com.valterex.tatkalmatrimony.activities.OtherUserProfileActivity;
import com.valterex.tatkalmatrimony.activities.PlanListActivity;
import com.valterex.tatkalmatrimony.application.MyApplication;
import com.valterex.tatkalmatrimony.custom.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewedProfilesFragment extends Fragment {
    private ListView iviewedList;
    private RelativeLayout progressBar;
    private SessionPrefs sessionPrefs;
    private AppHelper requestHelper;
    /**
     * The same list instance is handed to ProfileAdapter in onCreateView and is only appended to,
     * never replaced, so adding items and calling notifyDataSetChanged is enough to redraw the
     * rows.
     */
    private List<MemberProfile> profiles = new ArrayList<>();
    /**
     * Starts false and is updated from continue_request only when a response reports a non-zero
     * total_count; the scroll listener loads another page only while it is true.
     */
    private boolean hasMore;
    /**
     * Holds the last page number requested: onCreateView raises it to 1 for the first request, the
     * scroll listener raises it for each later page, and handleLoadError lowers it again after a
     * failed load.
     */
    private int pageNumber = 0;
    private TextView emptyView;
    private ProfileAdapter adapter;
    private Context context;
    /**
     * Drawable resource used as both placeholder and error image in the full-size photo dialog; it
     * is the opposite gender's picture and stays 0 when the stored gender is neither value
     * checked.
     */
    private int placeholderRes;

    /**
     * status is "add" or "remove"; "remove" sends the member id under unblockuserid and any other
     * value under blockuserid, and status is also passed to handleBlockResponse to pick the dialog
     * title.
     */
    private void updateBlock(String status, String memberId) {
        requestHelper.showProgress(progressBar);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("matri_id", sessionPrefs.getValue("Matri_id"));
        fields.put(status.equals("remove") ? "unblockuserid" : "blockuserid", memberId);
        fields.put("blacklist_action", status);
        requestHelper.postRequest("https://www.service.example/search/blocklist", fields, response -> handleBlockResponse(status, response), error -> handleBlockError(error));
    }

    /**
     * The page number is appended to the request path; the reply is handled by
     * handleProfilesResponse, which appends rather than replaces, so pages must be requested in
     * order.
     */
    private void loadPage(int page) {
        requestHelper.showProgress(progressBar);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("matri_id", sessionPrefs.getValue("Matri_id"));
        fields.put("member_id", sessionPrefs.getValue("user_id"));
        requestHelper.getRequest("https://www.service.example/my-profile/i_viewed_profile_app/" + page, fields, response -> handleProfilesResponse(response), error -> handleLoadError(error));
    }

    /**
     * The row's button and action object travel into the response callback so that a success can
     * tick that button and record the interest on the same profile.
     */
    private void sendInterest(String matriId, String text, LikeButton button, JSONObject action) {
        requestHelper.showProgress(progressBar);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("matri_id", sessionPrefs.getValue("Matri_id"));
        fields.put("receiver", matriId);
        fields.put("message", text);
        requestHelper.postRequest("https://www.service.example/search/express-interest-sent", fields, response -> handleInterestResponse(button, action, response), error -> handleInterestError(error));
    }

    /**
     * Title and icon follow the status that was requested, not the server's reply; the two
     * AppConfig flags are set once errmessage has been read, whatever status the server returned.
     */
    private void handleBlockResponse(String status, String response) {
        requestHelper.hideProgress(progressBar);
        try {
            JSONObject json = new JSONObject(response);
            if (status.equals("add")) {
                requestHelper.showStatusDialog("Block", json.getString("errmessage"), R.drawable.ban);
            } else {
                requestHelper.showStatusDialog("Unblock", json.getString("errmessage"), R.drawable.ban_gry);
            }
            AppConfig.getInstance().loggedIn = true;
            AppConfig.getInstance().cacheEnabled = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when the body isn't JSON or has no errmessage key; in that case the
            // AppConfig flags are left unchanged.
            requestHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * Progress is always hidden first. When error.networkResponse is null, no message is shown at all.
     */
    private void handleBlockError(VolleyError error) {
        requestHelper.hideProgress(progressBar);
        NetworkResponse detail = error.networkResponse;
        if (detail != null) {
            requestHelper.showToast(AppHelper.getErrorMessage(detail.statusCode));
        }
    }

    /**
     * A total_count of 0 shows the empty view. Otherwise the page's items are appended only while
     * the list size differs from total_count; for example, with total 25 and 10 items held, the
     * next page is appended, but once all 25 are held a further reply is skipped.
     */
    private void handleProfilesResponse(String response) {
        requestHelper.hideProgress(progressBar);
        Log.d("resp", response);
        try {
            JSONObject json = new JSONObject(response);
            int count = json.getInt("total_count");
            if (count != 0) {
                emptyView.setVisibility(View.GONE);
                iviewedList.setVisibility(View.VISIBLE);
                // A zero-count reply never reaches this line, so hasMore keeps whatever value it
                // already had.
                hasMore = json.getBoolean("continue_request");
                if (profiles.size() != count) {
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        MemberProfile profile = new MemberProfile();
                        // Each required key uses getString. An item missing any of them throws
                        // and ends the loop. Items already added stay in the list and are shown.
                        profile.setId(item.getString("id"));
                        profile.setUserId(item.getString("user_id"));
                        profile.setMatriId(item.getString("matri_id"));
                        profile.setUsername(item.getString("username"));
                        // Birthdates are parsed as day-month-year; the age returned, followed by "
                        // Years, ", becomes the second argument of the detail text.
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        // The built detail string is later rendered as HTML by getView through
                        // Html.fromHtml.
                        profile.setProfile(AppHelper.buildProfileDetail(item.getString("profileby"), requestHelper.calculateAge(item.getString("birthdate"), format) + " Years, ", item.getString("height"), item.getString("caste_name"), item.getString("religion_name"), item.getString("state_name"), item.getString("country_name"), item.getString("education_name"), item.getString("mtongue_name")));
                        profile.setPhoto1Approve(item.getString("photo1_approve"));
                        profile.setPhoto1(item.getString("photo1"));
                        profile.setPhotoViewCount(item.getString("photo_view_count"));
                        profile.setPhotoViewStatus(item.getString("photo_view_status"));
                        profile.setStateName(item.getString("state_name"));
                        profile.setProfileBy(item.getString("profileby"));
                        profile.setFstatus(item.getString("fstatus"));
                        // The only optional key; an empty value keeps the verified badge hidden,
                        // because getView shows it only for APPROVED.
                        profile.setIdProofApprove(item.has("id_proof_approve") ? item.getString("id_proof_approve") : "");
                        // Only the first element of action is kept, and the row buttons later
                        // change this object in place, so it holds the row's current like, block,
                        // interest and shortlist state.
                        profile.setAction(item.getJSONArray("action").getJSONObject(0));
                        profiles.add(profile);
                    }
                    // Called once after the whole page has been appended, not once for each item.
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                iviewedList.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception skips the refresh at the end of the loop, so this call is what makes
            // the items parsed before the bad one appear.
            adapter.notifyDataSetChanged();
            requestHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void handleLoadError(VolleyError error) {
        requestHelper.hideProgress(progressBar);
        // Lowering the counter makes the next scroll to the end ask for the same page again; for
        // example, a failed page 3 sets it back to 2, and the next scroll raises it to 3. If page
        // 1 fails, hasMore is still false, so the scroll listener makes no request.
        --pageNumber;
        NetworkResponse detail = error.networkResponse;
        if (detail != null) {
            requestHelper.showToast(AppHelper.getErrorMessage(detail.statusCode));
        }
    }

    /**
     * The button is marked liked, and the row's interest flag cached, only on success. On any other
     * status it stays unliked, as set when the interest sheet was opened.
     */
    private void handleInterestResponse(LikeButton button, JSONObject action, String response) {
        requestHelper.hideProgress(progressBar);
        Log.d("resp", response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
                // Recording "interest" makes getView tick the button whenever the row is redrawn,
                // because any non-empty value other than "0" counts as sent; a JSONException from
                // this put goes to the catch below.
                action.put("is_interest", "interest");
                button.setLiked(true);
                requestHelper.showStatusDialog("Interest", json.getString("errmessage"), R.drawable.check_fill_green);
            } else {
                // A non-success reply still shows the server's errmessage, but with the grey icon,
                // and leaves the AppConfig flags and the row unchanged.
                requestHelper.showStatusDialog("Interest", json.getString("errmessage"), R.drawable.check_gray_fill);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * On a network error the interest button also stays unticked and the action JSON keeps its
     * earlier is_interest value.
     */
    private void handleInterestError(VolleyError error) {
        requestHelper.hideProgress(progressBar);
        NetworkResponse detail = error.networkResponse;
        if (detail != null) {
            requestHelper.showToast(AppHelper.getErrorMessage(detail.statusCode));
        }
    }

    /**
     * The dialog follows the requested status ("Yes" or "No") even if the server reports failure;
     * is_like was already changed in the action JSON before sending and is not restored here, so
     * redrawn rows show the requested state.
     */
    private void handleLikeResponse(String status, String response) {
        requestHelper.hideProgress(progressBar);
        try {
            JSONObject json = new JSONObject(response);
            if (status.equals("Yes")) {
                requestHelper.showStatusDialog("Like", json.getString("errmessage"), R.drawable.heart_fill_pink);
            } else {
                requestHelper.showStatusDialog("Unlike", json.getString("errmessage"), R.drawable.heart_gray_fill);
            }
            if (json.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void handleLikeError(VolleyError error) {
        requestHelper.hideProgress(progressBar);
        NetworkResponse detail = error.networkResponse;
        if (detail != null) {
            requestHelper.showToast(AppHelper.getErrorMessage(detail.statusCode));
        }
    }

    /**
     * Unlike the other handlers, this one shows errmessage as a long Toast on the stored context
     * instead of a status dialog, and it sets the AppConfig flags without checking the reply's
     * status.
     */
    private void handlePhotoRequestResponse(String response) {
        requestHelper.hideProgress(progressBar);
        try {
            JSONObject json = new JSONObject(response);
            Toast.makeText(context, json.getString("errmessage"), Toast.LENGTH_LONG).show();
            AppConfig.getInstance().loggedIn = true;
            AppConfig.getInstance().cacheEnabled = true;
        } catch (JSONException e) {
            e.printStackTrace();
            requestHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void handlePhotoRequestError(VolleyError error) {
        requestHelper.hideProgress(progressBar);
        NetworkResponse detail = error.networkResponse;
        if (detail != null) {
            requestHelper.showToast(AppHelper.getErrorMessage(detail.statusCode));
        }
    }

    /**
     * status is sent as like_status and also passed to handleLikeResponse to choose between the
     * Like and Unlike dialogs.
     */
    private void sendLike(String status, String memberId, int position) {
        requestHelper.showProgress(progressBar);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("matri_id", sessionPrefs.getValue("Matri_id"));
        fields.put("other_id", memberId);
        fields.put("like_status", status);
        requestHelper.postRequest("https://www.service.example/search/member-like", fields, response -> handleLikeResponse(status, response), error -> handleLikeError(error));
    }

    /**
     * text is the message chosen in showPhotoRequestDialog; the signed-in member's Matri_id is
     * sent as requester and the row's matri id as receiver.
     */
    private void requestPhotoPassword(String text, String memberId) {
        requestHelper.showProgress(progressBar);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("interest_message", text);
        fields.put("receiver_id", memberId);
        fields.put("requester_id", sessionPrefs.getValue("Matri_id"));
        requestHelper.postRequest("https://www.service.example/search/send_photo_password_request", fields, response -> handlePhotoRequestResponse(response), error -> handlePhotoRequestError(error));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context, requestHelper, sessionPrefs and the views are all set before loadPage, because
        // the request and its handlers use them.
        View view = inflater.inflate(R.layout.fragment_profile_iviewed, container, false);
        context = getActivity();
        requestHelper = new AppHelper(getActivity());
        sessionPrefs = new SessionPrefs(getActivity());
        progressBar = view.findViewById(R.id.progressBar);
        iviewedList = view.findViewById(R.id.lv_iviewed);
        emptyView = view.findViewById(R.id.tv_no_data);
        // A Female member gets the male placeholder and a Male member the female one; any other
        // stored value leaves placeholderRes at 0.
        if (sessionPrefs.getValue("gender").equals("Female")) {
            placeholderRes = R.drawable.male;
        } else if (sessionPrefs.getValue("gender").equals("Male")) {
            placeholderRes = R.drawable.female;
        }
        // Pre-increment, so the first request is for page 1 and pageNumber holds 1 afterwards.
        loadPage(++pageNumber);
        // handleProfilesResponse uses adapter, so it has to be assigned before the first reply is
        // handled.
        adapter = new ProfileAdapter(getActivity(), profiles);
        iviewedList.setAdapter(adapter);
        iviewedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScrollStateChanged receives no positions, so the latest values from onScroll are
            // kept here for it to check.
            private int firstVisible;
            private int visibleCount;
            private int totalCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the end of the list is reached and scrolling has stopped
                if (((this.totalCount - this.firstVisible) == this.visibleCount) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && hasMore) {
                    ++pageNumber;
                    loadPage(pageNumber);
                }
            }
        });
        return view;
    }

    /**
     * An inner class, so its handlers reach the fragment's progressBar, sessionPrefs and request
     * methods directly; it keeps its own context and AppHelper, and its profiles field refers to
     * the fragment's list.
     */
    public class ProfileAdapter extends ArrayAdapter<MemberProfile> {
        List<MemberProfile> profiles;
        Context context;
        AppHelper requestHelper;

        public ProfileAdapter(Context context, List<MemberProfile> profiles) {
            super(context, R.layout.recomdation_item, profiles);
            this.context = context;
            this.profiles = profiles;
            this.requestHelper = new AppHelper(context);
        }

        private void showPhotoRequestDialog(String matriId) {
            String[] options = {"We found your profile to be a good match. Please send me Photo password to proceed further.",
                    "I am interested in your profile. I would like to view photo now, send me password."};
            // A one-element array, so the dialog lambda can change the choice; it starts on the
            // first option, matching the preselected index 0.
            String[] selected = {options[0]};

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Photos View Request");
            // Each tap on an option replaces the stored text, so Send uses whichever option was
            // chosen last.
            builder.setSingleChoiceItems(options, 0, (dialog, which) -> selected[0] = options[which]);
            builder.setPositiveButton("Send", (dialog, which) -> sendPhotoRequest(selected, matriId, dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> { });
            builder.create().show();
        }

        /**
         * dialog and which are not read; only the current choice in selected[0] and the member's
         * matri id are passed on.
         */
        private void sendPhotoRequest(String[] selected, String matriId, DialogInterface dialog, int which) {
            requestPhotoPassword(selected[0], matriId);
        }

        /**
         * A paid member opens the full profile, which is keyed by the profile's id; anyone else
         * gets a toast and is sent to the plan list.
         */
        private void openProfileDetail(MemberProfile profile, View view) {
            if (MyApplication.isPaidMember()) {
                Intent intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("other_id", profile.getId());
                context.startActivity(intent);
            } else {
                requestHelper.showToast("Please upgrade your membership to view this profile.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        /**
         * The chat screen is keyed by matri_id rather than id, and it is started through the
         * fragment's startActivity, not through context.
         */
        private void openChat(MemberProfile profile, View view) {
            if (MyApplication.isPaidMember()) {
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.putExtra("matri_id", profile.getMatriId());
                startActivity(intent);
            } else {
                requestHelper.showToast("Please upgrade your membership to chat with this member.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        /**
         * Three cases based on string flags: count "0" with status "0" opens the photo-password
         * request dialog; count "0" with status "1" and an APPROVED photo shows the photo full
         * size; any other combination falls through to the same paid-member check as
         * openProfileDetail.
         */
        private void onImageClick(MemberProfile profile, View view) {
            if (profile.getPhotoViewCount().equals("0") && profile.getPhotoViewStatus().equals("0")) {
                showPhotoRequestDialog(profile.getMatriId());
            } else if (profile.getPhotoViewCount().equals("0") && profile.getPhotoViewStatus().equals("1") && profile.getPhoto1Approve().equals("APPROVED")) {
                Dialog dialog = new Dialog(context);
                // A transparent window background, so only the image layout is visible and no
                // default dialog frame shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.show_image_alert);
                TouchImageView imageView = dialog.findViewById(R.id.img_url);
                RequestCreator creator = Picasso.get().load(profile.getPhoto1());
                // Picasso shows placeholderRes while the image loads and again if the load fails.
                creator.placeholder(placeholderRes);
                creator.error(placeholderRes);
                creator.into(imageView);
                dialog.show();
            } else {
                if (MyApplication.isPaidMember()) {
                    Intent intent = new Intent(context, OtherUserProfileActivity.class);
                    intent.putExtra("other_id", profile.getId());
                    context.startActivity(intent);
                } else {
                    requestHelper.showToast("Please upgrade your membership to view this profile.");
                    context.startActivity(new Intent(context, PlanListActivity.class));
                }
            }
        }

        private void openProfileName(MemberProfile profile, View view) {
            if (MyApplication.isPaidMember()) {
                Intent intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("other_id", profile.getId());
                context.startActivity(intent);
            } else {
                requestHelper.showToast("Please upgrade your membership to view this profile.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        private void openProfileAvatar(MemberProfile profile, View view) {
            if (MyApplication.isPaidMember()) {
                Intent intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("other_id", profile.getId());
                context.startActivity(intent);
            } else {
                requestHelper.showToast("Please upgrade your membership to view this profile.");
                context.startActivity(new Intent(context, PlanListActivity.class));
            }
        }

        /**
         * As with likes, the title follows the requested status, while the AppConfig flags are set
         * only when the reply's status is success.
         */
        private void handleShortlistResponse(String status, String response) {
            AppLog.log("response : " + response);
            requestHelper.hideProgress(progressBar);
            try {
                JSONObject json = new JSONObject(response);
                if (status.equals("add")) {
                    requestHelper.showStatusDialog("Shortlist", json.getString("errmessage"), R.drawable.star_fill_yellow);
                } else {
                    requestHelper.showStatusDialog("Remove From Shortlist", json.getString("errmessage"), R.drawable.star_gray_fill);
                }
                if (json.getString("status").equals("success")) {
                    AppConfig.getInstance().loggedIn = true;
                    AppConfig.getInstance().cacheEnabled = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestHelper.showToast(getString(R.string.err_msg_try_again_later));
            }
        }

        private void handleShortlistError(VolleyError error) {
            requestHelper.hideProgress(progressBar);
            NetworkResponse detail = error.networkResponse;
            if (detail != null) {
                requestHelper.showToast(AppHelper.getErrorMessage(detail.statusCode));
            }
        }

        /**
         * Swallows the JSONException so the listener that calls it still goes on to send its
         * request.
         */
        private void putJsonValue(JSONObject json, String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keyed by the profile's user id, not its matri id, and sent with getRequest; "remove"
         * uses the shortlisteduserid key and any other status uses shortlistuserid.
         */
        private void updateShortlist(String status, String userId) {
            requestHelper.showProgress(progressBar);
            HashMap<String, String> fields = new HashMap<>();
            fields.put("matri_id", sessionPrefs.getValue("Matri_id"));
            fields.put(status.equals("remove") ? "shortlisteduserid" : "shortlistuserid", userId);
            fields.put("shortlist_action", status);
            requestHelper.getRequest("https://www.service.example/search/add_remove_shortlist_app", fields, response -> handleShortlistResponse(status, response), error -> handleShortlistError(error));
        }

        @Override
        public View getView(int pos, View v, ViewGroup p) {
            // A new row is inflated on every call and v is ignored, so all state comes fresh from
            // the profile's action JSON; changes the listeners made there therefore show up after
            // a redraw.
            View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recomdation_item, null, true);
            LikeButton interestBtn = row.findViewById(R.id.btn_interest);
            LikeButton likeBtn = row.findViewById(R.id.btn_like);
            LikeButton blockBtn = row.findViewById(R.id.btn_id);
            LikeButton chatBtn = row.findViewById(R.id.btn_chat);
            LikeButton shortlistBtn = row.findViewById(R.id.btn_shortlist);
            ImageView profileBtn = row.findViewById(R.id.btn_profile);
            ImageView profileImg = row.findViewById(R.id.img_profile);
            TextView nameText = row.findViewById(R.id.tv_name);
            TextView detailText = row.findViewById(R.id.tv_detail);
            ImageView verifiedImg = row.findViewById(R.id.imdID);
            TextView viewsText = row.findViewById(R.id.tv_view_count);
            RelativeLayout onlineLayout = row.findViewById(R.id.lay_online);
            RelativeLayout offlineLayout = row.findViewById(R.id.lay_ofline);
            MemberProfile profile = profiles.get(pos);
            // Receives the view count, approval flag and photo URL, and loads the thumbnail into
            // profileImg.
            requestHelper.loadProfilePhoto(profile.getPhotoViewCount(), profile.getPhoto1Approve(), profile.getPhoto1(), profileImg, null);
            try {
                // All action reads share one try: a missing key stops the rest, so a missing
                // is_block, for example, leaves the interest, shortlist, online and view-count
                // views at their layout defaults.
                likeBtn.setLiked(profile.getAction().getString("is_like").equals("Yes"));
                // Read as an int, while putJsonValue stores "1" or "0" as strings; org.json's
                // getInt accepts numeric strings, so both forms work.
                blockBtn.setLiked(profile.getAction().getInt("is_block") == 1);
                // Ticked for any non-empty value other than "0" (checked without case), so
                // "interest" ticks the button and "" or "0" does not.
                interestBtn.setLiked(profile.getAction().getString("is_interest") != null && profile.getAction().getString("is_interest").length() > 0 && !profile.getAction().getString("is_interest").equalsIgnoreCase("0"));
                // Any value other than exactly "0" counts as shortlisted.
                shortlistBtn.setLiked(!profile.getAction().getString("is_shortlist").equals("0"));
                if (profile.getAction().getInt("is_login") == 1) {
                    onlineLayout.setVisibility(View.VISIBLE);
                    offlineLayout.setVisibility(View.GONE);
                } else {
                    onlineLayout.setVisibility(View.GONE);
                    offlineLayout.setVisibility(View.VISIBLE);
                }
                viewsText.setText(profile.getAction().getString("is_view") + " Views");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ImageView featuredImg = row.findViewById(R.id.imdFeatured);
            if (profile.getFstatus().equalsIgnoreCase("Featured")) {
                featuredImg.setVisibility(View.VISIBLE);
            } else {
                featuredImg.setVisibility(View.GONE);
            }
            if (profile.getIdProofApprove().equalsIgnoreCase("APPROVED")) {
                verifiedImg.setVisibility(View.VISIBLE);
            } else {
                verifiedImg.setVisibility(View.GONE);
            }
            // The name line shows the matri id in upper case, not the username.
            nameText.setText(profile.getMatriId().toUpperCase());
            detailText.setText(Html.fromHtml(profile.getProfile()));
            detailText.setOnClickListener(view -> openProfileDetail(profile, view));
            chatBtn.setOnClickListener(view -> openChat(profile, view));
            likeBtn.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton btn) {
                    putJsonValue(profile.getAction(), "is_like", "Yes");
                    // The matri id is sent as other_id.
                    sendLike("Yes", profile.getMatriId(), pos);
                }

                @Override
                public void unLiked(LikeButton btn) {
                    putJsonValue(profile.getAction(), "is_like", "No");
                    sendLike("No", profile.getMatriId(), pos);
                }
            });
            blockBtn.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton btn) {
                    putJsonValue(profile.getAction(), "is_block", "0");
                    updateBlock("remove", profile.getMatriId());
                }

                @Override
                public void liked(LikeButton btn) {
                    putJsonValue(profile.getAction(), "is_block", "1");
                    updateBlock("add", profile.getMatriId());
                }
            });
            // Sending interest is one-way from this row: unLiked only re-ticks the button and
            // never sends a request.
            interestBtn.setOnLikeListener(new OnLikeListener() {
                // The sheet is closed first; if no radio button is checked, nothing is sent and
                // the button stays unticked. The checked button is looked up in the sheet's own
                // view by the group's checked id.
                private void onSendInterestClick(BottomSheetDialog sheet, RadioGroup group, View view, MemberProfile profile, LikeButton btn, View v) {
                    sheet.dismiss();
                    if (group.getCheckedRadioButtonId() != -1) {
                        RadioButton radio = view.findViewById(group.getCheckedRadioButtonId());
                        sendInterest(profile.getMatriId(), radio.getText().toString().trim(), btn, profile.getAction());
                    }
                }

                @Override
                public void unLiked(LikeButton btn) {
                    putJsonValue(profile.getAction(), "is_interest", "interest");
                    btn.setLiked(true);
                    requestHelper.showToast("You already sent interest to this user.");
                }

                @Override
                public void liked(LikeButton btn) {
                    // Left unticked until handleInterestResponse sees success, ticks it and caches
                    // the flag.
                    btn.setLiked(false);
                    // A new bottom sheet is inflated on each tap; its root view is passed to
                    // onSendInterestClick so the chosen radio button can be found in it.
                    View sheetView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_interest, null, true);
                    RadioGroup group = sheetView.findViewById(R.id.grp_interest);
                    BottomSheetDialog sheet = new BottomSheetDialog(context);
                    sheet.setContentView(sheetView);
                    sheet.show();
                    ((Button) sheetView.findViewById(R.id.btn_send_intr)).setOnClickListener(view -> onSendInterestClick(sheet, group, sheetView, profile, btn, view));
                }
            });
            // As for like and block, the local state is updated before the request.
            shortlistBtn.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton button) {
                    // Like updateShortlist, this uses the user id, while the like, block and
                    // interest actions use the matri id.
                    putJsonValue(profile.getAction(), "is_shortlist", "1");
                    updateShortlist("add", profile.getUserId());
                }

                @Override
                public void unLiked(LikeButton button) {
                    putJsonValue(profile.getAction(), "is_shortlist", "0");
                    updateShortlist("remove", profile.getUserId());
                }
            });
            // The photo click goes through onImageClick's three cases, while the name and profile
            // button only do the paid-member check.
            profileImg.setOnClickListener(view -> onImageClick(profile, view));
            nameText.setOnClickListener(view -> openProfileName(profile, view));
            profileBtn.setOnClickListener(view -> openProfileAvatar(profile, view));
            return row;
        }
    }
}
