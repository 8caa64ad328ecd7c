// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Monster> f_20453_ = vanilla("ghast", Monster::new, MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<Animal> f_20456_ = vanilla("hoglin", Animal::new, MobCategory.MONSTER, 1.4F, 1.4F);
    public static final EntityType<Animal> f_20457_ = vanilla("horse", Animal::new, MobCategory.CREATURE, 1.4F, 1.6F);
    public static final EntityType<Monster> f_20458_ = vanilla("husk", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<PathfinderMob> f_20460_ = vanilla("iron_golem", PathfinderMob::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Monster> f_20481_ = vanilla("stray", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Animal> f_20482_ = vanilla("strider", Animal::new, MobCategory.CREATURE, 0.9F, 1.7F);
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Monster> f_20493_ = vanilla("vindicator", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<WanderingTrader> f_20494_ = vanilla("wandering_trader", WanderingTrader::new, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Monster> f_20497_ = vanilla("wither_skeleton", Monster::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Wolf> f_20499_ = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Monster> f_20501_ = vanilla("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Animal> f_20504_ = vanilla("mooshroom", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Animal> f_20505_ = vanilla("ocelot", Animal::new, MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Monster> f_20509_ = vanilla("phantom", Monster::new, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Animal> f_20510_ = vanilla("pig", Animal::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Piglin> f_20511_ = vanilla("piglin", Piglin::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> f_20512_ = vanilla("piglin_brute", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> f_20513_ = vanilla("pillager", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Animal> f_20520_ = vanilla("sheep", Animal::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Monster> f_20524_ = vanilla("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<PathfinderMob> f_20528_ = vanilla("snow_golem", PathfinderMob::new, MobCategory.MISC, 0.7F, 1.9F);
    public static final EntityType<Monster> f_20531_ = vanilla("zombified_piglin", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Monster> f_20551_ = vanilla("blaze", Monster::new, MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<Cat> f_20553_ = vanilla("cat", Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Animal> f_20555_ = vanilla("chicken", Animal::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Animal> f_20557_ = vanilla("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Monster> f_20558_ = vanilla("creeper", Monster::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Monster> f_20562_ = vanilla("drowned", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> f_20566_ = vanilla("enderman", Monster::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Warden> f_217015_ = vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<Camel> f_243976_ = vanilla("camel", Camel::new, MobCategory.CREATURE, 1.7F, 2.375F);

    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    @Nullable
    private Holder.Reference<EntityType<?>> holder;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, category, width, height);
        ForgeRegistries.ENTITY_TYPES.standinRegister(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** create: a new entity of this type in the level, or null when the type cannot be made that way. */
    @Nullable
    public T m_20615_(Level level) {
        return this.factory == null ? null : this.factory.m_20721_(this, level);
    }

    /** getDescriptionId */
    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    /** getDescription */
    public Component m_20676_() {
        return Component.m_237115_(this.m_20675_());
    }

    public Component getDescription() {
        return this.m_20676_();
    }

    /** builtInRegistryHolder */
    public Holder.Reference<EntityType<?>> m_204041_() {
        if (this.holder == null) {
            this.holder = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256939_, m_20613_(this)), this);
        }
        return this.holder;
    }

    float standinWidth() {
        return this.width;
    }

    float standinHeight() {
        return this.height;
    }

    @Override
    public String toString() {
        ResourceLocation key = m_20613_(this);
        return key == null ? "unregistered entity type" : key.toString();
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            // This and the next three builder calls ignore their argument and return the builder
            // unchanged in this stub, unlike Minecraft, where tracking range, update interval,
            // fire immunity and velocity updates are stored and carried into the built type.
            return this;
        }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String id) {
            // The id is ignored in this stub and the new type is not registered, so its key,
            // description id and toString give the unregistered forms; Minecraft's build also does
            // not register the type, but it does use the id.
            return new EntityType<>(this.factory, this.category, this.width, this.height);
        }
    }
}
