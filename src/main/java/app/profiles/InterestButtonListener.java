/*
 * Handles taps on a profile row's interest button. Tapping to like opens a bottom sheet of
 * interest messages and leaves the button unliked; its send button is handled by
 * InterestSheetClickListener, which reaches back through this object for the adapter and profile.
 * Tapping to unlike cannot withdraw an interest.
 */
package app.profiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.valterex.tatkalmatrimony.R;

import app.model.MemberProfile;

class InterestButtonListener implements OnLikeListener {

    final RecommendationFragment.RecommendationAdapter adapter;
    final MemberProfile profile;

    InterestButtonListener(RecommendationFragment.RecommendationAdapter adapter, MemberProfile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }

    @Override
    public void unLiked(final LikeButton likeButton) {
        // Forces the button back on, since a sent interest stays sent.
        likeButton.setLiked(true);
        adapter.networkHelper.showToast("You already sent interest to this user.");
    }

    @Override
    public void liked(final LikeButton likeButton) {

        // Reset to unliked here; the button only turns on when the server accepts the interest in
        // onInterestResponse.
        likeButton.setLiked(false);

        LayoutInflater inflaterInter =
                (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi2 = inflaterInter.inflate(R.layout.bottom_sheet_interest, null, true);

        final RadioGroup group = vi2.findViewById(R.id.grp_interest);

        BottomSheetDialog interestSheet = new BottomSheetDialog(adapter.context);
        interestSheet.setContentView(vi2);

        interestSheet.show();

        Button btnsend = vi2.findViewById(R.id.btn_send_intr);
        btnsend.setOnClickListener(new InterestSheetClickListener(this, interestSheet, group, vi2, likeButton));
    }
}
