/*
 * Lets the user type an EIIN and posts it as the "eiin" form field to the lookup URL with Volley.
 * A reply whose JSON has a non-empty "name" is saved through AppStorage.saveSchoolInfo, and the
 * screen then either goes back or, when opened with a "referer" argument, is replaced by the
 * school or class inspection screen named by "target". An empty reply, an empty name or a failed
 * parse shows a message and keeps the screen. The request queue lives from onCreate to onDestroy,
 * and the "eiin" tag lets onPause cancel a pending lookup and close its dialog.
 */
package com.fenvitix.mmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Navigation after a lookup depends on the "target" and "referer" arguments read in onCreate.
 */
public class EiinFragment extends Fragment {

    private Context context;
    private AppStorage session;

    private EditText eiinInput;
    private LinearLayout nextButton;
    private LinearLayout backButton;
    private String target;
    /**
     * Becomes true when the arguments contain the key "referer", whatever value it holds.
     */
    private Boolean referer = false;
    private View rootView;
    RequestQueue requestQueue;
    private ProgressDialog progressDialog;

    public EiinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (requestQueue != null)
                requestQueue.cancelAll("eiin");
            // a cancelled request calls no listener, so its dialog is dismissed here
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestQueue is created in onCreate, so it is set by the time this runs.
        requestQueue.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
            // Expected to be "school" or "class" when referer is set; other values leave the
            // screen open after a save.
            target = getArguments().getString("target");
            if (getArguments().containsKey("referer"))
                referer = true;
        }

        // Each fragment instance owns its own queue, stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.fenvitix.mmc.R.layout.fragment_eiin, container, false);
        context = container.getContext();
        this.rootView = rootView;
        session = new AppStorage();

        eiinInput = rootView.findViewById(com.fenvitix.mmc.R.id.et_eiin);
        nextButton = rootView.findViewById(com.fenvitix.mmc.R.id.btn_eiin_next);
        backButton = rootView.findViewById(com.fenvitix.mmc.R.id.btn_eiin_back);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; a value of spaces is sent as typed.
                if (!eiinInput.getText().toString().isEmpty()) {
                    AppUtils.hideKeyboard(getActivity());
                    fetchEiinData(eiinInput.getText().toString(), rootView);
                } else {
                    AppUtils.showSnackbar(rootView, AppUtils.getEnterDataHintMessage());
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        eiinInput.requestFocus();
        // Focus goes to the field while the keyboard is kept hidden until the user taps it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EiinFragment.EiinListener) {
            EiinFragment.EiinListener listener = (EiinFragment.EiinListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface EiinListener {

    }

    /**
     * Pops the current top back-stack entry and pushes the new screen, so Back from the inspection
     * screen skips both the popped entry and this one.
     */
    private void replaceFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().popBackStack();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(com.fenvitix.mmc.R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void fetchEiinData(final String eiin, final View view) {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showSnackbar(view, AppUtils.getNoInternetMessage());
        } else {
            // The user cannot cancel this dialog; only the dismiss calls in the listeners and
            // onPause close it.
            progressDialog = ProgressDialog.show(getActivity(),
                    "\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7",
                    "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...", false,
                    false);

            // The EIIN is sent as the form parameter built below.
            Request<String> eiinSearchRequest = new StringRequest(Request.Method.POST,
                    AppUtils.EIIN_TO_SCHOOL_URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The event is logged for every reply, including an empty one.
                            AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.EIIN_TO_SCHOOL_URL);

                            // An empty body is the not-found case. If the snackbar cannot be shown
                            // on view, the same message falls back to a toast.
                            if (response.isEmpty()) {
                                progressDialog.dismiss();
                                try {
                                    AppUtils.showSnackbar(view, AppUtils.NOT_FOUND_MESSAGE);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), AppUtils.NOT_FOUND_MESSAGE, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                try {
                                    JSONObject instituteJson = new JSONObject(response);
                                    // Every numeric field goes through Integer.valueOf. A missing
                                    // key or a non-numeric value throws, and the catch below then
                                    // skips both saving and navigation and asks to try again.
                                    if (!instituteJson.getString("name").isEmpty()) {

                                        session.saveSchoolInfo(context, instituteJson.getString("name"),
                                                Integer.valueOf(instituteJson.getString("total_mmc")),
                                                eiin,
                                                Integer.valueOf(instituteJson.getString("education_type_id")),
                                                Integer.valueOf(instituteJson.getString("is_primary")),
                                                Integer.valueOf(instituteJson.getString("is_secondary")),
                                                Integer.valueOf(instituteJson.getString("is_higher")));
                                        progressDialog.dismiss();
                                        // With a referer, target "school" or "class" selects the
                                        // next screen, and any other target leaves this screen
                                        // open. A null target throws inside this try.
                                        if (referer) {
                                            if (target.equals("school"))
                                                replaceFragment(new SchoolInspectionFragment(), new Bundle());
                                            else if (target.equals("class"))
                                                replaceFragment(new ClassInspectionFragment(), new Bundle());
                                        } else {
                                            // Not opened from a referring screen, so a successful
                                            // save just goes back, as the back button does.
                                            backButton.performClick();
                                        }
                                    } else {
                                        progressDialog.dismiss();
                                        AppUtils.showSnackbar(view, AppUtils.NOT_FOUND_MESSAGE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    AppUtils.showSnackbar(view, AppUtils.getServerErrorRetryMessage());
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A cancelled request calls no listener, so this dismiss only runs for
                            // a real network or server error.
                            progressDialog.dismiss();
                            try {
                                // If the dialog cannot be shown, the same error text falls back to
                                // a long toast.
                                AppUtils.showMessageDialog(getActivity(), null, AppUtils.getErrorMessage(error));
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Hashtable rejects null values; eiin is non-null and non-empty because the
                    // click handler checks it.
                    Map<String, String> params = new Hashtable<>();
                    params.put("eiin", eiin);

                    return params;
                }
            };

            // The tag is the one cancelAll uses in onPause.
            eiinSearchRequest.setTag("eiin");
            requestQueue.add(eiinSearchRequest);
        }
    }

}
