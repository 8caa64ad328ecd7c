// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of the owner's property values, each one state object made once. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();
    private final List<S> stateList = new ArrayList<>();

    interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Properties keep the order in which they were added, so states are listed and printed in
        // that order; the public class sorts them by name.
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : this.properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            S state = factory.create(owner, values, this);
            states.put(values, state);
            stateList.add(state);
        }
    }

    /** The first state (all properties at their first value). */
    public S m_61090_() { return stateList.get(0); }

    public List<S> m_61056_() { return Collections.unmodifiableList(stateList); }

    S standinLookup(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only duplicate names are rejected. The public builder also rejects bad names and
         * properties with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> q : properties) {
                    if (q.m_61708_().equals(p.m_61708_()))
                        throw new IllegalArgumentException("Duplicate property " + p.m_61708_() + " on " + owner);
                }
                properties.add(p);
            }
            return this;
        }

        StateDefinition<O, S> standinBuild(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
