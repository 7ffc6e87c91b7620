// Stand-in for react-native-splash-screen (an npm library for the React Native runtime): it shows
// the app's launch_screen layout in a dialog with the given theme.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {

    private static Dialog dialog;

    public static void show(Activity activity, int themeResId) {
        // Unlike the library, this shows the dialog at once, with no runOnUiThread and no check
        // for a finishing activity.
        dialog = new Dialog(activity, themeResId);
        dialog.setContentView(activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName()));
        dialog.setCancelable(false);
        dialog.show();
    }
}
