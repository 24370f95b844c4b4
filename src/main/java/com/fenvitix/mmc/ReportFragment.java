/*
 * Shows a server-built report for the signed-in user's institute. onCreateView looks up the stored
 * user in Realm. If there is no such user, it sends the user to the login screen; if a network is
 * present, it opens a progress dialog and starts a thread that queues a Volley POST through
 * loadReport. The response callback closes the dialog and either passes the parsed fields to
 * showReport, which fills the two count labels and a WebView, or shows a retry message. The Realm
 * instance and request queue are created in onCreateView and released in onDestroyView, so those
 * two methods must stay paired.
 */
package com.fenvitix.mmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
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

import org.json.JSONObject;

/**
 * The hosting activity must implement OnFragmentInteractionListener, which onAttach enforces.
 */
public class ReportFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Institute of the stored user. It is set in onCreateView before the load thread starts and is
     * sent as the institute_id form field.
     */
    private int instituteId;

    private RequestQueue requestQueue;
    private View reportView;
    private AppStorage sessionHelper;
    private InstituteUser user;
    private Context context;
    private ProgressDialog progressDialog;
    private Realm realm;

    private Button backButton;
    private Button syncButton;
    private LinearLayout reportLayout;
    private TextView todaysClassText;
    private TextView monthsClassText;


    public ReportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            if(requestQueue != null){
                // Cancelling the "report" requests stops Volley from delivering their callbacks,
                // so the dialog and views are not touched once the view is gone. A pause lets the
                // load go on, so its answer still closes the dialog and shows the report.
                requestQueue.cancelAll("report");
                // Stopping halts the queue's dispatch threads once the pending "report" requests
                // are cancelled. This queue is not reused, because the next onCreateView builds a
                // new one.
                requestQueue.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Closes the Realm instance opened in onCreateView, so each view creation opens exactly
        // one instance and each view destruction closes it.
        realm.close();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_report, container, false);
        reportView = view.findViewById(R.id.fragment_report);
        context = container.getContext();
        try {
            getActivity().setTitle(this.getResources().getString(R.string.previous_report));
        }catch (Exception e){
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }

        sessionHelper = new AppStorage();


        // A fresh queue is built for each view and is matched by the stop in onDestroyView.
        requestQueue = Volley.newRequestQueue(this.context);
        // Get a Realm instance for this thread
        Realm.init(context);
        // Realm.init must run before getDefaultInstance, which is why it sits directly above.
        realm = Realm.getDefaultInstance();
        RealmQuery<InstituteUser> realmQuery = realm.where(InstituteUser.class);
        // The user row is matched by the id kept in AppStorage. findFirst returns null when no row
        // has that id, and that case is treated as an expired session.
        realmQuery.equalTo("userId", sessionHelper.getUserId(this.context));
        this.user = realmQuery.findFirst();
        if (user == null) {
            Toast.makeText(this.context, "Session Expired", Toast.LENGTH_SHORT).show();
            // Login opens and the host activity finishes, but the rest of this method still runs,
            // so a view is still returned.
            startActivity(new Intent(this.context, LoginActivity.class));
            getActivity().finish();
        } else {
            this.instituteId = user.getInstituteId();
            // Without a network, no dialog or request is started. The message goes to a snackbar
            // on the report view, with a toast as the fallback if that throws.
            if(AppUtils.isNetworkAvailable(this.context)) {
                progressDialog = ProgressDialog.show(this.context, "\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7", "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...", false, false);
                // The dialog is shown non-cancelable and then switched so the back key can close
                // it. Closing it does not cancel the request, whose callbacks still call dismiss.
                progressDialog.setCancelable(true);
                // The thread only builds and enqueues the request. Volley performs the network
                // call on its own threads and delivers the listeners on the main thread, so the
                // view updates in the callbacks run there.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadReport(progressDialog, reportView);
                    }
                });
                thread.start();
            }else{
                try {
                    AppUtils.showSnackbar(this.reportView, AppUtils.getNoInternetMessage());
                } catch (Exception e1){
                    Toast.makeText(this.getContext(), AppUtils.getNoInternetMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        syncButton = view.findViewById(R.id.sync_button);
        backButton = view.findViewById(R.id.backButton);
        reportLayout = view.findViewById(R.id.report_linear_layout);
        todaysClassText = view.findViewById(R.id.todays_class);
        monthsClassText = view.findViewById(R.id.months_class);



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){



            }
        });

        // The sync button is kept out of view, so the report loads only through the automatic
        // request above.
        syncButton.setVisibility(View.GONE);

        return view;
    }

    private void showReport(String report, String date, String todaysClassCount, String monthsClassCount){
        // Clears the WebView left by any earlier call, so only one report is shown.
        reportLayout.removeAllViews();
        // Counts arrive from the server as strings and pass through toBengaliDigits before being
        // appended to the label text.
        todaysClassText.setText("\u0986\u099c\u0995\u09c7\u09b0 \u09a6\u09be\u0996\u09bf\u09b2\u0995\u09c3\u09a4 \u0995\u09cd\u09b2\u09be\u09b8\u09c7\u09b0 \u09b8\u0982\u0996\u09cd\u09af\u09be: " + AppUtils.toBengaliDigits(todaysClassCount));
        monthsClassText.setText("\u099a\u09b2\u09ae\u09be\u09a8 \u09ae\u09be\u09b8\u09c7 \u09a6\u09be\u0996\u09bf\u09b2\u0995\u09c3\u09a4 \u0995\u09cd\u09b2\u09be\u09b8\u09c7\u09b0 \u09b8\u0982\u0996\u09cd\u09af\u09be: " + AppUtils.toBengaliDigits(monthsClassCount));
        todaysClassText.setVisibility(View.VISIBLE);
        monthsClassText.setVisibility(View.VISIBLE);
        // A new WebView is built with the application context on each call. loadData declares
        // UTF-8 so that non-Latin text in the HTML is read correctly.
        WebView webView = new WebView(this.getContext().getApplicationContext());
        webView.loadData(report, "text/html; charset=utf-8", "utf-8");
        reportLayout.addView(webView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement the interface, so a wrong host
        // fails before any view is created.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    private void loadReport(final ProgressDialog progressDialog, final View rootView){
        //Requesting the report from server
        Request<String> reportRequest = new StringRequest(Request.Method.POST,
                AppUtils.WEEKLY_REPORT_URL, new Response.Listener<String>() {

            @Override
            public void onResponse( String  response) {
                // Logged for every response that reaches this listener, before the body is parsed,
                // so responses that later fail to parse are counted too.
                AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.WEEKLY_REPORT_URL);
                try {
                    progressDialog.dismiss();
                    JSONObject result = new JSONObject(response);
                    // Only status "1" fills the view. Any other status just closes the dialog and
                    // leaves the report area empty, with no message.
                    if(result.getString("status").equals("1")) {
                        String report = result.getString("result");
                        String date = result.getString("date");
                        String todaysClassCount = result.getString("classes_today");
                        String monthsClassCount = result.getString("classes_month");
                        showReport(report, date, todaysClassCount, monthsClassCount);
                    }
                } catch (Exception e) {
                    // A malformed body or a missing key lands here. The dialog may already be
                    // dismissed above, so dismiss is called again to cover a throw from an earlier
                    // step, and a retry message follows.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    try {
                        AppUtils.showSnackbar(rootView, AppUtils.getServerErrorRetryMessage());
                    } catch (Exception e1){
                        Toast.makeText(context, AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP errors and connection failures arrive here once the retry policy
                // is used up.
                progressDialog.dismiss();
                try {
                    AppUtils.showSnackbar(rootView, AppUtils.getServerErrorRetryMessage());
                } catch (Exception e1){
                    Toast.makeText(context, AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Inserting institute id as parameter
                Map<String, String> params = new Hashtable<>();
                // For example, an instituteId of 42 is sent as "42" in the form-encoded POST body
                // that Volley builds from this map.
                params.put("institute_id", String.valueOf(instituteId));
                return params;
            }
        };
        // The policy allows a 60000 ms timeout, one retry and a backoff multiplier of 1.0. The
        // retry therefore waits up to 60000 + 60000 × 1.0 = 120000 ms, so an unresponsive server
        // takes about three minutes to reach onErrorResponse.
        reportRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // This tag must match the one passed to cancelAll in onDestroyView, or destroying the view
        // will not cancel the request.
        reportRequest.setTag("report");
        requestQueue.add(reportRequest);

    }

}
