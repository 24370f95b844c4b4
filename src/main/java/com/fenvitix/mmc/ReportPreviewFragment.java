/*
 * Shows a preview of a class observation report handed in through the fragment arguments, and
 * posts it to the server once the user confirms. onCreate reads the report, class name and subject
 * name from the arguments. onCreateView loads the logged-in InstituteUser from Realm, copies its
 * area ids, fills the detail views and wires the back and submit buttons. Submitting checks
 * connectivity, asks for confirmation, records the teacher name, then sends a Volley POST; a
 * response with a non-empty status swaps in ConfirmationFragment. Requests tagged "preview" are
 * cancelled in onPause, Realm closes in onDestroyView and the queue stops in onDestroy.
 */
package com.fenvitix.mmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.model.ClassObservation;
import com.fenvitix.mmc.realm.InstituteUser;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach enforces this.
 */
public class ReportPreviewFragment extends Fragment {

    /**
     * Parcelable read from the "report" argument; it feeds both the preview views and most of the
     * POST parameters.
     */
    private ClassObservation report;
    private String className, subjectName;
    private TextView teachersNameTextView, classTextView, subjectTextView, studentNumTextView;
    private LinearLayout backButton, submitButton;
    private ImageView reportPhotoView;
    private RequestQueue requestQueue;
    /**
     * Copied from the matched InstituteUser in onCreateView and sent with each POST; they stay 0
     * when no user matches.
     */
    private int divId, zilaId, upazilaId;
    private AppStorage sessionManager;
    private Context context;
    private InstituteUser user;
    private Realm realm;
    private int attempts = 0;
    /**
     * Kept so the click listeners can anchor a snackbar to this fragment's inflated layout.
     */
    private View rootView;

    /**
     * Each label is built as bold Bengali title plus value through Html.fromHtml. The student
     * count is first turned into its decimal text, so 25 becomes "25", before
     * AppUtils.toBengaliDigits converts it.
     */
    private void populateViews() {
        // Each detail view will show a bold title followed by its contents
        classTextView.setText(Html.fromHtml("<b>শ্রেণি: </b>" + className));
        subjectTextView.setText(Html.fromHtml("<b>বিষয়: </b>" + subjectName));
        studentNumTextView.setText(Html.fromHtml("<b>উপস্থিত শিক্ষার্থীর সংখ্যা: </b>" + AppUtils.toBengaliDigits(report.getStudentNum() + "")));
        teachersNameTextView.setText(Html.fromHtml("<b>শিক্ষকের নাম: </b>" + report.getTeacherName()));

        // The photo view is made visible only when an image string exists; otherwise it keeps the
        // visibility set in the layout.
        if (report.getImageString() != null) {
            // Decoding the image string into an actual image that is presentable
            byte[] decodedByte = Base64.decode(report.getImageString(), 0);
            // decodeByteArray returns null when the bytes are not a decodable image, which leaves
            // the view with no bitmap.
            Bitmap image = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            reportPhotoView.setImageBitmap(image);
            reportPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm instance opened in onCreateView, so each view creation pairs with one
        // close.
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate.
        requestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (requestQueue != null) {
                // Cancels the submit POST, which carries the "preview" tag, so no response is
                // delivered to its listeners while the fragment is paused.
                requestQueue.cancelAll("preview");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns status "-1", so the confirmation branch in the submit listener is the one
     * that runs.
     */
    Map<String, String> getStatusParams() {
        Map<String, String> params = new HashMap<>();
        // The status for a newly created report is defaulted to -1
        params.put("status", "-1");
        return params;
    }

    /**
     * Despite the method name, only the teacher name is handed to AppStorage.addTeacher.
     */
    private void saveReport(String name) {
        sessionManager.addTeacher(context, name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the activity and kept for the fragment's whole lifetime, until onDestroy
        // stops it.
        requestQueue = Volley.newRequestQueue(getActivity());

        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // Expects the caller to have put "report", "class_name" and "subject_name" into the
        // arguments.
        report = getArguments().getParcelable("report");
        className = getArguments().getString("class_name");
        subjectName = getArguments().getString("subject_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        rootView = view;
        // The context comes from the container, so it is set only when a container is supplied.
        this.context = container.getContext();

        try {
            getActivity().setTitle(getResources().getString(R.string.title_activity_main));
        } catch (Exception e) {
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }

        sessionManager = new AppStorage();

        // Realm.init must run before getDefaultInstance.
        Realm.init(context);
        realm = Realm.getDefaultInstance();
        RealmQuery<InstituteUser> query = realm.where(InstituteUser.class);
        // The stored user id is a string; Integer.valueOf throws NumberFormatException if it is
        // not numeric.
        query.equalTo("userId", Integer.valueOf(sessionManager.getUserId(context)));
        user = query.findFirst();

        // With no matching user, the login screen is started and the activity finished, but view
        // binding below still runs.
        if (user == null) {
            Toast.makeText(context, "Session Expired", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            divId = user.getDivId();
            zilaId = user.getZilaId();
            upazilaId = user.getUpazilaId();
        }

        classTextView = view.findViewById(R.id.classTv);
        subjectTextView = view.findViewById(R.id.subjectTv);
        studentNumTextView = view.findViewById(R.id.studentNumTv);
        teachersNameTextView = view.findViewById(R.id.teachersNameTv);
        backButton = view.findViewById(R.id.backButton);
        submitButton = view.findViewById(R.id.submitButton);
        reportPhotoView = view.findViewById(R.id.report_photo_preview);

        populateViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back defers to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First connectivity check, before any dialog; if the snackbar cannot be shown, a
                // toast carries the same message.
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    try {
                        AppUtils.showSnackbar(rootView, AppUtils.getNoInternetMessage());
                    } catch (Exception e) {
                        Toast.makeText(getContext(), AppUtils.getNoInternetMessage(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                // Sync status is set to 0 on the in-memory report before confirmation, so it
                // changes even when the user answers no.
                report.setSyncStatus(0);

                // The status for a newly created report is defaulted to -1
                if (getStatusParams().get("status").equals("-1")) {
                    // The user will be asked a confirmation question
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("দাখিল");
                    builder.setMessage("আপনি কি এই তথ্যাবলীর ব্যাপারে নিশ্চিত?");
                    builder.setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The teacher name is stored as soon as the user confirms, before the
                            // second network check.
                            saveReport(report.getTeacherName());
                            dialog.dismiss();

                            // Checked again because connectivity can drop while the confirmation
                            // dialog is open.
                            if (!AppUtils.isNetworkAvailable(getContext())) {
                                try {
                                    AppUtils.showSnackbar(rootView, AppUtils.getNoInternetMessage());
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), AppUtils.getNoInternetMessage(), Toast.LENGTH_LONG).show();
                                }
                                return;
                            }

                            // Shown as non-cancelable, then setCancelable(true) lets the user
                            // dismiss it with back while the request runs.
                            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "দাখিল হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);
                            progressDialog.setCancelable(true);
                            submitReport(progressDialog, attempts, rootView);
                        }
                    });

                    builder.setNegativeButton("না", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    // Uses an HTTP POST request to store the newly created report
    private void submitReport(final ProgressDialog progressDialog, final int attemptCount, View view) {
        // Posts the report as form fields to SCHOOL_REPORT_URL using the shared queue and the
        // default retry policy.
        Request<String> postRequest = new StringRequest(Request.Method.POST, AppUtils.SCHOOL_REPORT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.SCHOOL_REPORT_URL);
                        Log.d("API", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any non-empty "status" counts as success. For example,
                            // {"status":"1","message":"ok","latest_version":"12"} opens
                            // ConfirmationFragment with message "ok" and latest_version 12. A
                            // missing key makes getString throw, which leads to the PFUD2 dialog.
                            if (!jsonObject.getString("status").isEmpty()) {
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putString("message", jsonObject.getString("message"));
                                // latest_version must parse as an int; otherwise
                                // NumberFormatException also ends in the PFUD2 dialog.
                                bundle.putInt("latest_version", Integer.parseInt(jsonObject.getString("latest_version")));
                                // The user group id travels as a string built from the Realm user
                                // loaded in onCreateView.
                                bundle.putString("user_group_id", user.getUserGroupId() + "");
                                Fragment fragment = new ConfirmationFragment();

                                fragment.setArguments(bundle);
                                transaction.replace(R.id.content_frame, fragment);
                                transaction.commit();
                            } else {
                                Log.d("Error Message", "An error occurred");
                                // An empty status shows the raw response under code PFUD1 together
                                // with a retry-later message.
                                AppUtils.showMessageDialog(getActivity(), null, "PFUD1: " + response + "\n\nসার্ভারে সমস্যা! একটু পরে আবার চেষ্টা করুন।");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showMessageDialog(getActivity(), null, "PFUD2: Unknown response!\n\nসার্ভারে সমস্যা! একটু পরে আবার চেষ্টা করুন।");
                        }
                        // Reached after either branch, because the catch above handles every
                        // exception, so the dialog is always dismissed.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures dismiss the progress dialog first; if the message
                // dialog cannot be shown, a toast is used instead.
                progressDialog.dismiss();
                try {
                    AppUtils.showMessageDialog(getActivity(), null, AppUtils.getErrorMessage(error));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values, so a null teacher name, datetime or image string
                // makes put throw NullPointerException.
                Map<String, String> params = new Hashtable<>();
                // The elements of the report that will be sent to the server
                params.put("user_id", report.getUserID() + "");
                params.put("institute_id", report.getInstituteId() + "");
                // Concatenating with "" turns a null className into the text "null" instead of
                // failing.
                params.put("class_name", className + "");
                params.put("class_id", report.getClassId() + "");
                params.put("subject_id", report.getSubjectId() + "");
                params.put("subject_name", subjectName + "");
                params.put("student_num", report.getStudentNum() + "");
                params.put("teacher_name", report.getTeacherName());
                params.put("datetime", report.getDatetime());
                params.put("image_string", report.getImageString());
                params.put("education_type_id", report.getEducationTypeId() + "");
                params.put("education_level_id", report.getEducationLevelId() + "");
                params.put("latitude", report.getLatitude() + "");
                params.put("longitude", report.getLongitude() + "");
                params.put("div_id", divId + "");
                params.put("zila_id", zilaId + "");
                params.put("upazila_id", upazilaId + "");
                // Sends the installed app's version code so the server can compare it with
                // latest_version.
                params.put("app_version", AppUtils.getVersionCode(ReportPreviewFragment.this.getContext()) + "");

                Log.d("Being submitted", params.toString());

                return params;
            }
        };

        // Provide a request policy
        postRequest.setRetryPolicy(AppUtils.createDefaultRetryPolicy());

        // Add a request tag to recognize it later if needed
        postRequest.setTag("preview");

        // Insert the request at the end of the request queue
        requestQueue.add(postRequest);
    }


    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
