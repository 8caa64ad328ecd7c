// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The event bus behind MinecraftForge.EVENT_BUS and the mod bus. */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Object, Boolean> registered = new IdentityHashMap<>();
    private long order;
    private Listener[] sorted; // listeners in call order; null after a change

    public EventBus(String name) {
        this.name = name;
    }

    private final class Listener {
        final Class<?> type; // null: the type is learnt from the consumer on first use
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> call;
        final long seq = order++;
        final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
        }
    }

    @Override
    public synchronized void register(Object target) {
        if (registered.put(target, Boolean.TRUE) != null) return;
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : owner.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error er) throw er;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }));
            found++;
        }
        sorted = null;
        if (found == 0) {
            throw new IllegalArgumentException(owner.getName() + " has no @SubscribeEvent methods, but register was called anyway (" + name + ")");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge reads the consumer's event type parameter when the listener is added; this stub
        // leaves the type unknown and works it out per event class on dispatch, in callUntyped, by
        // trying the call once.
        listeners.add(new Listener(null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
        sorted = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(eventType, priority, receiveCanceled, (Consumer<Event>) consumer));
        sorted = null;
    }

    @Override
    public boolean post(Event event) {
        Listener[] run;
        synchronized (this) {
            if (sorted == null) {
                List<Listener> copy = new ArrayList<>(listeners);
                copy.sort(Comparator.<Listener>comparingInt(l -> l.priority.ordinal()).thenComparingLong(l -> l.seq));
                sorted = copy.toArray(new Listener[0]);
            }
            run = sorted;
        }
        for (Listener l : run) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                l.call.accept(event);
            } else {
                callUntyped(l, event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A plain Consumer does not tell its event type at run time: the lambda casts its argument on
     * entry, so a ClassCastException raised right there (before any of the listener's own code)
     * means the event is not for it.
     */
    private void callUntyped(Listener l, Event event) {
        Boolean known = l.accepts.get(event.getClass());
        if (Boolean.FALSE.equals(known)) return;
        try {
            l.call.accept(event);
            l.accepts.put(event.getClass(), Boolean.TRUE);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            boolean atEntry = known == null && st.length > 0
                    && st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("callUntyped");
            if (!atEntry) throw e;
            l.accepts.put(event.getClass(), Boolean.FALSE);
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
