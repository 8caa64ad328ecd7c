// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public GoalSelector() {
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
        this.goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** Runs one tick: stops goals that may not go on, starts those that can, ticks the running ones. */
    public void standinTick() {
        for (Entry e : new ArrayList<>(this.goals)) {
            if (e.running && !e.goal.m_8045_()) {
                e.running = false;
                e.goal.m_8041_();
            }
        }
        for (Entry e : new ArrayList<>(this.goals)) {
            if (!e.running && e.goal.m_8036_()) {
                e.running = true;
                e.goal.m_8056_();
            }
        }
        for (Entry e : new ArrayList<>(this.goals)) {
            if (e.running) {
                e.goal.m_8037_();
            }
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
