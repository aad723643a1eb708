// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit.scheduler;

import org.bukkit.craftbukkit.Main;
import org.bukkit.plugin.java.JavaPlugin;

/** A task that starts at the server's next tick, as a real scheduler starts it. */
public abstract class BukkitRunnable implements Runnable {
  private volatile boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  /** Runs on the server's main thread. */
  public void runTask(JavaPlugin plugin) {
    Main.nextTick(this);
  }

  public void runTaskAsynchronously(JavaPlugin plugin) {
    runTaskTimerAsynchronously(plugin, 0, -1);
  }

  /** Runs on a thread of its own after delay ticks, then every period ticks until cancelled. */
  public void runTaskTimerAsynchronously(JavaPlugin plugin, final long delay, final long period) {
    final Thread thread = new Thread() {
      public void run() {
        try {
          for (Thread.sleep(delay * Main.TICK); !cancelled; Thread.sleep(period * Main.TICK)) {
            BukkitRunnable.this.run();
            if (period < 0) return;
          }
        } catch (InterruptedException e) {
          return;
        }
      }
    };
    Main.nextTick(thread::start);
  }
}
