/*
 * Holds a slot number with a heading and a value string, all set once in the constructor and read
 * through package-private getters.
 */
package com.user.derekpoon.teleservicessubscription;

class SIMInfo {
    private int mSlot;
    private String mHeading;
    private String mValue;

    SIMInfo(int slot, String heading, String value) {
        mSlot = slot;
        mHeading = heading;
        mValue = value;
    }

    int getSlot() {
        return mSlot;
    }

    String getHeading() {
        return mHeading;
    }

    String getValue() {
        return mValue;
    }
}
