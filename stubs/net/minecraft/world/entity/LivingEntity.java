// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float yHeadRot;
    private float yBodyRot;
    private boolean dead;
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    private Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = this.m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            this.health = tag.m_128457_("Health");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", this.health);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // This stub always returns null, where Minecraft builds an add-entity packet for clients.
        return null;
    }

    @Override
    protected void standinServerTick() {
        this.effects.values().removeIf(effect -> !effect.standinTick());
        this.standinAiStep();
        this.standinMove();
    }

    /** Per-tick behaviour before movement (mobs run their goals here). */
    protected void standinAiStep() {
    }

    // ----- health / attributes -----

    /** getHealth */
    public float m_21223_() {
        return this.health;
    }

    /** setHealth */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.m_21233_()));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) this.m_21051_(Attributes.f_22276_).m_22115_();
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.health > 0.0F;
    }

    // ----- effects -----

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        // Unlike Minecraft, this stub fires no Forge effect events and never merges the two
        // instances: an equal or stronger effect replaces the old one outright, duration included.
        MobEffectInstance old = this.effects.get(instance.m_19544_());
        if (old != null && old.m_19564_() > instance.m_19564_()) {
            return false;
        }
        this.effects.put(instance.m_19544_(), instance);
        return true;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return this.effects.containsKey(effect);
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return this.effects.remove(effect) != null;
    }

    /** Host-internal: the active effects, for printing. */
    public Collection<MobEffectInstance> standinEffects() {
        return List.copyOf(this.effects.values());
    }

    // ----- hands / equipment -----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.m_21120_(hand);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return this.m_21120_(InteractionHand.MAIN_HAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return this.m_21120_(InteractionHand.OFF_HAND);
    }

    // ----- rotation -----

    /** setYHeadRot */
    public void m_5616_(float rot) {
        this.yHeadRot = rot;
    }

    /** setYBodyRot */
    public void m_5618_(float rot) {
        this.yBodyRot = rot;
    }

    // ----- damage and death -----

    /** getKillCredit: the last living attacker. */
    @Nullable
    public LivingEntity m_21232_() {
        return this.lastHurtByMob;
    }

    /** hurt: fires LivingHurtEvent, takes health, dies at 0 (LivingDeathEvent, drops, experience). */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.dead || this.m_20147_()) {
            return false;
        }
        if (this instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return false;
        }
        // This stub applies no armor, resistance or invulnerability ticks and posts no
        // LivingAttackEvent before LivingHurtEvent, unlike Minecraft.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        amount = event.getAmount();
        if (amount <= 0.0F) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
            if (attacker instanceof Player player) {
                this.lastHurtByPlayer = player;
            }
        }
        this.f_19864_ = true;
        this.health = Math.max(0.0F, this.health - amount);
        if (this.health <= 0.0F) {
            this.m_6667_(source);
        }
        return true;
    }

    /** die */
    public void m_6667_(DamageSource source) {
        if (this.dead || this.m_213877_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // On a canceled LivingDeathEvent, Minecraft just returns and leaves health as it is;
            // this stub also raises zero health to 1.
            if (this.health <= 0.0F) {
                this.health = 1.0F;
            }
            return;
        }
        this.dead = true;
        Level level = this.m_9236_();
        List<ItemEntity> drops = new ArrayList<>();
        this.standinCollectDrops(drops);
        boolean recentlyHit = this.lastHurtByPlayer != null;
        // The looting level is fixed at 0 here, where Minecraft passes the killer's looting.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
            for (ItemEntity drop : drops) {
                level.m_7967_(drop);
            }
        }
        int xp = this.standinExperienceReward();
        if (xp > 0) {
            // This stub posts the event even when no player hit the entity and spawns no orbs from
            // its result, unlike Minecraft.
            LivingExperienceDropEvent xpEvent = new LivingExperienceDropEvent(this, this.lastHurtByPlayer, xp);
            MinecraftForge.EVENT_BUS.post(xpEvent);
        }
        this.standinAfterDeath();
    }

    /** Drops made on death: equipment by default. */
    protected void standinCollectDrops(List<ItemEntity> drops) {
    }

    protected int standinExperienceReward() {
        return 0;
    }

    /** Clears the dead state (a player gets back up). */
    protected void standinRevive() {
        this.dead = false;
    }

    /** After the death events: a dying non-player entity is removed. */
    protected void standinAfterDeath() {
        // Minecraft removes a dead mob only after its death animation; this stub removes it at
        // once.
        this.m_142687_(RemovalReason.KILLED);
    }
}
