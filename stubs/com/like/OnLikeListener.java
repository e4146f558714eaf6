/*
 * Stand-in for the like-button library's listener (com.like), which no registry serves here:
 * written from this app's callers. liked is called when a tap likes the button, unLiked when it
 * unlikes it.
 */
package com.like;

public interface OnLikeListener {
    void unLiked(LikeButton likeButton);

    void liked(LikeButton likeButton);
}
