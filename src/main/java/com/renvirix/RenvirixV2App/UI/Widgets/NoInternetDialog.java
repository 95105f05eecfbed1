package com.renvirix.RenvirixV2App.UI.Widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.UtilsService;

import java.util.Timer;
import java.util.TimerTask;

/**
* <b>The purpose of this class is to display blocking "No Internet" dialog when the application
* is in no internet state.</b>
* <br>This class constantly checks whether there is an Internet connection and
* when it detects it, it hides itself.
* There should be only one instance of this class while the application is running.
*/
// TODO Think about Singleton usage
public class NoInternetDialog {
    private static final int CHECK_CONNECTIVITY_INTERVAL = 5000; // Milliseconds (5 seconds)
    private static NoInternetDialog mInstance = null;
    private final Context mContext;

    // ================================================================================
    // Members
    // ================================================================================
    private final ProgressDialog mDialog;
    private final Handler mHandler;
    private volatile boolean isShowing;
    private volatile boolean mIsSuspended = false;
    private Timer mTimer;

    // ================================================================================
    // Constructors
    // ================================================================================
    /**
     * <b>Creates an instance of NoInternetDialog object.</b>
     * <br>Use this constructor when you need to be notified when the internet is
     * reachable again.
     *
     * @param context The Context object to use.
     * @param handler A Handler to send a Message to when the internet is reachable again.
     */
    public NoInternetDialog(Context context, Handler handler) {
        this.mContext = context;
        this.isShowing = false;
        this.mDialog = new ProgressDialog(context);
        this.mDialog.setMessage(context.getString(R.string.noInternetConnectionMessage));
        this.mDialog.setCancelable(false);

        mHandler = handler;
    }

    /**
     * <b>Creates an instance of NoInternetDialog object.</b>
     * <br>This constructor does NOT notify anyone when the internet is reachable again;
     * the dialog will hide itself automatically.
     *
     * @param context The Context object to use.
     */
    public NoInternetDialog(Context context) {
        this(context, null);
    }

    /**
     * Shows this dialog.
     */
    public void show() {
        Log.d("NO_INTERNET", "show start");
        // Guards against stacking several polling timers when show() is called repeatedly while
        // the dialog is up.
        if (!isShowing) {
            Log.d("NO_INTERNET", "show actually show");
            mDialog.show();
            isShowing = true;

            final UtilsService utilsService = UtilsService.getInstance(mContext);

            final Timer timer = new Timer();
            mTimer = timer;

            // Polls immediately and then every 5 seconds until a connection is seen, then the timer
            // and its thread end; suspend() ends them too, and resume() starts a new poll.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer callback!

                    if (utilsService.hasInternetConnection()) {
                        if (mHandler != null) {
                            // Message what is 1; a receiving handler can tell it apart by that
                            // value. Sent before dismissing, so the handler is notified even if
                            // dismiss throws.
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                        // This runs on the timer thread, not the UI thread, and the dialog may be
                        // detached by then, so any failure from dismiss is swallowed.
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {

                        }
                        // Clearing both flags lets a later show() start a fresh poll and stops
                        // resume() from reopening a dialog whose connection is back.
                        isShowing = false;
                        mIsSuspended = false;

                        timer.cancel();
                    }
                }
            }, 0, CHECK_CONNECTIVITY_INTERVAL);
        }
    }

    /**
     * Hides the dialog temporarily. To recover dialog, pls use resume()
     *
     * @see NoInternetDialog#resume()
     */
    public void suspend() {
        Log.d("NO_INTERNET", "suspend");
        if (mDialog != null) {
            // Only a dialog currently showing is marked suspended, so resume() never opens one
            // that show() never opened.
            if (isShowing) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {

                }

                // The poll stops while suspended; resume() shows the dialog and polls again.
                mTimer.cancel();
                isShowing = false;
                this.mIsSuspended = true;
            }
        }
    }

    /**
     * Shows the dialog if it was hidden before
     *
     */
    public void resume() {
        Log.d("NO_INTERNET", "resume");

        // Does nothing unless suspend() hid the dialog and the poll had not yet found a
        // connection.
        if (mIsSuspended) {
            Log.d("NO_INTERNET", "resume actually show");

            this.mIsSuspended = false;
            show();
        }
    }
}
