// Stand-in for the Confluence host: hands each published event to the @EventListener methods of
// the registered objects whose parameter type accepts it.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventPublisher {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A listener's exception stops delivery to the remaining listeners and
                        // leaves publish as an IllegalStateException, unlike the Atlassian event
                        // library, which logs it and goes on.
                        throw new IllegalStateException(method + " failed", e.getCause());
                    }
                }
            }
        }
    }
}
