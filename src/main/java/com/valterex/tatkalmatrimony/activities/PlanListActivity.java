package com.valterex.tatkalmatrimony.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The membership plans. Its screen is not part of this code: the lists only start it.
 */
public class PlanListActivity extends AppCompatActivity {
}
