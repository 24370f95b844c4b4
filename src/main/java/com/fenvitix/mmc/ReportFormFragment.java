/*
 * Collects one classroom observation report (class, subject, student count, teacher name and a
 * geotagged photo) and hands it to a preview screen. onCreate creates the ClassObservation and the
 * location tracker. onCreateView inflates the form, opens Realm, looks up the user whose id
 * AppStorage returns, fills the teacher and class spinners and wires the buttons. Choosing a class
 * writes class and level ids into the report and rebuilds the subject spinner from Realm. The
 * camera result is downscaled, tagged with the last location and stored on the report as Base64,
 * and the next button validates and opens ReportPreviewFragment with the report and display names.
 */
package com.fenvitix.mmc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.device.LocationTracker;
import com.fenvitix.mmc.model.ClassObservation;
import com.fenvitix.mmc.realm.EducationClass;
import com.fenvitix.mmc.realm.EducationLevel;
import com.fenvitix.mmc.realm.InstituteUser;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportFormFragment extends Fragment {

	 /**
	  * Log tag used by the capture-result logging.
	  */
	 private static String TAG = ReportFormFragment.class.getSimpleName();

	    /**
	     * Display names of the selected spinner rows, set by the spinner listeners and passed to
	     * the preview fragment as "class_name" and "subject_name".
	     */
	    private String className, subjectName;
	    /**
	     * Opened in onCreateView and closed in onDestroyView; every query here runs on this
	     * instance, so the spinner loaders only work between those two calls.
	     */
	    private Realm realm;
	    private RealmResults<EducationClass> subjects;
	    private RealmResults<EducationLevel> classInfos;
	    private InstituteUser userInfo;
	    private LinearLayout cameraButton,backButton,nextButton;
	    private EditText studentNumEdit,teacherNameEdit;
	    private ImageView reportPhoto,cameraIcon;
	    private View inflatedView,contentView,rootView;
	    private Context context;
	    /**
	     * Created in onCreate rather than onCreateView, so a rebuilt view can read back the
	     * teacher name and photo already stored on it.
	     */
	    private ClassObservation report;
        private AppStorage teacherStorage;
	    private LocationTracker locationTracker;
	    private Spinner classSpinner,subjectSpinner,teacherSpinner;
	    /**
	     * Full-size photo target handed to the camera when external storage is mounted; read in
	     * onActivityResult and deleted once the resized copy is tagged.
	     */
	    private File tempImageFile;
	    /**
	     * The resized size is chosen per capture; subjectPosition is saved when moving to the
	     * preview and reapplied once by loadSubjects.
	     */
	    private int resizedWidth,resizedHeight,classPosition = 0,subjectPosition = 0;
	    private Location location;
	    /**
	     * True while the camera activity is open, so onPause keeps location updates running for
	     * the fix read on return; cleared when a capture returns RESULT_OK.
	     */
	    private Boolean capturing = false;
	    /**
	     * Chosen on each camera click; decides whether the result is read from tempImageFile or
	     * from the intent's "data" extra.
	     */
	    private boolean useFileCapture;
	    /**
	     * Keeps the teacher spinner listener from copying into the name field until the spinner is
	     * populated and the stored name restored.
	     */
	    private boolean teacherSpinnerReady=false;
	    /**
	     * Reads the count from AppStorage, then the keys "t_0" up to "t_(count-1)" from the
	     * "teacher" preferences. The set drops duplicates, so stored "A", "B", "A" with count 3
	     * gives two names, in the set's unspecified order; a missing key adds null once.
	     */
	    private ArrayList<String> getTeacherNames() {
	        int teachers = teacherStorage.getTotalTeachers(context);
	        SharedPreferences prefTeachers = context.getSharedPreferences("teacher", Context.MODE_PRIVATE);
	        Set<String> set=new HashSet<String>();
	        for (int i = 0;i<teachers; i++) {
	            set.add(prefTeachers.getString("t_" + i, null));
	        }
	        ArrayList<String> teacherList=new ArrayList<>(set);
	        return teacherList;
	    }
	    /**
	     * Resets the subject spinner to only the prompt row, whose id "0" is what the subject
	     * checks treat as nothing chosen; used when the class prompt is picked so no earlier
	     * subject list stays on screen.
	     */
	    private void populateSubjectSpinner(){
	        List<Map<String, String>> spinnerItems = new ArrayList<>();
	        Map<String, String> prompt = new HashMap<>();
	        prompt.put("id", "0");
	        prompt.put("name", "\u09ac\u09bf\u09b7\u09df \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
	        spinnerItems.add(prompt);
	        SimpleAdapter adapter = new SimpleAdapter(
	                getActivity(),
	                spinnerItems,
	                android.R.layout.simple_spinner_item,
	                new String[] {"name", "id" },
	                new int[] { android.R.id.text1, android.R.id.text2 });
	        subjectSpinner = rootView.findViewById(R.id.subjectSpinner);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        subjectSpinner.setAdapter(adapter);
	    }
	    /**
	     * The prompt is inserted at index 0 and the listener ignores position 0, so choosing the
	     * prompt never clears a typed name; any other choice copies the name into the editable
	     * field.
	     */
	    private void populateTeacherSpinner() {
	        ArrayList<String> teacherNames=getTeacherNames();
	        teacherNames.add(0,"\u09a8\u09be\u09ae \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
	        ArrayAdapter<String> teacherAdapter=new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, teacherNames);
	        teacherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        teacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                if (position!=0){
	                    if(teacherSpinnerReady){
	                        teacherNameEdit.setText(parent.getSelectedItem().toString());
	                    }
	                }
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {

	            }
	        });
	        teacherSpinner.setAdapter(teacherAdapter);
	        // Restores the name kept on the report, which matters when the view is rebuilt for the
	        // same fragment.
	        teacherNameEdit.setText(report.getTeacherName());
	        teacherSpinnerReady = true;
	    }

	    @Override
	    public void onDetach() {

	        super.onDetach();
	    }

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // The RealmResults held in fields belong to this instance and cannot be read after it
	        // closes; the next onCreateView opens a new one.
	        realm.close();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        try {
	            // Launching the camera pauses this fragment; updates are kept so the tracker can
	            // still supply a location when the photo comes back.
	            if (!capturing){
	                locationTracker.stopLocationUpdates();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Repaints every field's error state first, then requires nonzero class and subject ids, a
	     * non-empty student count and teacher name, and a stored photo. Only on success are the
	     * student count, teacher name and a class details id of 0 copied into the report. An
	     * exception while repainting is only logged, so a result is still returned.
	     */
	    public boolean isFormValid()
	    {
	        try {
	            highlightErrors();
	        }
	        catch (Exception e){
	            Log.e("ReportFormFragment", "validate: " + e.getLocalizedMessage() );
	        }
	        if(report.getClassId()!=0&&report.getSubjectId()!=0&&!studentNumEdit.getText().toString().isEmpty()&&!teacherNameEdit.getText().toString().isEmpty()&&report.getImageString()!=null){
	            report.setStudentNum(Integer.valueOf(studentNumEdit.getText().toString()));
	            report.setTeacherName(teacherNameEdit.getText().toString());
	            report.setClass_details_id(0);
	            return true;
	        }
	        return false;
	    }
	    /**
	     * Each check paints either the error or the normal background, so a field fixed since the
	     * last call is cleared. A missing photo also opens an error dialog; after a successful
	     * capture the image is already set, so the call made there only resets the camera button.
	     */
	    public void highlightErrors() {
	        if(report.getSubjectId()==0){
	            subjectSpinner.setBackgroundResource(R.drawable.bg_spinner_error);

	        }
	        else {
	            subjectSpinner.setBackgroundResource(R.drawable.bg_spinner);
	        }
	        if(report.getClassId()==0){
	            classSpinner.setBackgroundResource(R.drawable.bg_spinner_error);
	        }
	        else {
	            classSpinner.setBackgroundResource(R.drawable.bg_spinner);
	        }
	        if(studentNumEdit.getText().toString().isEmpty()){
	            studentNumEdit.setBackgroundResource(R.drawable.rounded_shape_error);
	        }
	        else {
	            studentNumEdit.setBackgroundResource(R.drawable.rounded_shape);
	        }
	        if(teacherNameEdit.getText().toString().isEmpty()){
	            teacherNameEdit.setBackgroundResource(R.drawable.rounded_shape_error);
	        }
	        else {
	            teacherNameEdit.setBackgroundResource(R.drawable.rounded_shape);
	        }

	        if(report.getImageString()==null){
	            cameraButton.setBackgroundResource(R.drawable.rounded_button_primary_error);
	            AppUtils.showErrorMessageDialog(getActivity(), "\u0995\u09cb\u09a8\u09cb \u099b\u09ac\u09bf \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09be \u09b9\u09df\u09a8\u09bf!", "\u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c7 \u0986\u09ac\u09be\u09b0 \"\u09aa\u09b0\u09ac\u09b0\u09cd\u09a4\u09c0 \u09a7\u09be\u09aa\" \u098f \u0995\u09cd\u09b2\u09bf\u0995 \u0995\u09b0\u09c1\u09a8\u0964", null);
	        }
	        else {
	            cameraButton.setBackgroundResource(R.drawable.rounded_button_primary);
	        }
	    }


	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	        StrictMode.setVmPolicy(builder.build());
	        teacherSpinnerReady=false;
	        locationTracker = new LocationTracker(getActivity());
	        locationTracker.checkLocationSettings();
	        locationTracker.logPrefix="Created by Report Form Fragment";
	        if (getArguments() != null) {
	            getArguments().getString("param1");
	            getArguments().getString("param2");
	        }
	        // One report per fragment instance; every spinner listener, the capture result and
	        // validation write into this object.
	        this.report = new ClassObservation();
	    }

	    /**
	     * Each user flag equal to 1 adds the class rows of one education level id (5, 6 or 7),
	     * appended in that order, so a user with two flags sees both groups. Each row packs its
	     * ids into "id_level" as "<id>_<level>", for example id 12 at level 6 becomes "12_6", and
	     * the prompt row is "0_0".
	     */
	    public void populateClassSpinner(View view) {
	        List<EducationLevel> userClasses = new ArrayList();
	        if (this.userInfo.getIsPrimary() == 1) {
	            for (EducationLevel item : this.classInfos) {
	                if (item.getEducation_level_id() == 5) {
	                    userClasses.add(item);
	                }
	            }
	        }
	        if (this.userInfo.getIsSecondary() == 1) {
	            for (EducationLevel item : this.classInfos) {
	                if (item.getEducation_level_id() == 6) {
	                    userClasses.add(item);
	                }
	            }
	        }
	        if (this.userInfo.getIsHigher() == 1) {
	            for (EducationLevel item : this.classInfos) {
	                if (item.getEducation_level_id() == 7) {
	                    userClasses.add(item);
	                }
	            }
	        }
	        List<Map<String, String>> spinnerItems = new ArrayList();
	        Map<String, String> prompt = new HashMap();
	        prompt.put("id_level", "0_0");
	        prompt.put("name", "\u09b6\u09cd\u09b0\u09c7\u09a3\u09bf \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
	        spinnerItems.add(prompt);
	        for (EducationLevel item : userClasses) {
	            Map<String, String> row = new HashMap();
	            row.put("id_level", item.getId() + "_" + item.getEducation_level_id());
	            row.put("name", item.getName());
	            spinnerItems.add(row);
	        }
	        SimpleAdapter adapter = new SimpleAdapter(getActivity(), spinnerItems, android.R.layout.simple_spinner_item, new String[]{"name", "id"}, new int[]{android.R.id.text1, android.R.id.text2});
	        this.classSpinner = view.findViewById(R.id.classSpinner);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        this.classSpinner.setAdapter(adapter);
	        this.classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
	                Map<String, String> selectedItem = (Map) adapterView.getSelectedItem();
	                // Unpacks the row key: "12_6" gives class 12 and level 6, while the prompt
	                // gives 0 and 0, which leaves the report's class id at 0 so validation fails.
	                String[] ids = selectedItem.get("id_level").split("_");
	                int classId = Integer.valueOf(ids[0]);
	                int levelId = Integer.valueOf(ids[1]);
	                className = selectedItem.get("name");
	                report.setClassId(classId);
	                report.setEducationLevelId(levelId);
	                // A real class rebuilds the subject list for the user's education type plus
	                // the chosen level and class; the prompt instead resets the subject spinner to
	                // its prompt row.
	                if (classId != 0) {
	                    classSpinner.setBackgroundResource(R.drawable.bg_spinner);
	                    loadSubjects(rootView, report.getEducationTypeId(), report.getEducationLevelId(), report.getClassId());
	                    return;
	                }
	                populateSubjectSpinner();
	            }

	            public void onNothingSelected(AdapterView<?> adapterView) {
	            }
	        });
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {


	        // Permissions are requested up front when setup is incomplete; the camera button
	        // checks again before every capture.
	        if (!AppUtils.isAllSetupReady(getContext())) {
	            AppUtils.setUpActivityPermissions(getActivity());
	        }
	        inflatedView = inflater.inflate(R.layout.fragment_report_form, container, false);
	        this.contentView = inflatedView;
	        this.rootView = inflatedView;
	        useFileCapture = false;
	        // The container's context is used for preferences, Realm initialisation and the
	        // adapters below.
	        context = container.getContext();
	        try {
	            getActivity().setTitle(getResources().getString(R.string.submit_report));
	        } catch (Exception e) {
	            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
	        }

	        teacherStorage=new AppStorage();
	        teacherNameEdit=inflatedView.findViewById(R.id.teachers_name);
	        cameraIcon=inflatedView.findViewById(R.id.camera_icon);
	        studentNumEdit=inflatedView.findViewById(R.id.studentNumEditText);
	        nextButton=inflatedView.findViewById(R.id.nextButton);
	        backButton=inflatedView.findViewById(R.id.backButton);
	        teacherSpinner=rootView.findViewById(R.id.teacherInputSpinner);
	        populateTeacherSpinner();
	        teacherNameEdit.setText(report.getTeacherName());
	        teacherSpinnerReady = true;
	        // Realm must be initialised before getDefaultInstance can return an instance.
	        Realm.init(context);
	        this.realm= Realm.getDefaultInstance();
	        this.classInfos = this.realm.where(EducationLevel.class).findAll();
	        // load() makes the query complete now, so the class loops read a filled result.
	        this.classInfos.load();
	        RealmQuery<InstituteUser> userInfoQuery =this.realm.where(InstituteUser.class);
	        // The stored user id is parsed to an Integer to match the integer "userId" field.
	        userInfoQuery.equalTo("userId",Integer.valueOf(teacherStorage.getUserId(context)));
	        this.userInfo = userInfoQuery.findFirst();

	        // Without a matching user only a toast is shown: the report gets no type, institute or
	        // user ids and the class spinner gets no adapter.
	        if(this.userInfo == null){
	            Toast.makeText(context, "Session Expired", Toast.LENGTH_SHORT).show();
	        }else {
	            this.report.setEducationTypeId(userInfo.getEducationTypeId());
	            this.report.setInstituteId(userInfo.getInstituteId());
	            this.report.setUserID(userInfo.getUserId());
	            new com.fenvitix.mmc.model.EducationLevel();
	            populateClassSpinner(this.inflatedView);
	        }
	        // These focus listeners only clear the error background once the field has text; error
	        // backgrounds are set only by highlightErrors.
	        studentNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (!hasFocus){
	                    if(!studentNumEdit.getText().toString().isEmpty())
	                    {
	                        studentNumEdit.setBackgroundResource(R.drawable.rounded_shape);
	                    }
	                }
	            }
	        });
	        teacherNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (!hasFocus){
	                    if(!teacherNameEdit.getText().toString().isEmpty())
	                    {
	                        teacherNameEdit.setBackgroundResource(R.drawable.rounded_shape);
	                    }
	                }
	            }
	        });

	        backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                getActivity().onBackPressed();
	            }
	        });
	        // isFormValid also copies the typed fields into the report, so the parcelled report
	        // already carries them. commitAllowingStateLoss commits even after state is saved, at
	        // the cost of losing the transaction if the activity is later restored.
	        nextButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (isFormValid())
	                {
	                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	                    Fragment previewFragment = new ReportPreviewFragment();
	                    Bundle arguments = new Bundle();
	                    arguments.putParcelable("report", report);
	                    arguments.putString("class_name", className);
	                    arguments.putString("subject_name", subjectName);
	                    previewFragment.setArguments(arguments);
	                    transaction.replace(R.id.content_frame, previewFragment);
	                    transaction.addToBackStack(null);
	                    transaction.commitAllowingStateLoss();
	                    // Recorded after the transaction; loadSubjects uses subjectPosition to
	                    // reselect the subject when the view is rebuilt.
	                    subjectPosition=subjectSpinner.getSelectedItemPosition();
	                    classPosition=classSpinner.getSelectedItemPosition();

	                }
	                else {
	                    AppUtils.showSnackbar(contentView, AppUtils.getFullInfoMessage());
	                }

	            }
	        });
	        reportPhoto = inflatedView.findViewById(R.id.report_photo);
	        // On a rebuilt view, the photo stored as Base64 on the report is decoded back into the
	        // preview image.
	        if (report.getImageString()!=null){
	            final byte[] decodedString = Base64.decode(report.getImageString(), Base64.DEFAULT);
	            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	            reportPhoto.setImageBitmap(decodedByte);
	            reportPhoto.setVisibility(View.VISIBLE);
	        }
	        cameraButton = inflatedView.findViewById(R.id.cameraButton);
	        cameraButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // Capture starts only when setup is ready and location is available, because
	                // the result handler needs a location fix to tag the photo.
	                if(!AppUtils.isAllSetupReady(getContext()))
	                {
	                    AppUtils.setUpActivityPermissions(getActivity());
	                }
	                else {
	                    if (!locationTracker.isLocationAvailable()) {
	                        locationTracker.showLocationDisabledDialog();
	                    } else {
	                        capturing = true;
	                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                        // With external storage mounted the camera writes a full-size photo to
	                        // temp_img.jpg at the storage root; otherwise it returns only the
	                        // small bitmap in the "data" extra.
	                        useFileCapture = AppUtils.isExternalStorageMounted();
	                        if (useFileCapture) {
	                            String temp_file_path = Environment.getExternalStorageDirectory() + "/temp_img.jpg";
	                            tempImageFile = new File(temp_file_path);
	                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
	                        }
	                        // The request code 1888 is what onActivityResult matches.
	                        startActivityForResult(intent, 1888);
	                    }
	                }
	            }
	        });
	        return inflatedView;
	    }

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Any other request or a cancelled capture is ignored, and capturing stays true in
	        // that case.
	        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
	            capturing = false;
	            Bitmap decodedBitmap=null;
	            if (useFileCapture) {
	                String picPath;
	                try {
	                    Log.e(TAG, "onActivityResult: bitmap decoding");
	                    picPath = tempImageFile.getAbsolutePath();
	                    // Decodes with sampling toward 350 by 262, the same size the photo is
	                    // scaled to below.
	                    decodedBitmap = AppUtils.decodeSampledBitmap(picPath, 350, 262);
	                } catch (FileNotFoundException e) {
	                    try {
	                        AppUtils.showMessageDialog(getActivity(), null, "\u09a4\u09cb\u09b2\u09be \u099b\u09ac\u09bf\u099f\u09bf \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf! \u0986\u09ac\u09be\u09b0 \u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09c1\u09a8\u0964");
	                    } catch (Exception e1) {
	                        Toast.makeText(getContext(), AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
	                    }
	                    return;
	                }
	                Log.d("SD Card", " YES");
	            } else {
	                Log.d("SD Card", " NO");
	                // With no extras the bitmap stays null, getWidth then throws, and the outer
	                // catch hides the preview and shows the retry message.
	                if (data != null && (data.getExtras()) != null) {
	                    decodedBitmap = (Bitmap) (data.getExtras()).get("data");
	                }
	            }
	            try {
	                // The resized copy is written to app-private storage and removed after being
	                // encoded.
	                File sd = new File(this.getContext().getFilesDir() + "/temp_img_resized.jpg");
	                FileOutputStream os = new FileOutputStream(sd);
	                // Wider than tall gives 350 by 262; taller or square gives 262 by 350.
	                // createScaledBitmap does not keep the ratio, so a 4000 by 3000 photo becomes
	                // 350 by 262 with almost no stretch.
	                if (decodedBitmap.getWidth() > decodedBitmap.getHeight()) {
	                    resizedWidth = 350;
	                    resizedHeight = 262;
	                } else {
	                    resizedWidth = 262;
	                    resizedHeight = 350;
	                }

	                Bitmap resizedBitmap = Bitmap.createScaledBitmap(decodedBitmap, resizedWidth, resizedHeight, true);
	                // JPEG quality 40 keeps the Base64 string stored on the report small.
	                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, os);
	                os.flush();
	                os.close();
	                try {
	                    // The stream is closed first so ExifInterface reads the complete file it
	                    // is about to rewrite.
	                    ExifInterface exif = new ExifInterface(sd.getAbsolutePath());
	                    // A null location makes the next line throw a NullPointerException, which
	                    // the outer catch handles, not the IOException catch.
	                    location = locationTracker.getLastLocation();
	                    double latitude, longitude;
	                    latitude = location.getLatitude();
	                    longitude = location.getLongitude();
	                    Log.d("Camera", location.toString());
	                    report.setLatitude(latitude);
	                    report.setLongitude(longitude);
	                    // The report date comes from the fix time, not the moment of capture.
	                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	                    String date = sdf.format(new Date(location.getTime()));
	                    report.setDatetime(date);
	                    // Builds degree, minute and millisecond-scaled second rationals. For
	                    // 23.7561: degree 23, minute floor(0.7561 × 60) = 45, second (23.7561 −
	                    // 23.75) × 3600000 = 21960, written as "21960.0/1000", or 21.96 seconds.
	                    int lat_degree = (int) Math.floor(latitude);
	                    int lat_minute = (int) Math.floor((latitude - lat_degree) * 60);
	                    double lat_second = (latitude - (lat_degree + lat_minute / 60.0)) * 3600000;
	                    int lon_degree = (int) Math.floor(longitude);
	                    int lon_minute = (int) Math.floor((longitude - lon_degree) * 60);
	                    double lon_second = (longitude - (lon_degree + lon_minute / 60.0)) * 3600000;
	                    String latitudeStr = lat_degree + "/1," + lat_minute + "/1," + lat_second + "/1000";
	                    String longitudeStr = lon_degree + "/1," + lon_minute + "/1," + lon_second + "/1000";
	                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeStr);
	                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeStr);
	                    // These replace the two tags set just above with
	                    // AppUtils.convertToExifCoordinate output; the last value set is what
	                    // saveAttributes writes.
	                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, AppUtils.convertToExifCoordinate(location.getLatitude()));
	                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, AppUtils.convertToExifCoordinate(location.getLongitude()));
	                    // Exactly 0 is labelled S, and on the longitude side W.
	                    if (location.getLatitude() > 0)
	                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
	                    else
	                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
	                    if (location.getLongitude() > 0)
	                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
	                    else
	                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
	                    // DATETIME holds the fix time as Date.toString() text.
	                    exif.setAttribute(ExifInterface.TAG_DATETIME, (new Date(location.getTime())).toString());
	                    // Rewrites the resized JPEG with the new tags before it is encoded.
	                    exif.saveAttributes();
	                    // The full-size camera file is deleted only after the resized copy is
	                    // tagged.
	                    if (useFileCapture) {
	                        tempImageFile.delete();
	                    }
	                    // The report stores the tagged JPEG as Base64; highlightErrors then clears
	                    // the camera button's error now that an image exists.
	                    report.setImageString(AppUtils.fileToBase64(sd));
	                    sd.delete();
	                    highlightErrors();

	                    // A green icon and the visible preview show that a photo is attached.
	                    Drawable yourdrawable = getResources().getDrawable(R.drawable.ic_camera_green);
	                    cameraIcon.setImageDrawable(yourdrawable);
	                    reportPhoto.setImageBitmap(resizedBitmap);
	                    reportPhoto.setVisibility(View.VISIBLE);
	                } catch (IOException e1) {
	                    e1.printStackTrace();
	                    reportPhoto.setVisibility(View.GONE);
	                    try {
	                        AppUtils.showSnackbar(contentView, AppUtils.getServerErrorRetryMessage());
	                    } catch (Exception e2) {
	                        Toast.makeText(getContext(), AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
	                    }
	                }
	            } catch (Exception e1) {
	                e1.printStackTrace();
	                reportPhoto.setVisibility(View.GONE);
	                try {
	                    AppUtils.showSnackbar(contentView, AppUtils.getServerErrorRetryMessage());
	                } catch (Exception e2) {
	                    Toast.makeText(getContext(), AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
	                }
	            }
	            Log.d("activity result", "finished");
	        }
	    }

	    /**
	     * Queries Realm by class_id, then keeps only rows whose level and type match, and puts a
	     * prompt row with id "0" first. The saved subjectPosition is applied, and the listener
	     * resets it to 0 once that position is selected. For example, 3 saved before the preview
	     * is reselected on return, then cleared, so a later class change starts at the prompt.
	     */
	    public void loadSubjects(View view, int educationType, int educationLevel, int classId) {
	        RealmQuery<EducationClass> subjectQuery = this.realm.where(EducationClass.class);
	        subjectQuery.equalTo("class_id", Integer.valueOf(classId));
	        this.subjects = subjectQuery.findAll();
	        this.subjects.load();
	        List<EducationClass> classSubjects = new ArrayList();
	        for (EducationClass item : this.subjects) {
	            if (item.getEducation_level_id() == educationLevel && item.getEducation_type_id() == educationType) {
	                classSubjects.add(item);
	            }
	        }
	        List<Map<String, String>> spinnerItems = new ArrayList();
	        Map<String, String> prompt = new HashMap();
	        prompt.put("id", "0");
	        prompt.put("name", "\u09ac\u09bf\u09b7\u09df \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
	        spinnerItems.add(prompt);
	        for (EducationClass item : classSubjects) {
	            Map<String, String> row = new HashMap();
	            row.put("id", String.valueOf(item.getId()));
	            row.put("name", item.getName());
	            spinnerItems.add(row);
	        }
	        SimpleAdapter adapter = new SimpleAdapter(getActivity(), spinnerItems, android.R.layout.simple_spinner_item, new String[]{"name", "id"}, new int[]{android.R.id.text1, android.R.id.text2});
	        this.subjectSpinner = view.findViewById(R.id.subjectSpinner);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        this.subjectSpinner.setAdapter(adapter);
	        this.subjectSpinner.setSelection(this.subjectPosition, true);
	        this.subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
	                if (i == subjectPosition) {
	                    subjectPosition = 0;
	                }
	                subjectSpinner.setBackgroundResource(R.drawable.bg_spinner);
	                Map<String, String> selectedItem = (Map) adapterView.getSelectedItem();
	                String id = selectedItem.get("id");
	                subjectName = selectedItem.get("name");
	                // The row id is parsed to an int; the prompt sets 0, which validation treats
	                // as no subject.
	                report.setSubjectId(Integer.valueOf(id));
	            }

	            public void onNothingSelected(AdapterView<?> adapterView) {
	            }
	        });
	    }

	    @Override
	    public void onAttach(Context context) {
	        // The host activity must implement the interface below, or attaching throws a
	        // RuntimeException.
	        super.onAttach(context);
	        if (context instanceof OnFragmentInteractionListener) {
	            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
	            return;
	        }
	        throw new RuntimeException(context.toString()
	                + " must implement OnFragmentInteractionListener");
	    }


	    /**
	     * Has no methods; it only marks which activities may host this fragment.
	     */
	    public interface OnFragmentInteractionListener {
	    }

}
