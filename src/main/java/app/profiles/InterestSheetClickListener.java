/*
 * Sends the message picked in the interest bottom sheet for the row's member, carrying the button
 * along so the server reply can switch it on.
 */
package app.profiles;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;

class InterestSheetClickListener implements View.OnClickListener {

    final InterestButtonListener listener;
    final BottomSheetDialog sheet;
    final RadioGroup group;
    final View view;
    final LikeButton button;

    InterestSheetClickListener(InterestButtonListener listener, BottomSheetDialog sheet, RadioGroup group, View view, LikeButton button) {
        this.listener = listener;
        this.sheet = sheet;
        this.group = group;
        this.view = view;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        sheet.dismiss();

        // An id of -1 means no message was chosen; the sheet then just closes, nothing is sent and
        // the button stays unliked.
        if (group.getCheckedRadioButtonId() != -1) {
            // this.view is the sheet's content view, not the clicked send button passed in as the
            // parameter.
            RadioButton selected = this.view.findViewById(group.getCheckedRadioButtonId());
            listener.adapter.fragment.sendInterest(listener.profile.getMatriId(), selected.getText().toString().trim(), this.button);
        }
    }
}
