/*
 * Shows a configuration screen for a tier-2 timer item, letting the player enter target X/Z
 * coordinates and a countdown as hours, minutes and seconds, and sends them to the server in an
 * UpgradedLoganTimerConfigPacket. All widgets and painted areas are placed from TextureRect
 * constants, offset by guiLeft/guiTop so they line up with the logan.png background. When the item
 * reports itself active at construction, no confirm button is added and the time fields instead
 * show a live countdown, refreshed every 20 calls of m_86600_ from the item's activation time. The
 * info panel always shows the values stored on the stack rather than what is typed, and optional
 * portal-stability and vortex-rotation controls are stacked at the panel's bottom.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.UpgradedLoganTimerTier2Item;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.UpgradedLoganTimerConfigPacket;
import com.melvelio.slidersmod.screen.component.PortalStabilityUi;
import com.melvelio.slidersmod.screen.component.VortexRotationUi;
import com.melvelio.slidersmod.util.GuiTextureHelper;
import com.melvelio.slidersmod.util.TimerUpgradeData;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class UpgradedLoganTimerTier2ConfigScreen extends Screen {
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;
    private static final int PRECISION_RANGE = 1200; // 1200 blocks for Tier 2
    /**
     * Lower bound of the accepted duration, checked in onConfirm and shown in rangeText; the upper
     * bound comes from the stack as maxConfigSeconds.
     */
    private static final long MIN_CONFIG_SECONDS = 30L;

    private static final ResourceLocation GUI_TEXTURE = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/logan.png");

    /**
     * Each rectangle is given as four corner values through GuiTextureHelper and converted to
     * on-screen sizes with its getLogical* methods, so every layout calculation below goes through
     * that conversion.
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
    private static final boolean SHOW_DEBUG_OVERLAY = false;
    /**
     * Space kept between an LED rectangle's edge and its edit box, never less than 2 whatever
     * GuiTextureHelper.toLogicalWidth returns for 4.
     */
    private static final int LED_INSET = Math.max(2, GuiTextureHelper.toLogicalWidth(4));

    private final ItemStack timerStack;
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
    private long remainingTime = 0;
    private int tickCounter = 0;
    /**
     * Read once in the constructor, like isTimerActive, so a screen keeps the limits and mode it
     * opened with even if the stack changes while it is open.
     */
    private final long maxConfigSeconds;

    public UpgradedLoganTimerTier2ConfigScreen(ItemStack timerStack) {
        super(Component.m_237113_("Upgraded Logan's Timer Tier 2"));
        this.timerStack = timerStack;
        this.isTimerActive = UpgradedLoganTimerTier2Item.isActive(timerStack);
        this.maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the fixed-size square GUI in the available area; every widget and fill is
        // positioned relative to this origin, so it must be set before any field is created.
        this.guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        this.guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;

        int currentX = (int) UpgradedLoganTimerTier2Item.getConfiguredX(timerStack);
        int currentZ = (int) UpgradedLoganTimerTier2Item.getConfiguredZ(timerStack);
        long currentSeconds = UpgradedLoganTimerTier2Item.getConfiguredTime(timerStack);

        // Splits the stored seconds into clock parts, with hours taken modulo a day: 3725 s gives
        // 01:02:05, and 90000 s wraps to 01:00:00.
        int hours = (int) ((currentSeconds % (24 * 3600)) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);

        // An active timer shows the time left instead, converted from ticks at 20 per second: 1400
        // remaining ticks give 70 s, shown as 00:01:10.
        if (isTimerActive) {
            updateRemainingTime();
            long remainingSeconds = remainingTime / 20;
            hours = (int) ((remainingSeconds % (24 * 3600)) / 3600);
            minutes = (int) ((remainingSeconds % 3600) / 60);
            seconds = (int) (remainingSeconds % 60);
        }

        xInput = createCoordinateInputField(X_FIELD_AREA, Component.m_237113_("Target X"));
        xInput.m_94144_(String.valueOf(currentX));
        xInput.m_94186_(!isTimerActive);
        m_142416_(xInput);

        zInput = createCoordinateInputField(Z_FIELD_AREA, Component.m_237113_("Target Z"));
        zInput.m_94144_(String.valueOf(currentZ));
        zInput.m_94186_(!isTimerActive);
        m_142416_(zInput);

        hoursInput = createLedInputField(HOURS_FIELD, Component.m_237113_("Hours"));
        hoursInput.m_94144_(String.format("%02d", hours));
        hoursInput.m_94186_(!isTimerActive);
        m_142416_(hoursInput);

        minutesInput = createLedInputField(MINUTES_FIELD, Component.m_237113_("Minutes"));
        minutesInput.m_94144_(String.format("%02d", minutes));
        minutesInput.m_94186_(!isTimerActive);
        m_142416_(minutesInput);

        secondsInput = createLedInputField(SECONDS_FIELD, Component.m_237113_("Seconds"));
        secondsInput.m_94144_(String.format("%02d", seconds));
        secondsInput.m_94186_(!isTimerActive);
        m_142416_(secondsInput);

        // No confirm button exists for an active timer, so onConfirm cannot run and no packet can
        // be sent from this screen.
        if (!isTimerActive) {
            confirmButton = buildButton(CONFIRM_BUTTON_AREA,
                Component.m_237113_("Confirm").m_130940_(ChatFormatting.WHITE),
                this::onConfirm);
            m_142416_(confirmButton);
        }

        // Cancel is added in both modes, so an active timer's screen can still be closed from the
        // GUI.
        cancelButton = buildButton(CANCEL_BUTTON_AREA,
            Component.m_237113_("Cancel").m_130940_(ChatFormatting.WHITE),
            this::onCancel);
        m_142416_(cancelButton);

        addPortalStabilityControls();
        addVortexRotationControl();
    }

    @Override
    public void m_86600_() {
        // Counts calls and refreshes the displayed countdown only on every 20th, resetting the
        // counter so the update repeats at that spacing.
        super.m_86600_();

        if (isTimerActive) {
            tickCounter++;
            if (tickCounter >= 20) {
                tickCounter = 0;
                updateRemainingTime();
                updateDisplayedTime();
            }
        }
    }

    // Remaining time is kept in ticks
    private void updateRemainingTime() {
        // Keeps the previous remainingTime when the timer is inactive or f_96541_ or its f_91073_
        // is null.
        if (!isTimerActive || this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }

        long activationTime = UpgradedLoganTimerTier2Item.getActivationTime(timerStack);
        long configuredTime = UpgradedLoganTimerTier2Item.getConfiguredTime(timerStack);
        long currentGameTime = this.f_96541_.f_91073_.m_46467_();

        long elapsed = currentGameTime - activationTime;
        // Configured seconds become ticks before the elapsed ticks are subtracted, and the result
        // is clamped at zero so an overdue timer reads 00:00:00. Example: 90 s configured,
        // activation at 1000, current 1400 gives 1800 - 400 = 1400 ticks.
        remainingTime = Math.max(0, (configuredTime * 20) - elapsed);
    }

    private void updateDisplayedTime() {
        // Uses the same modulo-a-day split as initialisation, so the fields read like the initial
        // display, with the same two-digit padding.
        long remainingSeconds = remainingTime / 20;
        int hours = (int) ((remainingSeconds % (24 * 3600)) / 3600);
        int minutes = (int) ((remainingSeconds % 3600) / 60);
        int seconds = (int) (remainingSeconds % 60);

        hoursInput.m_94144_(String.format("%02d", hours));
        minutesInput.m_94144_(String.format("%02d", minutes));
        secondsInput.m_94144_(String.format("%02d", seconds));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Drawing order matters: background, texture, then the dark fills and text, and the super
        // call last so whatever it draws lands on top of these fills.
        this.m_280273_(graphics);

        renderTimerTexture(graphics);

        drawInputBackgrounds(graphics);
        drawInfoPanel(graphics);
        drawCoordinateBackgrounds(graphics);
        drawCoordinateLabels(graphics);

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Only runs when PortalStabilityUi.shouldShow allows it; the two sliders are 24 apart,
     * starting 52 above the info panel's bottom edge, inset 10 on each side with a width of at
     * least 80.
     */
    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }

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
        int baseY;
        // With the portal sliders present the offsets cancel, -52 + 48 + 4 = 0, so the button
        // starts exactly at the panel's bottom edge; otherwise it sits 28 above that edge.
        if (PortalStabilityUi.shouldShow(timerStack)) {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52 + 48 + 4;
        } else {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 28;
        }
        m_142416_(VortexRotationUi.createRotationButton(timerStack, x, baseY, width));
    }

    private void drawInputBackgrounds(GuiGraphics graphics) {
        fillRect(graphics, HOURS_FIELD, 0xF0000000);
        fillRect(graphics, MINUTES_FIELD, 0xF0000000);
        fillRect(graphics, SECONDS_FIELD, 0xF0000000);
    }

    /**
     * Translucent panel with one-pixel borders, lighter on the top and right, darker on the bottom
     * and left.
     */
    private void drawInfoPanel(GuiGraphics graphics) {
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();

        graphics.m_280509_(x, y, x + w, y + h, 0xCF000000);

        int borderTop = 0x40FFFFFF;
        int borderBottom = 0x40666666;
        graphics.m_280509_(x, y, x + w, y + 1, borderTop);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, borderBottom);
        graphics.m_280509_(x, y, x + 1, y + h, borderBottom);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, borderTop);

        int padding = GuiTextureHelper.toLogicalX(8);
        int cursorY = y + padding;
        int textX = x + padding;

        // The panel reads the values saved on the stack, so text typed but not confirmed never
        // appears here.
        long configuredSeconds = UpgradedLoganTimerTier2Item.getConfiguredTime(timerStack);

        // Lines advance by the font's f_92710_ height, with an extra 4 or 6 after each label/value
        // pair to group them.
        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, formatTimeSet(configuredSeconds), textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 4;
        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, rangeText(), textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 6;
        graphics.m_280488_(this.f_96547_, "Precision:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, " " + PRECISION_RANGE + " blocks", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 4;
        long configuredX = UpgradedLoganTimerTier2Item.getConfiguredX(timerStack);
        long configuredZ = UpgradedLoganTimerTier2Item.getConfiguredZ(timerStack);
        graphics.m_280488_(this.f_96547_, "Target:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, "X=" + configuredX + " Z=" + configuredZ, textX, cursorY, 0xFFFFFFFF);
    }

    private void drawCoordinateBackgrounds(GuiGraphics graphics) {
        fillRect(graphics, X_FIELD_AREA, 0xF0000000);
        fillRect(graphics, Z_FIELD_AREA, 0xF0000000);
    }

    private void drawCoordinateLabels(GuiGraphics graphics) {
        drawCenteredLabel(graphics, X_LABEL_AREA, "X");
        drawCenteredLabel(graphics, Z_LABEL_AREA, "Z");
    }

    private void drawCenteredLabel(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, String text) {
        int x = guiLeft + rect.getLogicalX() + rect.getLogicalWidth() / 2;
        // The label is centred horizontally by m_280137_ around x, and vertically by moving up
        // half the font height from the rectangle's middle.
        int y = guiTop + rect.getLogicalY() + rect.getLogicalHeight() / 2 - this.f_96547_.f_92710_ / 2;
        graphics.m_280137_(this.f_96547_, text, x, y, 0xFFFFFFFF);
    }

    @SuppressWarnings("deprecation")
    private void renderTimerTexture(GuiGraphics graphics) {
        // Drawn at the GUI origin across GUI_WIDTH by GUI_HEIGHT; all rectangle constants assume
        // this image is where they line up.
        graphics.m_280411_(GUI_TEXTURE, guiLeft, guiTop, GUI_WIDTH, GUI_HEIGHT, 0.0f, 0.0f, 500, 500, 500, 500);
    }

    private void drawDebugOverlay(GuiGraphics graphics) {
        int fillColor = 0x2000FFFF;
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, fillColor);
        for (int i = 0; i <= GUI_WIDTH; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }

    private EditBox createLedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        // The box is the rectangle minus the inset on both sides, but never smaller than 14; when
        // that minimum exceeds the rectangle, the centring offset would be negative and is clamped
        // to 0, so the box starts at the rectangle's corner and overhangs.
        int fieldWidth = Math.max(14, rectWidth - LED_INSET * 2);
        int fieldHeight = Math.max(14, rectHeight - LED_INSET * 2);

        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);

        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        // Two characters match the two-digit time parts; parseInput still checks the range on
        // confirm.
        field.m_94199_(2);
        return field;
    }

    private EditBox createCoordinateInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int x = guiLeft + rect.getLogicalX() + GuiTextureHelper.toLogicalX(6);
        int y = guiTop + rect.getLogicalY() + GuiTextureHelper.toLogicalY(6);
        int w = rect.getLogicalWidth() - GuiTextureHelper.toLogicalX(12);
        int h = rect.getLogicalHeight() - GuiTextureHelper.toLogicalY(12);

        EditBox field = new EditBox(this.f_96547_, x, y, Math.max(40, w), Math.max(14, h), label);
        field.m_94182_(false);
        // Nine characters fit the widest accepted value, "-30000000", and keep Integer.parseInt in
        // onConfirm from ever seeing a value too large for an int.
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
        // Hours wrap at 24, so the maximum limit from the stack prints modulo a day in the range
        // text and error message.
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private String rangeText() {
        return formatDuration(MIN_CONFIG_SECONDS) + " \u2192 " + formatDuration(maxConfigSeconds);
    }

    private void onConfirm(Button button) {
        try {
            String xStr = xInput.m_94155_().trim();
            String zStr = zInput.m_94155_().trim();

            // Coordinates are mandatory, unlike the time parts, which parseInput reads as 0 when
            // empty.
            if (xStr.isEmpty() || zStr.isEmpty()) {
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Both X and Z coordinates are required!").m_130940_(ChatFormatting.RED), true);
                return;
            }

            int x = Integer.parseInt(xStr);
            int z = Integer.parseInt(zStr);
            if (Math.abs(x) > 30000000 || Math.abs(z) > 30000000) {
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Coordinates must be between -30,000,000 and 30,000,000!").m_130940_(ChatFormatting.RED), true);
                return;
            }

            int hours = parseInput(hoursInput.m_94155_(), 0, 23);
            int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
            int seconds = parseInput(secondsInput.m_94155_(), 0, 59);

            // Hours are capped at 23 by parseInput, so the total is at most 86399; for example 0
            // h, 1 min, 5 s gives 65, which passes the 30-second minimum.
            long totalSeconds = (long) hours * 3600 + minutes * 60 + seconds;

            // The packet is only sent when the total lies within MIN_CONFIG_SECONDS and
            // maxConfigSeconds inclusive; otherwise a red message names both limits and the screen
            // stays open.
            if (totalSeconds < MIN_CONFIG_SECONDS || totalSeconds > maxConfigSeconds) {
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Dur e invalide ! Entre " + formatDuration(MIN_CONFIG_SECONDS)
                        + " et " + formatDuration(maxConfigSeconds)).m_130940_(ChatFormatting.RED), true);
                return;
            }

            ModNetworking.CHANNEL.sendToServer(new UpgradedLoganTimerConfigPacket(x, z, totalSeconds));
            m_7379_();
        } catch (NumberFormatException e) {
            f_96541_.f_91074_.m_5661_(
                Component.m_237113_("Invalid input! Please enter valid numbers.").m_130940_(ChatFormatting.RED), true);
        }
    }

    private void onCancel(Button button) {
        // Closes the same way a successful confirm does, but without sending a packet, so the
        // stack's stored settings stay as they were.
        m_7379_();
    }

    private int parseInput(String input, int min, int max) throws NumberFormatException {
        // An empty field counts as 0 without checking min, so a blank field is never rejected
        // here; a non-empty value outside min..max throws NumberFormatException to reuse
        // onConfirm's single error path.
        if (input.isEmpty()) return 0;
        int value = Integer.parseInt(input);
        if (value < min || value > max) {
            throw new NumberFormatException("Value out of range: " + value);
        }
        return value;
    }

    /**
     * Returns a constant false regardless of timer state or input.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
