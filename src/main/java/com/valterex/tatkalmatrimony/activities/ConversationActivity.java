package com.valterex.tatkalmatrimony.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Chat with one member, started with the member's matri_id. Its screen is not part of this code: the lists only start it.
 */
public class ConversationActivity extends AppCompatActivity {
}
