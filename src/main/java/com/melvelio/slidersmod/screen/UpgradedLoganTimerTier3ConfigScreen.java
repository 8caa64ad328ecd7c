/*
 * Builds a fixed-size, screen-centred panel for configuring a timer item stack. It has X/Z
 * coordinate fields, two-digit hour, minute and second fields, Confirm and Cancel buttons, and
 * optional slider and rotation controls placed inside an info panel. m_7856_ fills the fields from
 * the values stored on the stack. When the stack reports active, every field is locked, Confirm is
 * left out, and a countdown derived from the activation time rewrites the time fields on every
 * 20th call of m_86600_. onConfirm validates the text and sends x, z and total seconds to the
 * server as an UpgradedLoganTimerConfigPacket.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.UpgradedLoganTimerTier3Item;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.UpgradedLoganTimerConfigPacket;
import com.melvelio.slidersmod.screen.component.PortalStabilityUi;
import com.melvelio.slidersmod.screen.component.VortexRotationUi;
import com.melvelio.slidersmod.util.GuiTextureHelper;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Shares timerStack across every method; widgets and painted rectangles are all positioned from
 * guiLeft/guiTop, so they stay aligned whenever m_7856_ recentres the panel.
 */
public class UpgradedLoganTimerTier3ConfigScreen extends Screen {
    /**
     * Width and height both come from DISPLAY_SIZE, so the panel is square, which drawDebugOverlay
     * relies on.
     */
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;
    private static final int PRECISION_RANGE = 500;
    /**
     * Lower duration bound in seconds, shown by rangeText and in the invalid-duration message.
     */
    private static final long MIN_CONFIG_SECONDS = 30L;
    private static final ResourceLocation GUI_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "slidersmod",
            "textures/gui/logan.png"
    );

    /**
     * Each rectangle is turned into a screen position by adding its getLogicalX/Y to
     * guiLeft/guiTop and is sized by getLogicalWidth/Height.
     */
    private static final GuiTextureHelper.TextureRect HOURS_FIELD = new GuiTextureHelper.TextureRect(54, 104, 106, 148);
    private static final GuiTextureHelper.TextureRect MINUTES_FIELD = new GuiTextureHelper.TextureRect(107, 104, 159, 148);
    private static final GuiTextureHelper.TextureRect SECONDS_FIELD = new GuiTextureHelper.TextureRect(158, 104, 210, 148);

    private static final GuiTextureHelper.TextureRect INFO_PANEL_AREA = new GuiTextureHelper.TextureRect(259, 11, 488, 351);
    private static final GuiTextureHelper.TextureRect X_LABEL_AREA = new GuiTextureHelper.TextureRect(236, 405, 256, 423);
    private static final GuiTextureHelper.TextureRect Z_LABEL_AREA = new GuiTextureHelper.TextureRect(373, 405, 393, 423);
    private static final GuiTextureHelper.TextureRect X_FIELD_AREA = new GuiTextureHelper.TextureRect(258, 399, 350, 430);
    private static final GuiTextureHelper.TextureRect Z_FIELD_AREA = new GuiTextureHelper.TextureRect(395, 399, 487, 430);
    private static final GuiTextureHelper.TextureRect CONFIRM_BUTTON_AREA = new GuiTextureHelper.TextureRect(258, 447, 349, 478);
    private static final GuiTextureHelper.TextureRect CANCEL_BUTTON_AREA = new GuiTextureHelper.TextureRect(395, 447, 487, 478);

    /**
     * Set to true to paint a tinted 10-pixel grid over the panel for lining up rectangles with the
     * texture.
     */
    private static final boolean SHOW_DEBUG_OVERLAY = false;
    /**
     * Margin left on each side of an LED field inside its rectangle, never less than 2.
     */
    private static final int LED_INSET = Math.max(2, GuiTextureHelper.toLogicalWidth(4));

    private final ItemStack timerStack;
    /**
     * Read once at construction; the screen does not recheck it, so fields, buttons and countdown
     * keep the state the stack had when the screen was created.
     */
    private final boolean isTimerActive;
    private EditBox xInput;
    private EditBox zInput;
    private EditBox hoursInput;
    private EditBox minutesInput;
    private EditBox secondsInput;
    private Button confirmButton;
    private Button cancelButton;

    private int guiLeft;
    private int guiTop;
    /**
     * Remaining time in units of one twentieth of a second; dividing by 20 gives whole seconds.
     */
    private long remainingTime = 0L;
    private int tickCounter = 0;
    /**
     * Upper duration bound read once from TimerUpgradeData, used by the range text and by the
     * check in onConfirm.
     */
    private final long maxConfigSeconds;

    public UpgradedLoganTimerTier3ConfigScreen(ItemStack timerStack) {
        super(Component.m_237113_("Upgraded Logan's Timer Tier 3"));
        this.timerStack = timerStack;
        this.isTimerActive = UpgradedLoganTimerTier3Item.isActive(timerStack);
        this.maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the panel, for example f_96543_ = 480 and GUI_WIDTH = 250 gives guiLeft = 115;
        // the division floors odd leftovers.
        this.guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        this.guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;

        // The stored coordinates are cast to int for the fields, while drawInfoPanel shows them as
        // long.
        int currentX = (int) UpgradedLoganTimerTier3Item.getConfiguredX(timerStack);
        int currentZ = (int) UpgradedLoganTimerTier3Item.getConfiguredZ(timerStack);
        long currentSeconds = UpgradedLoganTimerTier3Item.getConfiguredTime(timerStack);
        // Splits the stored seconds into clock parts, dropping whole days: 90061 s becomes 3661 s,
        // shown as 01:01:01.
        int hours = (int) ((currentSeconds % 86400) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);

        // An active timer shows the time still left instead of the configured duration.
        if (isTimerActive) {
            updateRemainingTime();
            long remainingSeconds = remainingTime / 20;
            hours = (int) ((remainingSeconds % 86400) / 3600);
            minutes = (int) ((remainingSeconds % 3600) / 60);
            seconds = (int) (remainingSeconds % 60);
        }

        this.xInput = createCoordinateInputField(X_FIELD_AREA, Component.m_237113_("Target X"));
        this.xInput.m_94144_(String.valueOf(currentX));
        // The fields accept edits only while the timer is inactive.
        this.xInput.m_94186_(!isTimerActive);
        m_142416_(this.xInput);

        this.zInput = createCoordinateInputField(Z_FIELD_AREA, Component.m_237113_("Target Z"));
        this.zInput.m_94144_(String.valueOf(currentZ));
        this.zInput.m_94186_(!isTimerActive);
        m_142416_(this.zInput);

        this.hoursInput = createLedInputField(HOURS_FIELD, Component.m_237113_("Hours"));
        this.hoursInput.m_94144_(String.format("%02d", hours));
        this.hoursInput.m_94186_(!isTimerActive);
        m_142416_(this.hoursInput);

        this.minutesInput = createLedInputField(MINUTES_FIELD, Component.m_237113_("Minutes"));
        this.minutesInput.m_94144_(String.format("%02d", minutes));
        this.minutesInput.m_94186_(!isTimerActive);
        m_142416_(this.minutesInput);

        this.secondsInput = createLedInputField(SECONDS_FIELD, Component.m_237113_("Seconds"));
        this.secondsInput.m_94144_(String.format("%02d", seconds));
        this.secondsInput.m_94186_(!isTimerActive);
        m_142416_(this.secondsInput);

        // While active, no Confirm button is created, so confirmButton stays null and only Cancel
        // can be pressed.
        if (!isTimerActive) {
            this.confirmButton = buildButton(
                    CONFIRM_BUTTON_AREA,
                    Component.m_237113_("Confirm").m_130940_(ChatFormatting.WHITE),
                    this::onConfirm
            );
            m_142416_(this.confirmButton);
        }

        this.cancelButton = buildButton(
                CANCEL_BUTTON_AREA,
                Component.m_237113_("Cancel").m_130940_(ChatFormatting.WHITE),
                this::onCancel
        );
        m_142416_(this.cancelButton);

        // Added after the core widgets, inside the info panel area; both methods return without
        // adding anything when their shouldShow check fails.
        addPortalStabilityControls();
        addVortexRotationControl();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (isTimerActive) {
            tickCounter++;
            // Refreshes the countdown on every 20th call rather than on each one, then starts the
            // count again from zero.
            if (tickCounter >= 20) {
                tickCounter = 0;
                updateRemainingTime();
                updateDisplayedTime();
            }
        }
    }

    private void updateRemainingTime() {
        // Leaves remainingTime unchanged (0 on first use) when the timer is inactive or f_96541_
        // or its f_91073_ is missing.
        if (!isTimerActive || this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }

        long activationTime = UpgradedLoganTimerTier3Item.getActivationTime(timerStack);
        long configuredTime = UpgradedLoganTimerTier3Item.getConfiguredTime(timerStack);
        long currentGameTime = this.f_96541_.f_91073_.m_46467_();
        long elapsed = currentGameTime - activationTime;
        // Scales configured seconds by 20 to match the game-time difference: 120 s configured and
        // 600 elapsed gives 2400 - 600 = 1800, shown as 00:01:30; once elapsed passes the total,
        // the result stays clamped at 0.
        this.remainingTime = Math.max(0L, (configuredTime * 20L) - elapsed);
    }

    /**
     * Overwrites the locked time fields with the countdown, splitting it the same way as m_7856_.
     */
    private void updateDisplayedTime() {
        long remainingSeconds = remainingTime / 20;
        int hours = (int) ((remainingSeconds % 86400) / 3600);
        int minutes = (int) ((remainingSeconds % 3600) / 60);
        int seconds = (int) (remainingSeconds % 60);

        hoursInput.m_94144_(String.format("%02d", hours));
        minutesInput.m_94144_(String.format("%02d", minutes));
        secondsInput.m_94144_(String.format("%02d", seconds));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Painting order matters: background, texture, black field backgrounds, info panel, then
        // X/Z backgrounds and labels, so later fills cover earlier ones.
        this.m_280273_(graphics);

        renderTimerTexture(graphics);
        drawInputBackgrounds(graphics);
        drawInfoPanel(graphics);
        drawCoordinateBackgrounds(graphics);   // dessine le fond noir des cases X/Z
        drawCoordinateLabels(graphics);        // affiche les labels "X" et "Z"

        if (SHOW_DEBUG_OVERLAY) {
            drawDebugOverlay(graphics);
        }

        // Called last so the widgets are drawn over the painted rectangles.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }

        // The sliders span the panel width less 10 on each side, never narrower than 80; the first
        // sits 52 above the panel's bottom edge and the second 24 below it.
        int width = Math.max(80, INFO_PANEL_AREA.getLogicalWidth() - 20);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 10;
        int baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52;

        m_142416_(PortalStabilityUi.createPortalSlider(timerStack, x, baseY, width));
        m_142416_(PortalStabilityUi.createReturnSlider(timerStack, x, baseY + 24, width));
    }

    private void addVortexRotationControl() {
        if (!VortexRotationUi.shouldShow(timerStack)) {
            return;
        }
        int width = Math.max(60, INFO_PANEL_AREA.getLogicalWidth() - 16);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 8;
        int y;
        // With the sliders present, -52 + 48 + 4 adds up to 0, so the rotation button starts at
        // the panel's bottom edge, below both sliders; without them it sits 28 above that edge.
        if (PortalStabilityUi.shouldShow(timerStack)) {
            y = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52 + 48 + 4;
        } else {
            y = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 28;
        }
        m_142416_(VortexRotationUi.createRotationButton(timerStack, x, y, width));
    }

    private void drawInputBackgrounds(GuiGraphics graphics) {
        fillRect(graphics, HOURS_FIELD, 0xF0000000);
        fillRect(graphics, MINUTES_FIELD, 0xF0000000);
        fillRect(graphics, SECONDS_FIELD, 0xF0000000);
    }

    private void drawInfoPanel(GuiGraphics graphics) {
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();

        // A dark fill followed by four one-pixel edges, lighter on top and right and grey on
        // bottom and left.
        graphics.m_280509_(x, y, x + w, y + h, 0xCF000000);
        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40666666);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40666666);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);

        // Text starts 8 texture pixels in, converted to logical units; each line advances by the
        // font line height, with extra gaps of 4 or 6 between groups.
        int padding = GuiTextureHelper.toLogicalX(8);
        int cursorY = y + padding;
        int textX = x + padding;

        // The panel shows the values stored on the stack, not the current field text, so unsent
        // edits do not appear here.
        long configuredSeconds = UpgradedLoganTimerTier3Item.getConfiguredTime(timerStack);

        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, formatTimeSet(configuredSeconds), textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 4;

        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, this.rangeText(), textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 6;

        graphics.m_280488_(this.f_96547_, "Precision:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, " 500 blocks", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 4;

        long configuredX = UpgradedLoganTimerTier3Item.getConfiguredX(timerStack);
        long configuredZ = UpgradedLoganTimerTier3Item.getConfiguredZ(timerStack);

        graphics.m_280488_(this.f_96547_, "Target:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_,
                "X=" + configuredX + " Z=" + configuredZ, textX, cursorY, 0xFFFFFFFF);
    }

    // Fond noir derrière les cases X et Z
    private void drawCoordinateBackgrounds(GuiGraphics graphics) {
        fillRect(graphics, X_FIELD_AREA, 0xF0000000);
        fillRect(graphics, Z_FIELD_AREA, 0xF0000000);
    }

    // Labels "X" et "Z" centrés
    private void drawCoordinateLabels(GuiGraphics graphics) {
        drawCenteredLabel(graphics, X_LABEL_AREA, "X");
        drawCenteredLabel(graphics, Z_LABEL_AREA, "Z");
    }

    // Méthode utilitaire pour dessiner un label centré dans une zone
    private void drawCenteredLabel(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, String text) {
        // x is the centre of the rectangle because m_280137_ receives the centre point; y
        // subtracts half a line height, so a rectangle at 200 with height 10 and line height 9
        // puts text at 200 + 5 - 4 = 201.
        int x = guiLeft + rect.getLogicalX() + rect.getLogicalWidth() / 2;
        int y = guiTop + rect.getLogicalY() + rect.getLogicalHeight() / 2 - this.f_96547_.f_92710_ / 2;
        graphics.m_280137_(this.f_96547_, text, x, y, 0xFFFFFFFF);
    }

    private void renderTimerTexture(GuiGraphics graphics) {
        // The trailing 500 values describe a 500 by 500 texture region starting at offset 0,0,
        // drawn over the GUI_WIDTH by GUI_HEIGHT area.
        graphics.m_280411_(GUI_TEXTURE, guiLeft, guiTop, GUI_WIDTH, GUI_HEIGHT, 0.0F, 0.0F, 500, 500, 500, 500);
    }

    private void drawDebugOverlay(GuiGraphics graphics) {
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0x2000FFFF);
        // One loop draws both vertical and horizontal lines, which works only because the panel is
        // square.
        for (int i = 0; i <= GUI_WIDTH; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }

    private EditBox createLedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        // The field is the rectangle less LED_INSET on each side, at least 14 wide and high; a
        // 30-wide rectangle with inset 2 gives 26 wide at offset 2, and Math.max(0, ...) keeps an
        // oversized field at the rectangle's origin instead of shifting it outward.
        int fieldWidth = Math.max(14, rectWidth - LED_INSET * 2);
        int fieldHeight = Math.max(14, rectHeight - LED_INSET * 2);
        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);
        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        // Two characters, enough for 00 to 59.
        field.m_94199_(2);
        return field;
    }

    private EditBox createCoordinateInputField(GuiTextureHelper.TextureRect rect, Component label) {
        // Inset 6 texture pixels on each side, with width at least 40 and height at least 14.
        int x = guiLeft + rect.getLogicalX() + GuiTextureHelper.toLogicalX(6);
        int y = guiTop + rect.getLogicalY() + GuiTextureHelper.toLogicalY(6);
        int w = rect.getLogicalWidth() - GuiTextureHelper.toLogicalX(12);
        int h = rect.getLogicalHeight() - GuiTextureHelper.toLogicalY(12);
        EditBox field = new EditBox(this.f_96547_, x, y, Math.max(40, w), Math.max(14, h), label);
        field.m_94182_(false);
        // Nine characters fit "-30000000", the most negative value onConfirm accepts.
        field.m_94199_(9);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        return field;
    }

    private Button buildButton(GuiTextureHelper.TextureRect rect, Component label, Button.OnPress onPress) {
        return Button.m_253074_(label, onPress)
                .m_252987_(guiLeft + rect.getLogicalX(), guiTop + rect.getLogicalY(),
                        rect.getLogicalWidth(), rect.getLogicalHeight())
                .m_253136_();
    }

    /**
     * Converts a panel-relative rectangle into absolute corner coordinates before filling.
     */
    private void fillRect(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, int color) {
        int x1 = guiLeft + rect.getLogicalX();
        int y1 = guiTop + rect.getLogicalY();
        int x2 = x1 + rect.getLogicalWidth();
        int y2 = y1 + rect.getLogicalHeight();
        graphics.m_280509_(x1, y1, x2, y2, color);
    }

    private String formatTimeSet(long totalSeconds) {
        return formatDuration(totalSeconds);
    }

    private String formatDuration(long totalSeconds) {
        // Days are dropped and each part is zero-padded, so 3725 gives 01:02:05.
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private String rangeText() {
        // Lists the minimum and maximum durations as two clock strings joined by an arrow, for
        // example 00:00:30 on the left.
        return formatDuration(MIN_CONFIG_SECONDS) + " → " + formatDuration(this.maxConfigSeconds);
    }

    private void onConfirm(Button button) {
        try {
            // Coordinates are trimmed; the time fields are not, so a space there makes parseInt
            // fail.
            String xStr = xInput.m_94155_().trim();
            String zStr = zInput.m_94155_().trim();

            // Both coordinates are required, but empty time fields count as 0 in parseInput.
            if (xStr.isEmpty() || zStr.isEmpty()) {
                f_96541_.f_91074_.m_5661_(
                        Component.m_237113_("Both X and Z coordinates are required!").m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }

            // Text that is not an int, including values too large for int, throws here and is
            // reported by the catch below.
            int x = Integer.parseInt(xStr);
            int z = Integer.parseInt(zStr);

            // Inclusive limit of 30,000,000 in either direction on both axes.
            if (Math.abs(x) > 30000000 || Math.abs(z) > 30000000) {
                f_96541_.f_91074_.m_5661_(
                        Component.m_237113_("Coordinates must be between -30,000,000 and 30,000,000!").m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }

            // Out-of-range parts throw NumberFormatException and reach the same catch, so they
            // produce the generic invalid-input message, not the duration message.
            int hours = parseInput(hoursInput.m_94155_(), 0, 23);
            int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
            int seconds = parseInput(secondsInput.m_94155_(), 0, 59);

            // Long arithmetic; 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
            long totalSeconds = hours * 3600L + minutes * 60L + seconds;

            // Rejects durations under 30 s or above maxConfigSeconds, both bounds inclusive, and
            // the message quotes the same limits through formatDuration.
            if (totalSeconds < 30L || totalSeconds > this.maxConfigSeconds) {
                this.f_96541_.f_91074_.m_5661_(
                        Component.m_237113_(
                                "Dur e invalide ! Entre " + this.formatDuration(MIN_CONFIG_SECONDS)
                                        + " et " + this.formatDuration(this.maxConfigSeconds)
                        ).m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }

            // The packet is sent before m_7379_, and only after every check has passed.
            ModNetworking.CHANNEL.sendToServer(new UpgradedLoganTimerConfigPacket(x, z, totalSeconds));
            this.m_7379_();

        } catch (NumberFormatException e) {
            f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Invalid input! Please enter valid numbers.").m_130940_(ChatFormatting.RED),
                    true
            );
        }
    }

    private void onCancel(Button button) {
        this.m_7379_();
    }

    /**
     * Empty text maps to 0; otherwise the value must lie within min and max inclusive, or a
     * NumberFormatException carrying the value is thrown.
     */
    private int parseInput(String input, int min, int max) throws NumberFormatException {
        if (input.isEmpty()) {
            return 0;
        } else {
            int value = Integer.parseInt(input);
            if (value >= min && value <= max) {
                return value;
            } else {
                throw new NumberFormatException("Value out of range: " + value);
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
