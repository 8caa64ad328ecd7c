package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.SlidersMod;
import com.melvelio.slidersmod.config.SlidersModConfig;
import com.melvelio.slidersmod.dimension.DimRules;
import com.melvelio.slidersmod.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gestionnaire global pour les effets dimensionnels
 * 
 * Gère les effets automatiques et spéciaux selon las dimension :
 * - Doublage des drops en dimension Éclipse
 * - Effets de potion automatiques selon la dimension
 * 
 */
@Mod.EventBusSubscriber(modid = "slidersmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DimensionEffectsHandler {

    // Identifiants des dimensions pour comparaison rapide et sécurisée
    private static final ResourceLocation DIM_ALTERNATE1 = new ResourceLocation("slidersmod", "alternate1");
    private static final ResourceLocation DIM_ECLIPSE = new ResourceLocation("slidersmod", "eclipse");
    private static final ResourceLocation DIM_NECROPOLE = new ResourceLocation("slidersmod", "necropole");
    private static final ResourceLocation DIM_TWILIGHT = new ResourceLocation("slidersmod", "twilight_world");
    private static final ResourceLocation DIM_PEACEFUL = new ResourceLocation("slidersmod", "peaceful_overworld");
    private static final ResourceLocation DIM_SOMMETS = new ResourceLocation("slidersmod", "sommets_aurore");
    private static final ResourceLocation DIM_BADLANDS = new ResourceLocation("slidersmod", "badlands");
    private static final ResourceLocation DIM_SABLIER = new ResourceLocation("slidersmod", "sablier");

    private static final String DATA_ALT_PIGLIN = "IsAlternate1Piglin";
    private static final String DATA_ALT_MAX_HEALTH = "Alternate1BaseHealth";
    private static final String DATA_ALT_SPEED = "Alternate1BaseSpeed";
    private static final String DATA_ALT_DAMAGE = "Alternate1BaseDamage";

    

    /**
     * Gestionnaire d'application d'effets selon la dimension
     * 
     * Applique automatiquement certains effets selon la dimension :
     * - Eclipse : Blindness permanent
     * - Nécropole : Darkness permanent 
     * - Sommets d'Aurore : Slow Falling permanent
     * 
     * Ces effets sont appliqués avec une durée négative (-1) pour être permanents.
     * Ils se réappliquent à chaque fois que le joueur entre dans la dimension.
     * 
     * @param event L'événement de chargement d'entité dans le monde
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Vérifier que c'est une entité vivante
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        
        // Récupérer l'ID de la dimension pour comparaison rapide
        ResourceLocation dim = entity.m_9236_().m_46472_().m_135782_();

        // Every Piglin joining a level passes through one of these branches. In Alternate1 its
        // attributes are adjusted, and anywhere else the saved originals are restored.
        if (dim.equals(DIM_ALTERNATE1) && entity instanceof Piglin piglin) {
            applyAlternatePiglinAttributes(piglin);
        } else if (entity instanceof Piglin piglin) {
            // This is a no-op for Piglins that were never flagged in Alternate1.
            revertAlternatePiglinAttributes(piglin);
        }

        // Entering these three dimensions adds an effect with duration -1.
        // onPlayerChangedDimension removes it again based only on the dimension left.
        if (dim.equals(DIM_ECLIPSE) && entity instanceof Player player && !player.m_9236_().f_46443_) {
            applyPermanentEffect(player, MobEffects.f_19610_); // Blindness
        }
        
        // Nécropole : Darkness permanent
        if (dim.equals(DIM_NECROPOLE) && entity instanceof Player player && !player.m_9236_().f_46443_) {
            applyPermanentEffect(player, MobEffects.f_216964_); // Darkness
        }
        
        // Sommets d'Aurore : Slow Falling permanent
        if (dim.equals(DIM_SOMMETS) && entity instanceof Player player && !player.m_9236_().f_46443_) {
            applyPermanentEffect(player, MobEffects.f_19591_); // Slow Falling
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Effect removal is keyed on the dimension left, not the one entered, so leaving Eclipse
        // for Nécropole drops Blindness before Darkness is added on join.
        Player player = event.getEntity();
        ResourceLocation newDim = player.m_9236_().m_46472_().m_135782_();
        ResourceLocation oldDim = event.getFrom().m_135782_();

        // Enlève les effets permanents quand l'on quitte Éclipse
        if (oldDim.equals(DIM_ECLIPSE)) {
            player.m_21195_(MobEffects.f_19610_); // Blindness
        }
        // Enlève Darkness quand l'on quitte la Nécropole
        if (oldDim.equals(DIM_NECROPOLE)) {
            player.m_21195_(MobEffects.f_216964_);
        }
        // Enlève Slow Falling quand l'on quitte les Sommets d'Aurore
        if (oldDim.equals(DIM_SOMMETS)) {
            player.m_21195_(MobEffects.f_19591_);
        }

        // Active automatiquement l'horloge quand on entre dans le Sablier
        // Game rules are per dimension only with pdgamerules; without it they are the whole
        // server's, so they are left alone.
        if (newDim.equals(DIM_SABLIER) && player.m_9236_() instanceof ServerLevel serverLevel
                && DimRules.PD_GAMERULES_LOADED) {
            GameRules.BooleanValue doDaylightCycle = serverLevel.m_46469_().m_46170_(GameRules.f_46140_);
            if (!doDaylightCycle.m_46223_()) {
                doDaylightCycle.m_46246_(true, serverLevel.m_7654_());
            }

            GameRules.IntegerValue randomTickSpeed = serverLevel.m_46469_().m_46170_(GameRules.f_46143_);
            // The rule is written only when it differs, so repeated entries with the value already
            // at 30 change nothing.
            if (randomTickSpeed.m_46288_() != 30) {
                randomTickSpeed.m_151489_(30, serverLevel.m_7654_());
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, at the END phase, and only for server levels.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel serverLevel)) return;

        ResourceLocation dim = serverLevel.m_46472_().m_135782_();
        if (dim.equals(DIM_NECROPOLE)) {
            // 6000 ticks is five minutes at 20 ticks per second. The call repeats every tick in
            // the Nécropole, so this span is renewed long before it can elapse.
            int ticksPer5Min = 6000;
            serverLevel.m_8606_(0, ticksPer5Min, true, true);
        }
    }

    /**
     * Gestionnaire de casse de blocs personnalisé en dimension Éclipse
     * 
     * Force un drop manuel des items du bloc, en plus des drops normaux,
     * ce qui double la récolte dans cette dimension.
     * 
     * @param event L'événement de casse de bloc Forge
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Vérifier que c'est le serveur
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        
        // Vérifier que nous sommes en dimension Éclipse
        if (!serverLevel.m_46472_().m_135782_().equals(DIM_ECLIPSE)) return;
        
        // Ignorer les drops pour les joueurs en mode créatif
        if (event.getPlayer() != null && event.getPlayer().m_7500_()) return;
        
        // Récupérer l'état du bloc et sa position
        BlockState state = event.getState();
        // The extra set of drops below is added on top of the normal ones. With no player, the
        // tool passed is the empty stack.
        BlockPos pos = event.getPos();
        
        // Récupérer l'entité de bloc (peut être null)
        BlockEntity tile = serverLevel.m_7702_(pos);
        if (event.getPlayer() != null && !state.canHarvestBlock(serverLevel, pos, event.getPlayer())) return;
        
        // Force le drop des ressources du bloc (m_49881_ correspond à dropResources)
        Block.m_49881_(state, serverLevel, pos, tile, 
                      event.getPlayer(), 
                      event.getPlayer() != null ? event.getPlayer().m_21205_() : ItemStack.f_41583_);


    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;

        // The chip roll happens in every dimension, before the Eclipse check.
        if (event.getEntity() instanceof Warden) {
            double chance = SlidersModConfig.CHIP_DROP_RATE.get();
            // The chance is a fraction, so a rate of 0.05 is logged as "5.0%". A fresh roll is
            // made for each Warden death.
            if (serverLevel.m_213780_().m_188500_() < chance) {
                ItemStack chip = new ItemStack(ModItems.SLIDE_ENHANCEMENT_CHIP.get());
                ItemEntity dropEntity = new ItemEntity(serverLevel, event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), chip);
                event.getDrops().add(dropEntity);

                if (SlidersModConfig.ENABLE_DEBUG_LOGGING.get()) {
                    SlidersMod.LOGGER.info("Warden dropped Slide Enhancement Chip ({}% chance)", chance * 100);
                }
            }
        }

        // Eclipse duplication runs after the chip is added, so a dropped chip is doubled as well.
        if (!serverLevel.m_46472_().m_135782_().equals(DIM_ECLIPSE)) return;
        if (event.getEntity() instanceof Player) return;

        // The copies are collected into a separate list before being added, so the drop list is
        // never changed while it is streamed. Each copy gets its own copied stack at the original
        // position.
        List<ItemEntity> cloned = event.getDrops().stream()
                .map(drop -> new ItemEntity(serverLevel, drop.m_20185_(), drop.m_20186_(), drop.m_20189_(), drop.m_32055_().m_41777_()))
                .toList();

        event.getDrops().addAll(cloned);
    }

    @SubscribeEvent
    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;
        if (!serverLevel.m_46472_().m_135782_().equals(DIM_TWILIGHT)) return;
        // Experience is tripled in Twilight, for example 5 becomes 15.
        event.setDroppedExperience(event.getDroppedExperience() * 3);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;
        if (!serverLevel.m_46472_().m_135782_().equals(DIM_PEACEFUL)) return;
        // The cancellation applies to any living entity in the peaceful dimension, not only to
        // players.
        if (event.getSource().m_276093_(DamageTypes.f_268671_)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;

        Player player = event.player;
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();

        // The effect is added for 60 ticks (3 seconds) only when it is absent, so it is renewed as
        // soon as it runs out.
        if (dim.equals(DIM_PEACEFUL) && !player.m_21023_(MobEffects.f_19605_)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false, false));
        }

        // Maintenir Slow Falling dans Sommets d'Aurore (11 secondes, réappliqué dès qu'il expire)
        if (dim.equals(DIM_SOMMETS) && !player.m_21023_(MobEffects.f_19591_)) {
            // This tick refresh keeps Slow Falling present in the Sommets even if the infinite
            // instance added on join has been removed.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 220, 0, false, false, false));
        }
    }

    /**
     * Utilitaire pour appliquer un effet de potion permanent à un joueur
     * 
     * Crée une instance d'effet avec durée de -1 (infinie) pour les effets
     * qui doivent persister tant que le joueur reste dans la dimension.
     * 
     * Les paramètres false/false/false signifient :
     * - ambient: false
     * - visible: false (pas de particules)
     * - showIcon: false (pas d'icône dans l'UI)
     * 
     * @param player Le joueur auquel appliquer l'effet
     * @param effect L'effet de potion à appliquer
     */
    private static void applyPermanentEffect(Player player, MobEffect effect) {
        // Applique l'effet avec durée infinie
        player.m_7292_(new MobEffectInstance(effect, -1, 0, false, false, false));
    }

    /**
     * Applique les attributs spécifiques aux Piglins présents dans la dimension
     * Alternate1 : divise les PV par quatre, double la vitesse et les dégâts.
     */
    private static void applyAlternatePiglinAttributes(Piglin piglin) {
        // Repeated joins, such as a chunk reload, always scale from the saved originals rather
        // than the current values. A 16-health Piglin stays at 4 instead of dropping to 1.
        CompoundTag data = piglin.getPersistentData();
        AttributeInstance health = piglin.m_21051_(Attributes.f_22276_);
        AttributeInstance speed = piglin.m_21051_(Attributes.f_22279_);
        AttributeInstance damage = piglin.m_21051_(Attributes.f_22281_);

        // Sauvegarde des valeurs d'origine la première fois
        if (!data.m_128471_(DATA_ALT_PIGLIN)) {
            // The flag and the originals are written together and only once, until
            // revertAlternatePiglinAttributes clears them.
            data.m_128379_(DATA_ALT_PIGLIN, true);
            if (health != null) {
                data.m_128347_(DATA_ALT_MAX_HEALTH, health.m_22115_());
            }
            if (speed != null) {
                data.m_128347_(DATA_ALT_SPEED, speed.m_22115_());
            }
            if (damage != null) {
                data.m_128347_(DATA_ALT_DAMAGE, damage.m_22115_());
            }
        }

        // Modifier la santé maximale (divisée par quatre)
        if (health != null) {
            // A stored value of zero or less falls back to the attribute's current base.
            double baseMax = data.m_128459_(DATA_ALT_MAX_HEALTH);
            if (baseMax <= 0.0) {
                baseMax = health.m_22115_();
            }
            // Quarter health with a floor of 1.0: a base of 16 gives 4.0, and a base of 2 gives
            // 1.0 rather than 0.5.
            double newMax = Math.max(1.0, baseMax * 0.25);
            health.m_22100_(newMax);
            // Current health is capped at the new maximum so it never exceeds it.
            piglin.m_21153_((float) Math.min(piglin.m_21223_(), health.m_22115_()));
        }

        // Modifier la vitesse (doublée)
        if (speed != null) {
            // Speed and damage are doubled from the saved base, for example 0.5 becomes 1.0.
            double baseSpeed = data.m_128459_(DATA_ALT_SPEED);
            if (baseSpeed <= 0.0) {
                baseSpeed = speed.m_22115_();
            }
            double newSpeed = baseSpeed * 2.0;
            speed.m_22100_(newSpeed);
        }

        // Modifier les dégâts d'attaque (doublés)
        if (damage != null) {
            double baseDamage = data.m_128459_(DATA_ALT_DAMAGE);
            if (baseDamage <= 0.0) {
                baseDamage = damage.m_22115_();
            }
            double newDamage = baseDamage * 2.0;
            damage.m_22100_(newDamage);
        }
    }

    /**
     * Restaure les attributs d'origine des Piglins quand ils ne sont pas dans Alternate1.
     */
    private static void revertAlternatePiglinAttributes(Piglin piglin) {
        CompoundTag data = piglin.getPersistentData();
        // Only Piglins flagged in Alternate1 have originals to restore.
        if (!data.m_128471_(DATA_ALT_PIGLIN)) return;

        AttributeInstance health = piglin.m_21051_(Attributes.f_22276_);
        AttributeInstance speed = piglin.m_21051_(Attributes.f_22279_);
        AttributeInstance damage = piglin.m_21051_(Attributes.f_22281_);

        if (health != null && data.m_128441_(DATA_ALT_MAX_HEALTH)) {
            double originalMax = data.m_128459_(DATA_ALT_MAX_HEALTH);
            health.m_22100_(originalMax);
            // Current health is only capped at the restored maximum. It is never raised back up.
            piglin.m_21153_((float) Math.min(piglin.m_21223_(), originalMax));
        }
        if (speed != null && data.m_128441_(DATA_ALT_SPEED)) {
            speed.m_22100_(data.m_128459_(DATA_ALT_SPEED));
        }
        if (damage != null && data.m_128441_(DATA_ALT_DAMAGE)) {
            damage.m_22100_(data.m_128459_(DATA_ALT_DAMAGE));
        }

        // Every key is removed, so the next visit to Alternate1 saves fresh originals.
        data.m_128473_(DATA_ALT_PIGLIN);
        data.m_128473_(DATA_ALT_MAX_HEALTH);
        data.m_128473_(DATA_ALT_SPEED);
        data.m_128473_(DATA_ALT_DAMAGE);
    }

}
