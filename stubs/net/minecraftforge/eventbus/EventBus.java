// Stand-in for Forge's event bus implementation: the stand-in's own bus behind IEventBus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private interface Listener {
        /** Runs the listener if it takes this event; returns whether it did. */
        boolean offer(Event event) throws Throwable;
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Object receiver = statics ? null : target;
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?> eventType = method.getParameterTypes()[0];
            listeners.add(event -> {
                if (!eventType.isInstance(event)) {
                    return false;
                }
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return true;
            });
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        if (!registered.add(consumer)) {
            return;
        }
        listeners.add(new ConsumerListener(consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            try {
                listener.offer(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new RuntimeException("Listener on " + name + " failed for " + event.getClass().getName(), e);
            }
        }
        return false;
    }

    /**
     * A Consumer's event type is erased, so each event class is tried once: a lambda, method reference or
     * bridge method casts its argument before running any of the listener's code, so a ClassCastException
     * raised right at the call means the listener does not take that class.
     */
    private static final class ConsumerListener implements Listener {
        private final Consumer<Event> consumer;
        private final Map<Class<?>, Boolean> takes = new HashMap<>();

        @SuppressWarnings("unchecked")
        ConsumerListener(Consumer<? extends Event> consumer) {
            this.consumer = (Consumer<Event>) consumer;
        }

        @Override
        public boolean offer(Event event) {
            Boolean known = takes.get(event.getClass());
            if (Boolean.FALSE.equals(known)) {
                return false;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                if (known == null && thrownAtCall(e)) {
                    takes.put(event.getClass(), false);
                    return false;
                }
                throw e;
            }
            takes.put(event.getClass(), true);
            return true;
        }

        /** True if the cast failed in the lambda itself or in a Consumer class's bridge method, not in listener code. */
        private boolean thrownAtCall(ClassCastException e) {
            StackTraceElement[] frames = e.getStackTrace();
            int i = 0;
            while (i < frames.length && frames[i].getClassName().contains("$$Lambda")) {
                i++;
            }
            if (i < frames.length && frames[i].getClassName().equals(consumer.getClass().getName())
                    && frames[i].getMethodName().equals("accept")) {
                i++;
            }
            return i < frames.length && frames[i].getClassName().equals(ConsumerListener.class.getName());
        }
    }
}
