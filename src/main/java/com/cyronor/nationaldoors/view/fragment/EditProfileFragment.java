/*
 * Lets the signed-in user change their first name, last name and mobile, and saves the change both
 * on the server and in the locally stored user. onCreateView fills the three fields from the user
 * held by PreferenceHelper and sends the save button to save. save checks the fields and only then
 * calls saveRequest. saveRequest posts the trimmed values with the stored user id. When the server
 * answers with status "1", it writes the same values into the stored user and slides back to
 * ProfileFragment. The three EditText fields are the state that all of these steps share.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.domain.helper.Connectivity;
import com.cyronor.nationaldoors.domain.helper.HttpRequestVolley;
import com.cyronor.nationaldoors.domain.helper.NetworkConstants;
import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.util.Utils;

import org.json.JSONObject;

/**
 * Edits the stored user's first name, last name and mobile, then returns to the profile.
 */
public class EditProfileFragment extends Fragment {

    /**
     * Set in onCreateView and read by save, saveRequest and the response listener, so the view
     * must be created before any save.
     */
    private EditText firstName, lastName, mobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        firstName = (EditText) view.findViewById(R.id.firstname);
        lastName = (EditText) view.findViewById(R.id.lastname);
        mobile = (EditText) view.findViewById(R.id.mobile);

        // The fields start from the locally stored user, not from the server, so they show
        // whatever the last successful save wrote.
        User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext());
        firstName.setText(user.getUserfname());
        lastName.setText(user.getUserlname());
        mobile.setText(user.getUsermobile());

        // Clicks go through save rather than straight to saveRequest, so a request is sent only
        // after all three fields pass the check.
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        // Checked in a fixed order, and only the first empty field gets an error; with both last
        // name and mobile blank, only last name is flagged. Text is trimmed first, so "   " counts
        // as empty.
        if (firstName.getText().toString().trim().length() == 0) {
            firstName.setError("Please Enter First Name");
        } else if (lastName.getText().toString().trim().length() == 0) {
            lastName.setError("Please Enter Last Name");
        } else if (mobile.getText().toString().trim().length() == 0) {
            mobile.setError("Please Enter Mobile No");
        } else {
            saveRequest();
        }
    }

    private void saveRequest() {
        // When offline, the whole block is skipped and the toast at the end is shown instead.
        if (Connectivity.isConnected(getContext())) {
            final ProgressDialog dialog = new ProgressDialog(getContext());
            // Not cancelable, so the user cannot leave or edit while the request runs; both the
            // success and the error listener dismiss it.
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Updating...");
            dialog.show();

            // The stored user is read again at send time and kept final, so the response listener
            // can update that same object.
            final User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext());
            JSONObject params = new JSONObject();
            try {
                params.put("customer_id", user.getUserid());
                params.put("firstname", firstName.getText().toString().trim());
                params.put("lastname", lastName.getText().toString().trim());
                params.put("mobile", mobile.getText().toString().trim());

                // A POST whose body is the JSON object above; the listener runs on the main thread
                // when the reply is parsed.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_UPDATEUSER, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    // The status is compared as the string "1"; any other value
                                    // shows the error toast and leaves the stored user unchanged.
                                    // A missing status key throws, and the catch below only prints
                                    // it.
                                    if (response.getString("status").equals("1")) {
                                        // The values are read from the fields again when the reply
                                        // arrives, not taken from the request body.
                                        user.setUserfname(firstName.getText().toString().trim());
                                        user.setUserlname(lastName.getText().toString().trim());
                                        user.setUsermobile(mobile.getText().toString().trim());
                                        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(getContext(), user);
                                        Toast.makeText(getContext(), "Profile Updated", Toast.LENGTH_SHORT).show();
                                        // Replaces whatever is in profile_frag with a new
                                        // ProfileFragment that slides in from the right.
                                        Utils.switchFragmentWithAnimation(R.id.profile_frag, new ProfileFragment(),
                                                getActivity(), null, Utils.AnimationType.SLIDE_RIGHT);
                                    } else {
                                        Toast.makeText(getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error or timeout only the dialog closes, and the user sees
                        // no message.
                        dialog.dismiss();
                    }
                });
                // 50000 ms timeout with 0 retries, so Volley sends the update at most once.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(request);
                // Returning here keeps the "No Internet Connection!" toast for the not-connected
                // path.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
