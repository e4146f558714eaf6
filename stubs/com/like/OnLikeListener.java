/*
 * Stand-in for the like-button library's listener (com.like), which no registry serves here:
 * written from this app's callers. b is called when a tap likes the button, a when it unlikes it.
 */
package com.like;

public interface OnLikeListener {
    void a(LikeButton likeButton);

    void b(LikeButton likeButton);
}
