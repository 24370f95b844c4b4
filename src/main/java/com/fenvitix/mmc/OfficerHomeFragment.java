/*
 * Shows the officer dashboard: a greeting with the stored name and two buttons that start a school
 * or a class inspection. Each button first requires location to be ready. It then opens
 * EiinFragment with a target of "school" or "class" when no EIIN is stored, or goes straight to
 * the matching inspection screen. replaceFragment swaps content_frame and keeps this screen on the
 * back stack. A Volley queue lives from onCreate to onDestroy and a Realm instance from
 * onCreateView to onDestroyView, and the host activity must implement
 * OnFragmentInteractionListener.
 */
package com.fenvitix.mmc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.realm.InstituteUser;

import io.realm.Realm;
import io.realm.RealmQuery;

public class OfficerHomeFragment extends Fragment {
    private Context context;
    private RequestQueue requestQueue;
    private Realm realm;

    private AppStorage sessionManager;

    private LinearLayout newReportButton;
    private LinearLayout newClassReportButton;
    private TextView dashboardTitle;

    private long touchDownTime, touchDuration;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Drops requests tagged "officer_home" when the screen leaves the foreground, so their
            // responses are not delivered to a paused fragment.
            if (requestQueue != null) {
                requestQueue.cancelAll("officer_home");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onCreateView; each getDefaultInstance call must be matched
        // by a close.
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, ending its dispatcher threads.
        requestQueue.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getActivity());
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_officer_home, container, false);
        context = container.getContext();
        try {
            getActivity().setTitle(getResources().getString(R.string.title_activity_main));
        } catch (Exception e) {
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }

        sessionManager = new AppStorage();

        newReportButton = view.findViewById(R.id.btn_officer_new_report);
        newClassReportButton = view.findViewById(R.id.btn_officer_new_class_report);
        dashboardTitle = view.findViewById(R.id.tv_officer_dashboard_title);

        // Realm must be initialised before getDefaultInstance is called.
        Realm.init(context);

        realm = Realm.getDefaultInstance();
        // Looks up the first InstituteUser whose userId matches the stored one; findFirst gives
        // null when there is none.
        RealmQuery<InstituteUser> query = realm.where(InstituteUser.class);
        query.equalTo("userId", sessionManager.getUserId(context));

        InstituteUser instituteUser = query.findFirst();

        String dashboardTitleStr = "স্বাগতম! " + "\n" + sessionManager.getName(context);

        dashboardTitle.setText(dashboardTitleStr);

        newReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If location is not ready, the handler delegates to AppUtils.setUpActivity and
                // returns without navigating.
                if (!AppUtils.isLocationServiceReady(getContext())) {
                    AppUtils.setUpActivity(getActivity());
                    return;
                }

                Log.e("OfficerHomeFragment", "onClick: " + sessionManager.getEiin(context));

                // A missing EIIN leads to EiinFragment, with target "school" and referer "home" in
                // its arguments.
                if (sessionManager.getEiin(context) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("target", "school");
                    bundle.putString("referer", "home");

                    Fragment fragment = new EiinFragment();

                    replaceFragment(fragment, bundle);
                } else {
                    Fragment fragment = new SchoolInspectionFragment();
                    Bundle bundle = new Bundle();

                    replaceFragment(fragment, bundle);
                }
            }
        });

        newReportButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Times a touch from ACTION_DOWN to ACTION_UP. A press of 3000 ms or more, say
                // 3200 ms, shows the credits toast and returns true, which consumes the up event
                // so the click listener above does not run. Shorter presses return false and click
                // normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchDuration = System.currentTimeMillis() - touchDownTime;
                    if (touchDuration >= 3000) {
                        Toast.makeText(getContext(), AppUtils.CREDITS_TEXT, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return false;
            }
        });

        newClassReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isLocationServiceReady(getContext())) {
                    AppUtils.setUpActivity(getActivity());
                    return;
                }

                if (sessionManager.getEiin(context) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("target", "class");
                    bundle.putString("referer", "home");

                    Fragment fragment = new EiinFragment();

                    replaceFragment(fragment, bundle);
                } else {
                    Fragment fragment = new ClassInspectionFragment();
                    Bundle bundle = new Bundle();

                    replaceFragment(fragment, bundle);
                }

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast only checks that the host implements the interface; any other host makes attach
        // fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void replaceFragment(Fragment fragment, Bundle bundle) {
        // Arguments are set before the transaction commits, and addToBackStack lets Back return to
        // this dashboard.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public interface OnFragmentInteractionListener {
    }
}
