/*
 * Keeps one static paid-member flag for the whole process; isPaidMember only reads it, and it
 * starts false.
 */
package com.valterex.tatkalmatrimony.application;

import android.app.Application;

public class MyApplication extends Application {
    // Membership is bought in the plan list, which is not in this code: a member stays unpaid.
    private static boolean paidMember;

    public static boolean isPaidMember() {
        return paidMember;
    }
}
