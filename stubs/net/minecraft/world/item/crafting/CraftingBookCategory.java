// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    public String m_7912_() {
        return this.name;
    }

    static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory category : values()) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        return MISC;
    }
}
