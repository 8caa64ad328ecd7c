// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    /** inventory (non-final: the client player shares the server player's Inventory object) */
    protected Inventory f_36093_;
    private final GameProfile gameProfile;
    /** inventoryMenu */
    public InventoryMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
        this.f_36093_ = new Inventory(this);
        this.f_36095_ = new InventoryMenu(this.f_36093_, !level.f_46443_, this);
        this.f_36096_ = this.f_36095_;
    }

    /** tick: PlayerTickEvent START, the living tick, the inventory tick, the open menu, PlayerTickEvent END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // The real player ticks its inventory in its AI step on both sides, not just the
            // server.
            this.f_36093_.m_36068_();
            this.f_36096_.m_38946_();
            if (this.f_36096_ != this.f_36095_ && !this.f_36096_.m_6875_(this)) {
                this.m_6915_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** closeContainer: back to the player's own inventory menu. */
    public void m_6915_() {
        this.f_36096_ = this.f_36095_;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return this.f_36093_;
    }

    public Inventory getInventory() {
        return this.m_150109_();
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return this.gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(this.gameProfile.getName());
    }

    /** isCreative */
    public boolean m_7500_() {
        // Always false; the real player reports its game mode.
        return false;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        return false;
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        this.m_5661_(message, actionBar);
    }

    // ----- items -----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return this.f_36093_.m_36056_();
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return this.f_36093_.f_35976_.get(0);
        }
        // Armour comes from the superclass, not the inventory's four-slot list that the real
        // player reads.
        return super.m_6844_(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.f_36093_.f_35974_.set(this.f_36093_.f_35977_, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            this.f_36093_.f_35976_.set(0, stack);
        } else {
            super.m_8061_(slot, stack);
        }
    }

    /** addItem: into the inventory; true when all of it went in. */
    public boolean m_36356_(ItemStack stack) {
        return this.f_36093_.m_36054_(stack);
    }

    /** drop: throws the stack out in front of the player. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean throwRandomly) {
        if (stack.m_41619_()) {
            return null;
        }
        Vec3 eye = this.m_20299_(1.0F);
        ItemEntity item = new ItemEntity(this.m_9236_(), eye.f_82479_, eye.f_82480_ - 0.3D, eye.f_82481_, stack);
        item.m_32010_(40);
        if (throwRandomly) {
            float f = this.m_217043_().m_188501_() * 0.5F;
            double a = this.m_217043_().m_188500_() * Math.PI * 2.0D;
            item.m_20334_(-Math.sin(a) * f, 0.2D, Math.cos(a) * f);
        } else {
            Vec3 look = this.m_20154_();
            item.m_20334_(look.f_82479_ * 0.3D, look.f_82480_ * 0.3D + 0.1D, look.f_82481_ * 0.3D);
        }
        if (!this.m_9236_().f_46443_) {
            // The item is added whatever the event's result; in Forge a cancelled ItemTossEvent
            // keeps it out.
            MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item));
            this.m_9236_().m_7967_(item);
        }
        return item;
    }

    /** attack: a melee hit for the player's attack damage, as a player attack, so a kill counts for the player. */
    public void attack(Entity target) {
        // Plain damage only; the real attack also weighs cooldown, crits, sweeps, knockback and
        // enchantments.
        if (!this.m_9236_().f_46443_ && target.m_6084_()) {
            target.m_6469_(this.m_269291_().playerAttack(this), (float) this.m_21051_(Attributes.f_22281_).m_22115_());
        }
    }

    @Override
    protected int standinExperienceReward() {
        // A real player drops experience based on its level.
        return 0;
    }

    /** A dead player is not removed: it gets back up at full health where it stands. */
    @Override
    protected void standinAfterDeath() {
        this.m_213846_(Component.m_237113_(this.gameProfile.getName() + " died"));
        this.m_21153_(this.m_21233_());
        this.standinRevive();
    }
}
