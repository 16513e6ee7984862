/*
 * Puts a ProfileFragment into profile_frag on a fresh start only; after a restore, the fragment
 * manager brings back whichever profile screen was showing, such as the password form.
 */
package com.cyronor.nationaldoors.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.view.fragment.ProfileFragment;

/**
 * Hosts the profile screens in profile_frag.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.profile_frag, new ProfileFragment()).commit();
        }
    }
}
