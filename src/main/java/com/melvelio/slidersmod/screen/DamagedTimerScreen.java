/*
 * Client-side panel for a damaged timer item stack: it shows the countdown read from the stack
 * and, depending on the item's class, lets the player pick an Egyptian tracking mode and request a
 * vortex scan, or edit the target X/Z for the three upgraded Logan tiers. The constructor
 * classifies the stack once and captures per-tier coordinate accessors. The layout method builds
 * the widgets from that and from the stack's TrackingMode tag, the per-tick method refreshes the
 * countdown and the scan cooldown, and the render method draws text from that state. Each player
 * choice is written into the stack's tag and also sent to the server through
 * ModNetworking.CHANNEL. The panel closes itself once the stack no longer carries an
 * ActivationTime tag.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.EgyptianTimerDamagedItem;
import com.melvelio.slidersmod.item.ExodusTimerDamagedItem;
import com.melvelio.slidersmod.item.LoganTimerDamagedItem;
import com.melvelio.slidersmod.item.OriginalTimerDamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2DamagedItem;
import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3DamagedItem;
import com.melvelio.slidersmod.network.DamagedEgyptianTrackingModePacket;
import com.melvelio.slidersmod.network.DamagedUpgradedLoganCoordsPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.TrackVortexPacket;
import com.melvelio.slidersmod.screen.component.PortalStabilityUi;
import com.melvelio.slidersmod.util.TimerUpgradeData;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class DamagedTimerScreen extends Screen {
    private static final int GUI_WIDTH = 280;
    private static final int GUI_HEIGHT = 220;
    /**
     * Scan cooldown of 100 ticks; with the 20-per-second conversion used below, that is shown as a
     * 5-second countdown.
     */
    private static final int TRACK_ACTION_COOLDOWN_TICKS = 20 * 5;

    private final ItemStack timerStack;
    private int guiLeft, guiTop;
    /**
     * Countdown in ticks, as returned by the item classes; every display and threshold divides it
     * by 20 to get seconds.
     */
    private long remainingTime;
    /**
     * Counts calls to the per-tick method so remainingTime is recomputed only on every 20th call.
     */
    private int tickCounter;

    private final boolean isEgyptianTimer;
    /**
     * 0 means random jumps and 1 means vortex tracking; mirrored in the stack's TrackingMode tag.
     */
    private int trackingMode;

    private final boolean isUpgradedLoganTimer;
    /**
     * The upgraded fields below are filled only for the three upgraded Logan tiers; for every
     * other item they stay 0 or null and are never read, because the coordinate widgets that use
     * them are only created when isUpgradedLoganTimer is true.
     */
    private final int upgradedPrecisionRange;
    private final ToIntFunction<ItemStack> upgradedXGetter;
    private final ToIntFunction<ItemStack> upgradedZGetter;
    private final BiConsumer<ItemStack, Integer> upgradedXSetter;
    private final BiConsumer<ItemStack, Integer> upgradedZSetter;
    private EditBox xInput;
    private EditBox zInput;

    private Button egyptianTrackButton;
    private Button egyptianTrackActionButton;
    private final boolean hasTrackerUpgrade;
    /**
     * Counts down after a scan request; the Track action button stays disabled while it is above
     * zero.
     */
    private int trackActionCooldownTicks;

    public DamagedTimerScreen(ItemStack timerStack) {
        super(Component.m_237113_("Damaged Timer"));
        this.timerStack = timerStack;
        this.isEgyptianTimer = timerStack.m_41720_() instanceof EgyptianTimerDamagedItem;
        this.hasTrackerUpgrade = TimerUpgradeData.hasTrackerUpgrade(timerStack);

        // Resolving the tier once here lets the rest of the screen read and write coordinates
        // through the same four functions, whichever tier the stack holds.
        UpgradedHooks hooks = detectUpgradedHooks(timerStack);
        this.isUpgradedLoganTimer = hooks != null;
        if (hooks != null) {
            this.upgradedPrecisionRange = hooks.precision;
            this.upgradedXGetter = hooks.xGetter;
            this.upgradedZGetter = hooks.zGetter;
            this.upgradedXSetter = hooks.xSetter;
            this.upgradedZSetter = hooks.zSetter;
        } else {
            this.upgradedPrecisionRange = 0;
            this.upgradedXGetter = null;
            this.upgradedZGetter = null;
            this.upgradedXSetter = null;
            this.upgradedZSetter = null;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centers the fixed-size panel by halving the leftover space, e.g. (480 - 280) / 2 = 100
        // for guiLeft; every widget below is placed relative to guiLeft and guiTop.
        guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;

        CompoundTag tag = timerStack.m_41784_();
        // Reading the mode from the stack tag on every layout pass is what lets setTrackingMode
        // rebuild the widgets and have the highlight follow the stored value.
        trackingMode = tag.m_128451_("TrackingMode");

        if (isEgyptianTimer) {
            Button randomButton = Button.m_253074_(
                    componentWithHighlight("Random Jump", trackingMode == 0),
                    b -> setTrackingMode(0)
            ).m_252987_(guiLeft + 20, guiTop + 140, 110, 20).m_253136_();

            Button trackButton = Button.m_253074_(
                    componentWithHighlight("Track Vortex", trackingMode == 1),
                    b -> setTrackingMode(1)
            ).m_252987_(guiLeft + 150, guiTop + 140, 110, 20).m_253136_();

            // The Track Vortex button is shown to every Egyptian timer but only enabled with the
            // tracker upgrade; setTrackingMode also rejects mode 1 without it.
            trackButton.f_93623_ = hasTrackerUpgrade;

            this.m_142416_(randomButton);
            this.m_142416_(trackButton);
            egyptianTrackButton = trackButton;

            // The Track action button exists only in tracking mode with the upgrade, so the
            // per-tick method checks the field for null before updating it.
            if (trackingMode == 1 && hasTrackerUpgrade) {
                egyptianTrackActionButton = Button.m_253074_(
                        Component.m_237113_("Track"),
                        this::onTrackPressed
                ).m_252987_(guiLeft + 150, guiTop + 165, 110, 20).m_253136_();
                // Enabled only with no cooldown left and under 60 seconds on the countdown; the
                // per-tick method re-evaluates the same conditions afterwards.
                egyptianTrackActionButton.f_93623_ = trackActionCooldownTicks <= 0 && (remainingTime / 20) < 60;
                this.m_142416_(egyptianTrackActionButton);
            }
        }

        Button closeButton = Button.m_253074_(
                Component.m_237113_("Close"),
                b -> this.m_7379_()
        ).m_252987_(guiLeft + GUI_WIDTH / 2 - 50, guiTop + GUI_HEIGHT - 25, 100, 20).m_253136_();

        this.m_142416_(closeButton);

        // The coordinate inputs overlap the area the Egyptian mode buttons use, which works
        // because a stack is never both an Egyptian timer and an upgraded Logan tier.
        if (isUpgradedLoganTimer) {
            addUpgradedCoordinateInputs();
        }
        addPortalStabilityControls();
        // Runs after the widgets are added, so the first countdown value is in place before the
        // first render.
        updateRemainingTime();
    }

    /**
     * Adds two sliders stacked 24 pixels apart at guiTop + 60 and guiTop + 84, only when
     * PortalStabilityUi reports they apply to this stack.
     */
    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }
        int width = 240;
        int x = guiLeft + 20;
        int baseY = guiTop + 60;
        this.m_142416_(PortalStabilityUi.createPortalSlider(timerStack, x, baseY, width));
        this.m_142416_(PortalStabilityUi.createReturnSlider(timerStack, x, baseY + 24, width));
    }

    private Component componentWithHighlight(String base, boolean active) {
        // The active option is marked by prefixing formatting codes to its label.
        return active ? Component.m_237113_("§a§o" + base) : Component.m_237113_(base);
    }

    private void setTrackingMode(int mode) {
        // Without the upgrade, mode 1 is refused with an action-bar message and nothing is stored,
        // sent or rebuilt.
        if (mode == 1 && !hasTrackerUpgrade) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(
                        Component.m_237113_("Tracker upgrade required!").m_130940_(ChatFormatting.RED),
                        true
                );
            }
            return;
        }

        trackingMode = mode;
        // The tag is written before the rebuild below because the layout method reads TrackingMode
        // back from the stack; the packet keeps the server's copy in step.
        CompoundTag tag = timerStack.m_41784_();
        tag.m_128405_("TrackingMode", mode);
        ModNetworking.CHANNEL.sendToServer(new DamagedEgyptianTrackingModePacket(mode));
        // Clears the widgets and re-runs init so the highlight and the Track action button follow
        // the new mode.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        CompoundTag tag = timerStack.m_41784_();
        // The screen closes itself as soon as the stack has no ActivationTime entry, so it never
        // shows a countdown for an inactive timer.
        if (!tag.m_128441_("ActivationTime")) {
            this.m_7379_();
            return;
        }

        if (trackActionCooldownTicks > 0) {
            trackActionCooldownTicks--;
        }

        tickCounter++;
        // Recomputes the countdown once per 20 calls instead of on every call; between refreshes
        // the displayed value stays the same.
        if (tickCounter >= 20) {
            tickCounter = 0;
            updateRemainingTime();
        }

        if (egyptianTrackActionButton != null) {
            long seconds = remainingTime / 20L;
            // Re-checks the same three conditions as at creation, so the button turns itself back
            // on once the cooldown runs out while under 60 seconds remain.
            egyptianTrackActionButton.f_93623_ = hasTrackerUpgrade && trackActionCooldownTicks <= 0 && seconds < 60;
        }
    }

    /**
     * Picks the matching item class's getRemainingTime by instanceof; any stack that matches none
     * of the six listed classes falls through to OriginalTimerDamagedItem.
     */
    private void updateRemainingTime() {
        if (timerStack.m_41720_() instanceof EgyptianTimerDamagedItem) {
            remainingTime = EgyptianTimerDamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        } else if (timerStack.m_41720_() instanceof LoganTimerDamagedItem) {
            remainingTime = LoganTimerDamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        } else if (timerStack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem) {
            remainingTime = UpgradedLoganTimerTier1DamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        } else if (timerStack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem) {
            remainingTime = UpgradedLoganTimerTier2DamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        } else if (timerStack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) {
            remainingTime = UpgradedLoganTimerTier3DamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        } else if (timerStack.m_41720_() instanceof ExodusTimerDamagedItem) {
            remainingTime = ExodusTimerDamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        } else {
            remainingTime = OriginalTimerDamagedItem.getRemainingTime(timerStack, f_96541_.f_91073_);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Draws a translucent outer rectangle, then an opaque one inset by 2 pixels on every side,
        // leaving a 2-pixel frame.
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xCC000000);
        graphics.m_280509_(guiLeft + 2, guiTop + 2, guiLeft + GUI_WIDTH - 2, guiTop + GUI_HEIGHT - 2, 0xFF2B2B2B);

        graphics.m_280137_(f_96547_, "§c§o DAMAGED TIMER", guiLeft + GUI_WIDTH / 2, guiTop + 10, 0xFFFFFF);

        if (isEgyptianTimer) {
            String modeText = trackingMode == 1 ? "Track a vortex" : "Random jumps";
            graphics.m_280137_(f_96547_, modeText, guiLeft + GUI_WIDTH / 2, guiTop + 30, 0xAAAAAA);

            if (trackingMode == 1) {
                long seconds = remainingTime / 20L;
                String status;
                // Status checks run in priority order: a missing upgrade is reported before the
                // 60-second limit, which is reported before the cooldown.
                if (!hasTrackerUpgrade) {
                    status = "Tracker upgrade required";
                } else if (seconds >= 60) {
                    status = "Wait until < 60 seconds remaining";
                } else if (trackActionCooldownTicks > 0) {
                    // Rounds the cooldown up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2
                    // and 1 tick gives 1, so the text never reads 0 while the cooldown is still
                    // active.
                    int cooldownSeconds = (trackActionCooldownTicks + 19) / 20;
                    status = "Searching... " + cooldownSeconds + "s";
                } else {
                    status = "Ready to scan";
                }
                graphics.m_280137_(f_96547_, status, guiLeft + GUI_WIDTH / 2, guiTop + 45, 0xDDDDDD);
            }
        } else if (isUpgradedLoganTimer) {
            graphics.m_280137_(
                    f_96547_,
                    "Target precision: " + upgradedPrecisionRange + " blocks",
                    guiLeft + GUI_WIDTH / 2,
                    guiTop + 30,
                    0xAAAAAA
            );
        } else {
            graphics.m_280137_(
                    f_96547_,
                    "Random jumps - Cannot configure",
                    guiLeft + GUI_WIDTH / 2,
                    guiTop + 30,
                    0xAAAAAA
            );
        }

        graphics.m_280137_(f_96547_, "REMAINING TIME", guiLeft + GUI_WIDTH / 2, guiTop + 60, 0xCCCCCC);
        graphics.m_280137_(
                f_96547_,
                formatTimeDisplay(remainingTime / 20L),
                guiLeft + GUI_WIDTH / 2,
                guiTop + 85,
                0xFFFFFF
        );

        // The hint bands are: 1 to 3 seconds asks for a left-click, 30 seconds or less (including
        // 0 and below) asks to wait for the last 3 seconds, and anything above 30 shows the
        // general wait text.
        long seconds = remainingTime / 20L;
        Component hint;
        if (seconds <= 3 && seconds > 0) {
            hint = Component.m_237113_("§e§o LEFT-CLICK NOW TO OPEN VORTEX!");
        } else if (seconds <= 30) {
            hint = Component.m_237113_("§7Wait for the last 3 seconds...");
        } else {
            hint = Component.m_237113_("§7Wait until remaining time   3 seconds");
        }
        graphics.m_280137_(f_96547_, hint.getString(), guiLeft + GUI_WIDTH / 2, guiTop + 115, 0xFFFFFF);

        // Calling the superclass last draws the widgets on top of the panel and the text drawn
        // above.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Disables the button at once and starts the 100-tick cooldown before sending
     * TrackVortexPacket; the per-tick method re-enables it later.
     */
    private void onTrackPressed(Button button) {
        if (!hasTrackerUpgrade) return;
        // Without a player to message, the scan request is dropped entirely, so no cooldown starts
        // and no packet is sent.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;

        button.f_93623_ = false;
        trackActionCooldownTicks = TRACK_ACTION_COOLDOWN_TICKS;
        f_96541_.f_91074_.m_5661_(
                Component.m_237113_("Searching for vortex...").m_130940_(ChatFormatting.GOLD),
                true
        );
        ModNetworking.CHANNEL.sendToServer(new TrackVortexPacket());
    }

    private void addUpgradedCoordinateInputs() {
        xInput = new EditBox(
                this.f_96547_,
                guiLeft + 40,
                guiTop + 140,
                90,
                18,
                Component.m_237113_("X")
        );
        zInput = new EditBox(
                this.f_96547_,
                guiLeft + 150,
                guiTop + 140,
                90,
                18,
                Component.m_237113_("Z")
        );

        xInput.m_94153_(this::validateCoordinateInput);
        zInput.m_94153_(this::validateCoordinateInput);
        // The boxes start from the coordinates already stored on the stack through the tier's
        // getters.
        xInput.m_94144_(String.valueOf(upgradedXGetter.applyAsInt(timerStack)));
        zInput.m_94144_(String.valueOf(upgradedZGetter.applyAsInt(timerStack)));

        this.m_142416_(xInput);
        this.m_142416_(zInput);

        Button applyButton = Button.m_253074_(
                Component.m_237113_("Apply X/Z"),
                this::onApplyCoords
        ).m_252987_(guiLeft + 40, guiTop + 170, 200, 20).m_253136_();
        this.m_142416_(applyButton);
    }

    /**
     * Accepts an optional minus sign and at most 7 digits, so typed text can never exceed
     * 9,999,999 in magnitude and parseInt cannot overflow; "" and "-" pass this filter but fail
     * parsing in onApplyCoords.
     */
    private boolean validateCoordinateInput(String value) {
        return value.isEmpty() || value.matches("-?[0-9]{0,7}");
    }

    private void onApplyCoords(Button button) {
        if (!isUpgradedLoganTimer) return;

        try {
            // Both values are parsed before either is stored, so a bad Z leaves the stored X
            // unchanged as well.
            int newX = Integer.parseInt(xInput.m_94155_().trim());
            int newZ = Integer.parseInt(zInput.m_94155_().trim());

            upgradedXSetter.accept(timerStack, newX);
            upgradedZSetter.accept(timerStack, newZ);

            // The local stack is updated through the tier setters first and the same pair is then
            // sent to the server.
            ModNetworking.CHANNEL.sendToServer(new DamagedUpgradedLoganCoordsPacket(newX, newZ));
            Minecraft playerClient = Minecraft.m_91087_();
            if (playerClient.f_91074_ != null) {
                playerClient.f_91074_.m_5661_(
                        Component.m_237113_("§aTarget updated: X=" + newX + " Z=" + newZ),
                        true
                );
            }
        } catch (NumberFormatException ex) {
            Minecraft playerClient = Minecraft.m_91087_();
            if (playerClient.f_91074_ != null) {
                playerClient.f_91074_.m_5661_(Component.m_237113_("§cInvalid coordinates."), true);
            }
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5, shown as
     * 01:02:05 after the color prefix; hours are not capped at 24.
     */
    private String formatTimeDisplay(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("§e%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns the accessors and precision for whichever of the three upgraded Logan tiers the
     * stack holds, or null for any other item, which the constructor turns into
     * isUpgradedLoganTimer being false.
     */
    private UpgradedHooks detectUpgradedHooks(ItemStack stack) {
        if (stack.m_41720_() instanceof UpgradedLoganTimerTier1DamagedItem) {
            return new UpgradedHooks(
                    UpgradedLoganTimerTier1DamagedItem::getConfiguredX,
                    UpgradedLoganTimerTier1DamagedItem::getConfiguredZ,
                    UpgradedLoganTimerTier1DamagedItem::setConfiguredX,
                    UpgradedLoganTimerTier1DamagedItem::setConfiguredZ,
                    UpgradedLoganTimerTier1DamagedItem.getPrecisionRange()
            );
        }
        if (stack.m_41720_() instanceof UpgradedLoganTimerTier2DamagedItem) {
            return new UpgradedHooks(
                    UpgradedLoganTimerTier2DamagedItem::getConfiguredX,
                    UpgradedLoganTimerTier2DamagedItem::getConfiguredZ,
                    UpgradedLoganTimerTier2DamagedItem::setConfiguredX,
                    UpgradedLoganTimerTier2DamagedItem::setConfiguredZ,
                    UpgradedLoganTimerTier2DamagedItem.getPrecisionRange()
            );
        }
        if (stack.m_41720_() instanceof UpgradedLoganTimerTier3DamagedItem) {
            return new UpgradedHooks(
                    UpgradedLoganTimerTier3DamagedItem::getConfiguredX,
                    UpgradedLoganTimerTier3DamagedItem::getConfiguredZ,
                    UpgradedLoganTimerTier3DamagedItem::setConfiguredX,
                    UpgradedLoganTimerTier3DamagedItem::setConfiguredZ,
                    UpgradedLoganTimerTier3DamagedItem.getPrecisionRange()
            );
        }
        return null;
    }

    /**
     * Bundles one tier's coordinate getters, setters and precision range so the constructor can
     * copy them into fields in one step.
     */
    private record UpgradedHooks(
            ToIntFunction<ItemStack> xGetter,
            ToIntFunction<ItemStack> zGetter,
            BiConsumer<ItemStack, Integer> xSetter,
            BiConsumer<ItemStack, Integer> zSetter,
            int precision
    ) { }
}
