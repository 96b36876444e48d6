// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs each task on the tick it is due, in the order the tasks were scheduled. */
public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(t -> task.run(), 0, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(t -> task.run(), delay, period);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(task, delay, period);
    }

    /**
     * The plugin argument is ignored, so a disabled plugin's tasks keep running; Bukkit rejects
     * tasks from disabled plugins and cancels a plugin's tasks when it is disabled.
     */
    private Task schedule(Consumer<? super BukkitTask> body, long delay, long period) {
        Task task = new Task(body, currentTick + Math.max(0, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances the server one tick and runs the tasks due by then. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.body.accept(task);
                // A period of 0 runs once here, whereas Bukkit treats it as 1 and repeats every
                // tick.
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    task.cancel();
                }
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    private static final class Task implements BukkitTask {
        private final Consumer<? super BukkitTask> body;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Consumer<? super BukkitTask> body, long nextRun, long period) {
            this.body = body;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
