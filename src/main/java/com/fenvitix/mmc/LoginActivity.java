/*
 * Presents a username and password form, checks it, and POSTs it with Volley. On a reply whose
 * status is "1" it stores the credentials, saves a user record in Realm, writes a profile to
 * Firebase Realtime Database, sets the Crashlytics user id, and opens MainActivity or
 * OfficerActivity depending on the group id. View fields are filled by LoginActivity_ViewBinding
 * through ButterKnife.bind in onCreate, which must run before any view is touched. Resources are
 * tied to the lifecycle: the Realm and request queue opened in onCreate are closed in onDestroy,
 * the connectivity monitor built in onResume is stopped in onPause, and requests tagged "login"
 * are cancelled in onStop. Tapping outside a focused field hides the keyboard, and a long press on
 * softBdLogo shows credits.
 */
package com.fenvitix.mmc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.model.UserInfo;
import com.fenvitix.mmc.realm.InstituteUser;

import io.realm.Realm;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity {

    private Realm realm;
    /**
     * Holds the activity itself, so the response callback can pass a Context to AppStorage where a
     * bare this would mean the anonymous listener.
     */
    private Context context = this;

    /**
     * These are filled from the login reply. They are fields rather than locals because the
     * anonymous Realm.Transaction classes read them after they are assigned.
     */
    private int userId, zilaId, userGroupId, instituteId, educationTypeId, divisionId, upazilaId, isPrimary, isSecondary, isHigher, appVersion;
    private String nameBn, userName, profileName;
    private AppStorage sessionHelper;
    private UserInfo userProfile;
    private DatabaseReference database;
    private app.connectivity.monitor.ConnectivityMonitor connectivityMonitor;
    private View rootView;
    /**
     * Used by the softBdLogo touch listener to time a press, in milliseconds, from ACTION_DOWN to
     * ACTION_UP.
     */
    private long touchDownTime;
    private long touchDuration;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = Volley.newRequestQueue( this );
        setContentView(R.layout.activity_login);
        // This must follow setContentView, because it fills softBdLogo and the other view fields
        // used below.
        ButterKnife.bind(this);
        rootView = findViewById(R.id.activity_login);
        // Realm.init has to come before getDefaultInstance. This instance is used for the user
        // write after login and is closed in onDestroy.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        sessionHelper = new AppStorage();
        database = FirebaseDatabase.getInstance().getReference();

        // Permit all policy
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        softBdLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_DOWN returns false so the layout keeps its own press handling. On
                // ACTION_UP, a press from t=1000 to t=4200 gives 3200 ms, which is at least 3000,
                // so the toast is shown and true consumes the UP, and the bound click listener
                // does not fire. Shorter presses return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchDuration = System.currentTimeMillis() - touchDownTime;

                    if ( touchDuration >= 3000 ) {
                        Toast.makeText(getApplicationContext(), AppUtils.CREDITS_TEXT, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the Realm and the request queue created in onCreate.
        super.onDestroy();
        realm.close();
        requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the monitor built in onResume. A new one is built on every resume.
        if (connectivityMonitor != null) connectivityMonitor.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityMonitor = AppUtils.buildInternetDialog( this );
    }

    @Override
    public void onStop(){
        super.onStop();

        try {
            // Only requests tagged "login" by performLogin are cancelled.
            if ( requestQueue != null ) requestQueue.cancelAll( "login" );
            // a cancelled request calls no listener, so its dialog is dismissed here
            if ( progressDialog != null ) progressDialog.dismiss();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    ImageView imageView2;
    TextView textView1;
    TextView textView2;
    EditText etUserName;
    EditText etPassword;
    Button forgetPasswordButton;
    Button signInButton;
    ImageView dsheLogo;
    ImageView a2iLogo;
    LinearLayout emailLoginForm;
    ScrollView loginForm;
    TextView textView4;
    LinearLayout softBdLogo;
    LinearLayout activityLogin;

    /**
     * One click handler serves every view bound in LoginActivity_ViewBinding. softBdLogo has no
     * case here, so its click does nothing. Validation sees the raw text, but the name sent has
     * spaces removed and is lower-cased, so " Ab C" is sent as "abc". The password is sent
     * unchanged.
     */
    public void onViewClicked( View view ) {

        switch ( view.getId() ) {
            case R.id.forget_password_button:
                startActivity(new Intent(this, PasswordResetActivity.class));
                break;

            case R.id.sign_in_button:
                if( validateInput(etUserName.getText().toString(), etPassword.getText().toString()) ) {
                    performLogin( etUserName.getText().toString().replace(" ","").toLowerCase(),
                            etPassword.getText().toString(), rootView);
                }
                break;

            case R.id.dshe_logo:
                // If opening the page fails, the error is caught and logged and a snackbar is
                // shown instead.
                try {
                    AppUtils.openUrl(this, "http://www.dshe.gov.bd/");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showSnackbar(rootView, "");
                }
                break;

            case R.id.a2i_logo:
                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setData( Uri.parse( "http://a2i.pmo.gov.bd/multimedia-classroom/" ) );
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in the order username, password, network. The first failure shows its own
     * snackbar and returns false, so only one message appears and no request is made.
     */
    private boolean validateInput( String username, String password ) {

        if(username.isEmpty()) {
            AppUtils.showSnackbar( rootView, AppUtils.USERNAME_REQUIRED_MESSAGE );
            return false;
        }

        if(password.isEmpty()) {
            AppUtils.showSnackbar( rootView, AppUtils.PASSWORD_REQUIRED_MESSAGE );
            return false;
        }

        if( !AppUtils.isNetworkAvailable( this ) ) {
            AppUtils.showSnackbar( rootView, AppUtils.getNoInternetMessage());
            return false;
        }

        return true;
    }

    /**
     * Shows a progress dialog the user cannot cancel, then queues a POST whose form body comes
     * from getParams. Both listeners dismiss the dialog. It is kept in a field so onStop can reach
     * it.
     */
    private void performLogin(final String userName, final String userPassword, final View view ) {

        progressDialog = ProgressDialog.show(this, "\u09b2\u0997 \u0987\u09a8", "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...", false, false);

        Request<String> request = new StringRequest( Request.Method.POST, AppUtils.LOGIN_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse( String response ) {

                        AppUtils.logAnalyticsEvent( LoginActivity.this, AppUtils.AnalyticsEvent.API, AppUtils.LOGIN_URL);
                        Log.d( "Response", response );

                        try {
                            JSONObject jsonResponse = new JSONObject( response );
                            // Success means the string "1" in "status"; anything else goes to the
                            // else branch with the server's "message". A missing key or a
                            // non-numeric id makes getString or parseInt throw, and the outer
                            // catch shows the retry message.
                            if ( jsonResponse.getString( "status" ).equals( "1" ) ) {

                                // Credentials are saved before the rest of the reply is parsed, so
                                // they stay stored even if a later step throws.
                                final SharedPreferences.Editor editor = getSharedPreferences( "login", Context.MODE_PRIVATE ).edit();
                                editor.putString( "username", userName );
                                editor.putString( "password", userPassword );
                                editor.apply();

                                userId = Integer.parseInt( jsonResponse.getString( "user_id" ) );
                                nameBn = jsonResponse.getString( "name_bn" );
                                zilaId = Integer.parseInt( jsonResponse.getString( "zila_id" ) );
                                userGroupId = Integer.parseInt( jsonResponse.getString( "user_group_id" ) );

                                try {
                                    appVersion = 31;
                                }catch (Exception e){

                                }

                                // The group id decides which fields are read and which
                                // constructors are used: 20 reads institute and area ids, and 13
                                // reads user_name and profile_name. For any other id neither
                                // branch runs. If userProfile is still null, setLoginTime below
                                // throws into the outer catch and no screen is opened.
                                if (userGroupId == 20) {
                                    instituteId = Integer.parseInt(jsonResponse.getString("institute_id"));
                                    educationTypeId = Integer.parseInt(jsonResponse.getString("education_type_id"));
                                    divisionId = Integer.parseInt(jsonResponse.getString("div_id"));
                                    upazilaId = Integer.parseInt(jsonResponse.getString("upazila_id"));
                                    isPrimary = Integer.parseInt(jsonResponse.getString("is_primary"));
                                    isSecondary = Integer.parseInt(jsonResponse.getString("is_secondary"));
                                    isHigher = Integer.parseInt(jsonResponse.getString("is_higher"));
                                    userProfile = new UserInfo( userId, userGroupId, nameBn, instituteId, educationTypeId, divisionId, zilaId, upazilaId, isPrimary, isSecondary, isHigher,appVersion );
                                    realm.executeTransaction( new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            // copyToRealmOrUpdate inserts the record or replaces
                                            // the one with the same primary key, and
                                            // executeTransaction commits it.
                                            realm.copyToRealmOrUpdate(new InstituteUser(userId, userGroupId, nameBn, instituteId, educationTypeId, divisionId, zilaId, upazilaId, isPrimary, isSecondary, isHigher));
                                        }
                                    });
                                }
                                else if ( userGroupId == 13){
                                    // Inside this listener the bare name userName is
                                    // performLogin's lower-cased parameter, which hides the field,
                                    // so the field is written through LoginActivity.this.
                                    LoginActivity.this.userName = jsonResponse.getString("user_name");
                                    profileName = jsonResponse.getString("profile_name");
                                    userProfile = new UserInfo( userId, LoginActivity.this.userName, profileName, userGroupId, nameBn, zilaId, appVersion );
                                    realm.executeTransaction( new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.copyToRealmOrUpdate(new InstituteUser(userId, LoginActivity.this.userName, profileName, userGroupId, nameBn, zilaId));
                                        }
                                    });
                                }

                                // Session details are added before the profile is written to
                                // Firebase, so the stored record carries them.
                                userProfile.setLoginTime( sessionHelper.getCurrentTimestamp() );
                                userProfile.setNetworkInformation( sessionHelper.getConnectionInfo(context) );
                                userProfile.setDeviceInformation( sessionHelper.getDeviceInfo() );
                                sessionHelper.saveUser( context, userName, userPassword, userId, nameBn, userGroupId );

                                // The same sanitized name keys the Firebase "users" child and the
                                // Crashlytics identifier.
                                String key = sessionHelper.sanitizeKey( userName );
                                database.child("users" ).child( key ).setValue( userProfile );

                                Crashlytics.setUserIdentifier( sessionHelper.sanitizeKey( userName ) );

                                // finish removes the login screen, so Back from the next screen
                                // does not return here.
                                progressDialog.dismiss();

                                if(userProfile.getUserGroupId() == 20)
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                else if(userProfile.getUserGroupId() == 13)
                                    startActivity(new Intent(LoginActivity.this, OfficerActivity.class));

                                finish();
                            }
                            else {
                                progressDialog.dismiss();
                                // If the snackbar fails, a toast is used instead. A JSONException
                                // from reading "message" in that fallback reaches the outer catch.
                                try {
                                    AppUtils.showSnackbar( view, jsonResponse.getString( "message" ) );
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            // Parse, storage and Firebase failures all end here: the dialog closes
                            // and a retry message is shown, as a snackbar or, failing that, a
                            // toast.
                            Log.e("LoginActivity", "onResponse: " +e.getLocalizedMessage());
                            e.printStackTrace();
                            progressDialog.dismiss();
                            try {
                                AppUtils.showSnackbar(view, AppUtils.getServerErrorRetryMessage());
                            } catch (Exception e2) {
                                Toast.makeText(getApplicationContext(), AppUtils.getServerErrorRetryMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse( VolleyError error ) {
                        // Volley calls this for timeouts, connection failures and error HTTP
                        // replies. AppUtils.getErrorMessage builds the text that is shown.
                        error.printStackTrace();
                        progressDialog.dismiss();
                        try {
                            AppUtils.showMessageDialog(LoginActivity.this, null, AppUtils.getErrorMessage(error));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body. Hashtable would throw on a null
                // value, but both values are Strings taken from the fields' text.
                Map<String, String> params = new Hashtable<>();
                params.put( "username", userName );
                params.put( "password", userPassword );
                return params;
            }
        };

        // The "login" tag is what onStop cancels by.
        request.setRetryPolicy( AppUtils.createRetryPolicy( 20000 ) );
        request.setTag("login" );
        requestQueue.add( request );
    }
}
