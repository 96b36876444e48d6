// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Holds the enabled plugins and calls the listeners' @EventHandler methods in priority order. */
public class StandInPluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, so private or protected @EventHandler methods are
        // skipped, whereas Bukkit registers them too; Bukkit also refuses to register listeners
        // for a disabled plugin.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.plugin().isEnabled() || !h.method().getParameterTypes()[0].isInstance(event)
                || h.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                    + " to " + h.plugin().getName() + ": " + cause, cause);
            }
        }
    }
}
