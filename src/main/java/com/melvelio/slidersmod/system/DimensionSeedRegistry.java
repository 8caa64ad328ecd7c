package com.melvelio.slidersmod.system;

import com.melvelio.slidersmod.SlidersMod;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Global registry for portal addresses (dimension seeds).
 * Maps unique 8-digit seeds to (dimension, position) pairs.
 * This is saved to disk with the overworld data and shared across all players and dimensions.
 */
public class DimensionSeedRegistry extends SavedData {
    private static final String DATA_NAME = "slidersmod_dimension_seeds";
    /**
     * One generator is shared by every registry instance.
     */
    private static final Random RANDOM = new Random();

    private final Map<String, SeedDestination> seedMap = new HashMap<>();

    public static class SeedDestination {
        public final ResourceKey<Level> dimension;
        public final BlockPos position;

        public SeedDestination(ResourceKey<Level> dimension, BlockPos position) {
            this.dimension = dimension;
            this.position = position;
        }
    }

    /**
     * Gets or creates the dimension seed registry for the server.
     */
    public static DimensionSeedRegistry get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(
                DimensionSeedRegistry::load,
                DimensionSeedRegistry::new,
                DATA_NAME
        );
    }

    /**
     * Loads the registry from NBT data.
     */
    public static DimensionSeedRegistry load(CompoundTag tag) {
        DimensionSeedRegistry registry = new DimensionSeedRegistry();
        // 10 = compound tag type
        ListTag seedList = tag.m_128437_("Seeds", 10);

        for (int i = 0; i < seedList.size(); i++) {
            CompoundTag seedTag = seedList.m_128728_(i);
            String seed = seedTag.m_128461_("Seed");
            String dimString = seedTag.m_128461_("Dimension");
            int x = seedTag.m_128451_("X");
            int y = seedTag.m_128451_("Y");
            int z = seedTag.m_128451_("Z");

            ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(dimString));
            BlockPos pos = new BlockPos(x, y, z);

            // If a seed appears twice in the saved list, the later entry replaces the earlier one.
            registry.seedMap.put(seed, new SeedDestination(dimension, pos));
        }

        SlidersMod.LOGGER.info("Loaded {} dimension seeds from saved data", registry.seedMap.size());
        return registry;
    }

    /**
     * Saves the registry to NBT data.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag seedList = new ListTag();

        // HashMap order is not stable, so the saved list order can change between saves; loading
        // does not depend on it.
        for (Map.Entry<String, SeedDestination> entry : seedMap.entrySet()) {
            CompoundTag seedTag = new CompoundTag();
            seedTag.m_128359_("Seed", entry.getKey());
            seedTag.m_128359_("Dimension", entry.getValue().dimension.m_135782_().toString());
            seedTag.m_128405_("X", entry.getValue().position.m_123341_());
            seedTag.m_128405_("Y", entry.getValue().position.m_123342_());
            seedTag.m_128405_("Z", entry.getValue().position.m_123343_());
            seedList.add(seedTag);
        }

        tag.m_128365_("Seeds", seedList);
        SlidersMod.LOGGER.info("Saved {} dimension seeds to saved data", seedMap.size());
        return tag;
    }

    /**
     * Generates a new unique 8-digit seed.
     * Ensures it's not already in use.
     */
    public String generateUniqueSeed() {
        String seed;
        int attempts = 0;
        do {
            // Generate 8-digit number (10000000 to 99999999)
            int number = 10000000 + RANDOM.nextInt(90000000);
            seed = String.valueOf(number);
            attempts++;

            // Safety check to prevent infinite loop
            if (attempts > 100) {
                SlidersMod.LOGGER.warn("Failed to generate unique seed after 100 attempts!");
                // Leaving through this break skips the loop condition, so the returned seed can be
                // one already in seedMap.
                break;
            }
        } while (seedMap.containsKey(seed));

        SlidersMod.LOGGER.info("Generated unique dimension seed: {}", seed);
        return seed;
    }

    /**
     * Registers a seed to a specific destination.
     */
    public void registerSeed(String seed, ResourceKey<Level> dimension, BlockPos position) {
        // Registering an existing seed replaces its previous destination.
        seedMap.put(seed, new SeedDestination(dimension, position));
        this.m_77762_(); // Mark as dirty to save
        SlidersMod.LOGGER.info("Registered seed {} -> {} at {}", seed, dimension.m_135782_(), position);
    }

    /**
     * Gets the destination for a seed.
     */
    public SeedDestination getDestination(String seed) {
        // Returns null for a seed that is not registered.
        return seedMap.get(seed);
    }

    /**
     * Checks if a seed is registered.
     */
    public boolean isValidSeed(String seed) {
        return seedMap.containsKey(seed);
    }

    /**
     * Checks if a seed string is in valid format (8 characters parseable as an int).
     */
    public static boolean isValidSeedFormat(String seed) {
        if (seed == null || seed.length() != 8) {
            return false;
        }
        try {
            // parseInt accepts a leading sign, so a value such as "-1234567" counts as valid
            // format, as does "00000001", which the generator never produces.
            Integer.parseInt(seed);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Gets the number of registered seeds.
     */
    public int getSeedCount() {
        return seedMap.size();
    }
}
