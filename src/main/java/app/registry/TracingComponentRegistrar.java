package app.registry;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m5.e_2;
import m5.j_2;

public class TracingComponentRegistrar implements j_2 {
    /**
     * The finally block runs a7.c_2.a() even when the call throws, so every b(str) is paired with
     * exactly one a().
     */
    private static Object traceComponent(String str, m5.c_2 component, e_2 container) {
        try {
            a7.c_2.b(str);
            return component.h().a(container);
        } finally {
            a7.c_2.a();
        }
    }

    @Override // m5.j_2
    public List a(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        Iterator iterator = componentRegistrar.getComponents().iterator();
        while (iterator.hasNext()) {
            m5.c_2 component = (m5.c_2) iterator.next();
            String name = component.i();
            // Only components with a non-null i() are rewrapped through t(). The lambda captures
            // the unwrapped component, so traceComponent calls its own h().a(container).
            if (name != null) {
                m5.c_2 original = component;
                component = component.t(container -> traceComponent(name, original, container));
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
