// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() {
        return this.m_41619_() ? Items.f_41852_ : this.item;
    }

    public Item getItem() {
        return this.m_41720_();
    }

    public boolean m_41619_() {
        return this == f_41583_ || this.item == null || this.item == Items.f_41852_ || this.count <= 0;
    }

    public boolean isEmpty() {
        return this.m_41619_();
    }

    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    public int getCount() {
        return this.m_41613_();
    }

    public void m_41764_(int count) {
        if (this != f_41583_) {
            this.count = count;
        }
    }

    public void setCount(int count) {
        this.m_41764_(count);
    }

    public void m_41769_(int amount) {
        this.m_41764_(this.count + amount);
    }

    public void m_41774_(int amount) {
        this.m_41769_(-amount);
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, this.m_41613_());
        ItemStack part = this.m_41777_();
        part.m_41764_(taken);
        this.m_41774_(taken);
        return part;
    }

    public ItemStack m_41777_() {
        if (this.m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        if (this.tag != null) {
            copy.tag = this.tag.m_6426_();
        }
        return copy;
    }

    public ItemStack copy() {
        return this.m_41777_();
    }

    public int m_41741_() {
        return this.m_41720_().getMaxStackSize(this);
    }

    public boolean m_150930_(Item item) {
        return this.m_41720_() == item;
    }

    public boolean m_41782_() {
        return !this.m_41619_() && this.tag != null && !this.tag.m_128456_();
    }

    public boolean hasTag() {
        return this.m_41782_();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return this.tag;
    }

    @Nullable
    public CompoundTag getTag() {
        return this.m_41783_();
    }

    public CompoundTag m_41784_() {
        if (this.tag == null) {
            CompoundTag created = new CompoundTag();
            this.m_41751_(created);
            // The shared empty stack keeps no tag: it gets a detached one.
            return this.tag == null ? created : this.tag;
        }
        return this.tag;
    }

    public CompoundTag getOrCreateTag() {
        return this.m_41784_();
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        if (this != f_41583_) {
            this.tag = tag;
        }
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.m_41751_(tag);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        // The game compares the raw tags, so an empty tag and no tag differ there; this stub
        // treats the two as equal.
        return a.m_41720_() == b.m_41720_() && Objects.equals(tagOf(a), tagOf(b));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    // An empty tag counts as no tag.
    @Nullable
    private static CompoundTag tagOf(ItemStack stack) {
        return stack.m_41782_() ? stack.tag : null;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this.m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // The game writes Count as a byte; this stub writes an int.
        out.m_128405_("Count", this.m_41613_());
        if (this.tag != null) {
            out.m_128365_("tag", this.tag.m_6426_());
        }
        return out;
    }

    public CompoundTag serializeNBT() {
        return this.m_41739_(new CompoundTag());
    }

    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return f_41583_;
        }
        // Count is read as an int to match the save above; the game reads a byte.
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) {
            stack.tag = in.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public static ItemStack of(CompoundTag in) {
        return m_41712_(in);
    }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return this.m_41720_().m_7203_(level, player, hand);
    }

    public InteractionResult m_41661_(UseOnContext context) {
        return this.m_41720_().m_6225_(context);
    }

    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (!this.m_41619_()) {
            this.m_41720_().m_6883_(this, level, entity, slot, selected);
        }
    }

    /** Host-internal: the tooltip as the game gathers it: the item's name, then the item's own lines. */
    public List<Component> standinTooltipLines(@Nullable Level level, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this.m_41720_());
        String kind = this.m_41720_() instanceof BlockItem ? "block." : "item.";
        // The game uses a custom display name when one is set and adds enchantments, attributes
        // and other lines that this stub leaves out.
        lines.add(Component.m_237115_(id == null ? "item.unknown" : kind + id.m_135827_() + "." + id.m_135815_()));
        this.m_41720_().m_7373_(this, level, lines, flag);
        return lines;
    }

    @Override
    public String toString() {
        return this.m_41613_() + " " + this.m_41720_();
    }
}
