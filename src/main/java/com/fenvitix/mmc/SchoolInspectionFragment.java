/*
 * Collects a school inspection entry and posts it to the report endpoint as form fields. onCreate
 * creates the Volley queue, starts location tracking and creates one empty report model, and
 * onCreateView then reads the school name and MMC total from AppStorage, wires the field listeners
 * and starts the problem-list fetch. A text watcher on the active count decides whether the
 * problem checkboxes or the remark field are shown, and buildProblemText later turns the checked
 * boxes and the free-text field into one HTML-style string. On submit, the guards run in a fixed
 * order before the preview dialog fills inspectionReport from the last known fix, and only that
 * dialog's submit button calls uploadReport.
 */
package com.fenvitix.mmc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.fenvitix.mmc.device.LocationTracker;
import com.fenvitix.mmc.model.SchoolInspectionReport;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for filing a school inspection report. The user enters how many MMCs are active out of
 * the stored total, optionally ticks problems from a list fetched from the server, and then sees a
 * preview built from the current location before the report is uploaded. Every request is tagged
 * "inspection" so that onPause() can cancel them all together.
 */
public class SchoolInspectionFragment extends Fragment {

    /**
     * Created once in onCreate and shared by the problem-list, geocoding and upload requests.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the dialog of the most recent problem-list or upload request. The listeners and
     * onPause dismiss it through this field, so a newer request replaces the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * One checkbox per problem sent by the server, rebuilt by showProblems. It stays null until
     * the first successful load, and buildProblemText and resetProblemSelections check for that.
     */
    private CheckBox[] problemCheckBoxes;
    /**
     * Last problem array parsed from the server, reused by loadProblems while problemsLoaded is
     * true.
     */
    private JSONArray cachedProblems;
    /**
     * Set to true only by showProblems and reset to false in onCreate.
     */
    private boolean problemsLoaded;

    private ImageView reloadButton;
    private ImageView selectSchoolButton;
    private LinearLayout submitLayout;

    private EditText activeMmcEditText;
    private EditText inspectorNameEditText;
    private EditText otherProblemEditText;
    private EditText remarkEditText;

    private TextView schoolTextView;
    private TextView totalMmcTextView;
    private TextView locationTextView;

    private LinearLayout problemLayout;
    private LinearLayout backButtonLayout;

    private CheckBox otherCheckBox;
    /**
     * Upper bound for the active count, read from AppStorage in onCreateView and 0 until then.
     */
    private int totalMmc = 0;

    private LocationTracker locationHelper;
    /**
     * Fix read at submit time. Its coordinates and time go into both the preview and the report.
     */
    private Location currentLocation;
    /**
     * Cleared at each submit and filled by the geocoding response, if one arrives.
     */
    private String currentAddress;
    /**
     * One report object per fragment instance, overwritten field by field on every submit.
     */
    private  SchoolInspectionReport inspectionReport;

    private View rootView;
    private Context context;
    private AppStorage userSession;

    /**
     * Only recolours the field. validateInput does not check the name, so an empty name does not
     * block submission.
     */
    private void validateInspectorName() {
        if (inspectorNameEditText.getText().toString().isEmpty()) {
            inspectorNameEditText.setBackgroundResource(R.drawable.rounded_shape_error);
        } else {
            inspectorNameEditText.setBackgroundResource(R.drawable.rounded_shape);
        }
    }

    /**
     * Appends each checked label followed by "<br>", then appends the other-problem text with no
     * separator. For example, with "A" and "B" checked and "C" typed, the result is "A<br>B<br>C".
     * With nothing checked and the field empty the result is "", which the preview uses to decide
     * whether to fill the problem row.
     */
    private String buildProblemText() {
        String problemText = "";

        // Before a successful load there are no checkboxes, so "" is returned even if
        // other-problem text was typed.
        if (problemCheckBoxes == null) {
            return "";
        }

        for (CheckBox problemCheckBox : problemCheckBoxes) {
            if (problemCheckBox.isChecked()) {
                problemText += problemCheckBox.getText() + "<br>";
            }
        }

        // Appended whether or not the other box is ticked. That box clears the field each time it
        // is toggled, and resetProblemSelections also clears it.
        problemText += otherProblemEditText.getText().toString();
        return problemText;
    }

    /**
     * Clears every selection so hidden problem entries are not carried into a report. It is called
     * when the active count is empty or reaches the total.
     */
    private void resetProblemSelections() {
        if (problemCheckBoxes == null) {
            return;
        }

        for (CheckBox problemCheckBox : problemCheckBoxes) {
            problemCheckBox.setChecked(false);
        }
        // otherCheckBox is created in the same showProblems call that fills the array, so it
        // exists whenever the array does.
        otherCheckBox.setChecked(false);
        otherProblemEditText.setText("");
    }

    /**
     * Shown after an upload returns status "1". Yes opens ClassInspectionFragment with an empty
     * bundle, and No leaves through the activity's back handling.
     */
    private void showSubmitConfirmation() {
        final Dialog dialog = new Dialog(getContext(), R.style.FilterDialogTheme);
        dialog.setContentView(R.layout.school_inspection_submit_confirmation);
        // Not cancelable, so the user has to choose one of the two buttons to close it.
        dialog.setCancelable(false);
        dialog.setTitle("সফল");

        TextView confirmationMessageTextView = dialog.findViewById(R.id.confirmation_message_tv);
        confirmationMessageTextView.setText(Html.fromHtml("<b>প্রতিবেদনটি সফলভাবে গৃহীত হয়েছে। আপনি কি এখন শ্রেণি প্রতিবেদন দাখিল করতে চান?</b>"));

        LinearLayout yesButton = dialog.findViewById(R.id.submit_confirmation_yes);
        LinearLayout noButton = dialog.findViewById(R.id.submit_confirmation_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry before replaceFragment pushes its own transaction
                // for the class screen.
                getFragmentManager().popBackStack();
                replaceFragment(new ClassInspectionFragment(), new  Bundle());
                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Recolours the field through validateActiveMmc first, then rejects an empty count or one
     * above totalMmc with a snackbar. For example, with totalMmc 5, "0" and "5" pass and "6" is
     * rejected.
     */
    private boolean validateInput() {
        validateActiveMmc();

        if (activeMmcEditText.getText().toString().isEmpty()) {
            AppUtils.showSnackbar(rootView, AppUtils.getFullInfoMessage());
            return false;
        }
        if (Integer.valueOf(activeMmcEditText.getText().toString()) > totalMmc) {
            AppUtils.showSnackbar(rootView, AppUtils.getInvalidDataMessage());
            return false;
        }
        return true;
    }

    private void validateActiveMmc() {
        // The || short-circuits, so Integer.valueOf is reached only for non-empty text. A count
        // equal to totalMmc is allowed here, as it is in validateInput.
        if (activeMmcEditText.getText().toString().isEmpty() || Integer.valueOf(activeMmcEditText.getText().toString()) > totalMmc) {
            activeMmcEditText.setBackgroundResource(R.drawable.rounded_shape_error);
        } else {
            activeMmcEditText.setBackgroundResource(R.drawable.rounded_shape);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Cancels pending inspection requests and stops location updates.
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll("inspection");
            }
            // a cancelled request calls no listener, so its dialog is dismissed here
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs in its own try block, so a failure while cancelling requests still lets location
        // updates be stopped.
        try {
            locationHelper.stopLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the queue, the tracker and the report exist before
        // any listener or request uses them.
        requestQueue = Volley.newRequestQueue(getActivity());

        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // Reset only here, so a view rebuilt later for the same instance reuses the cached list
        // instead of fetching it again.
        problemsLoaded = false;

        // Location updates start here and are stopped in onPause().
        locationHelper = new LocationTracker(getActivity());
        locationHelper.startLocationUpdates();
        locationHelper.logPrefix = "Created by School Inspection Fragment";

        inspectionReport = new SchoolInspectionReport();
    }

    private void loadProblems(final View rootView) {
        // After one successful load the list is redrawn from the cache without a network call.
        // problemsLoaded is reset only in onCreate().
        if(problemsLoaded && cachedProblems != null) {
            showProblems(cachedProblems);
            return;
        }

        // Without a network, the reload button is shown so the user can retry. Only showProblems
        // hides it again.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getActivity(), AppUtils.getNoInternetMessage(), Toast.LENGTH_LONG).show();
            reloadButton.setVisibility(View.VISIBLE);
            return;
        }
        Log.d("Loading", "initializeProblemSection");
        // Non-cancelable. It is closed by the finally block of the response listener, by the error
        // listener, or by onPause.
        progressDialog = ProgressDialog.show(getActivity(), "লোড হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);
        // The request body is empty.
        Request<String> request = new StringRequest(Request.Method.POST, AppUtils.PROBLEM_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.PROBLEM_LIST_URL);
                try {
                    JSONObject object = new JSONObject(response);
                    // Any non-empty status is accepted here, unlike the upload, which compares the
                    // status with "1". getString returns the result as text whether it is a JSON
                    // array or a string holding one, and new JSONArray parses either form.
                    if (!object.getString("status").isEmpty()) {
                        JSONArray problems = new JSONArray(object.getString("result"));
                        cachedProblems = problems;
                        showProblems(problems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed even when parsing fails. In that case no checkboxes are drawn and
                    // the reload button keeps its current visibility.
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                try {
                    // If showing the message dialog throws, the same message is shown as a toast
                    // instead.
                    AppUtils.showMessageDialog(getActivity(), null, AppUtils.getErrorMessage(error));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                return params;
            }
        };
        // This tag must match the one passed to cancelAll in onPause().
        request.setTag("inspection");
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The location prompt is only shown, not waited for, and the view is built either way.
        if (!AppUtils.isNetworkLocationEnabled(getActivity())) {
            AppUtils.showLocationDialog(getActivity(), true);
        }
        View rootView = inflater.inflate(R.layout.fragment_school_inspection, container, false);
        // Kept in a field so validateInput and the submit flow can anchor their snackbars to it.
        this.rootView = rootView;
        problemLayout = rootView.findViewById(R.id.problem_layout);

        schoolTextView = rootView.findViewById(R.id.tv_school);
        totalMmcTextView = rootView.findViewById(R.id.tv_total_mmc);

        // container is dereferenced here, so the fragment has to be placed inside a container
        // view.
        this.context = container.getContext();
        try {
            getActivity().setTitle(getResources().getString(R.string.school_inspection_report_title));
        } catch (Exception e) {
            // A failure to set the title is logged and otherwise ignored.
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }

        userSession = new AppStorage();
        schoolTextView.setText(userSession.getSchoolName(context));
        totalMmc = userSession.getTotalMmc(context);
        // The total is converted by AppUtils.toBengaliDigits before it is shown between the label
        // and the suffix. For example, a total of 12 is shown in Bengali digits.
        totalMmcTextView.setText(getResources().getString(R.string.total_mmc) + " " + AppUtils.toBengaliDigits(totalMmc + "") + " টি");

        activeMmcEditText = rootView.findViewById(R.id.active_mmc);
        inspectorNameEditText = rootView.findViewById(R.id.active_inspector_name);
        otherProblemEditText = rootView.findViewById(R.id.other_problem);
        remarkEditText = rootView.findViewById(R.id.et_remark);

        reloadButton = rootView.findViewById(R.id.btn_reload);
        submitLayout = rootView.findViewById(R.id.btn_submit_school_inspection);

        // Colouring runs when focus leaves the field, not on every keystroke. The watcher below
        // handles the keystrokes.
        activeMmcEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateActiveMmc();
                }
            }
        });

        inspectorNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInspectorName();
                }
            }
        });
        selectSchoolButton = rootView.findViewById(R.id.btn_select_school);
        // Opens EiinFragment with target "school" and adds it to the back stack. The school name
        // shown on this screen is read from AppStorage each time the view is created.
        selectSchoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("target", "school");
                replaceFragment(new EiinFragment(), data);
            }
        });

        activeMmcEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeMmcEditText.getText().toString().isEmpty()) {
                    problemLayout.setVisibility(View.GONE);
                    resetProblemSelections();
                    otherProblemEditText.setVisibility(View.GONE);

                    remarkEditText.setVisibility(View.GONE);
                } else {
                    // Uses >= while validation rejects only >, so a count equal to the total is
                    // valid and takes the remark path.
                    if (Integer.valueOf(activeMmcEditText.getText().toString()) >= totalMmc) {
                        problemLayout.setVisibility(View.GONE);
                        resetProblemSelections();
                        otherProblemEditText.setVisibility(View.GONE);
                        remarkEditText.setVisibility(View.VISIBLE);
                    } else {
                        remarkEditText.setVisibility(View.GONE);
                        // Cleared as well as hidden, so a remark typed earlier is not sent with a
                        // below-total count.
                        remarkEditText.setText("");
                        problemLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry still goes through the cache check in loadProblems.
                loadProblems(rootView);
            }
        });

        backButtonLayout = rootView.findViewById(R.id.backButton);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The checks run in order and the first failure stops the flow: setup readiness, where a
        // failure opens the store page; location availability; validateInput, which shows its own
        // snackbar; and the network.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!AppUtils.isAllSetupReady(getContext())) {
                    AppUtils.openPlayStore(getActivity());
                } else if (!locationHelper.isLocationAvailable()) {
                    locationHelper.showLocationDisabledDialog();
                } else if (!validateInput()) {

                } else if (!AppUtils.isNetworkAvailable(getContext())) {
                    // A network failure on submit also shows the reload button.
                    reloadButton.setVisibility(View.VISIBLE);
                    AppUtils.showSnackbar(rootView, AppUtils.getNoInternetMessage());
                }
                else{
                    Log.d("Loading", "btnSubmit");
                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "লোড হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);
                    // Cleared so that only a response to this submit's lookup can fill it.
                    currentAddress = "";
                    // The fix is read once and reused for the preview text, the report fields and
                    // the submit time, so all of them agree.
                    currentLocation = locationHelper.getLastLocation();
                    // The lookup is asynchronous. The preview is built right away from the raw
                    // coordinates, and the response later writes to locationTextView.
                    reverseGeocode(currentLocation.getLatitude(), currentLocation.getLongitude(), rootView);

                    final Dialog dialog = new Dialog(getContext(), R.style.FilterDialogTheme);
                    dialog.setContentView(R.layout.school_inspection_preview);
                    dialog.setCancelable(false);
                    dialog.setTitle(getResources().getString(R.string.summary));

                    TextView schoolPreviewTextView = dialog.findViewById(R.id.school_preview_tv);
                    schoolPreviewTextView.setText(Html.fromHtml("<b>স্কুলঃ </b>" + userSession.getSchoolName(context)));

                    TextView activeMmcTextView = dialog.findViewById(R.id.active_mmc_tv);
                    activeMmcTextView.setText(Html.fromHtml("<b>সক্রিয় এমএমসিঃ </b>" + AppUtils.toBengaliDigits(activeMmcEditText.getText().toString())));

                    TextView nameTextView = dialog.findViewById(R.id.inspector_nameTV);
                    nameTextView.setText(Html.fromHtml("<b>পরিদর্শকের নামঃ </b>" + AppUtils.toBengaliDigits(inspectorNameEditText.getText().toString())));

                    // Kept in a field rather than a local variable so the geocoding listener can
                    // update this dialog's location row.
                    locationTextView = dialog.findViewById(R.id.location_tv);
                    locationTextView.setText(Html.fromHtml("<b>আপনার অবস্থানঃ </b>" + currentLocation.getLatitude() + ", " + currentLocation.getLongitude()));

                    TextView timeTextView = dialog.findViewById(R.id.time_tv);
                    timeTextView.setText(Html.fromHtml("<b>অবস্থান নির্ণয়ের সময়ঃ </b>" + AppUtils.formatDateTime(currentLocation.getTime())));

                    // When the problem text is empty the row is left as the layout defines it. The
                    // same applies to the remark row below.
                    if (!buildProblemText().isEmpty()) {
                        TextView problemTextView = dialog.findViewById(R.id.problem_tv);
                        problemTextView.setText(Html.fromHtml("<b>সমস্যাঃ </b>" + buildProblemText()));
                    }
                    TextView remarkTextView = dialog.findViewById(R.id.remark_tv);
                    if (!remarkEditText.getText().toString().isEmpty()) {
                        remarkTextView.setText(Html.fromHtml("<b>মন্তব্যঃ </b>" + remarkEditText.getText().toString()));
                    }

                    // The report is filled before the user confirms. Cancel leaves these values in
                    // place, and the next submit overwrites all of them.
                    inspectionReport.setUserId(userSession.getUserId(context));
                    inspectionReport.setUserName(userSession.getUsername(context));
                    inspectionReport.setEiin(userSession.getEiin(context));
                    inspectionReport.setActiveMmc(Integer.valueOf(activeMmcEditText.getText().toString()));
                    inspectionReport.setOfficerName(inspectorNameEditText.getText().toString());
                    inspectionReport.setProblem(buildProblemText());
                    inspectionReport.setRemark(remarkEditText.getText().toString());
                    inspectionReport.setLatitude(currentLocation.getLatitude());
                    inspectionReport.setLongitude(currentLocation.getLongitude());
                    // The submit time is the time of the location fix, not the time the upload is
                    // sent.
                    inspectionReport.setSubmitTime(currentLocation.getTime());
                    Log.d("Time = ", currentLocation.getTime() + "");


                    LinearLayout submitDialogButton = dialog.findViewById(R.id.dialogButtonSubmit);
                    LinearLayout cancelDialogButton = dialog.findViewById(R.id.dialogButtonCancel);

                    submitDialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uploads the report as filled above. The preview closes as soon as
                            // the request is queued, while the upload's own progress dialog stays
                            // up.
                            uploadReport(inspectionReport, rootView);
                            dialog.dismiss();
                        }
                    });

                    cancelDialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // This dialog covers only the synchronous building of the preview, not the
                    // geocoding request.
                    progressDialog.cancel();
                    dialog.show();
                }
            }
        });
        // Called on every view creation. After a successful load it redraws the list from the
        // cache.
        loadProblems(rootView);

        return rootView;
    }

    /**
     * Shown when the upload returns status "0". The only way out is the single button, which
     * leaves the screen through the activity's back handling.
     */
    public void showInfoDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage("এই স্কুলের জন্য ইতোমধ্যে প্রতিবেদন দাখিল করা হয়েছে।");
        builder.setPositiveButton("ঠিক আছে", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Has no methods. onAttach requires the host context to implement it.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Throws a RuntimeException when the host does not implement OnFragmentInteractionListener, so
     * the fragment can only be attached to a host that declares it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Rebuilds the problem section from scratch: it clears the layout, adds a heading, adds one
     * checkbox per array entry, then adds the fixed other box. For example, a three-item array
     * gives five child views and a checkbox array with three slots.
     */
    private void showProblems(JSONArray problems) {
        problemLayout.removeAllViews();

        TextView problemCheckBoxHeading = new TextView(getContext());
        problemCheckBoxHeading.setText(getResources().getString(R.string.problem_description));
        problemCheckBoxHeading.setTextSize(19);
        problemCheckBoxHeading.setTextColor(Color.BLACK);
        problemLayout.addView(problemCheckBoxHeading);

        problemCheckBoxes = new CheckBox[problems.length()];
        for (int i = 0; i < problems.length(); i++) {
            try {
                problemCheckBoxes[i] = new CheckBox(getContext());
                problemCheckBoxes[i].setText(problems.getString(i));
                problemCheckBoxes[i].setTextSize(17);
                problemCheckBoxes[i].setPadding(0, 0, 0, 5);
                problemLayout.addView(problemCheckBoxes[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new other box replaces the previous one, so any state ticked earlier is dropped on a
        // redraw.
        otherCheckBox = new CheckBox(getContext());
        otherCheckBox.setText("অন্যান্য");
        otherCheckBox.setTextSize(17);
        otherCheckBox.setPadding(0, 0, 0, 5);
        // Both branches clear the text, so typed text survives only while the box stays ticked.
        otherCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherCheckBox.isChecked()) {
                    otherProblemEditText.setText("");
                    otherProblemEditText.setVisibility(View.VISIBLE);
                } else {
                    otherProblemEditText.setVisibility(View.GONE);
                    otherProblemEditText.setText("");
                }
            }
        });
        problemLayout.addView(otherCheckBox);

        reloadButton.setVisibility(View.GONE);
        // Marks the cache as usable for later calls to loadProblems. The reload button is hidden
        // because the list is now on screen.
        problemsLoaded = true;
    }

    /**
     * Looks up an address for the coordinates and keeps only the first result's formatted address.
     * The error listener does nothing, so on failure the preview keeps its coordinates and
     * currentAddress stays "".
     */
    private void reverseGeocode(final Double latitude, final Double longitude, final View rootView) {
        // %s formats each Double with Double.toString, so 23.81 and 90.41 give
        // "latlng=23.81,90.41".
        String url = String.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=false", latitude, longitude);
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, url);
                try {
                    JSONObject object = new JSONObject(response);
                    // Throws into the catch block when results is missing or empty, which leaves
                    // currentAddress unchanged.
                    JSONArray array = new JSONArray(object.getString("results"));
                    Log.e("logggg", "onResponse: " + array);

                    Log.d("Location", array.getJSONObject(0).getString("formatted_address"));
                    currentAddress = array.getJSONObject(0).getString("formatted_address");
                    // locationTextView refers to the most recently built preview dialog, so a late
                    // response writes to that dialog.
                    locationTextView.setText(Html.fromHtml("<b>আপনার অবস্থানঃ </b>" + String.valueOf(latitude) + ", " + String.valueOf(longitude)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                return params;
            }
        };
        // Tagged like the other requests, so onPause cancels a pending lookup too.
        request.setTag("inspection");
        requestQueue.add(request);
    }

    /**
     * Status "1" leads to the confirmation dialog and "0" leads to the already-submitted dialog. A
     * response that cannot be parsed, or carries any other status, closes the progress dialog and
     * shows the instruction dialog.
     */
    private void uploadReport(final SchoolInspectionReport report, final View view) {
        // Checked again because the network can be lost between the preview and the confirmation.
        // On failure, no request is made.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showSnackbar(view, AppUtils.getNoInternetMessage());
            return;
        }
        Log.d("Loading", "uploadSchoolReport");
        // Stored in the field so onPause can dismiss it when it cancels the request.
        progressDialog = ProgressDialog.show(getActivity(), "দাখিল হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);
        Request<String> request = new StringRequest(Request.Method.POST, AppUtils.SCHOOL_INSPECTION_REPORT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.SCHOOL_INSPECTION_REPORT_URL);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString returns a numeric status as text, so both 1 and "1" match here.
                    if (jsonObject.getString("status").equals("1")) {
                        progressDialog.dismiss();
                        showSubmitConfirmation();
                    } else if (jsonObject.getString("status").equals("0")) {
                        progressDialog.dismiss();
                        showInfoDialog(getContext());
                    } else {
                        progressDialog.dismiss();
                        AppUtils.showInstructionDialog(getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    AppUtils.showInstructionDialog(getContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                try {
                    AppUtils.showMessageDialog(getActivity(), null, AppUtils.getErrorMessage(error));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Every field is sent as a string, with numbers converted by appending "". For
                // example, latitude 23.81 becomes "23.81". Several fixed fields are always "0".
                // Hashtable throws on a null value, so the username, problem and remark must not
                // be null. The problem and remark come from widget text.
                Map<String, String> params = new Hashtable<>();
                params.put("username", report.getUserName());
                params.put("zilla", "0");
                params.put("visited_list", "0");
                params.put("in_house", "0");
                params.put("sender", "0");
                params.put("user_id", report.getUserId() + "");
                params.put("eiin", report.getEiin() + "");
                params.put("active_mmc", report.getActiveMmc() + "");
                params.put("officer_name", report.getOfficerName() + "");
                params.put("problem", report.getProblem());
                params.put("remark", report.getRemark());
                params.put("latitude", report.getLatitude() + "");
                params.put("longitude", report.getLongitude() + "");
                // The app version is read through the fragment's context at the moment the request
                // builds its parameters.
                params.put("app_version", AppUtils.getVersionCode(SchoolInspectionFragment.this.getContext()) + "");
                return params;
            }
        };
        request.setTag("inspection");
        requestQueue.add(request);
    }

    /**
     * The bundle becomes the new fragment's arguments before it is added. The transaction replaces
     * the content of content_frame and is recorded on the back stack, so Back returns to this
     * screen.
     */
    private void replaceFragment(Fragment fragment, Bundle data) {
        fragment.setArguments(data);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
