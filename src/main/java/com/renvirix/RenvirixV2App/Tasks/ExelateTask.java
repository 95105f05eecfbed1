package com.renvirix.RenvirixV2App.Tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvirix.RenvirixV2App.Services.UtilsService;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fills the placeholders in a URL template with device data and sends one GET request to it. The
 * response is never read. The task must be started with exactly one Context.
 */
public class ExelateTask extends AsyncTask<Context, Integer, Integer> {

    private String mUrl;

    public ExelateTask(String url){
        mUrl = url;
    }
 /**
  * Returns 0 only when it does not get exactly one Context. Once the request has been tried it
  * returns 1, even if the request failed.
  */
 protected Integer doInBackground(Context... ctx) {
     // ensure a single parameter was passed
     if (ctx.length != 1)
            return 0;
        // Ensure there is a context to pull info from
        Context context = ctx[0];
        UtilsService utilsService = UtilsService.getInstance(context);
        // Get the device id, location and IP address
        String deviceId = utilsService.getDeviceAdvertisingId();
        Location userLocation = utilsService.getLocation();
        // Missing values get fixed defaults, so every placeholder is always replaced. With no
        // location, "0" and "0" are sent.
        String latitude = "0";
        String longitude = "0";
        String ipAddress = utilsService.getIpAddress();
        // fill in the data if we have anything
        if(TextUtils.isEmpty(deviceId))
            deviceId = "0";
        if(userLocation!=null){
            latitude = Double.toString(userLocation.getLatitude());
            longitude = Double.toString(userLocation.getLongitude());
        }
        if(TextUtils.isEmpty(ipAddress))
            ipAddress = "127.0.0.1";
        // create the url to send to the server, replacing the placeholders with what we have
        mUrl = mUrl.replace("<adId>", deviceId);
        mUrl = mUrl.replace("<latitude>", latitude);
        mUrl = mUrl.replace("<longitude>", longitude);
        mUrl = mUrl.replace("<ipAddress>", ipAddress);

        // split the url to the part without the query string variables and the query string variables
        String[] urlQueryStringSplit = mUrl.split("\\?");
        // if there are query strings variables, need to encode each name and value, keeping the &
        // and = between them.
        if(urlQueryStringSplit.length==2) {
            // Only reached when the URL has exactly one "?". A URL with two or more is sent
            // without encoding.
            String[] pairs = urlQueryStringSplit[1].split("&");
            for (int i = 0; i < pairs.length; i++) {
                // The limit of 2 keeps any "=" inside the value. For example "a=b=c" becomes name
                // "a" and value "b=c", which is sent as "a=b%3Dc". A pair without "=" is sent as
                // the encoded name only.
                String[] nameValue = pairs[i].split("=", 2);
                // The placeholders were filled before this, so the filled values are encoded here
                // too. A space becomes "+", while digits, "-" and "." stay as they are.
                pairs[i] = URLEncoder.encode(nameValue[0])
                        + (nameValue.length == 2 ? "=" + URLEncoder.encode(nameValue[1]) : "");
            }
            urlQueryStringSplit[1] = TextUtils.join("&", pairs);
            mUrl = urlQueryStringSplit[0] + "?" + urlQueryStringSplit[1];
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(mUrl);
        try{
            httpClient.execute(httpGet);
        }catch (Exception ignoredException){
            // errors are ignored
        }finally {
            // Runs whether execute succeeded or threw, so the connection is always released.
            httpClient.getConnectionManager().shutdown();
        }
        // success
        return 1;
    }
@Override
protected void onPostExecute(Integer result) {
    super.onPostExecute(result);
}

}
