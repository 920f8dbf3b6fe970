/*
 * Holds the string action names for pick, max, multiple-pick and crop requests, all sharing one
 * prefix.
 */
package com.mitalio.pick;

public class Action {
    public static final String ACTION_PICK = "roamlife.ACTION_PICK";
    public static final String ACTION_MAX = "roamlife.ACTION_MAX";
    public static final String ACTION_MULTIPLE_PICK = "roamlife.ACTION_MULTIPLE_PICK";
    public static final String ACTION_CROP = "roamlife.ACTION_CROP";
}
