// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: ids count up along the class hierarchy, as each class defines its own. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_IDS.containsKey(owner)) {
            id = NEXT_IDS.get(owner);
        } else {
            id = 0;
            Class<?> c = owner.getSuperclass();
            while (c != null && c != Object.class) {
                if (NEXT_IDS.containsKey(c)) {
                    id = NEXT_IDS.get(c);
                    break;
                }
                c = c.getSuperclass();
            }
        }
        // Unlike the game, no upper limit is checked here; the game throws once a class's data id
        // would pass 254.
        NEXT_IDS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (this.values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + " in " + this.entity.getClass().getName());
        }
        this.values.put(key.m_135015_(), value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!this.values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " in " + this.entity.getClass().getName());
        }
        return (T) this.values.get(key.m_135015_());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!this.values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " in " + this.entity.getClass().getName());
        }
        Object old = this.values.get(key.m_135015_());
        if (!java.util.Objects.equals(old, value)) {
            // Marks the data dirty but, unlike the game, does not call the entity's
            // onSyncedDataUpdated for the changed key.
            this.values.put(key.m_135015_(), value);
            this.dirty = true;
        }
    }

    /** Host-internal: takes every value of another entity's data (of the same type). */
    public void standinCopyFrom(SynchedEntityData other) {
        this.values.putAll(other.values);
    }

    /** isDirty */
    public boolean m_135352_() {
        return this.dirty;
    }
}
