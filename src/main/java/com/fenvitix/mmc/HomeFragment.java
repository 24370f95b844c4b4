/*
 * Dashboard that shows the stored user's name and today's class count for their institute, with
 * buttons for the report form and the report list. The institute id comes from the InstituteUser
 * found in Realm by the stored user id, and the count is fetched with a tagged Volley POST. While
 * a count loads, a rotating refresh icon stands in for the count text, and tapping the class area
 * asks again. The Realm instance opened in onCreateView is closed in onDestroyView, and the
 * request queue from onCreate is cancelled by tag in onPause and stopped in onDestroy.
 */
package com.fenvitix.mmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.fenvitix.mmc.realm.InstituteUser;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Hashtable;
import java.util.Map;

/**
 * The host activity must implement HomeListener; onAttach throws otherwise.
 */
public class HomeFragment extends Fragment {
    private Context context;
    private View rootView;

    private AppStorage session;
    private RequestQueue requestQueue;
    private InstituteUser user;
    private Realm realm;

    private LinearLayout newReportButton;
    private LinearLayout allReportsButton;
    private TextView titleText;
    private TextView classCountText;
    private LinearLayout classView;
    private ImageButton refreshButton;
    private Animation rotateAnimation;

    /**
     * Set on ACTION_DOWN and read on ACTION_UP of the new-report button to measure how long it was
     * held.
     */
    private long touchDownTime;
    private long pressDuration;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView opens a new Realm instance, so closing it here keeps one open instance
        // per view.
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {

            if (requestQueue != null) {
                requestQueue.cancelAll("home");
                Log.d("Tag home", "Cancelled");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }

        requestQueue = Volley.newRequestQueue(getActivity());

        rotateAnimation = AnimationUtils.loadAnimation(getContext(),
                com.fenvitix.mmc.R.anim.rotate);
        // fillAfter keeps the icon at its last rotated frame until clearAnimation is called in the
        // response or error listener.
        rotateAnimation.setFillAfter(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runtime permission requests only exist from Android M; on older versions permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtils.requestAllPermissions(getActivity());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.fenvitix.mmc.R.layout.fragment_home, container, false);
        this.rootView = rootView;
        this.context = container.getContext();

        try {
            getActivity().setTitle(getResources().getString(com.fenvitix.mmc.R.string.title_activity_main));
        } catch (Exception e) {
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }
        session = new AppStorage();

        newReportButton = rootView.findViewById(com.fenvitix.mmc.R.id.btn_new_report);
        allReportsButton = rootView.findViewById(com.fenvitix.mmc.R.id.btn_all_reports);
        refreshButton = rootView.findViewById(com.fenvitix.mmc.R.id.btn_ic_refresh);
        classView = rootView.findViewById(com.fenvitix.mmc.R.id.class_view);


        titleText = rootView.findViewById(com.fenvitix.mmc.R.id.tv_dashboard_title);
        titleText.setText(session.getName(context));

        classCountText = rootView.findViewById(com.fenvitix.mmc.R.id.tv_number_of_classes_today);
        classCountText.setVisibility(View.GONE);

        // Realm.init must run before getDefaultInstance can return an instance.
        Realm.init(context);
        realm = Realm.getDefaultInstance();
        RealmQuery<InstituteUser> query = realm.where(InstituteUser.class);
        query.equalTo("userId", session.getUserId(context));
        // findFirst returns null when no stored InstituteUser has this user id; the getInstituteId
        // call below then throws, is caught and logged, and no count is requested.
        user = query.findFirst();

        try {
            // Appending "" turns the institute id into the string the form parameter needs.
            loadClassCount(user.getInstituteId() + "", rootView);
        } catch (Exception e) {
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }

        newReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until AppUtils reports setup as ready, a tap asks for permissions instead of
                // opening the form.
                if (!AppUtils.isAllSetupReady(getContext())) {
                    AppUtils.setUpActivityPermissions(getActivity());
                } else {
                    replaceFragment(new ReportFormFragment());
                }
            }
        });

        // a press held for at least three seconds shows the credits text
        newReportButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false keeps normal click handling. A press held 3000 ms or more, e.g.
                // 3200 ms, returns true on ACTION_UP, which shows the credits toast and suppresses
                // the click, so the form does not open.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();

                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    pressDuration = System.currentTimeMillis() - touchDownTime;
                    if (pressDuration >= 3000) {
                        Toast.makeText(getContext(), AppUtils.CREDITS_TEXT, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return false;
            }
        });

        allReportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               replaceFragment(new ReportFragment());
            }
        });

        classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadClassCount(user.getInstituteId() + "", rootView);
            }
        });
        return rootView;
    }

    private void replaceFragment(Fragment fragment) {
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(com.fenvitix.mmc.R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw when called after the activity saved its state,
        // but this transaction can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast result is not kept; implementing the empty interface is the only requirement.
        if (context instanceof HomeListener) {
            HomeListener listener = (HomeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface HomeListener {}

    private void loadClassCount(final String institutionId, final View view) {
        // With no network the spinner is hidden and whatever count text was last set is shown
        // again.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            refreshButton.setVisibility(View.INVISIBLE);
            classCountText.setVisibility(View.VISIBLE);
            AppUtils.showSnackbar(view, AppUtils.getNoInternetMessage());
        } else {
            // INVISIBLE keeps the count's layout space, so the icon can take its place without the
            // row shifting.
            classCountText.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.startAnimation(rotateAnimation);
            // institute_id is the form parameter.
            Request<String> classReq = new StringRequest(Request.Method.POST,
                    AppUtils.SCHOOL_CLASSES_TODAY_URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.SCHOOL_CLASSES_TODAY_URL);

                            Log.d("Classes ", response);

                            try {
                                // formatCount turns the response into the displayed number,
                                // wrapped in spaces with a fixed suffix. If it throws
                                // NumberFormatException, the visibility changes are skipped and
                                // the icon stays visible but stops turning.
                                classCountText.setText(" " + AppUtils.formatCount(response) + " \u099f\u09bf");
                                refreshButton.setVisibility(View.INVISIBLE);
                                classCountText.setVisibility(View.VISIBLE);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            refreshButton.clearAnimation();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error only the rotation stops; the icon stays visible and the
                            // count stays hidden until the class area is tapped again.
                            refreshButton.clearAnimation();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<>();
                    params.put("institute_id", institutionId);

                    return params;
                }
            };

            // The tag lets onPause cancel this request with cancelAll("home").
            classReq.setTag("home");
            requestQueue.add(classReq);
        }
    }

}
