package app.registry;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    /**
     * The finally block runs popTrace() even when the call throws, so every pushTrace(str) is paired
     * with exactly one popTrace().
     */
    private static Object traceComponent(String str, Component component, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(str);
            return component.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override // ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        Iterator iterator = componentRegistrar.getComponents().iterator();
        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            String name = component.getName();
            // Only components with a non-null name are rewrapped through withFactory(). The lambda
            // captures the unwrapped component, so traceComponent calls its own factory.
            if (name != null) {
                Component original = component;
                component = component.withFactory(container -> traceComponent(name, original, container));
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
