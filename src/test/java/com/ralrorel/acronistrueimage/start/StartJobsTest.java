/*
 * Drives the app's start flow through a scripted Host using text commands such as "tap", "type",
 * "swipe", "back" and "menu". Each test then checks which activity is showing, the text of a view
 * found by id, or the screen text a command returns. Before Device.host() is called, setUp points
 * the "standin.store" system property at a fresh temporary folder. Tests that need an existing
 * account call account() before host.start(), and a kept sign-in is written to SESSION beforehand.
 * Some tests push an engine state or a fragment result directly, then call host.settle() before
 * tapping the dialog that follows.
 */
package com.ralrorel.acronistrueimage.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.FeedbackActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.start.cloud.ResetPasswordFragment;
import com.ralrorel.acronistrueimage.start.cloud.StartCloudActivity;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.exceptions.PasswordResetException;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pt.ptempresas.cloudbackup.R;
import standin.Device;
import standin.Host;

/** Jobs 1-8: launch, intro tour, cloud sign-up, sign-in, password reset, backing out, feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
    /** The engine's session: the sample phone's own (stubs/device.json). */
    static final String SESSION = "device/5c3f9a17e20b4d86/session.json";

    /**
     * A new empty folder for each test, removed afterwards, so accounts and session files written
     * by one test never reach the next.
     */
    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() {
        // Set before Device.host() runs, so the property already names this test's folder when the
        // host is made.
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    /** An account the cloud already holds. */
    void account() throws Exception {
        // One account keyed by email with password "secret1". Tests type that password to succeed
        // and "wrong1" to fail.
        write("accounts.json", "{\"me@mail.com\": {\"password\": \"secret1\"}}");
    }

    void write(String name, String json) throws Exception {
        File file = new File(store.getRoot(), name);
        // Creates nested parents such as the directories in SESSION. For a top-level name the
        // parent is the store root, which already exists.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    String text(String id) {
        // Looks the view up by its id name and casts it to TextView. A view of another type throws
        // ClassCastException.
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The screen after the last command. */
    String run(String... commands) {
        // Stays null when no commands are given. Otherwise only the screen from the last command
        // is kept.
        String screen = null;
        for (String c : commands) screen = host.command(c);
        return screen;
    }

    EngineService engine() throws Exception {
        // Reaches the engine through the app component, so tests can push states into it or read
        // its current state.
        return AppContext.getAppComponent().getEngine().getEngine();
    }

    @Test
    public void job1_launchRoutesSignedOutUserToStartScreen() {
        // With nothing written to the store, launch stays on the start screen.
        host.start();
        assertEquals(StartActivity.class, host.activity().getClass());
    }

    @Test
    public void job1_launchWithKeptSessionStartsSignedIn() throws Exception {
        account();
        // The session names the same user and password as the account written just before.
        write(SESSION, "{\"user\": \"me@mail.com\", \"password\": \"secret1\"}");
        host.start();
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    @Test
    public void job2_tutorialPagesTurn() {
        host.start();
        // Each assertion reads the page title from the screen text returned by that one swipe, so
        // the title changes with each swipe direction.
        assertTrue(run("swipe pager").contains("title AppCompatTextView \"Protected\""));
        assertTrue(run("swipe pager right").contains("title AppCompatTextView \"Access from anywhere\""));
    }

    @Test
    public void job3_cloudLeadsToSignInAndSignUp() {
        host.start();
        // Sign-in and account creation both open StartCloudActivity. The action button's label
        // tells which form is shown.
        run("tap backup_to_cloud", "tap loginButton");
        assertEquals(StartCloudActivity.class, host.activity().getClass());
        assertEquals("Sign in", text("actionAccountButton"));
        // Back leaves the sign-in form for the screen that offers createAccount, as job 7 also
        // checks.
        run("back", "tap createAccount");
        assertEquals("Create account", text("actionAccountButton"));
    }

    @Test
    public void job4_signInShowsFailureThenRoutesToOnboarding() throws Exception {
        account();
        host.start();
        // The wrong password fails first and shows a snackbar. The form stays open, so the retry
        // further down only retypes the password.
        run("tap backup_to_cloud", "tap loginButton", "type loginEditText me@mail.com", "type passwordEditText wrong1",
                "tap actionAccountButton");
        assertEquals("Invalid email or password", text("snackbar_text"));
        run("type passwordEditText secret1", "tap actionAccountButton");
        assertEquals(OnBoardingDataToBackupActivity.class, host.activity().getClass());
    }

    @Test
    public void job4_malformedOrEmptyEmailIsRejectedOnLeavingTheField() {
        host.start();
        // Typing into the password field takes focus from the email field, which is when "me@" (no
        // domain) is checked.
        run("tap backup_to_cloud", "tap loginButton", "type loginEditText me@", "type passwordEditText secret1");
        assertEquals("Email address is not valid", text("textinput_error"));
        // The action button stays disabled while the email is invalid.
        assertFalse(host.find("actionAccountButton").isEnabled());
        // "type" with no text empties the field, and an empty email gets the same error.
        run("type loginEditText", "type passwordEditText secret1");
        assertEquals("Email address is not valid", text("textinput_error"));
    }

    @Test
    public void job5_signUpMakesAccountAndSignsIn() throws Exception {
        host.start();
        // "abc" (three characters) is refused as too short, while "secret1" (seven) is accepted in
        // the next step.
        run("tap backup_to_cloud", "tap createAccount", "type loginEditText new@mail.com", "type passwordEditText abc",
                "tap actionAccountButton");
        assertEquals("Password is too short", text("textinput_error"));
        run("type passwordEditText secret1", "tap actionAccountButton");
        assertEquals(OnBoardingDataToBackupActivity.class, host.activity().getClass());
        // Sign-up writes the engine session into the store; the file is read as UTF-8 to find the
        // new email.
        String session = new String(Files.readAllBytes(new File(store.getRoot(), SESSION).toPath()), StandardCharsets.UTF_8);
        assertTrue(session.contains("new@mail.com"));
    }

    @Test
    public void job5_existingAccountOffersSignIn() throws Exception {
        account();
        host.start();
        run("tap backup_to_cloud", "tap createAccount", "type loginEditText me@mail.com", "type passwordEditText secret1",
                "tap actionAccountButton");
        // Signing up with an email already in the store's accounts brings up a dialog. Its "Sign
        // in" button switches to the sign-in form and carries the email over.
        assertEquals("Account already exists", text("alertTitle"));
        run("tap Sign in");
        assertEquals("me@mail.com", text("loginEditText"));
        assertEquals("Sign in", text("actionAccountButton"));
    }

    @Test
    public void job5_unknownFailureRetriesSignUpAndLinksOpen() throws Exception {
        host.start();
        // Tapping the terms link returns screen text that records the VIEW intent it fires.
        assertTrue(run("tap backup_to_cloud", "tap createAccount", "type loginEditText new@mail.com",
                "type passwordEditText secret1", "tap terms_of_use").contains("VIEW https://www.example.com/en/terms-of-use/"));
        // This failure does not come from the store: the test hands the engine a SignUpFailed
        // state with UnknownFailure, and settle lets the Retry dialog appear. Retry resubmits the
        // same details, which then succeed.
        engine().onStateChanged(new ApplicationState("SignUpFailed",
                new ApplicationState.SignUpFailureDetails("new@mail.com", ApplicationState.SignUpFailureDetails.Reason.UnknownFailure)));
        host.settle();
        run("tap Retry");
        assertEquals(OnBoardingDataToBackupActivity.class, host.activity().getClass());
    }

    @Test
    public void job6_resetPasswordAnswersUnknownAndKnownAccount() throws Exception {
        account();
        host.start();
        // forgotPassword is tapped after typing an email that has no account in the store, so the
        // reset form rejects it with a field error.
        run("tap backup_to_cloud", "tap loginButton", "type loginEditText other@mail.com", "tap forgotPassword",
                "tap actionAccountButton");
        assertEquals("No account with this email address exists.", text("textinput_error"));
        run("type loginEditText me@mail.com", "tap actionAccountButton");
        assertEquals("A password reset link was sent to your email.", text("snackbar_text"));
        // After a successful reset the form returns to sign-in.
        assertEquals("Sign in", text("actionAccountButton"));
    }

    @Test
    public void job6_unknownResetFailureOffersRetry() throws Exception {
        account();
        host.start();
        run("tap backup_to_cloud", "tap loginButton", "type loginEditText me@mail.com", "tap forgotPassword");
        // The reset form lives in the R.id.content container. Calling done() with an
        // UnknownFailure exception imitates a failed reset without involving the store.
        ResetPasswordFragment form = (ResetPasswordFragment) ((FragmentActivity) host.activity())
                .getSupportFragmentManager().findFragmentById(R.id.content);
        form.done(new PasswordResetException(PasswordResetException.Reason.UnknownFailure));
        host.settle();
        // Retry runs the reset again against the store, where the account exists, so it succeeds.
        run("tap Retry");
        assertEquals("A password reset link was sent to your email.", text("snackbar_text"));
    }

    @Test
    public void job7_failedSignInSignsOutAndBackLeavesTheForm() throws Exception {
        account();
        host.start();
        run("tap backup_to_cloud", "tap loginButton", "type loginEditText me@mail.com", "type passwordEditText wrong1",
                "tap actionAccountButton");
        // A failed sign-in leaves the engine in the SignedOut state.
        assertEquals(ApplicationState.Value.SignedOut, engine().getApplicationState().Current);
        // The first back leaves the form without carrying the failure snackbar to the previous
        // screen.
        assertFalse(run("back").contains("snackbar_text"));
        assertEquals("Create account", text("createAccount"));
        // A second back returns to the start screen.
        run("back");
        assertEquals(StartActivity.class, host.activity().getClass());
    }

    @Test
    public void job8_feedbackOpensFromStartScreenMenu() {
        host.start();
        // The feedback menu item is reached from StartCloudActivity, and back from feedback
        // returns there.
        run("tap backup_to_cloud", "menu send_feedback");
        assertEquals(FeedbackActivity.class, host.activity().getClass());
        run("back");
        assertEquals(StartCloudActivity.class, host.activity().getClass());
    }
}
