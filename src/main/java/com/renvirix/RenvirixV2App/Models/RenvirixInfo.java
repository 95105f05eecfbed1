/*
 * Immutable holder for one web-app release number, set at construction and read back.
 */
package com.renvirix.RenvirixV2App.Models;

public class RenvirixInfo {
    private int releaseNumber;

    public RenvirixInfo(int releaseNumber) {
        this.releaseNumber = releaseNumber;
    }

    public int getReleaseNumber() {
        return this.releaseNumber;
    }
}
