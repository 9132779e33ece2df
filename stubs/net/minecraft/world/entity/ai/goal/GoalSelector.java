// Stand-in for Minecraft's GoalSelector: only the members familiarsmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A mob's goals by priority (lower first); each tick the usable goals run. */
public class GoalSelector {
    private record Entry(int priority, Goal goal) {
    }

    private final List<Entry> goals = new ArrayList<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** removeAllGoals */
    public void m_148096_() {
        goals.clear();
    }

    /** Runs one tick of every goal that can be used now. */
    public void tick() {
        // Every usable goal runs; in Minecraft, goals that share a control flag cannot run
        // together.
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.goal().m_8036_()) {
                entry.goal().m_8037_();
            }
        }
    }
}
