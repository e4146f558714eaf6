/*
 * Stand-in for the like-button library (com.like), which no registry serves here: written from
 * this app's callers. A check box that shows its word and its state. setLiked sets the state
 * without telling the listener; a tap toggles it and tells the listener.
 */
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class LikeButton extends CheckBox {
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiked(boolean liked) {
        setChecked(liked);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            if (isChecked())
                listener.liked(this);
            else
                listener.unLiked(this);
        }
    }
}
