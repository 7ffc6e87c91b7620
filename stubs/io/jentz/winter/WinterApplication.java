// Stand-in for Winter DI (io.jentz.winter): the holder of the application's component and graph.
// Written in Java so that Kotlin callers may use both the property and the get/set forms.
package io.jentz.winter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class WinterApplication {

    /** Finds the graph an instance is injected from. */
    public interface InjectionAdapter {
        Graph get(Object instance);
    }

    private Component component = ComponentKt.component(null, builder -> Unit.INSTANCE);
    private InjectionAdapter injectionAdapter;
    private Graph graph;

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public InjectionAdapter getInjectionAdapter() {
        return injectionAdapter;
    }

    public void setInjectionAdapter(InjectionAdapter injectionAdapter) {
        this.injectionAdapter = injectionAdapter;
    }

    /** The open application graph; throws when none is open. */
    public Graph getGraph() {
        if (graph == null) throw new WinterException("GraphNotOpen: open the graph first.");
        return graph;
    }

    public Graph getGraphOrNull() {
        return graph;
    }

    public Graph openGraph(Function1<Component.Builder, Unit> block) {
        if (graph != null) throw new WinterException("Cannot open graph because it is already open.");
        graph = Graph.open(component, block);
        return graph;
    }

    public void closeGraphIfOpen() {
        if (graph != null) {
            graph.close();
            graph = null;
        }
    }

    /** Injects [instance] from the graph that the injection adapter gives for it. */
    public void inject(Object instance) {
        if (injectionAdapter == null) throw new WinterException("No injection adapter set.");
        Graph target = injectionAdapter.get(instance);
        if (target != null) target.inject(instance);
    }
}
