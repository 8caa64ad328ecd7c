// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack stack = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.stack = stack;
        this.m_146922_(this.m_217043_().m_188501_() * 360.0F);
        this.m_20334_(this.m_217043_().m_188500_() * 0.2D - 0.1D, 0.2D, this.m_217043_().m_188500_() * 0.2D - 0.1D);
    }

    /** getItem */
    public ItemStack m_32055_() {
        return this.stack;
    }

    /** setPickUpDelay */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.pickupDelay = tag.m_128451_("PickupDelay");
    }

    /**
     * Saves only Age and PickupDelay; the real item entity also writes its stack under "Item" and
     * reads it back.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        tag.m_128405_("PickupDelay", this.pickupDelay);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Null here; the real one returns a packet that adds the entity on clients.
        return null;
    }

    /** Falls, ages out after 6000 ticks, and is picked up by a player standing on it. */
    @Override
    protected void standinServerTick() {
        if (this.stack.m_41619_()) {
            this.m_146870_();
            return;
        }
        this.standinMove();
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        if (++this.age >= LIFETIME) {
            this.m_146870_();
            return;
        }
        if (this.pickupDelay == 0) {
            for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82377_(1.0D, 0.5D, 1.0D))) {
                this.standinPickup(player);
                if (this.m_213877_()) {
                    return;
                }
            }
        }
    }

    private void standinPickup(Player player) {
        if (!player.m_6084_() || player.m_5833_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) {
            return;
        }
        if (this.stack.m_41619_()) {
            this.m_146870_();
            return;
        }
        player.m_150109_().m_36054_(this.stack);
        if (this.stack.m_41619_()) {
            this.m_146870_();
        }
    }
}
