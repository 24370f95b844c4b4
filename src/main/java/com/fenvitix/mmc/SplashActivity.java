/*
 * Startup screen. It first asks Play for an in-app update, then loads stored data versions through
 * DataViewModel, refreshes stale class or subject lists into Realm, and finally logs in with saved
 * credentials and opens a screen chosen by user group. routeByVersion is re-entered after each
 * sync: a class-version mismatch is handled first, then a subject mismatch, and only when both
 * match does checkLocalLoginData run. classesLoaded and subjectsLoaded gate that login step. The
 * Realm instance lives from onCreate to onDestroy.
 */
package com.fenvitix.mmc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenvitix.mmc.api.ApiProvider;
import com.fenvitix.mmc.api.ApiService;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.model.ClassEntry;
import com.fenvitix.mmc.model.DataVersions;
import com.fenvitix.mmc.model.EducationLevel;
import com.fenvitix.mmc.model2.UserProfile;
import com.fenvitix.mmc.realm.EducationClass;
import com.fenvitix.mmc.viewmodel.DataViewModel;

import app.connectivity.monitor.ConnectivityMonitor;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Wait applied in checkLocalLoginData before the saved-credential check.
     */
    private int splashDelayMillis = 1500; /* 1.5 seconds */
    private AppStorage prefManager;
    private String username;
    private String password;
    private Context context = this;
    private Realm realm;
    private ApiService apiService;
    /**
     * Filled by the DataVersions observer. classVersion and subjectVersion are compared with the
     * values saved in AppStorage and written back once their sync finishes.
     */
    private long classVersion = 0;
    private long levelVersion = 0;
    private long typeVersion = 0;
    private long subjectVersion = 0;

    /**
     * Both start true, so when no sync is needed the gate in checkLocalLoginData passes at once. A
     * flag goes false when its sync starts and true inside that sync's transaction.
     */
    private boolean classesLoaded = true;
    private boolean subjectsLoaded = true;
    private List<EducationLevel> classList;
    private List<ClassEntry> subjectList;
    DataViewModel dataViewModel;
    TextView tvLoadingStatus;
    TextView tvVersion;

    private ConnectivityMonitor connectivityMonitor;

    private void routeByVersion() {
        // Class is checked before subject. Example: saved class version 4 and fetched 5 gives
        // route 1 even if subjects differ too. After syncClassData saves 5, the next pass compares
        // subjects, and when both match, route 3 starts login.
        int versionRoute = classVersion != prefManager.getClassVersion(this.context)? 1 :
                subjectVersion != prefManager.getSubjectVersion(this.context)? 2 : 3;

        switch (versionRoute) {
            case 1:
                tvLoadingStatus.setText("\u09b6\u09cd\u09b0\u09c7\u09a3\u09bf\u09b0 \u09a1\u09c7\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
                classesLoaded = false;
                // The observer feeds syncClassData, which saves the new class version and calls
                // routeByVersion again, so this branch is not taken twice in a row for the same
                // versions.
                dataViewModel.getEducationLevels().observe(this, new Observer<List<EducationLevel>>() {
                    @Override
                    public void onChanged(List<EducationLevel> educationLevels) {
                        classList = educationLevels;
                        syncClassData();
                    }
                });
                break;
            case 2:
                tvLoadingStatus.setText("\u09ac\u09bf\u09b7\u09df\u09c7\u09b0 \u09a1\u09c7\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
                subjectsLoaded = false;
                // Same pattern as the class branch: each emission is written to Realm by
                // syncSubjectData, which then routes onward.
                dataViewModel.getSubjectEntries().observe(this, new Observer<List<ClassEntry>>() {
                    @Override
                    public void onChanged(List<ClassEntry> classEntries) {
                        subjectList = classEntries;
                        syncSubjectData();
                    }
                });
                break;
            case 3:
                checkLocalLoginData();
                break;
        }
    }

    private void loginWithSavedCredentials() {
        tvLoadingStatus.setText("\u09b2\u0997\u0987\u09a8 \u09b9\u099a\u09cd\u099b\u09c7...");
        apiService.login(username, password)
                .enqueue(new Callback<UserProfile>() {
                    @Override
                    public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                        AppUtils.logAnalyticsEvent(SplashActivity.this, AppUtils.AnalyticsEvent.API, response.raw().request().url().toString());

                        // Requires a successful reply with code exactly 200. Status 1 then routes
                        // by group, any other status goes to LoginActivity, and a failed HTTP
                        // reply shows a dialog whose button closes this screen.
                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body().getStatus() == 1) {
                                final int userGroup = response.body().getUserGroupId();
                                // Writes login time, connection info and a fixed version code
                                // under users/<sanitized username> in Firebase Realtime Database
                                // before navigating.
                                DatabaseReference user = FirebaseDatabase.getInstance().getReference("users").child(prefManager.getSanitizedUsername(context));
                                user.child("loginTime").setValue(prefManager.getCurrentTimestamp());
                                user.child("networkInformation").setValue(prefManager.getConnectionInfo(context));
                                user.child("versionCode").setValue(31);
                                // Only groups 20 and 13 lead to a screen. Each one finishes the
                                // splash so back does not return to it.
                                if (userGroup == 20) {
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                } else if (userGroup == 13) {
                                    startActivity(new Intent(SplashActivity.this, OfficerActivity.class));
                                    finish();
                                }
                            } else {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                        } else {
                            AppUtils.showHttpErrorDialog(SplashActivity.this, response, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfile> call, Throwable t) {
                        // Network or parsing failure: the dialog shows the throwable's message
                        // followed by fixed text, and closing it finishes the activity.
                        AppUtils.showErrorMessageDialog(
                                SplashActivity.this, null,
                                t.getMessage() + "\n\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09b8\u0982\u09af\u09cb\u0997 \u09b8\u09cd\u09a5\u09be\u09aa\u09a8\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u099a\u09cd\u099b\u09c7\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a8 \u09aa\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    }
                });
    }

    private void observeDataVersions() {
        // observed once: an observer added on each resume would route and log in once more
        if (dataViewModel.getDataVersions().hasObservers()) return;
        tvLoadingStatus.setText("\u09a1\u09c7\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
        // Registered before the version observer; an error emission shows a dialog that finishes
        // the activity when dismissed.
        dataViewModel.getVersionError().observe(this, new Observer< String >() {
            @Override
            public void onChanged(String s) {
                Crashlytics.log(Log.ERROR, TAG, "Error getting data version from local db: " + s);
                AppUtils.showErrorMessageDialog(SplashActivity.this, null, s, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });

        dataViewModel.getDataVersions().observe(this, new Observer<DataVersions>() {
            @Override
            public void onChanged(DataVersions dataVersions) {
                // Each emission copies all four versions and then routes, so a new DataVersions
                // value restarts the class/subject comparison.
                classVersion = dataVersions.getClassVersion();
                levelVersion = dataVersions.getLevelVersion();
                typeVersion = dataVersions.getTypeVersion();
                subjectVersion = dataVersions.getSubjectVersion();
                routeByVersion();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Crashlytics.log(Log.ERROR, TAG, "onActivityResult: play app update check step 5");

        // Request code 1 matches the startUpdateFlowForResult calls in onResume. A result other
        // than OK only shows an information dialog here. Data loading is started by the next
        // onResume, which runs the update check again.
        if (requestCode == 1) {
            Crashlytics.log(Log.ERROR, TAG, "onActivityResult: play app update check step 6");

            if (resultCode != RESULT_OK) {
                Crashlytics.log(Log.ERROR, TAG, "onActivityResult: play app update check step 7");
                Crashlytics.log(Log.ERROR, TAG, "App update flow failed! Result code: " + resultCode);
                try {
                    AppUtils.showInfoMessageDialog(this, "\u0985\u09cd\u09af\u09be\u09aa \u0986\u09aa\u09a1\u09c7\u099f \u09b8\u09ab\u09b2 \u09b9\u09df\u09a8\u09bf!", "\u0985\u09cd\u09af\u09be\u09aa\u09c7\u09b0 \u09b8\u09ac \u0995\u09bf\u099b\u09c1 \u09a0\u09bf\u0995 \u09ae\u09a4 \u0995\u09be\u099c \u0995\u09b0\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09c1\u09a8\u0964", null);
                } catch (Exception e) {
                    Crashlytics.log(Log.ERROR, TAG, "Cannot show app update alert dialog: " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new AppStorage();

        setContentView(R.layout.activity_splash);
        // Fills tvLoadingStatus and tvVersion through SplashActivity_ViewBinding. It must come
        // after setContentView and before the setText calls below.
        ButterKnife.bind(this);

        apiService = ApiProvider.getService();

        // Realm must be initialised before getDefaultInstance. This instance is the one
        // syncClassData and syncSubjectData write through, and onDestroy closes it.
        Realm.init(this);

        realm = Realm.getDefaultInstance();

        // ViewModelProviders.of(this) returns the same DataViewModel across configuration changes,
        // so its LiveData keeps its observers' owner-scoped lifecycle.
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);

        tvLoadingStatus.setText("\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
        tvVersion.setText("1.6.0.200106");

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The fetch is not awaited; the XML defaults apply until a fetched set is activated.
        mFirebaseRemoteConfig.fetchAndActivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
            // Stops the monitor built at the end of onResume; a new one is built on every resume.
            if (this.connectivityMonitor != null) {
                this.connectivityMonitor.stop();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Every outcome except a successfully started update flow ends in
        // observeDataVersions, whose own guard keeps its observers from being added twice.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 1");

        tvLoadingStatus.setText("\u0986\u09aa\u09a1\u09c7\u099f \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09b9\u099a\u09cd\u099b\u09c7...");

        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 6");
                if (task.isSuccessful()) {
                    final AppUpdateInfo appUpdateInfo = task.getResult();
                    Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 2.1: " + appUpdateInfo.updateAvailability());
                    Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 2.2: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));

                    // An available update that allows the immediate type starts the flow; an
                    // update already in progress is resumed the same way with the same request
                    // code. If the intent cannot be sent, loading continues without the update.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 3");
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Crashlytics.log(Log.ERROR, TAG, "App update request failed: " + e.getMessage());
                            observeDataVersions();
                        }
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 4");
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Crashlytics.log(Log.ERROR, TAG, "App update resume failed: " + e.getMessage());
                            observeDataVersions();
                        }
                    } else {
                        observeDataVersions();
                    }
                } else {
                    Crashlytics.log(Log.ERROR, TAG, "onResume: play app update check step 8: " + task.getException().getMessage());
                    observeDataVersions();
                }
            }
        });

        this.connectivityMonitor = AppUtils.buildInternetDialog(this);
    }

    public void checkLocalLoginData() {
        // Both flags must be true. The normal path here is routeByVersion's third case, after
        // every needed sync has finished.
        if (classesLoaded && subjectsLoaded) {
            Log.e("SplashActivity", "checkLocalLoginData: I am Ready");
            // After splashDelayMillis, a saved username leads to a login with saved credentials;
            // no username, or any exception while reading the stored values, leads to
            // LoginActivity and finishes this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (prefManager.getUsername(context) != null) {
                            username = prefManager.getUsername(context);
                            password = prefManager.getPassword(context);
                            Log.e(TAG, "username: " + username);

                            loginWithSavedCredentials();

                        } else {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        e.printStackTrace();
                        startActivity(intent);
                        finish();
                    }
                }
            }, splashDelayMillis);
        } else {
            Log.e("SplashActivity", "checkLocalLoginData: I am Not Ready");
        }
    }

    public void syncClassData() {
        tvLoadingStatus.setText("\u09b6\u09cd\u09b0\u09c7\u09a3\u09bf\u09b0 \u09a1\u09c7\u099f\u09be \u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09a3 \u09b9\u099a\u09cd\u099b\u09c7...");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // copyToRealmOrUpdate upserts by primary key, so a level already stored with the
                // same id is replaced rather than duplicated.
                for (final EducationLevel educationLevel : classList) {
                    //--- add all of the class (local database) ---
                    bgRealm.copyToRealmOrUpdate(new com.fenvitix.mmc.realm.EducationLevel(educationLevel.getId(), educationLevel.getName(),
                            educationLevel.getEducation_type_id(), educationLevel.getEducation_level_id()));
                }
                // The flag and saved version are set inside the transaction. executeTransaction
                // runs synchronously, so the routeByVersion call below already sees a matching
                // class version.
                classesLoaded = true;
                prefManager.saveClassVersion(context, classVersion);
            }
        });
        routeByVersion();
    }

    public void syncSubjectData() {
        tvLoadingStatus.setText("\u09ac\u09bf\u09b7\u09df\u09c7\u09b0 \u09a1\u09c7\u099f\u09be \u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09a3 \u09b9\u099a\u09cd\u099b\u09c7...");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Each ClassEntry becomes an EducationClass row, upserted by primary key the same
                // way as levels.
                for (final ClassEntry classEntry : subjectList) {
                    //--- add all of the subjects (local database) ---
                    bgRealm.copyToRealmOrUpdate(new EducationClass(classEntry.getId(), classEntry.getName(), classEntry.getClass_id(),
                            classEntry.getEducation_type_id(), classEntry.getEducation_level_id()));
                }
                subjectsLoaded = true;
                prefManager.saveSubjectVersion(context, subjectVersion);
                // Routes onward once the saved subject version matches, moving to login if the
                // class version also matches.
                routeByVersion();
            }
        });
    }
}
