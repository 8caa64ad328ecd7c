// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item model properties per item (the values item model overrides compare against). */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {
    }

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(name, property);
    }

    /** host-internal: the property registered for the item under this name (null if none) */
    public static ClampedItemPropertyFunction standinGet(Item item, ResourceLocation name) {
        Map<ResourceLocation, ClampedItemPropertyFunction> map = PROPERTIES.get(item);
        return map == null ? null : map.get(name);
    }

    /** host-internal: the names of the properties registered for the item */
    public static java.util.Set<ResourceLocation> standinNames(Item item) {
        return PROPERTIES.getOrDefault(item, Map.of()).keySet();
    }

    /**
     * host-internal: the value an item model would read for this stack, held by the local player in
     * the client level; 0 when the item has no such property.
     */
    public static float standinValue(ItemStack stack, ResourceLocation name) {
        ClampedItemPropertyFunction property = standinGet(stack.m_41720_(), name);
        if (property == null) {
            return 0.0F;
        }
        Minecraft mc = Minecraft.m_91087_();
        return property.call(stack, mc == null ? null : mc.f_91073_, mc == null ? null : mc.f_91074_, 0);
    }
}
