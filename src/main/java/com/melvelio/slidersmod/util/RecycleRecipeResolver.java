/*
 * Decides whether an item stack can be recycled and rolls what it turns into. Stacks are sorted
 * into timer kinds by the simple name of the item's class, or into upgrades and modules by
 * membership in fixed item lists, and generateOutput picks a roll by that result. canRecycle is
 * true for exactly the stacks for which generateOutput does not return the empty stack, so the two
 * must be changed together.
 */
package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecycleRecipeResolver {

  public enum TimerType {
    NORMAL,
    DAMAGED,
    STUCK,
    NOT_A_TIMER
  }

  // Upgrades common items
  private static final List<Item> COMMON_UPGRADES = List.of(
      ModItems.CRYSTAL_BUFFER.get(),
      ModItems.ADVANCED_CRYSTAL_BUFFER.get(),
      ModItems.ULTIMATE_CRYSTAL_BUFFER.get(),
      ModItems.OVERHEAT_COOLDOWN_REDUCER.get(),
      ModItems.OVERHEAT_PROBABILITY_REDUCER.get(),
      ModItems.TEMPORAL_STABILIZER.get(),
      ModItems.PORTAL_STABILITY_UPGRADE.get(),
      ModItems.EGYPTIAN_TRACKER_UPGRADE.get(),
      ModItems.DIMENSION_ANCHOR.get(),
      ModItems.QUANTUM_RELOCATOR.get(),
      ModItems.SLIDE_ENGINE_CORE.get()
  );

  // Rare upgrades (rarer to obtain)
  private static final List<Item> RARE_UPGRADES = List.of(
      ModItems.DIMENSIONAL_BUFFER.get(),
      ModItems.VORTEX_CALIBRATOR.get(),
      ModItems.EXODUS_SEED_UPGRADE.get()
  );

  /**
   * Check the type of a timer
   */
  public static TimerType getTimerType(ItemStack stack) {
    if (stack.m_41619_()) {
      return TimerType.NOT_A_TIMER;
    }

    Item item = stack.m_41720_();
    String className = item.getClass().getSimpleName();

    // Order matters: a class named "StuckTimerItem" contains both "Stuck" and "Timer" and must
    // give STUCK, so the more specific names are tested before "Timer". Any class without these
    // substrings is NOT_A_TIMER, even if its item is in an upgrade list.
    if (className.contains("Stuck")) return TimerType.STUCK;
    if (className.contains("Damaged")) return TimerType.DAMAGED;
    if (className.contains("Timer")) return TimerType.NORMAL;

    return TimerType.NOT_A_TIMER;
  }

  /**
   * Check if item is an upgrade
   */
  public static boolean isUpgrade(ItemStack stack) {
    if (stack.m_41619_()) return false;
    Item item = stack.m_41720_();
    return COMMON_UPGRADES.contains(item) || RARE_UPGRADES.contains(item);
  }

  /**
   * Check if item is a module
   */
  public static boolean isModule(ItemStack stack) {
    if (stack.m_41619_()) return false;
    Item item = stack.m_41720_();
    return item == ModItems.DIMENSIONAL_MODULE.get() ||
        item == ModItems.QUANTUM_CELL.get();
  }

  /**
   * Generate output of a recycled item
   */
  public static ItemStack generateOutput(ItemStack input, RandomSource random) {
    TimerType timerType = getTimerType(input);

    return switch (timerType) {
      case NORMAL -> generateNormalTimerOutput(random);
      case DAMAGED -> generateDamagedTimerOutput(random);
      case STUCK -> generateStuckTimerOutput(random);
      case NOT_A_TIMER -> {
        // Upgrades are checked before modules, so an item matching both gets upgrade output.
        if (isUpgrade(input)) {
          yield generateUpgradeOutput(random);
        } else if (isModule(input)) {
          yield generateModuleOutput(random);
        } else {
          yield ItemStack.f_41583_;
        }
      }
    };
  }

  /**
   * Overall odds: 50% × 10% = 5% for a rare upgrade and 45% for a common one, about 4.1% for each
   * of the 11 common items; otherwise 3 to 6 chips, each count equally likely.
   */
  private static ItemStack generateNormalTimerOutput(RandomSource random) {
    // 50% chance upgrade, 50% chance chip
    if (random.m_188501_() < 0.5f) {
      return generateRandomUpgrade(random);
    } else {
      int chipCount = 3 + random.m_188503_(4); // 3-6 chips
      return new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), chipCount);
    }
  }

  /**
   * Overall this gives 3% rare upgrades, 1% for each of the three, and 27% common ones.
   */
  private static ItemStack generateDamagedTimerOutput(RandomSource random) {
    // 30% chance upgrade, 70% chip
    if (random.m_188501_() < 0.3f) {
      return generateRandomUpgrade(random);
    } else {
      int chipCount = 2 + random.m_188503_(3); // 2-4 chips
      return new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), chipCount);
    }
  }

  /**
   * Overall this gives 2% rare and 18% common upgrades.
   */
  private static ItemStack generateStuckTimerOutput(RandomSource random) {
    // 20% chance upgrade, 80% chip
    if (random.m_188501_() < 0.2f) {
      return generateRandomUpgrade(random);
    } else {
      int chipCount = 1 + random.m_188503_(2); // 1-2 chips
      return new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), chipCount);
    }
  }

  private static ItemStack generateUpgradeOutput(RandomSource random) {
    // Replace upgrade with chips
    int chipCount = 1 + random.m_188503_(3); // 1-3 chips
    return new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), chipCount);
  }

  private static ItemStack generateModuleOutput(RandomSource random) {
    // Replace module with chips
    int chipCount = 2 + random.m_188503_(3); // 2-4 chips
    return new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get(), chipCount);
  }

  private static ItemStack generateRandomUpgrade(RandomSource random) {
    List<Item> weightedPool = new ArrayList<>();

    // Add common upgrades
    weightedPool.addAll(COMMON_UPGRADES);

    // 10% chance for rare reward
    if (random.m_188501_() < 0.10f) {
      // The rare choice is a second float roll, separate from the caller's roll, and picks
      // uniformly from the three rare items; otherwise one of the common items is picked
      // uniformly.
      Item rareUpgrade = RARE_UPGRADES.get(random.m_188503_(RARE_UPGRADES.size()));
      return new ItemStack(rareUpgrade);
    }

    // Otherwise common
    Item commonUpgrade = COMMON_UPGRADES.get(random.m_188503_(COMMON_UPGRADES.size()));
    return new ItemStack(commonUpgrade);
  }

  public static boolean canRecycle(ItemStack stack) {
    if (stack.m_41619_()) return false;

    TimerType timerType = getTimerType(stack);
    if (timerType != TimerType.NOT_A_TIMER) return true;

    return isUpgrade(stack) || isModule(stack);
  }
}
