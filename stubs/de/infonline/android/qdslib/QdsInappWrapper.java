// Stand-in for the INFOnline survey library (a vendor library that no registry serves): it shows a
// plain survey invitation dialog on the given activity.
package de.infonline.android.qdslib;

import android.app.Activity;
import android.app.AlertDialog;

public class QdsInappWrapper {

    private final Activity activity;

    public QdsInappWrapper(Activity activity) {
        this.activity = activity;
    }

    public void showSurveyInvitation(String offerId, String countryCode, boolean debug) {
        new AlertDialog.Builder(activity)
                .setTitle("Survey")
                .setMessage("Invitation to the survey " + offerId + " (" + countryCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
