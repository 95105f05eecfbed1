package com.renvirix.RenvirixV2App.UI.Widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * The callback is held in a field and is not kept in the arguments, so after the fragment is
 * recreated it is null and a button click only closes the dialog.
 */
public class YesNoDialog extends DialogFragment {
    private static final long DISPLAY_THROTTLE = 1000;

    // ================================================================================
    // Members
    // ================================================================================
    private String mTitle;
    private String mMessage;
    private String mYesButtonText;
    private String mNoButtonText;

    private Callback mCallback;

    /**
     * Zero means the first call passes the throttle whenever the uptime is over one second.
     */
    private long mLastDisplayedTime = 0;

    // ================================================================================
    // Constructors
    // ================================================================================
    private static YesNoDialog newInstance(Builder builder) {
        YesNoDialog fragment = new YesNoDialog();

        //Supply title as an argument
        Bundle args = new Bundle();
        args.putString("title", builder.mTitle);
        args.putString("message", builder.mMessage);
        args.putString("yesButtonText", builder.mYesButtonText);
        args.putString("noButtonText", builder.mNoButtonText);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields keep their earlier values if no arguments are set; the title and button texts
        // may then be null.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mMessage = getArguments().getString("message");
            mYesButtonText = getArguments().getString("yesButtonText");
            mNoButtonText = getArguments().getString("noButtonText");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle);

        // A null or empty message is skipped so no empty message area is shown.
        if (mMessage != null && !mMessage.isEmpty()) {
            builder.setMessage(mMessage);
        }

        builder.setPositiveButton(mYesButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // mCallback is only set by show(FragmentManager, String, Callback); showing
                // through another method, or a recreated dialog, leaves it null here.
                if (mCallback != null)
                    mCallback.onYesClick();
            }
        });

        builder.setNegativeButton(mNoButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mCallback != null)
                    mCallback.onNoClick();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void show(FragmentManager manager, String tag, Callback callback) {

        Log.d("YesNoDialog", "currentTime: " + SystemClock.elapsedRealtime()); // returns milliseconds since boot
        Log.d("YesNoDialog", "elapsedTime: " + (SystemClock.elapsedRealtime() - mLastDisplayedTime)); // returns milliseconds since boot
        // throttle dialog appearance, multiple onClick events can fire it at once
        if (SystemClock.elapsedRealtime() - mLastDisplayedTime > DISPLAY_THROTTLE) {
            mCallback = callback;
            super.show(manager, tag);

            // The time is taken after show() is requested, so the next window counts from that
            // point.
            mLastDisplayedTime = SystemClock.elapsedRealtime();
        }
    }

    // ================================================================================
    // Public Static Classes
    // ================================================================================
    public static class Builder {
        // Title of the dialog. Required.
        private String mTitle;

        // Optional message to be displayed in the dialog
        private String mMessage;

        private String mYesButtonText;
        private String mNoButtonText;

        public Builder(String title) {
            mTitle = title;

            // Defaults used when the builder's button text setters are never called.
            mYesButtonText = "Ok";
            mNoButtonText = "Cancel";
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder yesButtonText(String yesButtonText) {
            mYesButtonText = yesButtonText;
            return this;
        }

        public Builder noButtonText(String noButtonText) {
            mNoButtonText = noButtonText;
            return this;
        }

        public YesNoDialog build() {
            return newInstance(this);
        }
    }

    /**
     * Both methods do nothing by default, so callers override only the clicks they care about.
     */
    public static class Callback {
        public void onYesClick() {

        }

        public void onNoClick() {

        }
    }
}
