package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the Aviary image editor's intent: it asks an installed image editor to edit the
 * input image and write the result into the output file.
 */
public class AviaryIntent {
    public static final String ACTION_EDIT = "aviary.intent.action.EDIT";

    private AviaryIntent() {
    }

    public static class Builder {
        private Uri mData;
        private File mOutput;

        public Builder(Context context) {
        }

        public Builder setData(Uri data) {
            mData = data;
            return this;
        }

        public Builder withOutput(File output) {
            mOutput = output;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(ACTION_EDIT);
            intent.setDataAndType(mData, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutput));
            return intent;
        }
    }
}
