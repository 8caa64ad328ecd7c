// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    @Nullable
    private Component customName;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void standinAiStep() {
        this.f_21346_.standinTick();
        this.f_21345_.standinTick();
        this.navigation.standinTick();
    }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() {
        return this.target;
    }

    /** setTarget: fires LivingChangeTargetEvent; a canceled event keeps the old target. */
    public void m_6710_(@Nullable LivingEntity target) {
        if (target == this.target) {
            return;
        }
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        this.target = event.getNewTarget();
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return this.lookControl;
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return this.navigation;
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    @Override
    public Component m_7755_() {
        return this.customName != null ? this.customName : super.m_7755_();
    }

    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    /** finalizeSpawn */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // This stub returns the data untouched, where Minecraft also sets random attributes and
        // handedness.
        return data;
    }

    @Override
    protected void standinCollectDrops(List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            float chance = this.dropChances.getOrDefault(slot, 0.085F);
            // Minecraft also needs a recent player hit (or a chance above 1) and applies looting;
            // this stub does neither.
            if (!stack.m_41619_() && this.m_217043_().m_188501_() < chance) {
                drops.add(new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), stack.m_41777_()));
            }
        }
    }

    @Override
    protected int standinExperienceReward() {
        // This stub gives every mob 1 to 3, where Minecraft's monsters default to 5 plus equipment
        // bonuses.
        return 1 + this.m_217043_().m_188503_(3);
    }
}
