/*
 * Groups the directory forum list, the ad data and the app info. The list getter returns a new
 * list on each call, while the info object is returned as stored.
 */
package com.renvirix.RenvirixV2App.Models;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {

    private List<DirectoryForum> directoryForums;
    private DfpAdsData dfpAdsData;
    private RenvirixInfo renvirixInfo;

    public List<DirectoryForum> getDirectoryForums() {
        return new ArrayList<DirectoryForum>(this.directoryForums);
    }

    public DfpAdsData getDfpAdsData() {
        // The new ad data reuses the same ad unit map, but it gets an empty targeting map and no
        // content URL.
        return new DfpAdsData(this.dfpAdsData.getAdUnitIds());
    }

    public RenvirixInfo getRenvirixInfo() {
        return this.renvirixInfo;
    }

    public AppInfo(List<DirectoryForum> directoryForums, DfpAdsData dfpAdsData, RenvirixInfo renvirixInfo) {
        this.directoryForums = directoryForums;
        this.dfpAdsData = dfpAdsData;
        this.renvirixInfo = renvirixInfo;
    }

}
