package com.valterex.tatkalmatrimony.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Another member's profile, started with other_id. Its screen is not part of this code: the lists only start it.
 */
public class OtherUserProfileActivity extends AppCompatActivity {
}
