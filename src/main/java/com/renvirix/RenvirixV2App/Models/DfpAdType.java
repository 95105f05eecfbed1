/*
 * Lists the ad slot kinds, each tied to a fixed number that is used for conversion in both
 * directions.
 */
package com.renvirix.RenvirixV2App.Models;

public enum DfpAdType {
    InContentBanner(1),
    BottomContentSquare(2),
    FixedBottomBanner(3);

    private int num;

    DfpAdType(int num) {
        this.num = num;
    }

    public int toInt() {
        return num;
    }

    @Override
    public String toString() {
        // Prints the number, so BottomContentSquare reads "2".
        return Integer.toString(this.toInt());
    }

    /**
     * Any number other than 1, 2 or 3 yields null.
     */
    public static DfpAdType get(int value) {
        return value == InContentBanner.toInt() ? InContentBanner :
                value == BottomContentSquare.toInt() ? BottomContentSquare :
                        value == FixedBottomBanner.toInt() ? FixedBottomBanner : null;
    }
}
