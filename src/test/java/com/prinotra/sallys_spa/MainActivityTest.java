/*
 * Checks MainActivity's bridges between the native game and Android under Robolectric.
 * ShadowCPPInterface replaces the native methods and records each call for the tests to read. Play
 * Games and Firebase are stub classes that write to Log, so most assertions read ShadowLog by tag.
 * Each test starts from a signed-out account, an empty call list, no achievement progress and a
 * freshly set up activity. System.err is captured because MainActivity prints some errors there.
 * Work that MainActivity posts runs only when idle() drains the main looper.
 */
package com.prinotra.sallys_spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Binding ShadowCPPInterface keeps native calls from needing a real library, so they run on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCPPInterface.class)
public class MainActivityTest {

    /**
     * These are location names the game uses. MainActivity turns them into ids, which the stubs
     * log as placeholder_achievement_id and placeholder_leaderboard_id; an unknown name sends
     * nothing.
     */
    private static final String ACHIEVEMENT = "achievement_location_first_treatment";
    private static final String LEADERBOARD = "leaderboard_location_score";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * err collects System.err output, and systemErr keeps the real stream so that restoreErr can
     * put it back after each test.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final PrintStream systemErr = System.err;

    @Before
    public void start() {
        // The recorded calls, the stub's signed-in account and the achievement progress are all
        // static, so each must be reset or one test's state leaks into the next.
        ShadowCPPInterface.calls.clear();
        // The sign-in stub ignores both arguments, and signOut clears its shared account.
        GoogleSignIn.getClient(null, null).signOut();
        // Cleared so that "sent only if higher" starts from nothing in every test.
        MainActivity.AchievementTask.mPrevious.clear();
        // Installed before setup so that messages printed while the activity starts are captured
        // too.
        System.setErr(new PrintStream(err, true));
        // setup() runs create through resume and makes the activity visible, so the view is laid
        // out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void restoreErr() {
        System.setErr(systemErr);
    }

    /**
     * Runs everything posted to the main looper, which Robolectric's paused looper holds until
     * asked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins every message logged under a tag, one per line, so exact sequences can be compared. A
     * tag with no messages gives an empty string.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private int windowFlags() {
        return activity.getWindow().getAttributes().flags;
    }

    /** Answers the started sign-in screen: with the account's name, or with no Intent (cancelled). */
    private void answerSignIn(String player) {
        // Taking the next request removes it, so each call answers one sign-in screen once.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // A null Intent makes the sign-in stub fail as cancelled; otherwise the stub signs in the
        // named account.
        Intent result = player == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, player);
        // RESULT_OK is sent even for a cancel, because the stub judges only by the Intent's
        // account name.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Signs in as "player", the name that the client stubs put at the start of every logged line.
     */
    private void signIn() {
        MainActivity.signIn(false);
        idle();
        answerSignIn("player");
    }

    @Test
    public void startShowsTheGameFullscreenAndTriesSilentSignIn() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GL2View);
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ShadowCPPInterface.calls.contains("setAssets(" + activity.getFilesDir().getAbsolutePath() + ")"));
        assertTrue(ShadowCPPInterface.calls.contains("setVersion(1.0)"));
        assertTrue(ShadowCPPInterface.calls.contains("onResume()"));
        assertTrue(logs("FMOD").contains("init"));
        // Silent sign-in fails because @Before signed the stub's account out.
        assertTrue(logs("SPA").contains("signInSilently(): failure"));
        assertFalse(MainActivity.isSignedIn());
    }

    @Test
    public void pauseResumeAndQuitReachTheGameAndAudio() {
        controller.pause();
        assertTrue(ShadowCPPInterface.calls.contains("onPause()"));
        ShadowCPPInterface.calls.clear();
        controller.resume();
        assertTrue(ShadowCPPInterface.calls.contains("onResume()"));
        // Back must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Destroy must reach both the native game and audio, which logs close under FMOD.
        controller.pause().stop().destroy();
        assertTrue(ShadowCPPInterface.calls.contains("destroy()"));
        assertTrue(logs("FMOD").contains("close"));
    }

    @Test
    public void signInConnectsAndTheNextResumeSignsInSilently() {
        signIn();
        assertTrue(MainActivity.isSignedIn());

        // Pause then resume tries silent sign-in again, which now succeeds because the stub keeps
        // the account from the interactive sign-in.
        controller.pause().resume();
        idle();
        assertTrue(logs("SPA").contains("signInSilently(): success"));
    }

    @Test
    public void cancelledSignInLogsTheMessageAndStaysSignedOut() {
        MainActivity.signIn(false);
        idle();
        answerSignIn(null);
        assertFalse(MainActivity.isSignedIn());
        // The logged text is the status message followed directly by signin_failure, with no
        // separator.
        assertTrue(logs("SPA").contains("sign-in cancelled" + activity.getString(R.string.signin_failure)));
    }

    @Test
    public void achievementProgressIsCappedSentOnlyHigherAndUnlockedAt100() {
        // Before any sign-in, progress reaches no achievements client.
        MainActivity.unlockAchievement(ACHIEVEMENT, 40f);
        idle();
        assertEquals("", logs(AchievementsClient.class.getSimpleName()));

        signIn();
        // 40.9 is sent truncated to 40 steps. 30 is lower and sends nothing, and an unknown
        // location sends nothing.
        MainActivity.unlockAchievement(ACHIEVEMENT, 40.9f);
        MainActivity.unlockAchievement(ACHIEVEMENT, 30f);
        MainActivity.unlockAchievement("no_such_location", 50f);
        idle();
        assertEquals("player setSteps placeholder_achievement_id 40\n", logs("AchievementsClient"));

        // 150 is capped to 100 steps, and reaching 100 also unlocks the achievement.
        MainActivity.unlockAchievement(ACHIEVEMENT, 150f);
        idle();
        assertEquals("player setSteps placeholder_achievement_id 40\n"
                + "player setSteps placeholder_achievement_id 100\n"
                + "player unlock placeholder_achievement_id\n", logs("AchievementsClient"));
    }

    @Test
    public void scoreIsSubmittedTimesAMillion() {
        signIn();
        // A score of 7 reaches the leaderboard as 7 × 1,000,000 = 7000000.
        MainActivity.sendScore(LEADERBOARD, 7);
        idle();
        assertEquals("player submitScore placeholder_leaderboard_id 7000000\n", logs("LeaderboardsClient"));
    }

    @Test
    public void playGamesScreenSignsInFirstThenOpens() {
        // true selects leaderboards. While signed out, the sign-in screen opens first, and the
        // leaderboards screen starts only after it is answered.
        MainActivity.showPlayGames(true);
        idle();
        answerSignIn("player");
        assertEquals(LeaderboardsClient.ACTION_SHOW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Now signed in, false opens the achievements screen straight away.
        MainActivity.showPlayGames(false);
        idle();
        assertEquals(AchievementsClient.ACTION_SHOW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void playGamesScreenThatCannotOpenShowsTheErrorDialog() {
        signIn();
        // With this set, startActivity throws ActivityNotFoundException for Intents that nothing
        // resolves, which here includes the Play Games screen.
        shadowOf(activity.getApplication()).checkActivities(true);
        MainActivity.showPlayGames(true);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the failure with status 0 and the exception class.
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("Play Games could not open: "));
        assertTrue(message, message.contains("(status 0, android.content.ActivityNotFoundException"));
    }

    @Test
    public void analyticsEventTypesTheJsonValues() {
        // Numbers become Double and number arrays double[]. A boolean is passed as the String
        // "true", and string arrays and empty arrays become String[].
        MainActivity.analyticsEvent("level_end",
                "{\"lvl\":3,\"ok\":true,\"t\":[1,2],\"names\":[\"a\",\"b\"],\"none\":[]}");
        String logged = logs("FirebaseAnalytics");
        assertTrue(logged, logged.startsWith("level_end "));
        assertTrue(logged, logged.contains("lvl=3.0 (Double)"));
        assertTrue(logged, logged.contains("ok=true (String)"));
        assertTrue(logged, logged.contains("t=[1.0, 2.0] (double[])"));
        assertTrue(logged, logged.contains("names=[a, b] (String[])"));
        assertTrue(logged, logged.contains("none=[] (String[])"));

        // Malformed JSON is printed to System.err together with its text, and nothing throws.
        MainActivity.analyticsEvent("level_end", "{lvl");
        assertTrue(err.toString().contains("invalid json formatting {lvl"));
    }

    @Test
    public void databaseDocumentGetsUserAndTimestamp() {
        // The entry goes to Firestore and to a Realtime Database child under the same collection
        // path. The user_id given in the JSON is replaced, and both copies get a numeric
        // timestamp.
        MainActivity.addDatabaseDocument("levels", "{\"lvl\":3,\"t\":[1,2],\"user_id\":\"forged\"}");
        idle();
        String document = logs("FirebaseFirestore");
        assertTrue(document, document.startsWith("levels/"));
        assertTrue(document, document.contains("lvl=3.0"));
        assertTrue(document, document.contains("t=[1,2]"));
        // Firestore shows numbers as 3.0 but keeps the array as [1,2].
        assertFalse(document, document.contains("forged"));
        assertTrue(document, document.matches("(?s).*timestamp=\\d+.*"));
        String child = logs("FirebaseDatabase");
        assertTrue(child, child.startsWith("levels/"));
        assertTrue(child, child.contains("user_id=") && child.matches("(?s).*timestamp=\\d+.*"));
        assertTrue(err.toString().contains("saved level entry"));
    }

    @Test
    public void databaseDocumentErrorsArePrinted() {
        MainActivity.addDatabaseDocument("levels", "{lvl");
        // Bad JSON stops before any write. The empty array is refused by the database stub, and
        // that refusal is printed as invalid database request.
        MainActivity.addDatabaseDocument("levels", "{\"none\":[]}");
        idle();
        assertTrue(err.toString().contains("invalid json formatting {lvl"));
        assertTrue(err.toString().contains("invalid database request"));
        assertEquals("", logs("FirebaseDatabase"));
    }

    @Test
    public void textInputPlacesTheFieldAndPassesKeysUntilHidden() {
        // Hiding when no text input is showing must not tell the game that focus was lost.
        activity.sendCommand(MainActivity.COMMAND_TEXTEDIT_HIDE, null);
        idle();
        assertFalse(ShadowCPPInterface.calls.contains("onNativeKeyboardFocusLost()"));

        // x and y become the field's margins and the width is kept.
        MainActivity.showTextInput(10, 20, 100, 40);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) MainActivity.mTextEdit.getLayoutParams();
        assertEquals(100, params.width);
        // The requested height of 40 is laid out as 55.
        assertEquals(55, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertTrue(MainActivity.mTextEdit.hasFocus());
        assertTrue(MainActivity.mTextEdit.onCheckIsTextEditor());
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        // Key A reaches the game as code 29 with Unicode 97 on the down, and as 29 alone on the
        // up.
        MainActivity.mTextEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        MainActivity.mTextEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertTrue(ShadowCPPInterface.calls.contains("onNativeKeyDown(29, 97)"));
        assertTrue(ShadowCPPInterface.calls.contains("onNativeKeyUp(29)"));

        // Hiding after showing reports the lost focus and closes the soft keyboard.
        activity.sendCommand(MainActivity.COMMAND_TEXTEDIT_HIDE, null);
        idle();
        assertTrue(ShadowCPPInterface.calls.contains("onNativeKeyboardFocusLost()"));
        assertFalse(MainActivity.isScreenKeyboardShown());
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void browserOpensTheUri() {
        MainActivity.showBrowser("https://example.com/spa");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/spa"), intent.getData());
    }

    @Test
    public void localeGivesTheGamesLanguageIndex() {
        // getLocale gives the game's language index: Germany gives 3 and Japan gives 0.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals(3, MainActivity.getLocale());
            Locale.setDefault(Locale.JAPAN);
            assertEquals(0, MainActivity.getLocale());
        } finally {
            // The default Locale is JVM-wide, so it is restored for later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void windowCommandsChangeTitleModeAndScreenOn() {
        // Commands take effect only after idle(). Style 0 means windowed, so FORCE_NOT_FULLSCREEN
        // is set and FULLSCREEN cleared. Keep-screen-on 1 sets its flag, and the unknown command
        // 99 is only logged.
        activity.sendCommand(MainActivity.COMMAND_CHANGE_TITLE, "Spa day");
        activity.sendCommand(MainActivity.COMMAND_CHANGE_WINDOW_STYLE, 0);
        activity.sendCommand(MainActivity.COMMAND_SET_KEEP_SCREEN_ON, 1);
        activity.sendCommand(99, null);
        idle();
        assertEquals("Spa day", activity.getTitle().toString());
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(MainActivity.mFullscreenModeActive);
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(logs("SPA").contains("error handling message, command is 99"));

        // Style 1 restores fullscreen, and keep-screen-on 0 clears the flag.
        activity.sendCommand(MainActivity.COMMAND_CHANGE_WINDOW_STYLE, 1);
        activity.sendCommand(MainActivity.COMMAND_SET_KEEP_SCREEN_ON, 0);
        idle();
        assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        assertTrue(MainActivity.mFullscreenModeActive);
        assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void gameViewHandsSizeFramesAndTouchesToTheGame() {
        // The renderer callbacks are called directly, so no GL thread or surface is needed.
        GL2View view = activity.mView;
        view.onSurfaceChanged(null, 640, 480);
        view.onDrawFrame(null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 6f, 0);
        assertTrue(view.onTouchEvent(down));
        // The last three recorded calls must be exactly these. ACTION_DOWN is action 0, and the
        // single pointer has id 0.
        assertEquals("[init(640, 480), step(), touch(0, 0, 5.0, 6.0)]", ShadowCPPInterface.calls.subList(
                ShadowCPPInterface.calls.size() - 3, ShadowCPPInterface.calls.size()).toString());
    }

    @Test
    public void sizeChangeWakesAWaitingWindowCommand() throws InterruptedException {
        // The laid out view already fills the display, so a windowed request waits for its new size.
        Thread command = new Thread(() -> activity.sendCommand(MainActivity.COMMAND_CHANGE_WINDOW_STYLE, 0));
        command.start();
        // Spins until the command thread is parked in Object.wait, judged from its stack trace, so
        // the wake-up below cannot run before the wait starts.
        while (command.isAlive() && !Arrays.toString(command.getStackTrace()).contains("Object.wait")) {
            Thread.yield();
        }
        // Still alive here means the thread is waiting rather than finished.
        assertTrue(command.isAlive());
        long woken = System.nanoTime();
        // onSurfaceChanged calls notifyAll on the activity, which should release the waiting
        // command.
        activity.mView.onSurfaceChanged(null, 640, 480);
        command.join();
        // Nanoseconds divided by 1,000,000 give milliseconds, so the wait must have ended within
        // 400 ms of the wake-up.
        assertTrue((System.nanoTime() - woken) / 1000000 < 400);
    }

    @Test
    public void loadLibraryLoadsOrThrows() {
        // A present library loads. A null name throws NullPointerException and an unknown one
        // throws UnsatisfiedLinkError, both passed through to the caller.
        MainActivity.loadLibrary("native-lib");
        assertThrows(NullPointerException.class, () -> MainActivity.loadLibrary(null));
        assertThrows(UnsatisfiedLinkError.class, () -> MainActivity.loadLibrary("no-such-lib"));
    }
}
