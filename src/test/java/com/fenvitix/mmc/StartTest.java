/*
 * Robolectric tests of SplashActivity's first start: it shows its loading and version texts,
 * copies education levels, classes and subjects into Realm, records the copied versions in
 * AppStorage, and then starts LoginActivity. Each test drives the splash through its lifecycle and
 * waits, through TestSupport.nextStarted or await, for what the splash does next. Firebase
 * references and the failReadsWith switch are changed only inside try blocks whose finally undoes
 * the change. The tests also cover a second resume during loading, a subject read made before the
 * copy, a start with unchanged versions and a failed read.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.realm.EducationClass;
import com.fenvitix.mmc.realm.EducationLevel;
import com.fenvitix.mmc.viewmodel.DataViewModel;
import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Restarting for each test drops any reports an earlier test posted, since the server
        // keeps them in memory for as long as it runs.
        TestSupport.restartServer();
    }

    @Test
    public void splashShowsLoadingTextAndVersion() {
        // Only create() is run, so the texts are read as onCreate leaves them, before start and
        // resume.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals("\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...", ((TextView) activity.findViewById(R.id.tv_loading_status)).getText().toString());
        assertEquals("1.6.0.200106", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void firstStartCopiesClassesAndSubjectsThenOpensLogin() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() has run create, start and resume; nextStarted then runs the main looper until
        // the next activity is started, and fails the test after about 1000 rounds otherwise.
        Intent next = TestSupport.nextStarted(activity);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        // The stored versions checked below are what the second-start test expects to make a
        // further copy unnecessary.
        assertEquals(6, realm.where(EducationLevel.class).findAll().size());
        assertEquals("\u09ac\u09be\u0982\u09b2\u09be", realm.where(EducationClass.class).equalTo("id", 4).findFirst().getName());
        assertEquals(3, new AppStorage().getClassVersion(activity));
        assertEquals(2, new AppStorage().getSubjectVersion(activity));
    }

    @Test
    public void resumingAgainWhileLoadingOpensLoginOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // pause().resume() runs onResume a second time while the first load may still be under
        // way.
        controller.pause().resume();
        // nextStarted takes the first start intent off the queue, so the assertion below sees only
        // a further one.
        TestSupport.nextStarted(controller.get());
        // settle runs 40 looper rounds, about 2 s of looper time, to give a duplicate start time
        // to appear.
        TestSupport.settle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void subjectsReadBeforeTheClassesAreCopiedAreCopiedToo() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // ViewModelProviders.of returns the activity's own ViewModel, so this subject read is made
        // in the model SplashActivity uses, and idle() lets it run before start and resume.
        ViewModelProviders.of(controller.get()).get(DataViewModel.class).getSubjectEntries();
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(controller.get()).getComponent().getClassName());
        // Subject version 2 shows the subjects were still copied and recorded despite the earlier
        // read.
        assertEquals(2, new AppStorage().getSubjectVersion(controller.get()));
    }

    @Test
    public void secondStartWithSameVersionsCopiesNothing() {
        TestSupport.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Adds entry 99 under classes without touching the stored versions, so only a start that
        // copied despite equal versions would bring it into Realm.
        FirebaseDatabase.getInstance().getReference("classes").child("99")
                .setValue(new com.fenvitix.mmc.model.EducationLevel(99, "new", 1, 6));
        try {
            TestSupport.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        } finally {
            // Removed in finally, even if the start fails, because setUp resets only the API
            // server and not this data.
            FirebaseDatabase.getInstance().getReference("classes").child("99").setValue(null);
        }
        // No level 99 in Realm shows the second start copied nothing.
        assertNull(Realm.getDefaultInstance().where(EducationLevel.class).equalTo("id", 99).findFirst());
    }

    @Test
    public void errorReadingVersionsShowsErrorDialog() {
        // Makes database reads fail with this message; the finally switches it off again so later
        // tests read normally.
        FirebaseDatabase.getInstance().failReadsWith("Permission denied");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // A failed read shows a dialog instead of starting an activity, so the test waits for
            // the dialog rather than using nextStarted.
            TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            FirebaseDatabase.getInstance().failReadsWith(null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // startsWith lets the dialog add text after the error message.
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("Permission denied"));
    }
}
