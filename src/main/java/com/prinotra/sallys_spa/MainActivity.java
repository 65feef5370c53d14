/*
 * Runs a native game inside one activity. It loads the native and FMOD libraries, hands the asset
 * manager and app version to CPPInterface, and shows a GL2View in fullscreen. Static entry points
 * such as signIn, unlockAchievement, sendScore, showPlayGames, showTextInput, analyticsEvent and
 * addDatabaseDocument reach the activity through the static mContext set in onCreate, so they
 * depend on onCreate having run. Window and keyboard changes travel as Messages from sendCommand
 * to SDLCommandHandler, while Play Games work is posted as Runnable tasks on the same handler.
 * Sign-in state lives in mAchievementsClient and mLeaderboardsClient: both are set by onConnected
 * and cleared on pause, disconnect and sign-out.
 */
package com.prinotra.sallys_spa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.fmod.FMOD;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private static final String TAG = "SPA";
    /**
     * The GL surface, created in onCreate and paused and resumed with the activity. sendCommand
     * compares its size with the display's real size, and Play Games popups are attached to it.
     */
    GL2View mView;

    /**
     * Set by COMMAND_CHANGE_WINDOW_STYLE to record whether the window was last switched into
     * fullscreen (true) or out of it (false).
     */
    protected static boolean mFullscreenModeActive;

    /**
     * Built in onCreate with the default games sign-in options. It is used for silent sign-in, the
     * interactive sign-in intent and sign-out.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set together with mLeaderboardsClient in onConnected and cleared with it in onPause,
     * onDisconnected and after sign-out. AchievementTask and showAchievements dereference it.
     */
    private AchievementsClient mAchievementsClient;
    /**
     * signIn, signInSilently and showPlayGames test this field alone to decide whether a
     * connection already exists.
     */
    private LeaderboardsClient mLeaderboardsClient;

    // Command values
    static final int COMMAND_CHANGE_TITLE = 1;
    /**
     * These values travel in Message.arg1 and are dispatched by SDLCommandHandler. The unlock and
     * leaderboard values have no case there: achievements and scores travel as posted Runnables
     * instead, and as messages they would reach the default error log.
     */
    static final int COMMAND_CHANGE_WINDOW_STYLE = 2;
    static final int COMMAND_TEXTEDIT_HIDE = 3;
    static final int COMMAND_SET_KEEP_SCREEN_ON = 5;
    static final int COMMAND_UNLOCK_ACHIEVEMENT = 6;
    static final int COMMAND_SCORE_LEADERBOARD = 7;

    protected static final int COMMAND_USER = 0x8000;

    /**
     * Handler that runs commands and tasks on the UI thread.
     */
    private Handler commandHandler;

    // Request codes for the UIs that we show with startActivityForResult:
    private static final int RC_SIGN_IN = 2;
    /**
     * The sign-in request code chosen also decides what onActivityResult opens after a successful
     * sign-in: nothing, the achievements screen or the leaderboards screen.
     */
    private static final int RC_SIGN_IN_AND_ACHIEVEMENTS = 3;
    private static final int RC_SIGN_IN_AND_LEADERBOARD = 4;
    /**
     * Request code used when launching the achievements and leaderboards screens, whose results
     * need no handling.
     */
    private static final int RC_UNUSED = 1;

    /**
     * True from ShowTextInputTask until COMMAND_TEXTEDIT_HIDE runs; the hide command does nothing
     * while this is false.
     */
    protected static boolean mScreenKeyboardShown;
    /**
     * Created by the first ShowTextInputTask and reused afterwards; null until text input has been
     * requested once.
     */
    protected static DummyEdit mTextEdit;  //This user input field helps us get raw java keyboard events

    // This is the main activity we are running within
    static MainActivity mContext;

    /**
     * Returns the activity recorded in onCreate, or null before then. Static helpers that
     * dereference the result throw NullPointerException if called earlier.
     */
    public static MainActivity getContext()
    {
        return mContext;
    }

    /**
     * Obtained in onCreate. analyticsEvent uses it to log events and addDatabaseDocument uses it
     * to fetch the app instance id.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Loads a native library through ReLinker when it is available, otherwise through System.loadLibrary.
     * @param libraryName
     * @throws UnsatisfiedLinkError
     * @throws SecurityException
     * @throws NullPointerException
     */
    public static void loadLibrary(String libraryName) throws UnsatisfiedLinkError, SecurityException, NullPointerException  {
        // A null name is rejected up front instead of being passed on to either loader.
        if (libraryName == null) {
            throw new NullPointerException("No library name provided.");
        }
        // ReLinker is found by reflection, so the class compiles without it. Any Throwable in this
        // block falls through to System.loadLibrary, whether a missing class, a missing method or
        // a null getContext().
        try {
            // Let's see if we have ReLinker available in the project
            Class<?> reLinkerClass = MainActivity.getContext().getClassLoader().loadClass("com.getkeepsafe.relinker.ReLinker");

            // Check for the ReLinker listener.
            Class<?> reLinkerListenerClass = MainActivity.getContext().getClassLoader().loadClass("com.getkeepsafe.relinker.ReLinker$LoadListener");

            Class<?> contextClass = MainActivity.getContext().getClassLoader().loadClass("android.content.Context");
            Class<?> stringClass = MainActivity.getContext().getClassLoader().loadClass("java.lang.String");

            // Now let's get the force method.
            java.lang.reflect.Method forceMethod = reLinkerClass.getDeclaredMethod("force");
            // force() is static, so it is invoked with a null receiver and returns the ReLinker
            // instance used below.
            Object reLinkerInstance = forceMethod.invoke(null);

            // Calls loadLibrary(Context, String, String, LoadListener) on that instance, passing
            // null for both the version and the listener.
            java.lang.reflect.Method loadLibraryMethod = reLinkerInstance.getClass().getDeclaredMethod("loadLibrary", contextClass, stringClass, stringClass, reLinkerListenerClass);
            loadLibraryMethod.invoke(reLinkerInstance, MainActivity.getContext(), libraryName, null, null);
        } catch (final Throwable e) {
            // Fallback path. UnsatisfiedLinkError and SecurityException are caught only to be
            // rethrown unchanged, so the caller sees the plain loader's failure rather than the
            // ReLinker one.
            try {
                System.loadLibrary(libraryName);
            } catch (final UnsatisfiedLinkError ule) {
                throw ule;
            } catch (final SecurityException se) {
                throw se;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //start event queue component
        commandHandler = new SDLCommandHandler();

        // get the activity instance
        mContext = this;

        // mContext is set first because loadLibrary reaches the class loader through getContext().
        // Both libraries are loaded before any native call below.
        loadLibrary("native-lib");
        loadLibrary("fmod");

        //setup user interface, send user input events to the interface for evaluation
        mTextEdit = null;
        // The text field is created on demand by ShowTextInputTask, so these shared statics are
        // reset on every create.
        mScreenKeyboardShown = false;

        // startup stats service
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // setup asset manager
        CPPInterface.setAssets(getAssets(), getFilesDir().getAbsolutePath());

        // set version
        try {
            // The version name goes to CPPInterface. If the package lookup fails, the exception is
            // swallowed and no version is set.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            CPPInterface.setVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // init embedded sound system
        FMOD.init(this);    //start audio FIRST

        //create view
        mView = new GL2View(getApplication());

        // keep textures on lost focus
        mView.setPreserveEGLContextOnPause(true);

        // The GL view fills the activity. The DummyEdit text field is later laid over it with
        // addContentView.
        setContentView(mView);

        // init cpp interface event junction
        initJNI();

        //execute action to ensure proper resizing
        sendCommand(COMMAND_CHANGE_WINDOW_STYLE, 1);

        // Requests the default games scope only. The connection itself is made later, by
        // signInSilently in onResume or by an interactive SignInTask.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .build());
    }

    /**
     * Dropping both clients makes the next onResume run signInSilently instead of returning early.
     * Native code is paused before the activity and the GL view.
     */
    @Override
    protected void onPause() {
        // reset sign in
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        CPPInterface.onPause();
        super.onPause();
        mView.onPause();
    }

    @Override
    protected void onResume() {
        // Native code resumes first. The silent sign-in at the end rebuilds the clients that
        // onPause cleared.
        CPPInterface.onResume();
        super.onResume();
        mView.onResume();


        // always reactivate full screen mode
        sendCommand(COMMAND_CHANGE_WINDOW_STYLE, 1);
        signInSilently();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of onCreate: native state first, then FMOD, which
        // onCreate started before the view.
        CPPInterface.destroy();

        FMOD.close();   //stop audio LAST
        super.onDestroy();
    }

    // The back key is ignored.
    @Override
    public void onBackPressed() {
    }

    /**
     * Checks only the cached last-signed-in account. This can be true while the clients are null,
     * so the tasks also test the client fields.
     */
    static boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(getContext()) != null;
    }

    /**
     * The listener is bound to this activity, so it runs on the main thread and is removed if the
     * activity stops before the task completes.
     */
    private void signInSilently() {
        Log.d(TAG, "signInSilently()");

        if (mLeaderboardsClient != null) {
            Log.d(TAG, "already signed in");
            return;
        }

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Does nothing when already connected. A silent request runs signInSilently; an interactive
     * one starts the sign-in UI with RC_SIGN_IN, after which onActivityResult opens no further
     * screen.
     */
    public static void signIn(boolean silent)
    {
        MainActivity m = MainActivity.getContext();
        if (m.mLeaderboardsClient == null)
            m.commandHandler.post(new SignInTask(silent, RC_SIGN_IN));
    }

    /**
     * This call will reference the embedded string ids by indirect means.
     * @param achievement_location = Location key of the arrangement string mapping with the google id.
     * @param value
     */
    public static void unlockAchievement(String achievement_location, float value)
    {
        // Send to handler.
        MainActivity.getContext().commandHandler.post(new AchievementTask(achievement_location, (int)value));
    }

    /**
     * This call will reference the embedded string ids by indirect means.
     * @param leaderboard_location = Location key of the arrangement string mapping with the google id.
     * @param newscore
     */
    public static void sendScore(String leaderboard_location, int newscore)
    {
        // ScoreTask checks the connection when it runs, so a score sent while disconnected is
        // discarded, not queued.
        MainActivity.getContext().commandHandler.post(new ScoreTask(leaderboard_location, newscore));
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the looper of
     * the creating thread, the main thread. msg.arg1 selects the command and msg.obj carries its
     * argument.
     */
    protected static class SDLCommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The class is static, so it reaches the activity through getContext() and skips the
            // message if there is none yet.
            MainActivity context = getContext();
            if (context == null) {
                Log.e(TAG, "error handling message, getContext() returned null");
                return;
            }
            switch (msg.arg1) {
                case COMMAND_CHANGE_TITLE:
                    context.setTitle((String) msg.obj);
                    break;
                case COMMAND_CHANGE_WINDOW_STYLE:
                {
                    // Immersive sticky mode lays content out behind the status and navigation bars
                    // and hides both. A swipe shows them only temporarily.
                    int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                    Window window = context.getWindow();
                    if (window != null) {
                        // Only a non-zero Integer enables fullscreen. Any other obj, including
                        // null, a String or 0, selects the windowed branch; onCreate and onResume
                        // pass 1.
                        if ((msg.obj instanceof Integer) && (Integer) msg.obj != 0) {
                            window.getDecorView().setSystemUiVisibility(flags);
                            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            mFullscreenModeActive = true;
                        } else {
                            // Non-fullscreen mode
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            mFullscreenModeActive = false;
                        }
                    }
                    break;
                }
                case COMMAND_TEXTEDIT_HIDE:
                    if(mTextEdit != null && mScreenKeyboardShown)
                    {
                        // Shrinking the field to 0x0 takes it off the screen but keeps it in the
                        // layout, so ShowTextInputTask can resize and reuse it.
                        mTextEdit.setLayoutParams(new FrameLayout.LayoutParams(0,0));
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
                        // The flag is cleared before native code is told, so isScreenKeyboardShown
                        // already returns false during onNativeKeyboardFocusLost.
                        mScreenKeyboardShown = false;

                        // Inform C++ that the screen keyboard is gone.
                        CPPInterface.onNativeKeyboardFocusLost();
                    }
                    break;

                case COMMAND_SET_KEEP_SCREEN_ON:
                {
                    Window window = context.getWindow();
                    if (window != null) {
                        // Same rule as the window-style case: a non-zero Integer turns
                        // keep-screen-on on, and anything else turns it off.
                        if ((msg.obj instanceof Integer) && (Integer) msg.obj != 0) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                    break;
                }
                default:
                    Log.e(TAG, "error handling message, command is " + msg.arg1);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the three sign-in request codes are handled here; results for RC_UNUSED fall
        // through.
        if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_IN_AND_LEADERBOARD || requestCode == RC_SIGN_IN_AND_ACHIEVEMENTS) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in fails or is cancelled. Control then
                // goes to the catch block instead of onConnected.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);

                // The request code carries the screen that showPlayGames asked for before sign-in,
                // so that screen opens as soon as the clients exist.
                if (requestCode == RC_SIGN_IN_AND_ACHIEVEMENTS)
                {
                    showAchievements();
                }
                else if (requestCode == RC_SIGN_IN_AND_LEADERBOARD)
                {
                    showLeaderboards();
                }
            } catch (ApiException apiException) {
                // The message is only logged. An empty or null exception message is replaced by
                // the generic error string; otherwise the failure string is appended to it.
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                else
                {
                    message += getString(R.string.signin_failure);
                }

                onDisconnected();

                Log.d(TAG, message);
            }
        }
    }

    /**
     * Creating both clients marks the activity as connected for every other method. The popup view
     * lets Play Games banners draw over the GL surface.
     */
    private void onConnected(GoogleSignInAccount signedInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        mAchievementsClient = Games.getAchievementsClient(this, signedInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(this, signedInAccount);

        // Show Play Games popups over the game view
        Games.getGamesClient(this, signedInAccount).setViewForPopups(mView);
    }

    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        // With both clients cleared, later tasks do nothing and showPlayGames starts an
        // interactive sign-in.
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    /**
     * Returns early when no account is cached. Otherwise the clients are cleared once sign-out
     * finishes, whether or not it succeeded.
     */
    private void signOut() {
        Log.d(TAG, "signOut()");

        if (!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

                        onDisconnected();
                    }
                });
    }

    /**
     * Dereferences mAchievementsClient, which onConnected sets together with mLeaderboardsClient;
     * showPlayGames checks the latter before calling this.
     */
    private void showAchievements() {
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            // A failure to fetch the intent, or to find an activity for it, is
                            // shown to the user as a dialog through handleException.
                            startActivityForResult(intent, RC_UNUSED);
                        }
                        catch(ActivityNotFoundException un) {
                            MainActivity.this.handleException(un, un.getMessage());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        MainActivity.this.handleException(e, e.getMessage());
                    }
                });
    }

    /**
     * Same flow as showAchievements, but for the all-leaderboards screen; it needs a connected
     * mLeaderboardsClient.
     */
    private void showLeaderboards() {
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            startActivityForResult(intent, RC_UNUSED);
                        }
                        catch(ActivityNotFoundException un) {
                            MainActivity.this.handleException(un, un.getMessage());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        MainActivity.this.handleException(e, e.getMessage());
                    }
                });
    }

    /**
     * When not connected, the request is deferred: an interactive SignInTask carries a request
     * code that makes onActivityResult open the chosen screen after sign-in. When connected, the
     * screen opens directly from the calling thread.
     */
    public static void showPlayGames(boolean leaderboard)
    {
        MainActivity m = MainActivity.getContext();
        if (m.mLeaderboardsClient == null)
        {
            // no connection- so first connect.
            if (leaderboard)
                m.commandHandler.post(new SignInTask(false, RC_SIGN_IN_AND_LEADERBOARD));
            else
                m.commandHandler.post(new SignInTask(false, RC_SIGN_IN_AND_ACHIEVEMENTS));
        }
        else
        {
            // Show now.
            if (leaderboard)
                m.showLeaderboards();
            else
                m.showAchievements();
        }
    }

    /**
     * Status stays 0 for anything other than ApiException. The dialog text comes from a format
     * string resource filled with the details, the status code and the exception itself.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Transform json data into a bundle which can be a part of analytics
     *
     * @param json
     * @return
     */
    private static Bundle MakeBundle(JSONObject json) {
        // Each key is tried in order: empty array, array whose first element reads as a number,
        // other array, number, then string. For example, {"lvl":3,"tags":["a","b"],"ok":true}
        // gives lvl as the double 3.0, tags as a String array, and ok as the string "true",
        // because optDouble on a boolean is NaN.
        Bundle retvalue = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONArray aval = json.optJSONArray(key);
            // A numeric string also passes this test, so "12" is stored as the double 12.0 rather
            // than as a string.
            Double dval = json.optDouble(key);
            String sval = json.optString(key);
            if (aval != null && aval.length() <= 0) {
                retvalue.putStringArray(key, new String[] {});
            } else if (aval != null && !Double.isNaN(aval.optDouble(0))) {
                double[] dvals = new double[aval.length()];
                for (int i = 0; i < aval.length(); i++) {
                    dvals[i] = aval.optDouble(i);
                }
                retvalue.putDoubleArray(key, dvals);
            } else if (aval != null && aval.optString(0) != null) {
                String[] dvals = new String[aval.length()];
                for (int i = 0; i < aval.length(); i++) {
                    dvals[i] = aval.optString(i);
                }
                retvalue.putStringArray(key, dvals);
            } else if (! Double.isNaN(dval)) {
                retvalue.putDouble(key, dval);
            } else if (sval != null) {
                retvalue.putString(key, sval);
            } else {
                System.err.println("unable to transform json to bundle " + key);
            }
        }
        return retvalue;
    }

    /**
     * Valid JSON is converted with MakeBundle and logged with analyticsType as the event name.
     * Malformed JSON is reported on stderr and no event is logged.
     */
    public static void analyticsEvent(String analyticsType, String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            Bundle data = MakeBundle(jObject);

            MainActivity.getContext().mFirebaseAnalytics.logEvent(analyticsType, data);
        }
        catch (JSONException e)
        {
            System.err.println("invalid json formatting " + json);
        }
    }

    /**
     * Transform json data into a map which can be stored as a database document
     *
     * @param json
     * @return
     */
    private static Map<String, Object> MakeMap(JSONObject json) {
        // Unlike MakeBundle, arrays are not expanded. A non-empty array fails optDouble and is
        // stored through optString as its JSON text, so [1,2] becomes the string "[1,2]". Numbers
        // and numeric strings become Double, and everything else its string form.
        Map<String, Object> retvalue = new HashMap<>();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONArray aval = json.optJSONArray(key);
            Double dval = json.optDouble(key);
            String sval = json.optString(key);
            if (aval != null && aval.length() <= 0) {
                retvalue.put(key, new String[] {});
            } else if (! Double.isNaN(dval)) {
                retvalue.put(key, dval);
            } else if (sval != null) {
                retvalue.put(key, sval);
            } else {
                System.err.println("unable to transform json to bundle " + key);
            }
        }
        return retvalue;
    }

    /**
     * This adds an entry to Firestore and to the realtime database
     * @param analyticsType = The reference name of the place to store entry
     * @param json = The formatted JSON data to store within this document.
     */
    public static void addDatabaseDocument(String analyticsType, String json)
    {
        // The write waits until Firebase returns the app instance id, which CreateDocumentWithUser
        // stores as user_id. Only a success listener is attached, so if the id lookup fails
        // nothing is written or logged.
        MainActivity.getContext().mFirebaseAnalytics.getAppInstanceId().addOnSuccessListener(new CreateDocumentWithUser(analyticsType, json));
    }

    /**
     * Holds the collection name and raw JSON until the instance id arrives. It then writes one
     * record to Firestore and one to the realtime database under the same name.
     */
    static class CreateDocumentWithUser implements OnSuccessListener<String> {

        public CreateDocumentWithUser(String analyticsType, String json)
        {
            this.mCollection = analyticsType;
            this.mProperties = json;
        }

        @Override
        public void onSuccess(String id) {
            try {
                JSONObject jObject = new JSONObject(mProperties);
                Map<String, Object> data = MakeMap(jObject);
                // Both added fields overwrite any keys of the same name from the JSON.
                data.put("user_id", id);
                data.put("timestamp", System.currentTimeMillis());

                FirebaseFirestore.getInstance().collection(mCollection)
                        .add(data)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w(TAG, "Error adding document", e);
                            }
                        });



                DatabaseReference dbReference = FirebaseDatabase.getInstance()
                        .getReference(mCollection);

                // The Firestore add was already issued with the millisecond value. This replaces
                // that entry in the same map with the server timestamp placeholder for the
                // realtime database push.
                data.put("timestamp", ServerValue.TIMESTAMP);

                // push() creates a child with a generated key, so each call appends a new record
                // rather than overwriting one.
                dbReference.push().setValue(data)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                System.err.println("saved level entry");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                System.err.println("failed" + e.toString());
                            }
                        });
            } catch (JSONException e) {
                System.err.println("invalid json formatting " + mProperties);
            } catch (DatabaseException e) {
                System.err.println("invalid database request");
            }

        }

        private String mCollection;
        private String mProperties;
    }


    /**
     * Returns whether the task was queued, not whether the keyboard appeared. The field and
     * keyboard are set up later, on the handler's thread.
     */
    public static boolean showTextInput(int x, int y, int w, int h) {
        return MainActivity.getContext().commandHandler.post(new ShowTextInputTask(x, y, w, h));
    }

    static class ShowTextInputTask implements Runnable {
        // Extra height added to the text field
        static final int HEIGHT_PADDING = 15;

        /**
         * Pixel rectangle from the caller, applied as the FrameLayout margins and size.
         */
        public int x, y, w, h;

        public ShowTextInputTask(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        @Override
        public void run()
        {
            // For example, (10, 20, 200, 40) places a 200 x 55 field with its top-left corner 10
            // px from the left and 20 px from the top.
            FrameLayout.LayoutParams textEditParams = new FrameLayout.LayoutParams(w, h + HEIGHT_PADDING);
            textEditParams.leftMargin = x;
            textEditParams.topMargin = y;

            // The first call adds the field to the content view; later calls only move and resize
            // the existing one.
            if (mTextEdit == null)
            {
                mTextEdit = new DummyEdit(MainActivity.getContext());

                MainActivity.getContext().addContentView(mTextEdit, textEditParams);
            } else {
                mTextEdit.setLayoutParams(textEditParams);
            }

            mTextEdit.setVisibility(View.VISIBLE);
            // The field needs focus before showSoftInput, which acts on the focused view. The flag
            // is set afterwards so that COMMAND_TEXTEDIT_HIDE will act.
            mTextEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) MainActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mTextEdit, 0);

            mScreenKeyboardShown = true;
        }
    }

    public static void showBrowser(String uri)
    {
        // Opens the URI with whatever app handles ACTION_VIEW for it, started from the activity.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        getContext().startActivity(myIntent);
    }



    /**
     * Maps the device language to an index: en 0, fr 1, it 2, de 3, es 4, and 0 for anything else.
     * From Android N, the user's locale list is matched against those five languages; earlier
     * versions use only the default locale. The test searches the locale's string form for a
     * substring, so fr_CA gives 1.
     */
    public static int getLocale()
    {

        Locale defaultlocale = Locale.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultlocale = LocaleList.getDefault().getFirstMatch(new String[]{"en", "fr", "de", "it", "es"});
        }
        if (defaultlocale != null)
        {
            if (defaultlocale.toString().indexOf("en") >= 0) {
                return 0;
            } else if (defaultlocale.toString().indexOf("fr") >= 0) {
                return 1;
            } else if (defaultlocale.toString().indexOf("it") >= 0) {
                return 2;
            } else if (defaultlocale.toString().indexOf("de") >= 0) {
                return 3;
            } else if (defaultlocale.toString().indexOf("es") >= 0) {
                return 4;
            }
        }

        return 0;
    }

    public static boolean isScreenKeyboardShown()
    {
        // All three checks must pass: the field exists, a show was requested and not yet hidden,
        // and the input method still reports that it is accepting text.
        if (mTextEdit == null) {
            return false;
        }

        if (!mScreenKeyboardShown) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isAcceptingText();
    }

    /**
     * This is a unified thread-safe way of sending commands to the message queue
     *
     * @param command   The command type identifer
     * @param param     An ancillary parameter for the command
     */
    boolean sendCommand(int command, Object param)
    {
        // The message is queued first, so the wait below covers the time until the handler applies
        // the style.
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = param;

        boolean result = commandHandler.sendMessage(msg);
        boolean wait = false;

        if (command == COMMAND_CHANGE_WINDOW_STYLE) {
            if (param instanceof Integer) {
                // check whether the view already covers the whole display
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);
                boolean fullSize = realMetrics.widthPixels == mView.getWidth() &&
                        realMetrics.heightPixels == mView.getHeight();

                // wait while the view does not yet have the size of the requested mode
                wait = ((Integer)param).intValue() == 1 ? !fullSize : fullSize;
            }


            if (wait) {
                // Blocks the calling thread on the activity's monitor for at most 500 ms, or less
                // if another thread calls notify on it. The result of sendMessage is returned
                // either way.
                synchronized (getContext()) {
                    try {
                        getContext().wait(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }



    /**
     * Declared native. onCreate calls it only after both libraries are loaded and the content view
     * is set.
     */
    public static native void initJNI();

    /**
     * Posted on the command handler, so the sign-in starts on the main thread.
     */
    static class SignInTask implements Runnable {

        boolean mSilent;
        int mRequestType;

        public SignInTask(boolean silent, int requesttype) {
            this.mSilent = silent;
            this.mRequestType = requesttype;
        }


        @Override
        public void run() {
            MainActivity m = MainActivity.getContext();
            if (mSilent) {
                m.signInSilently();
            } else {
                // The result comes back to onActivityResult with mRequestType, which decides
                // whether a Play Games screen follows.
                m.startActivityForResult(m.mGoogleSignInClient.getSignInIntent(), mRequestType);
            }
        }
    }

    static class AchievementTask implements Runnable {
        public AchievementTask(String location, int value) {
            this.mLocation = location;
            // Progress is capped at 100. unlockAchievement truncates the float first, so 99.9
            // becomes 99 and 250 becomes 100.
            this.mProgress = Math.min(100, value);
        }

        /**
         * Records the highest progress sent per achievement resource id, shared by all tasks for
         * the life of the process. A value is sent only if it is higher than the recorded one, so
         * sending 50 twice reaches Play Games once.
         */
        static HashMap<Integer, Integer> mPrevious = new HashMap<>();

        String mLocation;
        int mProgress;

        @Override
        public void run() {
            MainActivity m = MainActivity.getContext();

            if (m.isSignedIn() && m.mAchievementsClient != null) {
                // Two lookups are needed. mLocation names a string resource whose text is the name
                // of a second string resource, and that second string holds the Play Games
                // achievement id. A result of 0 at either step means no such resource, and the
                // task does nothing.
                int sid = m.getResources().getIdentifier(mLocation, "string", m.getPackageName());

                if (sid > 0) {
                    int gid = m.getResources().getIdentifier(m.getString(sid), "string", m.getPackageName());

                    if (gid > 0) {
                        // check if we already have set a progress value.
                        if (!mPrevious.containsKey(gid) || mPrevious.get(gid) < mProgress) {
                            // Don't duplicate calls.
                            mPrevious.put(gid, mProgress);

                            m.mAchievementsClient.setSteps(m.getString(gid), mProgress);
                            if (mProgress >= 100) {
                                // For achievements we complete it then we unlock it too
                                m.mAchievementsClient.unlock(m.getString(gid));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Send score to google play leader board.
     * This will reference the embedded string ids by indirect means.
     */
    static class ScoreTask implements Runnable {
        /**
         * The long field holds the scaled score without overflow: the largest int times 1,000,000
         * is about 2.1e15, well inside the long range.
         */
        public ScoreTask(String location, long newscore) {
            this.mLocation = location;
            this.mNewscore = newscore;
        }

        String mLocation;
        long mNewscore;

        @Override
        public void run() {
            MainActivity m = MainActivity.getContext();

            if (m.isSignedIn() && m.mLeaderboardsClient != null) {
                // Only one lookup here: the string resource named by mLocation holds the
                // leaderboard id directly, unlike the two-step lookup in AchievementTask.
                int sid = m.getResources().getIdentifier(mLocation, "string", m.getPackageName());

                if (sid > 0) {
                    // The score is multiplied by 1,000,000 before submission, so 42 is sent as
                    // 42000000.
                    m.mLeaderboardsClient.submitScore(m.getString(sid), mNewscore * 1000000L);
                }
            }
        }
    }
}
