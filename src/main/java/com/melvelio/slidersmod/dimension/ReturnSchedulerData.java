/*
 * Persists one return entry per player UUID in the overworld's data storage. load and m_7176_
 * convert the map to and from a "Returns" list, where each item holds a Player UUID and a Data tag
 * made by ReturnInfo. setReturn and removeReturn change the map and then call m_77762_.
 */
package com.melvelio.slidersmod.dimension;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ReturnSchedulerData extends SavedData {
    private static final String DATA_NAME = "slidersmod_return_scheduler";

    private final Map<UUID, DimensionManager.ReturnInfo> entries = new HashMap<>();

    public ReturnSchedulerData() {
        // Default constructor used as the SavedData factory
    }

    /**
     * Copies the mappings into this instance's own map; the ReturnInfo objects themselves are
     * shared, not copied.
     */
    public ReturnSchedulerData(Map<UUID, DimensionManager.ReturnInfo> existing) {
        this.entries.putAll(existing);
    }

    public static ReturnSchedulerData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                ReturnSchedulerData::load,
                ReturnSchedulerData::new,
                DATA_NAME
        );
    }

    public static ReturnSchedulerData load(CompoundTag tag) {
        ReturnSchedulerData data = new ReturnSchedulerData();
        ListTag list = tag.m_128437_("Returns", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries are skipped without an error when they lack a Player value, lack a Data tag
            // of type 10, or deserialize to null, so one bad entry does not stop the rest from
            // loading.
            if (entry.m_128403_("Player")) {
                UUID player = entry.m_128342_("Player");
                if (entry.m_128425_("Data", 10)) {
                    CompoundTag infoTag = entry.m_128469_("Data");
                    DimensionManager.ReturnInfo info =
                            DimensionManager.ReturnInfo.deserialize(infoTag);
                    if (info != null) {
                        data.entries.put(player, info);
                    }
                }
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, DimensionManager.ReturnInfo> entry : entries.entrySet()) {
            CompoundTag wrapper = new CompoundTag();
            wrapper.m_128362_("Player", entry.getKey());
            CompoundTag dataTag = entry.getValue().serialize();
            wrapper.m_128365_("Data", dataTag);
            list.add(wrapper);
        }
        tag.m_128365_("Returns", list);
        return tag;
    }

    /**
     * Returns the live map rather than a copy, so edits made through it skip the m_77762_ call
     * that setReturn and removeReturn make.
     */
    public Map<UUID, DimensionManager.ReturnInfo> getEntries() {
        return entries;
    }

    public void setReturn(UUID playerId, DimensionManager.ReturnInfo info) {
        // A second call for the same player replaces that player's earlier entry.
        entries.put(playerId, info);
        this.m_77762_();
    }

    public void removeReturn(UUID playerId) {
        // m_77762_ runs only when a mapping was actually removed, so removing an unknown player
        // changes nothing.
        if (entries.remove(playerId) != null) {
            this.m_77762_();
        }
    }
}
