/*
 * Shows a dialog after setting whether a tap outside it cancels it; the progress dialog passes
 * false.
 */
package com.evdatec.emumy.fighterking;

import android.app.Dialog;

public class DialogHelper {
    public static void showDialog(Dialog dialog, boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
