// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: a manager of native views (none here).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
}
