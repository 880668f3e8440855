/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The host's event bus. Listeners come from @SubscribeEvent methods (register) or from consumers
 * (addListener). post runs the listeners whose event type matches, highest priority first and in
 * registration order within a priority, skipping listeners that do not receive cancelled events
 * once the event is cancelled.
 *
 * <p>A consumer's event type cannot be read back from a lambda or method reference, so a consumer
 * listener is offered each posted event: the cast to its parameter type at the consumer's entry
 * fails for other event types, and that answer is remembered per event class. A
 * ClassCastException thrown from inside the listener's own body is passed on as usual.
 */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    /** Creates an empty bus; the name only appears in messages. */
    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null
                        || !seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers()) != statics) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + (statics
                            ? " must be static, because its class was registered"
                            : " must not be static, because an instance was registered"));
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method
                            + " must take exactly one Event argument");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(params[0], annotation.priority(), annotation.receiveCanceled(),
                        event -> invoke(method, receiver, event)));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot = new ArrayList<>(listeners);
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : snapshot) {
                if (listener.priority != priority || (event.isCanceled() && !listener.receiveCanceled)) {
                    continue;
                }
                listener.offer(event);
            }
        }
        return event.isCanceled();
    }

    /** Host-internal: removes every listener, so a fresh start in the same process begins empty. */
    public void clear() {
        listeners.clear();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One listener: a fixed event type (methods) or a type learned by offering (consumers). */
    private static final class Listener {
        private final Class<?> eventType;
        private final EventPriority priority;
        private final boolean receiveCanceled;
        private final Consumer<Event> handler;
        private final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
            this.eventType = eventType;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.handler = handler;
        }

        void offer(Event event) {
            if (eventType != null) {
                if (eventType.isInstance(event)) {
                    handler.accept(event);
                }
                return;
            }
            Boolean known = accepts.get(event.getClass());
            if (known == null) {
                accepts.put(event.getClass(), tryConsumer(event));
            } else if (known) {
                handler.accept(event);
            }
        }

        /** Runs the consumer; false if it refused the event at its entry cast. */
        private boolean tryConsumer(Event event) {
            try {
                handler.accept(event);
                return true;
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                // The lambda's own frame is hidden from stack traces, so a failed entry cast shows
                // this method as the top frame (or the lambda class, if hidden frames are shown).
                boolean atEntry = trace.length > 0 && (trace[0].getClassName().contains("$$Lambda")
                        || (trace[0].getClassName().equals(Listener.class.getName())
                                && trace[0].getMethodName().equals("tryConsumer")));
                if (!atEntry) {
                    throw e;
                }
                return false;
            }
        }
    }
}
