package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of every named component so that creating it is traced under the component's name.
 * Components without a name are passed through unchanged.
 */
public class TracingRegistrar implements ComponentRegistrarProcessor {
  @Override
  public List processRegistrar(ComponentRegistrar registrar) {
    List result = new ArrayList();
    List<Component<?>> components = registrar.getComponents();
    for (Component component : components) {
      String tag = component.getName();
      if (tag != null) {
        // Kept in an effectively final local because the lambda must capture the unwrapped
        // component, and the loop variable is reassigned on the next line.
        Component original = component;
        component = component.withFactory((ComponentContainer container) -> traceComponent(tag, original, container));
      }
      result.add(component);
    }
    return result;
  }

  private static Object traceComponent(String name, Component component, ComponentContainer container) {
    // popTrace runs in finally, so every push is matched even when the factory throws.
    try {
      FirebaseTrace.pushTrace(name);
      return component.getFactory().create(container);
    } finally {
      FirebaseTrace.popTrace();
    }
  }
}
