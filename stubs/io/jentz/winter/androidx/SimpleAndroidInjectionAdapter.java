// Stand-in for Winter DI (io.jentz.winter.androidx): the injection adapter for Android components.
// The application gets the application graph (opened with the application as Application and
// Context), an activity its subgraph (closed when the activity is destroyed), other contexts the
// application graph.
package io.jentz.winter.androidx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import io.jentz.winter.ClassTypeKey;
import io.jentz.winter.Component;
import io.jentz.winter.Graph;
import io.jentz.winter.UnboundSingletonService;
import io.jentz.winter.WinterApplication;
import kotlin.Unit;

public class SimpleAndroidInjectionAdapter implements WinterApplication.InjectionAdapter {

    protected final WinterApplication app;

    public SimpleAndroidInjectionAdapter(WinterApplication app) {
        this.app = app;
    }

    @Override
    public Graph get(Object instance) {
        if (instance instanceof Application) return getApplicationGraph((Application) instance);
        if (instance instanceof Activity) return getActivityGraph((Activity) instance);
        if (instance instanceof Context) return app.getGraph();
        return null;
    }

    protected Graph getApplicationGraph(Application application) {
        Graph graph = app.getGraphOrNull();
        if (graph != null) return graph;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityDestroyed(Activity activity) {
                if (app.getGraphOrNull() != null) closeActivityGraph(activity);
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        });
        return app.openGraph(builder -> {
            constant(builder, Application.class, application);
            constant(builder, Context.class, application);
            return Unit.INSTANCE;
        });
    }

    protected Graph getActivityGraph(Activity activity) {
        return app.getGraph().getOrOpenSubgraph("activity", activity, builder -> {
            setupActivityGraph(activity, builder);
            return Unit.INSTANCE;
        });
    }

    protected void setupActivityGraph(Activity activity, Component.Builder builder) {
        constant(builder, Activity.class, activity);
    }

    protected void closeActivityGraph(Activity activity) {
        app.getGraph().closeSubgraphIfOpen(activity);
    }

    private static <T> void constant(Component.Builder builder, Class<T> type, T value) {
        builder.register(new UnboundSingletonService<>(new ClassTypeKey<>(type, null), graph -> value, null, null), false);
    }
}
