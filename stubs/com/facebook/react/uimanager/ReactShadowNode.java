// Stand-in for React Native, whose runtime is native code that cannot run here: a plain host: the layout node of a native view.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
