// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the activity starts the host's instance (its native modules) and shows
// a plain view naming the main component in place of the JS screens.
package com.facebook.react;

import android.os.Bundle;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
        TextView view = new TextView(this);
        view.setText(getMainComponentName());
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) getReactNativeHost().clear();
    }
}
