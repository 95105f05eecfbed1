/*
 * Holds the ad unit ids for each slot type, key-value targeting and a page URL. It is either
 * parsed from a JSON object or built from an existing id map.
 */
package com.renvirix.RenvirixV2App.Models;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DfpAdsData {

    private HashMap<DfpAdType, String> adUnitIds;
    private HashMap<String, String> targeting;
    private String contentUrl;

    public String getAdUnitId(DfpAdType adType) {
        return this.adUnitIds.get(adType);
    }

    public HashMap<DfpAdType, String> getAdUnitIds() {
        return this.adUnitIds;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public HashMap<String, String> getTargeting() {
        return this.targeting;
    }

    /**
     * Absent id or URL keys become empty strings through optString instead of throwing.
     */
    public DfpAdsData(JSONObject data) {

        this.adUnitIds = new HashMap<>();
        this.targeting = new HashMap<>();

        adUnitIds.put(DfpAdType.InContentBanner, data.optString("inContentAdId"));
        adUnitIds.put(DfpAdType.BottomContentSquare, data.optString("bottomContentAdId"));
        adUnitIds.put(DfpAdType.FixedBottomBanner, data.optString("fixedBottomAdId"));
        contentUrl = data.optString("pageUrl");

        // Targeting
        JSONObject targetingObject = data.optJSONObject("targeting");
        Iterator<?> keys = targetingObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Each value is stored as text, so a numeric 5 becomes "5".
            this.targeting.put(key, targetingObject.optString(key));
        }
    }

    /**
     * Stores the given map itself, starts targeting empty and leaves the content URL null.
     */
    public DfpAdsData(HashMap<DfpAdType, String> adUnitIds) {
        this.adUnitIds = adUnitIds;
        targeting = new HashMap<>();
    }
}
