/*
 * Shows the stored user's name, email and first saved address inside ProfileActivity, all read
 * from PreferenceHelper. Edit and change-password swap fragments into profile_frag. The address
 * screen is started for result with request code 102, and onActivityResult reloads the user and
 * redraws the address when that screen returns RESULT_OK.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.util.Utils;
import com.cyronor.nationaldoors.view.activities.AddressActivity;
import com.cyronor.nationaldoors.view.activities.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private User user;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        ((ProfileActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_profile));
        user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext());
        ((TextView) view.findViewById(R.id.name)).setText(user.getUserfname() + " " + user.getUserlname());
        ((TextView) view.findViewById(R.id.email)).setText(user.getUseremail());
        try {
            initialiseAddress();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.switchFragmentWithAnimation(R.id.profile_frag, new EditProfileFragment(), getActivity(), null, Utils.AnimationType.SLIDE_LEFT);
            }
        });
        view.findViewById(R.id.change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.switchFragmentWithAnimation(R.id.profile_frag, new ChangePasswordFragment(), getActivity(), null, Utils.AnimationType.SLIDE_RIGHT);
            }
        });
        view.findViewById(R.id.edit_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), AddressActivity.class), 102);
            }
        });
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back on ACTION_UP finishes the activity. Returning true consumes every key event sent to
        // this view.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().finish();
                    }
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Uses only the first address and joins street, city, country_name and postcode with newlines.
     * A missing key throws JSONException before the text is set, so callers that catch it leave
     * the previous text in place.
     */
    private void initialiseAddress() throws JSONException {
        if (user.getUserAddressDTOs().isEmpty()) {
            ((TextView) view.findViewById(R.id.address)).setText("No Address Available.");
        } else {
            JSONObject address = user.getUserAddressDTOs().get(0);
            StringBuilder builder = new StringBuilder();
            builder.append(address.getString("street")).append("\n").append(address.getString("city")).append("\n").append(address.getString("country_name")).append("\n").append(address.getString("postcode"));
            ((TextView) view.findViewById(R.id.address)).setText(builder.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 matches the request code used for AddressActivity. Other codes and non-OK results
        // are ignored.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext());
            try {
                initialiseAddress();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
