/*
 * Hosts the member lists in one container: each list button swaps in a new fragment for that list.
 * The search button instead opens the search screen as its own activity.
 */
package com.valterex.tatkalmatrimony.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valterex.tatkalmatrimony.R;

import app.profiles.RecommendationFragment;
import app.profiles.ViewedProfileFragment;
import app.profiles.ViewedProfilesFragment;

/**
 * The start: one button for each member list, recommendations first, and one for search results.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_recommended).setOnClickListener(v -> show(new RecommendationFragment()));
        findViewById(R.id.btn_who_viewed).setOnClickListener(v -> show(new ViewedProfileFragment()));
        findViewById(R.id.btn_i_viewed).setOnClickListener(v -> show(new ViewedProfilesFragment()));
        findViewById(R.id.btn_search).setOnClickListener(v -> startActivity(new Intent(this, SearchResultActivity.class)));
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // fragment that was shown, and adding another here would replace it.
        if (savedInstanceState == null)
            show(new RecommendationFragment());
    }

    private void show(Fragment fragment) {
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // returning to an earlier list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
