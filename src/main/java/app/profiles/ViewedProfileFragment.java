/*
 * Shows the members who viewed the current user's profile as a paged list, with like, block,
 * interest, shortlist, chat and photo actions on each row. onCreateView asks for page 1, and a
 * scroll listener asks for the next page when the list rests at its end and the server has
 * reported more. parseViewedProfiles appends rows to the items list that the adapter also holds.
 * Each row's buttons call the fragment's request methods, which update that row's cached action
 * JSON and show status dialogs. All six request methods show the shared progressLayout before
 * sending, and both their response handler and their error handler hide it.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewedProfileFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView. Later Toast calls and the fragment-level handlers
     * use it.
     */
    private Context context;
    private AppHelper appHelper;
    private SessionPrefs sessionPrefs;
    private RelativeLayout progressLayout;
    private ListView listView;
    /**
     * Created after the first page request has been issued, over the same items list that
     * parseViewedProfiles appends to.
     */
    private RecommendationAdapter adapter;

    /**
     * The adapter keeps this same list reference, so rows appended here appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private List<MemberProfile> items = new ArrayList<>();
    /**
     * Stays 0 unless the session gender is exactly "Female" or "Male". It is used only as the
     * loading and error image of the full-size photo dialog.
     */
    private int placeholderImage;
    /**
     * Last page requested. It is incremented before each request and decremented when a request
     * fails, so a failed page is asked for again.
     */
    private int pageNumber = 0;
    private TextView noDataText;
    /**
     * False until the first response sets it from continue_request, so scrolling does nothing
     * before page 1 has arrived.
     */
    private boolean hasMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_viewed_my_profile, container, false);
        // The fields set in this block are used by the request methods and response handlers
        // below, so they must be assigned before the first loadViewedProfiles call.
        context = getActivity();
        appHelper = new AppHelper(getActivity());
        sessionPrefs = new SessionPrefs(getActivity());
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressBar);
        listView = (ListView) rootView.findViewById(R.id.lv_iviewed);

        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);

        // The placeholder shows the opposite gender: a "Female" session gets the male drawable and
        // a "Male" session gets the female one.
        if (sessionPrefs.getValue("gender").equals("Female"))
            placeholderImage = R.drawable.male;
        else if (sessionPrefs.getValue("gender").equals("Male"))
            placeholderImage = R.drawable.female;

        // Raises pageNumber from 0 to 1, so the first request asks for page 1.
        pageNumber++;
        loadViewedProfiles(pageNumber);

        adapter = new RecommendationAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        // onScroll stores the latest position values, and onScrollStateChanged uses them once
        // scrolling stops. Example: with 20 rows, the first visible at 14 and 6 visible, 20 - 14
        // == 6, so the list is at its end.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Cached from the most recent onScroll call, because onScrollStateChanged does not
            // receive positions itself.
            int firstVisibleItem, visibleItemCount, totalItemCount;

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once the list rests at its end
                if ((totalItemCount - firstVisibleItem == visibleItemCount)) {
                    // Only SCROLL_STATE_IDLE acts. While the list is still flinging or being
                    // touched, no page is requested.
                    switch (scrollState) {

                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // Once a response has set hasMore to false, reaching the end no longer
                            // sends requests.
                            if (hasMore) {
                                pageNumber++;
                                loadViewedProfiles(pageNumber);
                            }
                            break;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });


        return rootView;
    }

    /**
     * Sends the session's matri id and member id, and routes the reply to parseViewedProfiles or
     * onViewedProfilesError.
     */
    private void loadViewedProfiles(int pageNumber) {
        appHelper.showProgress(progressLayout);

        Map<String, String> params = new HashMap<String, String>();// Request
        params.put("matri_id", sessionPrefs.getValue("Matri_id"));
        params.put("member_id", sessionPrefs.getValue("user_id"));

        // The page number is the last path segment, so page 2 is requested as
        // ".../who_viewed_profile_app/2".
        appHelper.getRequest("https://www.partner-search.example/my-profile/who_viewed_profile_app/" + pageNumber, params,
                response -> parseViewedProfiles(response),
                error -> onViewedProfilesError(error));
    }


    /**
     * total_count 0 shows the empty text and hides the list. Otherwise every row in "data" is
     * appended. A missing key or wrong type throws JSONException, which ends the loop: rows added
     * before it stay in items and are shown, with a toast.
     */
    private void parseViewedProfiles(String response) {
        // The progress view is hidden before parsing, so it is gone even when the JSON is
        // malformed.
        appHelper.hideProgress(progressLayout);
        JSONObject jsonObject;
        Log.d("resp", response);
        try {

            jsonObject = new JSONObject(response);
            int totalCount = jsonObject.getInt("total_count");
            // A zero total switches the screen to the empty text. Any other total shows the list
            // again.
            if (totalCount != 0) {
                noDataText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Read before the data array, so a response that fails later still updates whether
                // paging continues.
                hasMore = jsonObject.getBoolean("continue_request");
                // When items already holds total_count rows, the data array is not read. Example:
                // total_count 25 with 25 rows held appends nothing.
                if (items.size() != totalCount) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                        MemberProfile memberProfile = new MemberProfile();
                        memberProfile.setId(jsonObjectData.getString("id"));
                        memberProfile.setMatriId(jsonObjectData.getString("matri_id"));
                        memberProfile.setUserId(jsonObjectData.getString("user_id"));
                        memberProfile.setUsername(jsonObjectData.getString("username"));
                        // The birthdate string is parsed as day-month-year, such as "05-03-1995",
                        // and the computed age gets " Years, " appended before it is passed on.
                        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");

                        memberProfile.setProfile(AppHelper.buildProfileDetail(
                                jsonObjectData.getString("profileby"),
                                appHelper.calculateAge(jsonObjectData.getString("birthdate"), myFormat) + " Years, ",
                                jsonObjectData.getString("height"),
                                jsonObjectData.getString("caste_name"),
                                jsonObjectData.getString("religion_name"),
                                jsonObjectData.getString("state_name"),
                                jsonObjectData.getString("country_name"),
                                jsonObjectData.getString("education_name"),
                                jsonObjectData.getString("mtongue_name")));
                        memberProfile.setPhoto1Approve(jsonObjectData.getString("photo1_approve"));
                        memberProfile.setPhoto1(jsonObjectData.getString("photo1"));
                        memberProfile.setPhotoViewCount(jsonObjectData.getString("photo_view_count"));
                        memberProfile.setPhotoViewStatus(jsonObjectData.getString("photo_view_status"));
                        memberProfile.setStateName(jsonObjectData.getString("state_name"));
                        memberProfile.setProfileBy(jsonObjectData.getString("profileby"));
                        // id_proof_approve is optional. When it is missing, an empty string is
                        // stored, which the adapter's "APPROVED" check treats as not approved.
                        memberProfile.setIdProofApprove(jsonObjectData.has("id_proof_approve") ? jsonObjectData.getString("id_proof_approve") : "");
                        memberProfile.setFstatus(jsonObjectData.getString("fstatus"));
                        // Only the first element of the action array is kept. The adapter reads it
                        // to set the row's buttons and writes to it when the user acts.
                        memberProfile.setAction(jsonObjectData.getJSONArray("action").getJSONObject(0));
                        items.add(memberProfile);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                noDataText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Notifying here shows any rows appended before the exception.
            adapter.notifyDataSetChanged();
            appHelper.showToast(getString(R.string.err_msg_try_again_later));
        }

    }

    /**
     * Progress is always hidden and the page is asked for again on the next scroll to the end. A
     * toast is shown only when err.networkResponse is non-null.
     */
    private void onViewedProfilesError(VolleyError err) {
        appHelper.hideProgress(progressLayout);
        // Undoes the increment made before the request, so the next idle scroll at the end asks
        // for the same page again.
        pageNumber--;
        if (null != err.networkResponse) {
            appHelper.showToast(AppHelper.getErrorMessage(err.networkResponse.statusCode));
        }
    }

    /**
     * An inner class, so its listeners can call the fragment's request methods and use
     * progressLayout and sessionPrefs. Its own context, items and appHelper fields shadow the
     * fragment's fields of the same names.
     */
    public class RecommendationAdapter extends ArrayAdapter<MemberProfile> {
        Context context;
        List<MemberProfile> items;
        AppHelper appHelper;

        public RecommendationAdapter(Context context, List<MemberProfile> objects) {
            super(context, R.layout.recomdation_item, objects);
            this.context = context;
            this.items = objects;
            this.appHelper = new AppHelper(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so each listener
            // below closes over this position's memberProfile.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.recomdation_item,
                    null, true);
            LikeButton btnInterest = (LikeButton) rowView.findViewById(R.id.btn_interest);
            LikeButton btnLike = (LikeButton) rowView.findViewById(R.id.btn_like);
            LikeButton btnBlock = (LikeButton) rowView.findViewById(R.id.btn_id);
            final LikeButton btnChat = (LikeButton) rowView.findViewById(R.id.btn_chat);
            LikeButton btnShortlist = (LikeButton) rowView.findViewById(R.id.btn_shortlist);
            ImageView imgProfile = (ImageView) rowView.findViewById(R.id.btn_profile);
            final ImageView imgProfilePhoto = (ImageView) rowView.findViewById(R.id.img_profile);
            TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
            TextView tvProfile = (TextView) rowView.findViewById(R.id.tv_detail);
            ImageView imgId = (ImageView) rowView.findViewById(R.id.imdID);
            TextView tvViewCount = (TextView) rowView.findViewById(R.id.tv_view_count);
            RelativeLayout layOnline = (RelativeLayout) rowView.findViewById(R.id.lay_online);
            RelativeLayout layOffline = (RelativeLayout) rowView.findViewById(R.id.lay_ofline);
            final MemberProfile memberProfile = items.get(position);

            appHelper.loadProfilePhoto(memberProfile.getPhotoViewCount(),
                    memberProfile.getPhoto1Approve(),
                    memberProfile.getPhoto1(),
                    imgProfilePhoto,
                    null);

            ImageView imgFeatured = (ImageView) rowView.findViewById(R.id.imdFeatured);
            // The featured badge is matched case-insensitively against "Featured".
            if (memberProfile.getFstatus().equalsIgnoreCase("Featured")) {
                imgFeatured.setVisibility(View.VISIBLE);
            } else {
                imgFeatured.setVisibility(View.GONE);
            }
            try {
                // Button states come from the cached action flags. is_like must be "Yes"; is_block
                // must equal 1; is_interest must be non-empty and not "0"; is_shortlist must not
                // be "0". org.json's getInt also accepts the string "1" that the block listener
                // writes.
                btnLike.setLiked(memberProfile.getAction().getString("is_like").equals("Yes"));
                btnBlock.setLiked(memberProfile.getAction().getInt("is_block") == 1);
                btnInterest.setLiked(memberProfile.getAction().getString("is_interest") != null && memberProfile.getAction().getString("is_interest").length() > 0 && !memberProfile.getAction().getString("is_interest").equalsIgnoreCase("0"));
                btnShortlist.setLiked(!memberProfile.getAction().getString("is_shortlist").equals("0"));
                // is_login 1 shows the online layout. Any other number shows the offline layout.
                if (memberProfile.getAction().getInt("is_login") == 1) {
                    layOnline.setVisibility(View.VISIBLE);
                    layOffline.setVisibility(View.GONE);
                } else {
                    layOnline.setVisibility(View.GONE);
                    layOffline.setVisibility(View.VISIBLE);
                }
                // A value of "12" is shown as "12 Views".
                tvViewCount.setText(memberProfile.getAction().getString("is_view") + " Views");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (memberProfile.getIdProofApprove().equalsIgnoreCase("APPROVED")) {
                imgId.setVisibility(View.VISIBLE);
            } else {
                imgId.setVisibility(View.GONE);
            }
            // The name field shows the upper-cased matri id, not the username.
            tvName.setText(memberProfile.getMatriId().toUpperCase());
            // The profile detail string is rendered as HTML.
            tvProfile.setText(Html.fromHtml(memberProfile.getProfile()));

            //adding click listener
            tvProfile.setOnClickListener(v -> {
                Intent intent;
                // When MyApplication.isPaidMember() is false, the member gets an upgrade toast and is sent to
                // the plan list instead of the profile.
                if (MyApplication.isPaidMember()) {
                    intent = new Intent(context, OtherUserProfileActivity.class);
                    intent.putExtra("other_id", memberProfile.getUserId());
                    context.startActivity(intent);
                } else {
                    appHelper.showToast("Please upgrade your membership to view this profile.");
                    intent = new Intent(context, PlanListActivity.class);
                    context.startActivity(intent);
                }
            });
            //adding click listener
            btnChat.setOnClickListener(v -> {
                Intent intent;
                if (MyApplication.isPaidMember()) {
                    intent = new Intent(context, ConversationActivity.class);
                    intent.putExtra("matri_id", memberProfile.getMatriId());
                    startActivity(intent);
                } else {
                    appHelper.showToast("Please upgrade your membership to chat with this member.");
                    intent = new Intent(context, PlanListActivity.class);
                    context.startActivity(intent);
                }
            });
            //adding click listener
            btnLike.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    putJsonValue(memberProfile.getAction(), "is_like", "No");
                    sendLike("No", memberProfile.getMatriId(), position);

                }

                @Override
                public void liked(LikeButton likeButton) {
                    putJsonValue(memberProfile.getAction(), "is_like", "Yes");
                    sendLike("Yes", memberProfile.getMatriId(), position);
                }
            });
            //adding click listener
            btnBlock.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    putJsonValue(memberProfile.getAction(), "is_block", "0");
                    blockMember("remove", memberProfile.getMatriId());
                }

                @Override
                public void liked(LikeButton likeButton) {
                    putJsonValue(memberProfile.getAction(), "is_block", "1");
                    blockMember("add", memberProfile.getMatriId());
                }
            });

            //adding click listener
            btnInterest.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    likeButton.setLiked(true);
                    appHelper.showToast("You already sent interest to this user.");
                }

                @Override
                public void liked(final LikeButton likeButton) {
                    // The button is reset to unliked here. Only a success status in
                    // handleInterestResponse marks it liked and caches the flag as "interest".
                    likeButton.setLiked(false);
                    // The interest message is picked from radio buttons in a bottom sheet, and the
                    // request is sent only when Send is tapped.
                    final View bottomSheet = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_interest,
                            null, true);

                    final RadioGroup grpInterest = (RadioGroup) bottomSheet.findViewById(R.id.grp_interest);

                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);

                    bottomSheetDialog.setContentView(bottomSheet);
                    bottomSheetDialog.show();

                    Button btnSend = (Button) bottomSheet.findViewById(R.id.btn_send_intr);
                    btnSend.setOnClickListener(v -> {
                        bottomSheetDialog.dismiss();
                        int selectedId = grpInterest.getCheckedRadioButtonId();
                        // The sheet is dismissed before the check. With no radio selected,
                        // getCheckedRadioButtonId returns -1 and nothing is sent, so the button
                        // stays unliked.
                        if (selectedId != -1) {
                            RadioButton radioButton = (RadioButton) bottomSheet.findViewById(selectedId);
                            // The trimmed label of the chosen radio button becomes the message
                            // text.
                            sendInterest(memberProfile.getMatriId(), radioButton.getText().toString().trim(), likeButton, memberProfile.getAction());
                        }
                    });
                }
            });
            //adding click listener
            btnShortlist.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    // Shortlist requests send the profile id, where the other actions send the
                    // matri id. The cached is_shortlist flag is written first, as for like.
                    putJsonValue(memberProfile.getAction(), "is_shortlist", "0");
                    toggleShortlist("remove", memberProfile.getId());
                }

                @Override
                public void liked(LikeButton likeButton) {
                    putJsonValue(memberProfile.getAction(), "is_shortlist", "1");
                    toggleShortlist("add", memberProfile.getId());
                }
            });

            //adding click listener
            imgProfilePhoto.setOnClickListener(v -> {
                Intent intent;
                if (memberProfile.getPhotoViewCount().equals("0") && memberProfile.getPhotoViewStatus().equals("0"))
                    showPhotoPasswordDialog(memberProfile.getMatriId());
                else if (memberProfile.getPhotoViewCount().equals("0") && memberProfile.getPhotoViewStatus().equals("1")) {
                    if (memberProfile.getPhoto1Approve().equals("APPROVED")) {
                        final Dialog dialog = new Dialog(context);
                        // A transparent window background makes only the image content visible in
                        // the dialog.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.show_image_alert);
                        TouchImageView imgUrl = (TouchImageView) dialog.findViewById(R.id.img_url);
                        RequestCreator photo = Picasso.get().load(memberProfile.getPhoto1());
                        // placeholderImage serves as both the loading image and the error image
                        // for the Picasso request.
                        photo.placeholder(placeholderImage);
                        photo.error(placeholderImage);
                        photo.into(imgUrl);
                        dialog.show();
                    } else {
                        if (MyApplication.isPaidMember()) {
                            intent = new Intent(context, OtherUserProfileActivity.class);
                            intent.putExtra("other_id", memberProfile.getUserId());
                            context.startActivity(intent);
                        } else {
                            appHelper.showToast("Please upgrade your membership to view this profile.");
                            intent = new Intent(context, PlanListActivity.class);
                            context.startActivity(intent);
                        }

                    }
                } else {
                    if (MyApplication.isPaidMember()) {
                        intent = new Intent(context, OtherUserProfileActivity.class);
                        intent.putExtra("other_id", memberProfile.getUserId());
                        context.startActivity(intent);
                    } else {
                        appHelper.showToast("Please upgrade your membership to view this profile.");
                        intent = new Intent(context, PlanListActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            //adding click listener
            tvName.setOnClickListener(v -> {
                Intent intent;
                if (MyApplication.isPaidMember()) {
                    intent = new Intent(context, OtherUserProfileActivity.class);
                    intent.putExtra("other_id", memberProfile.getUserId());
                    context.startActivity(intent);
                } else {
                    appHelper.showToast("Please upgrade your membership to view this profile.");
                    intent = new Intent(context, PlanListActivity.class);
                    context.startActivity(intent);
                }
            });
            //adding click listener
            imgProfile.setOnClickListener(v -> {
                Intent intent;
                if (MyApplication.isPaidMember()) {
                    intent = new Intent(context, OtherUserProfileActivity.class);
                    intent.putExtra("other_id", memberProfile.getUserId());
                    context.startActivity(intent);
                } else {
                    appHelper.showToast("Please upgrade your membership to view this profile.");
                    intent = new Intent(context, PlanListActivity.class);
                    context.startActivity(intent);
                }
            });
            return rowView;
        }

        /**
         * Lets the user pick one of two fixed request messages and sends the picked one on "Send".
         */
        private void showPhotoPasswordDialog(String receiverId) {
            final String[] optionArr = {
                    "We found your profile to be a good match. Please send me Photo password to proceed further.",
                    "I am interested in your profile. I would like to view photo now, send me password."
            };
            // A one-element array lets the lambdas update the choice. It starts as the first
            // option to match the preselected index 0, so sending without tapping an option uses
            // that text.
            final String[] selectedVal = {"We found your profile to be a good match. Please send me Photo password to proceed further."};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Photos View Request");
            builder.setSingleChoiceItems(optionArr, 0, (dialog, which) -> selectedVal[0] = optionArr[which]);
            builder.setPositiveButton("Send", (dialog, which) -> sendPasswordRequest(selectedVal, receiverId, dialog, which));
            // Cancel only closes the dialog. No request is sent.
            builder.setNegativeButton("Cancel", (dialog, which) -> {

            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Forwards the currently selected message and the receiver's matri id to
         * requestPhotoPassword.
         */
        private void sendPasswordRequest(String[] selectedVal, String receiverId, DialogInterface dialog, int which) {
            requestPhotoPassword(selectedVal[0], receiverId);
        }

        /**
         * Changes the row's action object in place, so the next getView for that position reads
         * the new value. A put failure is only logged.
         */
        private void putJsonValue(JSONObject jsonObject, String key, String value) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a GET request. "remove" puts the id under shortlisteduserid, and any other action
         * puts it under shortlistuserid, each alongside the session matri id and the action
         * itself.
         */
        private void toggleShortlist(final String shortlistAction, String shortlistedUserId) {
            appHelper.showProgress(progressLayout);
            Map<String, String> params = new HashMap<String, String>();

            params.put("matri_id", sessionPrefs.getValue("Matri_id"));

            String key = shortlistAction.equals("remove") ? "shortlisteduserid" : "shortlistuserid";

            params.put(key, shortlistedUserId);
            params.put("shortlist_action", shortlistAction);

            appHelper.getRequest("https://www.partner-search.example/search/add_remove_shortlist_app", params,
                    response -> handleShortlistResponse(shortlistAction, response),
                    error -> onShortlistError(error));
        }

        private void handleShortlistResponse(String shortlistAction, String response) {
            AppLog.log("response : " + response);
            appHelper.hideProgress(progressLayout);

            try {
                JSONObject jsonObject = new JSONObject(response);
                // The dialog title and icon follow the requested action, and the server's
                // errmessage is shown whatever the status.
                if (shortlistAction.equals("add"))
                    appHelper.showStatusDialog("Shortlist", jsonObject.getString("errmessage"), R.drawable.star_fill_yellow);
                else
                    appHelper.showStatusDialog("Remove From Shortlist", jsonObject.getString("errmessage"), R.drawable.star_gray_fill);
                // The AppConfig flags are set only when status is "success".
                if (jsonObject.getString("status").equals("success")) {
                    AppConfig.getInstance().loggedIn = true;
                    AppConfig.getInstance().cacheEnabled = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                appHelper.showToast(getString(R.string.err_msg_try_again_later));
            }
        }

        private void onShortlistError(VolleyError err) {
            // Network failures without an HTTP response hide the progress view without any
            // message.
            appHelper.hideProgress(progressLayout);
            if (null != err.networkResponse) {
                appHelper.showToast(AppHelper.getErrorMessage(err.networkResponse.statusCode));
            }
        }
    }

    /**
     * The button and the row's action object are passed through so the response can mark them on
     * success.
     */
    private void sendInterest(String receiverId, String message, LikeButton likeButton, JSONObject action) {
        // Sends a POST request with the session matri id, the receiver's matri id and the chosen
        // message.
        appHelper.showProgress(progressLayout);
        Map<String, String> params = new HashMap<String, String>();// Request
        params.put("matri_id", sessionPrefs.getValue("Matri_id"));
        params.put("receiver", receiverId);
        params.put("message", message);

        appHelper.postRequest("https://www.partner-search.example/search/express-interest-sent", params,
                response -> handleInterestResponse(likeButton, action, response),
                error -> onInterestError(error));
    }

    /**
     * On success, is_interest is cached as "interest", which passes getView's interest check on
     * redraw, and the button is checked. On any other status the button stays unchecked and the
     * server message is shown with the gray icon.
     */
    private void handleInterestResponse(LikeButton likeButton, JSONObject action, String response) {
        appHelper.hideProgress(progressLayout);
        Log.d("resp", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
                action.put("is_interest", "interest");
                likeButton.setLiked(true);
                appHelper.showStatusDialog("Interest", jsonObject.getString("errmessage"), R.drawable.check_fill_green);
            } else {
                appHelper.showStatusDialog("Interest", jsonObject.getString("errmessage"), R.drawable.check_gray_fill);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * As in the other error handlers, a toast appears only when an HTTP status code is available.
     */
    private void onInterestError(VolleyError err) {
        appHelper.hideProgress(progressLayout);
        if (null != err.networkResponse) {
            appHelper.showToast(AppHelper.getErrorMessage(err.networkResponse.statusCode));
        }
    }

    /**
     * Sends a POST request with like_status set to "Yes" or "No" and the other member's matri id.
     */
    private void sendLike(final String likeStatus, String otherId, final int position) {
        appHelper.showProgress(progressLayout);
        Map<String, String> params = new HashMap<String, String>();// Request
        params.put("matri_id", sessionPrefs.getValue("Matri_id"));
        params.put("other_id", otherId);
        params.put("like_status", likeStatus);

        appHelper.postRequest("https://www.partner-search.example/search/member-like", params,
                response -> handleLikeResponse(likeStatus, response),
                error -> onLikeError(error));
    }

    /**
     * The title is "Like" for "Yes" and "Unlike" otherwise. The AppConfig flags are set only when
     * status is "success".
     */
    private void handleLikeResponse(String likeStatus, String response) {
        appHelper.hideProgress(progressLayout);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (likeStatus.equals("Yes"))
                appHelper.showStatusDialog("Like", jsonObject.getString("errmessage"), R.drawable.heart_fill_pink);
            else
                appHelper.showStatusDialog("Unlike", jsonObject.getString("errmessage"), R.drawable.heart_gray_fill);
            if (jsonObject.getString("status").equals("success")) {
                AppConfig.getInstance().loggedIn = true;
                AppConfig.getInstance().cacheEnabled = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onLikeError(VolleyError err) {
        appHelper.hideProgress(progressLayout);
        if (null != err.networkResponse) {
            appHelper.showToast(AppHelper.getErrorMessage(err.networkResponse.statusCode));
        }
    }

    /**
     * Sends a POST request. "remove" sends the id as unblockuserid, and any other action sends it
     * as blockuserid, with blacklist_action carrying the action.
     */
    private void blockMember(final String blockAction, String userId) {
        appHelper.showProgress(progressLayout);
        Map<String, String> params = new HashMap<String, String>();// Request

        params.put("matri_id", sessionPrefs.getValue("Matri_id"));

        String key = blockAction.equals("remove") ? "unblockuserid" : "blockuserid";

        params.put(key, userId);
        params.put("blacklist_action", blockAction);

        appHelper.postRequest("https://www.partner-search.example/search/blocklist", params,
                response -> handleBlockResponse(blockAction, response),
                error -> onBlockError(error));
    }

    /**
     * The AppConfig flags are set after any parseable reply, not only after a success status as in
     * the like and shortlist handlers.
     */
    private void handleBlockResponse(String blockAction, String response) {
        appHelper.hideProgress(progressLayout);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (blockAction.equals("add"))
                appHelper.showStatusDialog("Block", jsonObject.getString("errmessage"), R.drawable.ban);
            else
                appHelper.showStatusDialog("Unblock", jsonObject.getString("errmessage"), R.drawable.ban_gry);
            AppConfig.getInstance().loggedIn = true;
            AppConfig.getInstance().cacheEnabled = true;
        } catch (JSONException e) {
            e.printStackTrace();
            appHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    private void onBlockError(VolleyError err) {
        appHelper.hideProgress(progressLayout);
        if (null != err.networkResponse) {
            appHelper.showToast(AppHelper.getErrorMessage(err.networkResponse.statusCode));
        }
    }

    /**
     * Sends a POST request with the chosen message, the receiver's matri id and the session matri
     * id as requester.
     */
    private void requestPhotoPassword(String message, String receiverId) {
        appHelper.showProgress(progressLayout);
        Map<String, String> params = new HashMap<String, String>();// Request

        params.put("interest_message", message);
        params.put("receiver_id", receiverId);
        params.put("requester_id", sessionPrefs.getValue("Matri_id"));

        appHelper.postRequest("https://www.partner-search.example/search/send_photo_password_request", params,
                response -> showResponseToast(response),
                error -> onPasswordRequestError(error));
    }

    /**
     * Shows the server's errmessage as a long toast whatever the status, then sets the AppConfig
     * flags.
     */
    private void showResponseToast(String response) {
        appHelper.hideProgress(progressLayout);
        try {
            JSONObject jsonObject = new JSONObject(response);
            Toast.makeText(context, jsonObject.getString("errmessage"), Toast.LENGTH_LONG).show();
            AppConfig.getInstance().loggedIn = true;
            AppConfig.getInstance().cacheEnabled = true;
        } catch (JSONException e) {
            e.printStackTrace();
            appHelper.showToast(getString(R.string.err_msg_try_again_later));
        }
    }

    /**
     * Hides progress, and shows a status-code message only when an HTTP response exists.
     */
    private void onPasswordRequestError(VolleyError err) {
        appHelper.hideProgress(progressLayout);
        if (null != err.networkResponse) {
            appHelper.showToast(AppHelper.getErrorMessage(err.networkResponse.statusCode));
        }
    }
}
