/*
 * Makes sure one user record exists for the device, on a background thread. It loads the stored
 * user; if there is none, it registers a new one with the server using the advertising id, a
 * random password and a push token, then saves it. If the stored token came from a different app
 * version, it fetches a new token, sends it to the server and saves it. It returns 0 only when not
 * exactly one Context is passed or no token is obtained for a refresh; otherwise it returns 1.
 */
package com.renvirix.RenvirixV2App.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvirix.RenvirixV2App.Helpers.UtilsHelper;
import com.renvirix.RenvirixV2App.Models.User;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.UserService;
import com.renvirix.RenvirixV2App.Services.UtilsService;

public class RegisterUserTask extends AsyncTask<Context, Integer, Integer> {
    private static final String LOGTAG = "RegisterUserTask";

    private static final String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";
 protected Integer doInBackground(Context... ctx) {
        // ensure a single parameter was passed
        if (ctx.length != 1)
            return 0;

        // Ensure there is a context to pull info from
        Context context = ctx[0];
     UserService userService = UserService.getInstance(context);
     User user = userService.getUserFromStorage();
     if(user==null){
            UtilsService utilsService = UtilsService.getInstance(context);
            String deviceId = utilsService.getDeviceAdvertisingId();
            String password = getNewPassword();
            String pushToken = getPushToken(context);
            // If the advertising id or the push token is empty, registration is skipped and user
            // stays null, so nothing is saved.
            if(!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(pushToken))
                user = userService.registerNewUserToServer(password, deviceId, pushToken, context.getString(R.string.app_id));
            if(user!=null) {
                userService.saveUserToStorage(user);
                Log.d(LOGTAG, "Created a new user with id: " + user.getUserId());
            }
        }else if(user.getPushTokenAppVersion()!=UtilsHelper.getAppVersion(context)){// User exists, push token needs updating
            String pushToken = getPushToken(context);
            // without a token nothing is sent or saved, so the next start tries again
            if(TextUtils.isEmpty(pushToken))
                return 0;
            // Storing the current app version with the token makes later runs match it and skip
            // this branch.
            user.updatePushToken(pushToken, UtilsHelper.getAppVersion(context));
            userService.updatePushTokenOnServer(user);
            userService.saveUserToStorage(user);
            Log.d(LOGTAG, "Updated the user push token: "+user.getPushToken());
            Log.d(LOGTAG, "Updated the user app version: "+user.getPushTokenAppVersion());
        }else{
        Log.d(LOGTAG, "Got user from local storage with id: " + user.getUserId());
        }
     // The user can still be null here when registration was skipped or the server call gave no
     // user.
     if(user!=null){
         Log.d(LOGTAG,"user id: " + user.getUserId());
         Log.d(LOGTAG,"install id: " + user.getInstallId());
     }
        return 1;
    }
@Override
protected void onPostExecute(Integer result) {
    super.onPostExecute(result);
}

    /**
     * A new password is made for each registration attempt.
     */
    private String getNewPassword(){
        return UtilsHelper.getRandomAlphaNumericString(12);
    }

    /**
     * GCM registration blocks the thread; any exception gives null, which callers treat as no
     * token.
     */
    private String getPushToken(Context context){
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String pushToken = null;
        try {
            pushToken = gcm.register(GCM_PROJECT_ID);
        }
        // for now just ignore
        catch (Exception e){}
        return  pushToken;
    }
}
