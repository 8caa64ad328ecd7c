package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.dimension.DimensionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Gestisce lo slot system dei timer tecnologici.
 * NBT Structure:
 * {
 *   "TimerSlots": {
 *     "TotalSlots": int (2-30),
 *     "SlotCounts": {
 *       "cat_0": int (0-5),
 *       "cat_1": int (0-5),
 *       "cat_2": int (0-5),
 *       "cat_3": int (0-5),
 *       "cat_4": int (0-5),
 *       "cat_5": int (0-1)
 *     },
 *     "Upgrades": [
 *       { // Category 0
 *         "slot_0": CompoundTag | null,
 *         "slot_1": CompoundTag | null,
 *         ...
 *       },
 *       ...
 *     ]
 *   }
 * }
 */
public class TimerUpgradeSlots {

    private static final String TAG_TIMER_SLOTS = "TimerSlots";
    private static final String TAG_TOTAL_SLOTS = "TotalSlots";
    private static final String TAG_SLOT_COUNTS = "SlotCounts";
    private static final String TAG_UPGRADES = "Upgrades";

    /**
     * Caps both the unlock count per category and the valid slot index, so slot indices run 0 to
     * 4.
     */
    private static final int MAX_SLOTS_PER_CATEGORY = 5;
    /**
     * Six categories of five slots each also gives 30.
     */
    private static final int MAX_TOTAL_SLOTS = 30;

    /**
     * Controlla se l'ItemStack è un Timer
     */
    public static boolean isTimer(ItemStack stack) {
        return DimensionManager.isTieredTimer(stack);
    }

    /**
     * Inizializza il sistema slot per un timer
     * Genera random: 2 slot in una categoria OPPURE 1 slot in 2 categorie
     */
    public static void initializeTimer(ItemStack timerStack) {
        CompoundTag tag = timerStack.m_41784_();

        // A stack that already carries TimerSlots data keeps it, so the random starting layout is
        // rolled only once per stack.
        if (tag.m_128441_(TAG_TIMER_SLOTS)) {
            return;
        }

        CompoundTag slots = new CompoundTag();

        // Setup: 2 slot base guadagnati
        slots.m_128405_(TAG_TOTAL_SLOTS, 2);

        // Inizializza slot counts
        CompoundTag slotCounts = new CompoundTag();
        // All six counts start at 0, so the random step below only writes the categories it picks.
        for (int i = 0; i < 6; i++) {
            slotCounts.m_128405_("cat_" + i, 0);
        }

        // Genera random: 2 slot in 1 categoria oppure 1 slot in 2 categorie
        Random random = new Random();
        // Either branch unlocks exactly two slots in total, matching TotalSlots = 2: one category
        // at 2, or two categories at 1.
        int numCategories = random.nextBoolean() ? 1 : 2; // 1 o 2 categorie

        if (numCategories == 1) {
            // 2 slot in 1 categoria random
            int category = random.nextInt(5);
            // Category 5 holds at most one slot, so it is not picked here.
            slotCounts.m_128405_("cat_" + category, 2);
        } else {
            // 1 slot in 2 categorie random (non duplicate)
            List<Integer> categories = new ArrayList<>();
            for (int i = 0; i < 6; i++) categories.add(i);
            // Shuffling all six indices and taking the first two makes the two categories always
            // distinct.
            Collections.shuffle(categories);
            slotCounts.m_128405_("cat_" + categories.get(0), 1);
            slotCounts.m_128405_("cat_" + categories.get(1), 1);
        }

        slots.m_128365_(TAG_SLOT_COUNTS, slotCounts);
        // Inizializza upgrades (6 categorie, ognuna con slot vuoti)
        ListTag upgradesList = new ListTag();
        // List position equals category number. An empty category tag means all of its slots are
        // empty.
        for (int i = 0; i < 6; i++) {
            CompoundTag categoryUpgrades = new CompoundTag();
            // Ogni categoria ha MAX_SLOTS_PER_CATEGORY slot, tutti vuoti
            // Chiavi: "slot_0", "slot_1", etc.
            // Valore: null o UpgradeInstance.serializeNBT()
            upgradesList.add(categoryUpgrades);
        }
        slots.m_128365_(TAG_UPGRADES, upgradesList);

        tag.m_128365_(TAG_TIMER_SLOTS, slots);
    }

    /**
     * Ottiene il numero totale di slot del timer
     */
    public static int getTotalSlots(ItemStack timerStack) {
        CompoundTag slots = getSlotsTag(timerStack);
        return slots.m_128451_(TAG_TOTAL_SLOTS);
    }

    /**
     * Ottiene il numero di slot sbloccati in una categoria specifica
     */
    public static int getSlotCount(ItemStack timerStack, int category) {
        // A category outside 0..5 gives 0 instead of throwing.
        if (category < 0 || category >= 6) return 0;

        CompoundTag slots = getSlotsTag(timerStack);
        CompoundTag slotCounts = slots.m_128469_(TAG_SLOT_COUNTS);
        int count = slotCounts.m_128451_("cat_" + category);

        // Category 5 (Persistent) has max 1 slot
        if (category == 5 && count > 1) {
            // Category 5 is capped on read, so a stored 2 or more reports 1.
            return 1;
        }

        return count;
    }

    /**
     * Aggiunge uno slot a una categoria specifica
     * @return true se lo slot è stato aggiunto, false se raggiunto il max
     */
    public static boolean addSlotToCategory(ItemStack timerStack, int category) {
        if (category < 0 || category >= 6) return false;

        int totalSlots = getTotalSlots(timerStack);
        // The total cap is checked first, so a full timer returns false without touching any
        // category count.
        if (totalSlots >= MAX_TOTAL_SLOTS) {
            return false; // Max slot raggiunti
        }

        // This is the capped read value; category 5 holds at most one slot.
        int currentCount = getSlotCount(timerStack, category);
        if (currentCount >= (category == 5 ? 1 : MAX_SLOTS_PER_CATEGORY)) {
            return false; // Max slot per questa categoria
        }

        // Aggiorna il count
        CompoundTag slots = getSlotsTag(timerStack);
        // Each successful call adds one to TotalSlots and one to the category count.
        slots.m_128405_(TAG_TOTAL_SLOTS, totalSlots + 1);

        CompoundTag slotCounts = slots.m_128469_(TAG_SLOT_COUNTS);
        slotCounts.m_128405_("cat_" + category, currentCount + 1);

        return true;
    }

    /**
     * Aggiunge un upgrade a uno slot specifico
     * @return true se aggiunto, false se slot non sbloccato o indice non valido
     */
    public static boolean addUpgrade(ItemStack timerStack, int category, int slotIndex, UpgradeInstance upgrade) {
        if (category < 0 || category >= 6) return false;
        // The index is range-checked before the unlock check, so indices 5 and up fail even on a
        // full category.
        if (slotIndex < 0 || slotIndex >= MAX_SLOTS_PER_CATEGORY) return false;

        // Controlla se lo slot è sbloccato
        int unlockedSlots = getSlotCount(timerStack, category);
        // Slots unlock from index 0 upward: with a count of 2, only slot_0 and slot_1 accept
        // upgrades.
        if (slotIndex >= unlockedSlots) {
            return false; // Slot non sbloccato
        }

        CompoundTag slots = getSlotsTag(timerStack);
        ListTag upgradesList = slots.m_128437_(TAG_UPGRADES, 10);

        // Ensure list is big enough
        while (upgradesList.size() <= category) {
            // Pads with empty categories so the index exists. getSlotsTag already pads the list to
            // six.
            upgradesList.add(new CompoundTag());
        }

        CompoundTag categoryUpgrades = upgradesList.m_128728_(category);

        // Serializza l'UpgradeInstance
        CompoundTag upgradeTag = upgrade.serializeNBT();
        // No occupancy check is made, so an occupied slot is written over.
        categoryUpgrades.m_128365_("slot_" + slotIndex, upgradeTag);

        slots.m_128365_(TAG_UPGRADES, upgradesList);
        timerStack.m_41784_().m_128365_(TAG_TIMER_SLOTS, slots);

        return true;
    }

    /**
     * Ottiene un upgrade da uno slot specifico
     * @return UpgradeInstance o null se slot vuoto
     */
    public static UpgradeInstance getUpgrade(ItemStack timerStack, int category, int slotIndex) {
        if (category < 0 || category >= 6) return null;
        if (slotIndex < 0 || slotIndex >= MAX_SLOTS_PER_CATEGORY) return null;

        CompoundTag slots = getSlotsTag(timerStack);
        ListTag upgradesList = slots.m_128437_(TAG_UPGRADES, 10);

        // This guards against a list shorter than the requested category.
        if (category >= upgradesList.size()) {
            return null;
        }

        CompoundTag categoryUpgrades = upgradesList.m_128728_(category);
        CompoundTag upgradeTag = categoryUpgrades.m_128469_("slot_" + slotIndex);

        // An empty slot tag means no upgrade. deserializeNBT can also return null for incomplete
        // or unknown data.
        if (upgradeTag.m_128456_()) {
            return null; // Slot vuoto
        }

        return UpgradeInstance.deserializeNBT(upgradeTag);
    }

    /**
     * Rimuove un upgrade da uno slot specifico
     * @return true se rimosso, false se indice non valido
     */
    public static boolean removeUpgrade(ItemStack timerStack, int category, int slotIndex) {
        if (category < 0 || category >= 6) return false;
        if (slotIndex < 0 || slotIndex >= MAX_SLOTS_PER_CATEGORY) return false;

        CompoundTag slots = getSlotsTag(timerStack);
        ListTag upgradesList = slots.m_128437_(TAG_UPGRADES, 10);

        if (category >= upgradesList.size()) {
            return false;
        }

        CompoundTag categoryUpgrades = upgradesList.m_128728_(category);
        // Unlock state is not checked, and true is returned even if the slot held nothing.
        categoryUpgrades.m_128473_("slot_" + slotIndex);
        getSlotsTag(timerStack).m_128365_(TAG_UPGRADES, upgradesList);

        return true;
    }

    /**
     * Ottiene tutti gli upgrade di una categoria
     * @return Array di UpgradeInstance (null per slot vuoti)
     */
    public static UpgradeInstance[] getUpgradesInCategory(ItemStack timerStack, int category) {
        if (category < 0 || category >= 6) {
            return new UpgradeInstance[0];
        }

        int slotCount = getSlotCount(timerStack, category);
        // The array length is the unlocked count, not 5. Entry i is slot_i, so data stored past
        // the count is not returned.
        UpgradeInstance[] upgrades = new UpgradeInstance[slotCount];

        for (int i = 0; i < slotCount; i++) {
            upgrades[i] = getUpgrade(timerStack, category, i);
        }

        return upgrades;
    }

    /**
     * Controlla se il timer può ricevere più slot
     */
    public static boolean canAddMoreSlots(ItemStack timerStack) {
        // Uses the same cap as addSlotToCategory, so a true result means the total cap will not
        // block the next add.
        return getTotalSlots(timerStack) < MAX_TOTAL_SLOTS;
    }

    /**
     * Ottiene il numero massimo di slot
     */
    public static int getMaxTotalSlots() {
        return MAX_TOTAL_SLOTS;
    }

    /**
     * Rimuove tutti gli upgrade installati
     */
    public static void clearAllUpgrades(ItemStack timerStack) {
        CompoundTag slots = getSlotsTag(timerStack);
        // Only installed upgrades are reset. Slot counts and TotalSlots stay, so unlocked slots
        // remain unlocked.
        ListTag upgradesList = new ListTag();
        for (int i = 0; i < 6; i++) {
            upgradesList.add(new CompoundTag());
        }
        slots.m_128365_(TAG_UPGRADES, upgradesList);
    }

    // ===== PRIVATE HELPERS =====

    private static CompoundTag getSlotsTag(ItemStack stack) {
        // Missing pieces are created and stored on the stack, so even the getters can change its
        // data. TotalSlots is not created here.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_TIMER_SLOTS)) {
            tag.m_128365_(TAG_TIMER_SLOTS, new CompoundTag());
        }
        CompoundTag slots = tag.m_128469_(TAG_TIMER_SLOTS);
        if (!slots.m_128441_(TAG_SLOT_COUNTS)) {
            CompoundTag slotCounts = new CompoundTag();
            for (int i = 0; i < 6; i++) {
                slotCounts.m_128405_("cat_" + i, 0);
            }
            slots.m_128365_(TAG_SLOT_COUNTS, slotCounts);
        }
        if (!slots.m_128441_(TAG_UPGRADES)) {
            ListTag upgradesList = new ListTag();
            for (int i = 0; i < 6; i++) {
                upgradesList.add(new CompoundTag());
            }
            slots.m_128365_(TAG_UPGRADES, upgradesList);
        } else {
            // Ensure list has 6 entries for cat_0..cat_5
            ListTag upgradesList = slots.m_128437_(TAG_UPGRADES, 10);
            while (upgradesList.size() < 6) upgradesList.add(new CompoundTag());
            slots.m_128365_(TAG_UPGRADES, upgradesList);
        }
        return slots;
    }
}
