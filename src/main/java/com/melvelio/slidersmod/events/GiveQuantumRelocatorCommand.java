/*
 * Registers a givequantumrelocator branch under a shared sliders literal command, creating that
 * literal with permission level 2 when it is absent. The branch takes one seed word and an
 * optional player; without the player, the item goes to the player running the command. execute
 * checks that the seed is eight digits, encodes it into a new relocator stack and adds that stack
 * to the target's inventory. It reports the outcome to the command source, returning 0 on failure
 * and 1 on success.
 */
package com.melvelio.slidersmod.events;

import com.melvelio.slidersmod.init.ModItems;
import com.melvelio.slidersmod.item.QuantumRelocatorItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Commande : /sliders givequantumrelocator <seed> [player]
 * Donne un Quantum Relocator préconfiguré.
 */
@Mod.EventBusSubscriber(modid = "slidersmod")
public class GiveQuantumRelocatorCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The root is looked up before the branch is built so the branch joins an existing sliders
        // node rather than replacing it.
        LiteralCommandNode<CommandSourceStack> slidersRoot = getOrCreateSlidersRoot(dispatcher);

        LiteralArgumentBuilder<CommandSourceStack> giveQuantum = buildGiveQuantumRelocatorBranch();
        slidersRoot.addChild(giveQuantum.build());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildGiveQuantumRelocatorBranch() {
        return Commands.m_82127_("givequantumrelocator")
            .then(Commands.m_82129_("seed", StringArgumentType.word())
                .executes(ctx -> execute(ctx.getSource(), StringArgumentType.getString(ctx, "seed"), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> execute(ctx.getSource(), StringArgumentType.getString(ctx, "seed"), EntityArgument.m_91474_(ctx, "player")))));
    }

    private static LiteralCommandNode<CommandSourceStack> getOrCreateSlidersRoot(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandNode<CommandSourceStack> existing = dispatcher.getRoot().getChild("sliders");
        // A child named sliders that is not a literal node is not reused, so a new literal is
        // built and added in that case.
        if (existing instanceof LiteralCommandNode<CommandSourceStack> litChild) {
            return litChild;
        }
        // Crée une entrée unique /sliders si inexistante
        LiteralCommandNode<CommandSourceStack> root = Commands.m_82127_("sliders")
                .requires(src -> src.m_6761_(2))
                .build();
        dispatcher.getRoot().addChild(root);
        return root;
    }

    private static int execute(CommandSourceStack source, String seed, ServerPlayer target) throws CommandSyntaxException {
        // The seed must be exactly eight digits: "12345678" passes, while "1234567" or "1234abcd"
        // fail with this message.
        if (!seed.matches("\\d{8}")) {
            source.m_81352_(Component.m_237113_("Le seed doit être composé de 8 chiffres. Exemple: 12345678"));
            return 0;
        }

        ItemStack stack = new ItemStack(ModItems.QUANTUM_RELOCATOR.get());
        QuantumRelocatorItem.encodeSeed(stack, seed);

        boolean success = target.m_36356_(stack);
        // A false result from the inventory insert means the stack was not added, so the command
        // stops with a failure count of 0.
        if (!success) {
            source.m_81352_(Component.m_237113_("L'inventaire de " + target.m_7755_().getString() + " est plein."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Quantum Relocator actif avec seed " + seed + " donné à " + target.m_7755_().getString()), true);
        return 1;
    }
}
