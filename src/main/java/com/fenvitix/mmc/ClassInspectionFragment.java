/*
 * Runs a class observation form: the officer picks a class and subject from locally stored Realm
 * records, the server returns rating questions for that pair, and the officer rates each question,
 * enters a student count and a name, picks a content type and takes a photo. Every choice and
 * input goes into one ClassRatingReport created in onCreate, and validation, the preview dialog
 * and the upload all read that object. Choosing a class rebuilds the subject spinner, and choosing
 * a subject fetches the questions over Volley and builds the rating views; only then is the form
 * shown. The summary button validates, adds location data and opens a preview, whose submit button
 * posts the report; the server's reply decides which follow-up dialog appears.
 */
package com.fenvitix.mmc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.device.LocationTracker;
import com.fenvitix.mmc.model.ClassRatingReport;
import com.fenvitix.mmc.realm.EducationClass;
import com.fenvitix.mmc.realm.EducationLevel;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ClassInspectionFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ClassInspectionFragment extends Fragment
{
    /**
     * Officer name typed by the user; copied into the report only when non-empty, and only
     * highlighted, not required, by validation.
     */
    private EditText officerNameEditText;
    private View rootView;

    private LinearLayout ratingLayout;
    private EditText studentNumberEditText;

    /**
     * reportPhotoView shows the scaled capture; cameraIcon is switched to a green drawable once a
     * photo has been taken.
     */
    private ImageView reportPhotoView, cameraIcon;
    /**
     * One bar per server question, rebuilt by buildRatingQuestions; each bar's tag holds its
     * question id as a string. Stays null until the first question list arrives, which
     * allQuestionsRated treats as not rated.
     */
    private RatingBar[] ratingBars;
    /**
     * Display copy of the last capture, scaled in onActivityResult; the upload uses the Base64 of
     * the unscaled bitmap instead.
     */
    private Bitmap scaledBitmap = null;
    private Spinner classSpinner, subjectSpinner, contentTypeSpinner;
    /**
     * Created in onCreate and stopped in onDestroy; every request added to it is tagged "rating"
     * so onPause can cancel them together.
     */
    private RequestQueue requestQueue;
    /**
     * Names of the selected spinner entries, kept only for the preview dialog's text.
     */
    private String className, subjectName;
    private AppStorage userSession;
    private Context appContext;
    /**
     * Opened in onCreateView and closed in onDestroyView, so spinner queries that read through it
     * only work while the view exists.
     */
    private Realm realm;
    private ImageView selectSchoolButton;
    private TextView schoolNameTextView, locationTextView, locationNameTextView;
    /**
     * Filled from the location tracker each time the summary button passes validation; latitude,
     * longitude and fix time are copied from it into the report.
     */
    private Location currentLocation;

    /**
     * Reset before each preview and shown in it as the location name line.
     */
    private String locationName;

    private RealmResults<EducationLevel> classResults;
    private RealmResults<EducationClass> subjectResults;
    private LinearLayout summaryButton;
    private LinearLayout backButton;
    private LinearLayout cameraButton;

    /**
     * Holds the most recent question array returned by the server.
     */
    private JSONArray questionsArray;

    private LinearLayout homeButton;

    /**
     * Shared by loadQuestions and submitReport so that onPause can dismiss whichever of them is
     * open; the summary button uses its own local dialog instead.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true just before the camera intent is started.
     */
    private Boolean pendingCapture;

    /**
     * Despite the names, educationLevelId receives the class id (first part of the "id_level" key)
     * and educationTypeId receives the level id (second part); setupSubjectSpinner is called with
     * them in that roles.
     */
    private int educationLevelId;
    private int educationTypeId;

    /**
     * Parsed from the selected subject entry; 0 means the prompt entry is selected.
     */
    private int subjectId;


    /**
     * Created in onCreate; used to check that location is available before capture and summary, to
     * read the last fix, and stopped in onPause.
     */
    private LocationTracker locationHelper;
    /**
     * The single report object every listener writes into; created in onCreate, before
     * onCreateView sets the user id and EIIN on it.
     */
    private ClassRatingReport report;


    public ClassInspectionFragment()
    {
        // Required empty public constructor
    }

    /**
     * Maps a content type id from the content type spinner to its label for the preview; index 0
     * is the placeholder so ids 1 to 3 index the array directly, e.g. id 2 returns the same text
     * as the spinner entry whose id is "2". Callers must pass a value in 0..3; the preview only
     * calls it after validation has rejected 0.
     */
    private String getContentTypeLabel(int id)
    {
        String[] contentTypes = {
                "", // 0 = placeholder (index from 1)
                "নিজের তৈরি কনটেন্ট",
                "মডেল কনটেন্ট",
                "ডাউনলোড/অন্যান্য"
        };

        return contentTypes[id];
    }

    /**
     * Shown after the server accepts a report. It cannot be cancelled, so the user must choose
     * between starting another report and leaving the screen.
     */
    private void showConfirmationDialog()
    {
        final Dialog confirmDialog = new Dialog(getContext(), R.style.FilterDialogTheme);
        confirmDialog.setContentView(R.layout.class_inspection_submit_confirmation);
        confirmDialog.setCancelable(false);
        confirmDialog.setTitle("সফল");
        TextView confirmationMessageTextView = confirmDialog.findViewById(R.id.confirmation_message_tv);
        confirmationMessageTextView.setText(Html.fromHtml("<b>প্রতিবেদনটি সফলভাবে গৃহীত হয়েছে। আপনি কি আরেকটি শ্রেণি প্রতিবেদন দাখিল করতে চান?</b>"));

        LinearLayout submitYesButton = confirmDialog.findViewById(R.id.submit_confirmation_yes);
        LinearLayout submitNoButton = confirmDialog.findViewById(R.id.submit_confirmation_no);

        submitYesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops this form first and then opens a fresh one with an empty bundle, so the
                // next report starts from a new ClassRatingReport and the new form takes this
                // one's back-stack place rather than stacking on top of it.
                getActivity().getSupportFragmentManager().popBackStack();
                openFragment(new ClassInspectionFragment(), new Bundle());
                confirmDialog.dismiss();
            }
        });

        submitNoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves through the activity's normal back handling, which pops this fragment off
                // the back stack it was added to.
                getActivity().onBackPressed();
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }
    /**
     * Packs the ratings into the report as two space-separated strings in the same bar order, so
     * position i in both refers to the same question, plus the mean. Example: bars tagged "4" and
     * "7" rated 3 and 5 give questions "4 7", ratings "3 5" and average 4.0. The int cast loses
     * nothing because bars step by whole stars; an empty bar array would give 0.0 / 0, which is
     * NaN.
     */
    private void collectRatings()
    {
        String questionIds = "";
        double totalScore = 0;
        String ratings = "";
        double average;

        for (int i = 0; i < ratingBars.length; i++)
        {
            // Adding the separator before every entry except the first keeps both strings free of
            // leading and trailing spaces.
            if (i > 0)
            {
                questionIds += " ";
                ratings += " ";
            }

            questionIds += ratingBars[i].getTag();
            ratings += (int) ratingBars[i].getRating();

            totalScore += ratingBars[i].getRating();
        }
        // Average uses the float ratings and the full bar count, so it can be fractional, e.g. 3,
        // 4 and 4 give 3.666….
        average = totalScore / ratingBars.length;

        report.setAverageRatings(average);
        report.setQuestions(questionIds);
        report.setRatings(ratings);
    }

    /**
     * Replaces the subject list with only the prompt entry (id "0"); used when the class prompt is
     * chosen so no subject from an earlier class stays selectable.
     */
    private void resetSubjectSpinner()
    {
        List<Map<String, String>> maps = new ArrayList<>();
        Map<String, String> selectSubjectPrompt;
        selectSubjectPrompt = new HashMap<>();
        selectSubjectPrompt.put("id", "0");
        selectSubjectPrompt.put("name", "বিষয় নির্বাচন করুন");
        maps.add(selectSubjectPrompt);

        SimpleAdapter spinnerAdapter = new SimpleAdapter(
                getActivity(),
                maps,
                android.R.layout.simple_spinner_item,
                new String[]{
                        "name",
                        "id"
                },
                new int[]{
                        android.R.id.text1,
                        android.R.id.text2
                }
        );
        // Looked up again from rootView each time, so the same spinner view is reused with the new
        // adapter.
        subjectSpinner = rootView.findViewById(R.id.subjectSpinner);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Returns false when no questions have been loaded; otherwise a rating of exactly 0 marks a
     * bar as unrated, since bars start at 0 and step by whole stars. The first unrated bar
     * receives focus so the user is taken to it. An empty bar array passes, because the loop never
     * runs.
     */
    private boolean allQuestionsRated()
    {
        if (ratingBars == null)
        {
            return false;
        }
        for (RatingBar ratingBar : ratingBars)
        {
            if (ratingBar.getRating() == 0.0)
            {
                ratingBar.requestFocusFromTouch();
                return false;
            }
        }
        return true;
    }
    /**
     * Fills the content type spinner with a prompt (id 0) and three types with ids 1 to 3; these
     * ids are the values getContentTypeLabel indexes and the value posted as content_type.
     */
    private void setupContentTypeSpinner()
    {
        List<Map<String, String>> contentTypes = new ArrayList<>();
        Map<String, String> defaultMap;
        defaultMap = new HashMap<>();
        defaultMap.put("id", "0");
        defaultMap.put("name", "মাল্টিমিডিয়া কনটেন্টের ধরন নির্বাচন করুন");
        contentTypes.add(defaultMap);

        Map<String, String> map;
        map = new HashMap<>();
        map.put("id", "1");
        map.put("name", "নিজের তৈরি কনটেন্ট");
        contentTypes.add(map);
        map = new HashMap<>();
        map.put("id", "2");
        map.put("name", "মডেল কনটেন্ট");
        contentTypes.add(map);
        map = new HashMap<>();
        map.put("id", "3");
        map.put("name", "ডাউনলোড/অন্যান্য");
        contentTypes.add(map);


        SimpleAdapter contentTypesAdapter = new SimpleAdapter(
                getActivity(),
                contentTypes,
                android.R.layout.simple_spinner_item,
                new String[]{
                        "name",
                        "id"
                },
                new int[]{
                        android.R.id.text1,
                        android.R.id.text2
                }
        );
        contentTypeSpinner = rootView.findViewById(R.id.contentTypeSpinner);
        contentTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contentTypeSpinner.setAdapter(contentTypesAdapter);
        contentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The selected item is the map put into the adapter's list, so its "id" string
                // parses straight to the type number.
                Map<String, String> contentType = (Map<String, String>) adapterView.getSelectedItem();

                String id = contentType.get("id");

                report.setContentType(Integer.valueOf(id));
                Log.d("Content", report.getContentType() + "");

                // Only clears the error background on a real choice; reselecting the prompt leaves
                // the background as it was until highlightInvalidFields runs again.
                if (report.getContentType() != 0)
                {
                    contentTypeSpinner.setBackgroundResource(R.drawable.bg_spinner);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
    }
    /**
     * Reveals the input parts of the form and hides the home button; called only after the rating
     * views for a subject have been built.
     */
    private void showFormContent()
    {
        homeButton.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.VISIBLE);
        contentTypeSpinner.setVisibility(View.VISIBLE);
        studentNumberEditText.setVisibility(View.VISIBLE);
        reportPhotoView.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        summaryButton.setVisibility(View.VISIBLE);
    }
    /**
     * Inverse of showFormContent: hides every input part and shows only the home button. Used when
     * the view is first created and whenever the subject changes, so the form stays hidden until
     * questions for the current subject arrive.
     */
    private void showSubmittedState()
    {
        ratingLayout.setVisibility(View.GONE);
        contentTypeSpinner.setVisibility(View.GONE);
        studentNumberEditText.setVisibility(View.GONE);
        reportPhotoView.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        summaryButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Marks every field first, then copies the typed student count and officer name and the
     * session EIIN into the report before checking it. It returns true only when the student count
     * is non-zero, EIIN is set, class, subject and content type are chosen, every bar is rated and
     * a photo exists. Example: count "35", class 12, subject 40, type 2, all bars rated and a
     * photo taken pass; an empty count is stored as 0 and fails the same way a typed 0 does.
     */
    private boolean isFormValid()
    {
        highlightInvalidFields();

        if (!studentNumberEditText.getText().toString().isEmpty())
        {

            // Integer.valueOf parses the text as a decimal int, so the field must hold digits only
            // for this to succeed.
            report.setNumberOfStudents(Integer.valueOf(studentNumberEditText.getText().toString()));
        }
        else
        {
            report.setNumberOfStudents(0);
        }
        if (!officerNameEditText.getText().toString().isEmpty())
        {

            report.setOfficerName(officerNameEditText.getText().toString());
        }
        // Refreshed from the session at each check, so an EIIN chosen through the school picker
        // after this view was built is picked up.
        report.setEiin(userSession.getEiin(appContext));

        Log.e("Mydata", "Number of Student: " + report.getNumberOfStudents()
                + " Eiin Number: " + report.getEiin()
                + " ClassID: " + report.getClassId()
                + " SubjectID: " + report.getSubjectId()
                + " Content Type: " + report.getContentType()
                + " isAllQuestionsRated: " + allQuestionsRated()
                + " ImageString: " + report.getImageString());
        if (report.getNumberOfStudents() != 0 &&
                report.getEiin() != null &&
                report.getClassId() != 0 &&
                report.getSubjectId() != 0 &&
                report.getContentType() != 0 &&
                allQuestionsRated() &&
                report.getImageString() != null)
        {

            return true;
        }
        return false;
    }
    /**
     * Stops the queue created in onCreate, pairing the two lifecycle calls.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Pairs with getDefaultInstance in onCreateView; a recreated view opens a new instance, and
     * Realm result objects from the closed one must not be used afterwards.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        realm.close();
    }

    /**
     * Cancels all in-flight question and submit requests, since both carry the "rating" tag, and
     * stops location updates; each step is wrapped so a failure in one does not skip the other.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            if (requestQueue != null)
            {
                requestQueue.cancelAll("rating");
            }
            // a cancelled request calls no listener, so its dialog is dismissed here
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Stopping updates can throw if the tracker was never started; the exception is only
            // printed.
            locationHelper.stopLocationUpdates();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Gives each required field an error or normal background from the report state and the
     * current text. Focus requests run in order, so a later failing field takes focus from an
     * earlier one, e.g. an empty officer name ends with focus even if content type is also
     * missing. Also called after a capture to clear the camera button's error state.
     */
    public void highlightInvalidFields()
    {
        if (report.getClassId() == 0)
        {
            classSpinner.setBackgroundResource(R.drawable.bg_spinner_error);
        }
        else
        {
            classSpinner.setBackgroundResource(R.drawable.bg_spinner);
        }
        if (report.getSubjectId() == 0)
        {
            subjectSpinner.setBackgroundResource(R.drawable.bg_spinner_error);
        }
        else
        {
            subjectSpinner.setBackgroundResource(R.drawable.bg_spinner);
        }
        if (report.getContentType() == 0)
        {
            contentTypeSpinner.setBackgroundResource(R.drawable.bg_spinner_error);
            contentTypeSpinner.requestFocusFromTouch();
        }
        else
        {
            contentTypeSpinner.setBackgroundResource(R.drawable.bg_spinner);
        }

        if (studentNumberEditText.getText().toString().isEmpty())
        {
            studentNumberEditText.requestFocus();
            studentNumberEditText.setBackgroundResource(R.drawable.rounded_shape_error);
        }
        else
        {
            studentNumberEditText.setBackgroundResource(R.drawable.rounded_shape);
        }

        if (officerNameEditText.getText().toString().isEmpty())
        {
            officerNameEditText.requestFocus();
            officerNameEditText.setBackgroundResource(R.drawable.rounded_shape_error);
        }
        else
        {
            officerNameEditText.setBackgroundResource(R.drawable.rounded_shape);
        }


        if (report.getImageString() == null)
        {
            cameraButton.setBackgroundResource(R.drawable.rounded_button_primary_error);
        }
        else
        {
            cameraButton.setBackgroundResource(R.drawable.rounded_button_primary);
        }
    }
    /**
     * Runs before onCreateView, so the queue, location tracker and report exist by the time the
     * view code and its listeners use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getActivity());


        if (getArguments() != null)
        {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }

        // Asks for storage permission and location settings up front, before the user reaches the
        // camera or summary buttons.
        AppUtils.requestStoragePermissions(getActivity());
        locationHelper = new LocationTracker(getActivity());
        locationHelper.checkLocationSettings();
        locationHelper.logPrefix = "Created by School Rating Fragment";
        report = new ClassRatingReport();
    }

    /**
     * Builds the class spinner from all stored EducationLevel rows, keeping those whose
     * education_level_id is 5, 6 or 7 when the session's primary, secondary or higher flag is 1,
     * in that order. Each entry's "id_level" key joins the row id and level id, e.g. row id 12 at
     * level 6 becomes "12_6"; the prompt uses "0_0".
     */
    public void setupClassSpinner(View rootView)
    {
        List<EducationLevel> levels = new ArrayList<>();


        // Only a flag value of exactly 1 includes a group; with all three flags off the spinner
        // holds only the prompt.
        if (userSession.getIsPrimary(appContext) == 1)
        {
            for (EducationLevel level : classResults)
            {
                if (level.getEducation_level_id() == 5)
                {
                    levels.add(level);
                }
            }
        }
        if (userSession.getIsSecondary(appContext) == 1)
        {
            for (EducationLevel level : classResults)
            {
                if (level.getEducation_level_id() == 6)
                {
                    levels.add(level);
                }
            }
        }
        if (userSession.getIsHigher(appContext) == 1)
        {
            for (EducationLevel level : classResults)
            {
                if (level.getEducation_level_id() == 7)
                {
                    levels.add(level);
                }
            }
        }

        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        Map<String, String> classMap;
        classMap = new HashMap<>();
        classMap.put("id_level", 0 + "_" + 0);
        classMap.put("name", "শ্রেণি নির্বাচন করুন");
        maps.add(classMap);
        for (EducationLevel level : levels)
        {
            classMap = new HashMap<>();
            classMap.put("id_level", (level.getId() + "_" + level.getEducation_level_id()));
            classMap.put("name", level.getName());
            maps.add(classMap);
        }

        SimpleAdapter spinnerAdapter = new SimpleAdapter(
                getActivity(),
                maps,
                android.R.layout.simple_spinner_item,
                new String[]{
                        "name",
                        "id"
                },
                new int[]{
                        android.R.id.text1,
                        android.R.id.text2,
                });
        classSpinner = rootView.findViewById(R.id.classSpinner);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(spinnerAdapter);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                Map<String, String> selectedClass = (Map<String, String>) adapterView.getSelectedItem();
                // The key has the form "<id>_<levelId>", such as "12_6", so ids[0] is the class
                // id and ids[1] is the level id. The prompt's "0_0" yields 0 for both.
                String[] ids = selectedClass.get("id_level").split("_");

                int classId = Integer.valueOf(ids[0]);
                int levelId = Integer.valueOf(ids[1]);
                className = selectedClass.get("name");

                // educationLevelId takes the class id and educationTypeId the level id; the call
                // below passes them in the positions setupSubjectSpinner expects.
                educationLevelId = classId;
                educationTypeId = levelId;

                // A real class stores its id in the report and rebuilds the subject list; the
                // prompt only resets the subject list and leaves the report's class id as it was.
                if (classId != 0)
                {
                    classSpinner.setBackgroundResource(R.drawable.bg_spinner);
                    report.setClassId(classId);
                    // Passes the session's education type, the level id from the key and the class
                    // id, in that order, matching the subject spinner's filter parameters.
                    setupSubjectSpinner(rootView, userSession.getEducationTypeId(appContext), educationTypeId, educationLevelId);
                }
                else
                {
                    resetSubjectSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
    }

    /**
     * Inflates the form, seeds the report with the user id and EIIN, wires every button and
     * spinner, and ends with the form hidden until questions are loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_school_rating, container, false);
        // The container's context is kept for session reads, Realm setup and the preview dialog.
        appContext = container.getContext();
        try
        {
            // Title setting is wrapped so a missing activity or resource only logs instead of
            // failing view creation.
            getActivity().setTitle(getResources().getString(R.string.class_observation_report_title));
        }
        catch (Exception e)
        {
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }
        userSession = new AppStorage();
        report.setUserId(userSession.getUserId(appContext));
        com.fenvitix.mmc.model.EducationLevel educationLevel = new com.fenvitix.mmc.model.EducationLevel();
        report.setEiin(userSession.getEiin(appContext));

        schoolNameTextView = rootView.findViewById(R.id.tv_school);
        schoolNameTextView.setText(userSession.getSchoolName(appContext));

        studentNumberEditText = rootView.findViewById(R.id.studentNumEditText);
        officerNameEditText = rootView.findViewById(R.id.inspector_nameET);
        cameraIcon = rootView.findViewById(R.id.camera_icon);

        // On losing focus, a non-empty field gets its normal background back and the keyboard is
        // hidden; an empty field keeps whatever background it had, since only validation marks
        // errors.
        studentNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (!b)
                {
                    if (!studentNumberEditText.getText().toString().isEmpty())
                    {
                        studentNumberEditText.setBackgroundResource(R.drawable.rounded_shape);
                    }

                    AppUtils.hideKeyboard(getActivity());
                }
            }
        });

        officerNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (!b)
                {
                    if (!officerNameEditText.getText().toString().isEmpty())
                    {
                        officerNameEditText.setBackgroundResource(R.drawable.rounded_shape);
                    }

                    AppUtils.hideKeyboard(getActivity());
                }
            }
        });

        summaryButton = rootView.findViewById(R.id.btnRatingReportSummary);
        selectSchoolButton = rootView.findViewById(R.id.btn_select_school);

        // Opens the school picker with target "class" on the back stack, so pressing back returns
        // to this form.
        selectSchoolButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle bundle;
                bundle = new Bundle();
                bundle.putString("target", "class");
                openFragment(new EiinFragment(), bundle);
            }
        });



        reportPhotoView = rootView.findViewById(R.id.report_photo);

        ratingLayout = rootView.findViewById(R.id.rating_layout);

        // Realm must be initialised with a context before the default instance can be obtained.
        Realm.init(appContext);
        realm = Realm.getDefaultInstance();


        // Loads every EducationLevel row; setupClassSpinner needs classResults set before it runs
        // and does the filtering itself.
        classResults = realm.where(EducationLevel.class).findAll();
        classResults.load();
        setupClassSpinner(rootView);
        setupContentTypeSpinner();

        homeButton = rootView.findViewById(R.id.homeButton);
        // Pops this form and puts the officer home screen in the content frame without adding it
        // to the back stack.
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().popBackStack();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new OfficerHomeFragment());
                ft.commit();
            }
        });

        cameraButton = rootView.findViewById(R.id.cameraButton);
        // Guards the capture: incomplete app setup sends the user to setup, disabled location
        // shows the location dialog, and only otherwise is the camera opened. Request code 1888 is
        // the value onActivityResult matches.
        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!AppUtils.isAllSetupReady(getContext()))
                {
                    AppUtils.setUpActivity(getActivity());
                }
                else
                {
                    if (!locationHelper.isLocationAvailable())
                    {
                        locationHelper.showLocationDisabledDialog();
                    }
                    else
                    {
                        pendingCapture = true;
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, 1888);
                    }
                }
            }
        });


        backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        // Three early returns run in order: app setup, location availability, then form validity;
        // only a fully valid form reaches the preview.
        summaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!AppUtils.isAllSetupReady(getContext()))
                {
                    AppUtils.setUpActivity(getActivity());
                    return;
                }

                if (!locationHelper.isLocationAvailable())
                {
                    locationHelper.showLocationDisabledDialog();
                    return;
                }

                if (!isFormValid())
                {
                    AppUtils.showSnackbar(rootView, AppUtils.getFullInfoMessage());
                    return;
                }
                else
                {
                    // Called only after validation, so every bar has at least one star when the
                    // ratings are packed.
                    collectRatings();

                    final ProgressDialog progressDialog;
                    // A local dialog shadows the progressDialog field, so onPause never dismisses
                    // it; it is cancelled just before the preview is shown.
                    progressDialog = ProgressDialog.show(getActivity(), "লোড হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);

                    locationName = "";
                    // The last known fix supplies latitude, longitude and the submit time; the
                    // submit time is the fix's own timestamp, not the current clock.
                    currentLocation = locationHelper.getLastLocation();
                    report.setLatitude(currentLocation.getLatitude());
                    report.setLongitude(currentLocation.getLongitude());
                    report.setSubmitTime(currentLocation.getTime());

                    Log.d("REPORT", report.toString());

                    final Dialog schoolPreviewDialog = new Dialog(appContext, R.style.FilterDialogTheme);
                    schoolPreviewDialog.setContentView(R.layout.school_rating_preview);
                    schoolPreviewDialog.setCancelable(false);
                    schoolPreviewDialog.setTitle(getResources().getString(R.string.summary));
                    TextView schoolPreviewTextView = schoolPreviewDialog.findViewById(R.id.school_preview_tv);
                    schoolPreviewTextView.setText(Html.fromHtml("<b>স্কুলঃ </b>" + userSession.getSchoolName(appContext)));
                    TextView previewClassNameTextView = schoolPreviewDialog.findViewById(R.id.tv_class_name);
                    previewClassNameTextView.setText(Html.fromHtml("<b>শ্রেণিঃ </b>" + className));
                    TextView previewSubjectNameTextView = schoolPreviewDialog.findViewById(R.id.tv_subject_name);
                    previewSubjectNameTextView.setText(Html.fromHtml("<b>বিষয়ঃ </b>" + subjectName));
                    TextView selectedContentTypeTextView = schoolPreviewDialog.findViewById(R.id.tv_content_type);
                    selectedContentTypeTextView.setText(Html.fromHtml("<b>মাল্টিমিডিয়া কনটেন্টের ধরনঃ </b>" + getContentTypeLabel(report.getContentType())));
                    TextView totalStudentsTextView = schoolPreviewDialog.findViewById(R.id.tv_total_students);
                    // Student count, officer name and average rating are passed through
                    // toBengaliDigits before display; the uploaded values keep their plain form.
                    totalStudentsTextView.setText(Html.fromHtml("<b>মোট শিক্ষার্থীর সংখ্যাঃ </b>" + AppUtils.toBengaliDigits(report.getNumberOfStudents() + "")));
                    TextView officerNameTextView = schoolPreviewDialog.findViewById(R.id.officer_nameTV);
                    officerNameTextView.setText(Html.fromHtml("<b>পরিদর্শকের নামঃ </b>" + AppUtils.toBengaliDigits(report.getOfficerName() + "")));
                    TextView ratingTextView = schoolPreviewDialog.findViewById(R.id.tv_average_rating);
                    ratingTextView.setText(Html.fromHtml("<b>গড় রেটিংঃ </b>" + AppUtils.toBengaliDigits(report.getAverageRatings() + "")));
                    locationTextView = schoolPreviewDialog.findViewById(R.id.location_tv);
                    locationTextView.setText(Html.fromHtml("<b>আপনার অবস্থানঃ </b>" + report.getLatitude() + ", " + report.getLongitude()));
                    locationNameTextView = schoolPreviewDialog.findViewById(R.id.location_name_tv);
                    locationNameTextView.setText(Html.fromHtml("<b>আপনার অবস্থানের সম্ভাব্য নামঃ </b>" + locationName));
                    TextView timeTextView = schoolPreviewDialog.findViewById(R.id.time_tv);
                    timeTextView.setText(Html.fromHtml("<b>অবস্থান নির্ণয়ের সময়ঃ </b>" + AppUtils.formatDateTime(report.getSubmitTime())));

                    Log.d("Time = ", AppUtils.formatDateTime(report.getSubmitTime()));

                    LinearLayout submitButton = schoolPreviewDialog.findViewById(R.id.dialogButtonSubmit);
                    LinearLayout cancelButton = schoolPreviewDialog.findViewById(R.id.dialogButtonCancel);

                    submitButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Submits the same report object the preview was built from, then
                            // closes the preview.
                            submitReport(report, rootView);
                            schoolPreviewDialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            schoolPreviewDialog.dismiss();
                        }
                    });
                    progressDialog.cancel();
                    schoolPreviewDialog.show();
                }
            }
        });
        // Starts with the form hidden; it only appears after a subject is chosen and its questions
        // are built.
        showSubmittedState();
        return rootView;
    }

    /**
     * Uploads the report as a POST form if the network is available, otherwise shows a snackbar
     * and returns without a request. The progress dialog is stored in the field so onPause can
     * dismiss it when it cancels the "rating"-tagged request. The reply's status decides between
     * the confirmation dialog, the already-submitted dialog and the instruction dialog.
     */
    private void submitReport(final ClassRatingReport report, View view)
    {
        if (!AppUtils.isNetworkAvailable(getContext()))
        {
            AppUtils.showSnackbar(view, AppUtils.getNoInternetMessage());
            return;
        }

        Log.d("SENDING", report.toString());

        progressDialog = ProgressDialog.show(getActivity(), "দাখিল হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);

        StringRequest request = new StringRequest(Request.Method.POST, AppUtils.CLASS_INSPECTION_REPORT_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.CLASS_INSPECTION_REPORT_URL);
                        Log.e("rating", "CLASS_INSPECTION_REPORT response: " + response);
                        try
                        {
                            JSONObject jsonResponse = new JSONObject(response);

                            // Status "1" means the report was accepted and "0" means one already
                            // exists for this class. A body that is not JSON, or lacks "status",
                            // lands in the catch block and shows the instruction dialog, as any
                            // other status does.
                            if (jsonResponse.getString("status").equals("1"))
                            {
                                // Show alert to generate a new report
                                progressDialog.dismiss();
                                showConfirmationDialog();

                            }
                            else if (jsonResponse.getString("status").equals("0"))
                            {
                                progressDialog.dismiss();
                                showNotAvailableDialog(getContext());
                            }
                            else
                            {
                                progressDialog.dismiss();
                                AppUtils.showInstructionDialog(getContext());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            AppUtils.showInstructionDialog(getContext());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network or HTTP failures close the progress dialog and show the error
                        // text in a dialog, falling back to a toast if the dialog cannot be shown.
                        progressDialog.dismiss();
                        try
                        {
                            AppUtils.showMessageDialog(getActivity(), null, AppUtils.getErrorMessage(error));
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getActivity(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("user_id", report.getUserId() + "");
                params.put("eiin", report.getEiin() + "");
                params.put("class_id", report.getClassId() + "");
                params.put("subject_id", report.getSubjectId() + "");
                params.put("average_rating", report.getAverageRatings() + "");
                params.put("image_string", report.getImageString());
                params.put("latitude", report.getLatitude() + "");
                params.put("longitude", report.getLongitude() + "");
                params.put("questions", report.getQuestions() + "");
                params.put("ratings", report.getRatings() + "");
                params.put("content_type", report.getContentType() + "");
                params.put("total_students", report.getNumberOfStudents() + "");
                params.put("officer_name", report.getOfficerName() + "");
                // Sends the app's version code with each report.
                params.put("app_version", AppUtils.getVersionCode(getContext()) + "");

                return params;
            }
        };
        request.setTag("rating");
        requestQueue.add(request);

    }
    /**
     * Non-cancellable notice used when the server reports an existing report for this class
     * (submit status "0") and when a question request returns any status but "1". Its OK button
     * leaves the form through the activity's back handling.
     */
    public void showNotAvailableDialog(Context context)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage("এই ক্লাসের জন্য ইতোমধ্যে প্রতিবেদন দাখিল করা হয়েছে।");
        alert.setPositiveButton("ঠিক আছে", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getActivity().onBackPressed();
                dialog.cancel();
            }
        });
        alert.show();
    }
    /**
     * Handles only the camera request code 1888 with a successful result and data. The "data"
     * extra of an image-capture intent is a small bitmap; it is Base64-encoded into the report
     * unscaled, and a scaled copy is shown. Wider than tall becomes 450x338, otherwise 338x450, so
     * a square capture is shown in portrait size.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                Boolean isLandScape = false;
                Bitmap captureInBitmap = (Bitmap) data.getExtras().get("data");
                String imageString = AppUtils.bitmapToBase64(captureInBitmap);
                report.setImageString(imageString);

                // Rerun so the camera button drops its error background now that the report has an
                // image string.
                highlightInvalidFields();

                int scaledWidth = 450, scaledHeight = 338;
                int width, height;

                width = captureInBitmap.getWidth();
                height = captureInBitmap.getHeight();

                if (width > height)
                {
                    isLandScape = true;
                }
                else
                {
                    isLandScape = false;
                    scaledWidth = 338;
                    scaledHeight = 450;
                }

                scaledBitmap = Bitmap.createScaledBitmap(captureInBitmap, scaledWidth, scaledHeight, true);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_camera_green);
                cameraIcon.setImageDrawable(drawable);
                reportPhotoView.setImageBitmap(scaledBitmap);
                reportPhotoView.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                // Any failure while reading or scaling the capture shows a retry message, with a
                // toast if the snackbar cannot be shown.
                e.printStackTrace();
                try
                {
                    AppUtils.showSnackbar(rootView, AppUtils.getServerErrorRetryMessage());
                }
                catch (Exception x)
                {
                    Toast.makeText(getContext(), AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fails fast with a RuntimeException if the host does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Queries stored EducationClass rows whose class_id equals the selected class, then keeps only
     * those matching the level and education type in memory. Example: class 12, level 6, type 3
     * keeps rows with class_id 12, education_level_id 6 and education_type_id 3. The prompt entry
     * with id "0" always comes first.
     */
    public void setupSubjectSpinner(View rootView, int id_education_type, int id_education_level, int selected_class_id)
    {
        RealmQuery<EducationClass> classQuery = realm.where(EducationClass.class);

        classQuery.equalTo("class_id", selected_class_id);

        subjectResults = classQuery.findAll();
        subjectResults.load();

        List<EducationClass> subjects = new ArrayList<>();
        for (EducationClass subject : subjectResults)
        {
            if (subject.getEducation_level_id() == id_education_level && subject.getEducation_type_id() == id_education_type)
            {
                subjects.add(subject);
            }
        }
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        Map<String, String> selectSubjectMap;
        selectSubjectMap = new HashMap<>();
        selectSubjectMap.put("id", 0 + "");
        selectSubjectMap.put("name", "বিষয় নির্বাচন করুন");
        maps.add(selectSubjectMap);

        for (EducationClass subject : subjects)
        {
            selectSubjectMap = new HashMap<>();
            selectSubjectMap.put("id", String.valueOf(subject.getId()));
            selectSubjectMap.put("name", subject.getName());

            maps.add(selectSubjectMap);
        }


        SimpleAdapter schoolAdapter = new SimpleAdapter(
                getActivity(),
                maps,
                android.R.layout.simple_spinner_item,
                new String[]{
                        "name",
                        "id"
                },
                new int[]{
                        android.R.id.text1,
                        android.R.id.text2
                }
        );

        subjectSpinner = rootView.findViewById(R.id.subjectSpinner);
        schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(schoolAdapter);
        // A new listener is attached on each rebuild, replacing the previous one on the same
        // spinner.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                Map<String, String> selectedSubject = (Map<String, String>) adapterView.getSelectedItem();
                String id = selectedSubject.get("id");

                subjectName = selectedSubject.get("name");
                subjectId = Integer.valueOf(id);

                // A real subject is stored, the form is hidden and old rating views removed, then
                // questions are fetched; the form reappears only when they are built. The prompt
                // just hides the form.
                if (subjectId != 0)
                {
                    report.setSubjectId(subjectId);
                    showSubmittedState();
                    ratingLayout.removeAllViews();
                    loadQuestions(report, rootView);
                }
                else
                {
                    showSubmittedState();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
    }

    /**
     * Posts the user id, EIIN, class id and subject id and, on status "1", builds the rating views
     * from the returned list. Without network it shows a snackbar and sends nothing, leaving the
     * form hidden. Any other status shows the already-submitted dialog, and a parse failure only
     * closes the progress dialog, so the form stays hidden in both cases.
     */
    private void loadQuestions(final ClassRatingReport report, View view)
    {
        if (!AppUtils.isNetworkAvailable(appContext))
        {
            AppUtils.showSnackbar(view, AppUtils.getNoInternetMessage());
            return;
        }

        progressDialog = ProgressDialog.show(getActivity(), "লোড হচ্ছে", "দয়া করে অপেক্ষা করুন...", false, false);

        StringRequest request = new StringRequest(Request.Method.POST, AppUtils.QUESTIONS_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        AppUtils.logAnalyticsEvent(getActivity(), AppUtils.AnalyticsEvent.API, AppUtils.QUESTIONS_URL);
                        try
                        {
                            JSONObject jsonResponse = new JSONObject(response);

                            if (jsonResponse.getString("status").equals("1"))
                            {
                                Log.e("rating", "onResponse: " + jsonResponse.getString("result"));
                                // "result" is read as text and reparsed, so it accepts either a
                                // nested JSON array or a string that holds one.
                                JSONArray jsonArray = new JSONArray(jsonResponse.getString("result"));
                                questionsArray = jsonArray;
                                // buildRatingQuestions cancels the progress dialog itself, which
                                // is why this branch does not.
                                buildRatingQuestions(jsonArray);

                            }
                            else
                            {
                                showNotAvailableDialog(getContext());
                                progressDialog.cancel();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            progressDialog.cancel();

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Transport failures close the dialog and show the error, with a toast as
                        // fallback; the form stays hidden.
                        progressDialog.dismiss();
                        try
                        {
                            AppUtils.showMessageDialog(getActivity(), null, AppUtils.getErrorMessage(error));
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getActivity(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("user_id", report.getUserId() + "");
                params.put("eiin", report.getEiin() + "");
                params.put("class_id", report.getClassId() + "");
                params.put("subject_id", report.getSubjectId() + "");


                Log.e("rating", "getParams: " + params.toString());

                return params;
            }
        };
        request.setTag("rating");
        requestQueue.add(request);
    }

    /**
     * Rebuilds the rating area from the question list: each question adds its title, a five-star
     * bar stepping by whole stars and tagged with the question id, a WebView rendering its "clues"
     * HTML and a divider. A question that fails to parse is logged and the loop moves on. After
     * the loop the form is shown and the progress dialog cancelled.
     */
    private void buildRatingQuestions(JSONArray ratingQuestions)
    {
        ratingLayout.setVisibility(View.GONE);
        ratingLayout.removeAllViews();
        int size = ratingQuestions.length();

        // Sized to the question count, so allQuestionsRated and collectRatings walk exactly one
        // bar per question.
        ratingBars = new RatingBar[size];
        for (int i = 0; i < size; i++)
        {
            try
            {
                JSONObject question = ratingQuestions.getJSONObject(i);
                Log.e("rating", "initializeRatingLayout: question:" + question);

                TextView ratingQuestionTextView = new TextView(getContext());
                ratingQuestionTextView.setText(question.getString("title"));
                ratingQuestionTextView.setTextColor(Color.BLACK);
                ratingQuestionTextView.setTextSize(22);

                ratingBars[i] = new RatingBar(getContext());
                ratingBars[i].setNumStars(5);
                ratingBars[i].setStepSize(1);
                ratingBars[i].setTag(question.getString("id"));


                LinearLayout.LayoutParams ratingBarLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                ratingBars[i].setLayoutParams(ratingBarLayoutParams);
                // Gravity is set on the same params object already given to the bar, so it still
                // applies when the bar is laid out.
                ratingBarLayoutParams.gravity = Gravity.CENTER;

                // Built but not added to the layout
                TextView clueTitleTextView = new TextView(getContext());
                clueTitleTextView.setText("রেটিং-এর ক্ষেত্রে নিম্নের ক্লু-গুলো বিবেচনা করা যেতে পারে-");
                clueTitleTextView.setTextSize(15);


                // The WebView is created with the application context rather than the fragment's.
                WebView webView = new WebView(getContext().getApplicationContext());
                webView.loadData(question.getString("clues"), "text/html; charset=utf-8", "utf-8");

                View splitter = new View(getContext());

                // A full-width divider 5 pixels tall with 50-pixel margins above and below
                // separates consecutive questions.
                splitter.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 5));
                splitter.setBackgroundColor(Color.parseColor("#000000"));
                ((LinearLayout.LayoutParams) splitter.getLayoutParams()).setMargins(0, 50, 0, 50);

                ratingLayout.addView(ratingQuestionTextView);
                ratingLayout.addView(ratingBars[i]);
                ratingLayout.addView(webView);
                ratingLayout.addView(splitter);


            }
            catch (Exception e)
            {
                Log.e("rating", "initializeRatingLayout: } catch (Exception e) {");
                e.printStackTrace();
            }
        }
        showFormContent();
        progressDialog.cancel();
    }
    /**
     * Replaces the content frame with the given fragment and its arguments, adding the change to
     * the back stack so back returns to this form.
     */
    private void openFragment(Fragment fragment, Bundle bundle)
    {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener
    {
    }
};
