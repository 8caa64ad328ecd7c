// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_()));
    /**
     * Stone gets no loot supplier here, while in Minecraft it drops cobblestone.
     */
    public static final Block f_50069_ = register("stone", tool(1.5F, 6.0F, null));
    public static final Block f_50440_ = register("grass_block", solid(0.6F, 0.6F));
    public static final Block f_50493_ = register("dirt", solid(0.5F, 0.5F));
    public static final Block f_50546_ = register("coarse_dirt", solid(0.5F, 0.5F));
    public static final Block f_50599_ = register("podzol", solid(0.5F, 0.5F));
    /**
     * Sand, red sand and gravel are plain blocks here and do not fall as they do in Minecraft.
     */
    public static final Block f_49992_ = register("sand", solid(0.5F, 0.5F));
    public static final Block f_49993_ = register("red_sand", solid(0.5F, 0.5F));
    public static final Block f_49994_ = register("gravel", solid(0.6F, 0.6F));
    public static final Block f_50195_ = register("mycelium", solid(0.6F, 0.6F));
    public static final Block f_50134_ = register("netherrack", solid(0.4F, 0.4F));
    public static final Block f_50654_ = register("crimson_roots", plant());
    public static final Block f_50691_ = register("warped_roots", plant());
    /**
     * The iron block is built without the correct-tool requirement that Minecraft gives it.
     */
    public static final Block f_50012_ = register("iron_block", solid(5.0F, 6.0F));
    public static final Block f_49995_ = register("gold_ore", tool(3.0F, 3.0F, () -> Items.f_151053_));
    public static final Block f_152467_ = register("deepslate_gold_ore", tool(4.5F, 3.0F, () -> Items.f_151053_));
    public static final Block f_49996_ = register("iron_ore", tool(3.0F, 3.0F, () -> Items.f_151050_));
    public static final Block f_152468_ = register("deepslate_iron_ore", tool(4.5F, 3.0F, () -> Items.f_151050_));
    public static final Block f_49997_ = register("coal_ore", tool(3.0F, 3.0F, () -> Items.f_42413_));
    public static final Block f_152469_ = register("deepslate_coal_ore", tool(4.5F, 3.0F, () -> Items.f_42413_));
    public static final Block f_50089_ = register("diamond_ore", tool(3.0F, 3.0F, () -> Items.f_42415_));
    public static final Block f_152474_ = register("deepslate_diamond_ore", tool(4.5F, 3.0F, () -> Items.f_42415_));
    public static final Block f_152480_ = register("light", new LightBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_()));

    private static Block solid(float hardness, float resistance) {
        return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(hardness, resistance));
    }

    /** A block that needs the right tool to drop anything, and then drops the given item. */
    private static Block tool(float hardness, float resistance, Supplier<Item> loot) {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_().m_60913_(hardness, resistance).m_60999_();
        return new Block(loot == null ? p : p.standinLoot(loot));
    }

    private static Block plant() {
        return new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_());
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.standinRegister(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
