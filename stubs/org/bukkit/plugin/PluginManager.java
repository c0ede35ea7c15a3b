// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs the @EventHandler methods of registered listeners for each event called. */
public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
    }

    public void unregisterAll(JavaPlugin plugin) {
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /**
     * Handlers run by priority, MONITOR last, and in the order they were registered within one;
     * once the event is cancelled, those with ignoreCancelled are skipped. A handler's exception is
     * passed on, so that the host sees it.
     */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0].isInstance(event)) matching.add(h);
        }
        matching.sort(Comparator.comparing(h -> h.info().priority()));
        for (Handler h : matching) {
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
