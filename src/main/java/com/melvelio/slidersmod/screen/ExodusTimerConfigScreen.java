/*
 * Provides the client screen for configuring an Exodus timer item: three two-digit LED fields for
 * hours, minutes and seconds, an 8-digit seed field, Confirm and Cancel buttons, an info panel,
 * and optional portal-stability sliders and a vortex rotation button. m_7856_ lays every widget
 * out relative to a centred square origin, and seeds the fields from the item stack. While the
 * timer is active, the fields receive a false flag, Confirm is not built, and m_86600_ rewrites
 * the fields each call with the countdown computed from world game time. onConfirm validates the
 * seed and time fields, then sends an ExodusTimerConfigPacket to the server carrying the seed
 * string and the total seconds.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.ExodusTimerItem;
import com.melvelio.slidersmod.network.ExodusTimerConfigPacket;
import com.melvelio.slidersmod.network.ModNetworking;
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

public class ExodusTimerConfigScreen extends Screen {
    /**
     * The GUI is square: both sides come from the helper's display size, and every TextureRect
     * below is scaled into this square.
     */
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;

    private static final ResourceLocation GUI_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/exodus.png");
    private static final ResourceLocation EXODUS_ON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/exoduson.png");
    /**
     * Rect coordinates are corners in the 500-pixel-wide background texture, converted by
     * getLogical* into screen units; the three time fields sit side by side with one-pixel gaps
     * (69-112, 113-156, 157-200).
     */
    private static final GuiTextureHelper.TextureRect HOURS_FIELD =
            new GuiTextureHelper.TextureRect(69, 105, 112, 144);
    private static final GuiTextureHelper.TextureRect MINUTES_FIELD =
            new GuiTextureHelper.TextureRect(113, 105, 156, 144);
    private static final GuiTextureHelper.TextureRect SECONDS_FIELD =
            new GuiTextureHelper.TextureRect(157, 105, 200, 144);

    private static final GuiTextureHelper.TextureRect INFO_PANEL_AREA =
            new GuiTextureHelper.TextureRect(280, 14, 485, 320);
    private static final GuiTextureHelper.TextureRect SEED_FIELD_AREA =
            new GuiTextureHelper.TextureRect(280, 354, 485, 394);
    private static final GuiTextureHelper.TextureRect CONFIRM_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(280, 403, 485, 443);
    private static final GuiTextureHelper.TextureRect CANCEL_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(280, 452, 485, 492);
    private static final GuiTextureHelper.TextureRect EXODUS_ON_AREA =
            new GuiTextureHelper.TextureRect(195, 204, 259, 309);

    /**
     * When true, renderTimerTexture also draws a tinted 10-unit grid over the GUI to help align
     * the rects.
     */
    private static final boolean SHOW_DEBUG_OVERLAY = false;

    private final ItemStack timerStack;
    /**
     * Read once in the constructor, so it stays fixed while this screen is open even if the item's
     * state changes.
     */
    private final boolean isTimerActive;
    /**
     * Filled in m_7856_ from the stack's upgrades and shown only as the upper bound in the info
     * panel's Range line.
     */
    private long maxConfigSeconds;
    private EditBox hoursInput;
    private EditBox minutesInput;
    private EditBox secondsInput;
    private EditBox seedInput;
    private Button confirmButton;
    private Button cancelButton;
    private int guiLeft;
    private int guiTop;

    // Real-time countdown tracking
    private long remainingTime = 0L; // Remaining time in ticks

    public ExodusTimerConfigScreen(ItemStack timerStack) {
        super(Component.m_237113_("Exodus Timer Configuration"));
        this.timerStack = timerStack;
        this.isTimerActive = ExodusTimerItem.isActive(timerStack);
    }

    /**
     * Gap between an LED rect's edge and its EditBox on each side, never less than 2 units even if
     * four texture pixels scale to fewer.
     */
    private static final int LED_INSET = Math.max(2, GuiTextureHelper.toLogicalWidth(4));


    /**
     * Builds all widgets. guiLeft and guiTop must be set first because every create/build helper
     * offsets its rect from them.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;
        maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);

        // Get current time values
        long currentSeconds = ExodusTimerItem.getConfiguredTime(timerStack);
        // The modulo drops whole days, so a value of 90061 seconds shows as 01:01:01 (3661 s
        // remain after removing one day).
        int hours = (int) ((currentSeconds % 86400) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);

        // If timer is active, get remaining time
        if (isTimerActive) {
            // For a running timer, the fields show the time left rather than the configured
            // length, so the configured values above are overwritten.
            updateRemainingTime();

            // Convert remaining time from ticks to seconds
            long remainingSeconds = remainingTime / 20L;

            hours = (int) ((remainingSeconds % 86400) / 3600);
            minutes = (int) ((remainingSeconds % 3600) / 60);
            seconds = (int) (remainingSeconds % 60);
        }

        // Initialize time input fields
        hoursInput = createLedInputField(HOURS_FIELD, Component.m_237113_("Hours"));
        hoursInput.m_94144_(String.format("%02d", hours));
        // The flag is the inverse of isTimerActive, so a running timer's fields get false while an
        // idle one gets true.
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

        // Initialize the seed input field
        seedInput = createSeedInputField(SEED_FIELD_AREA, Component.m_237113_("Dimension Seed"));
        String currentSeed = ExodusTimerItem.getConfiguredSeed(timerStack);
        // Only set the actual seed value, no placeholder text
        seedInput.m_94144_(currentSeed.isEmpty() ? "" : currentSeed);
        // The seed field needs two conditions: the timer must be idle and the seed upgrade must be
        // installed.
        seedInput.m_94186_(!isTimerActive && TimerUpgradeData.hasSeedUpgrade(timerStack));
        m_142416_(seedInput);

        // Initialize buttons
        if (!isTimerActive) {
            confirmButton = buildButton(CONFIRM_BUTTON_AREA, Component.m_237113_("Confirm").m_130940_(ChatFormatting.WHITE), this::onConfirm);
            m_142416_(confirmButton);
        }

        cancelButton = buildButton(CANCEL_BUTTON_AREA, Component.m_237113_("Cancel").m_130940_(ChatFormatting.WHITE), this::onCancel);
        m_142416_(cancelButton);

        // Portal controls are added before the vortex button; addVortexRotationControl uses the
        // same shouldShow check to place itself below them.
        addPortalStabilityControls();
        addVortexRotationControl();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        // Update timer countdown in real-time if active
        if (isTimerActive) {
            updateRemainingTime();
            updateDisplayedTime();
        }
    }

    /**
     * Computes ticks left as configured seconds × 20 minus ticks since activation. For example,
     * with 60 s configured, activation at 1000 and current time 1300, the result is 1200 − 300 =
     * 900 ticks, or 45 s. The value is clamped at 0 once elapsed exceeds the total. If f_96541_ or
     * its f_91073_ is null, remainingTime keeps its previous value.
     */
    private void updateRemainingTime() {
        if (isTimerActive && f_96541_ != null && f_96541_.f_91073_ != null) {
            long activationTime = ExodusTimerItem.getActivationTime(timerStack);
            long configuredTime = ExodusTimerItem.getConfiguredTime(timerStack);
            long currentGameTime = f_96541_.f_91073_.m_46467_();

            // Calculate remaining time in ticks
            long elapsed = currentGameTime - activationTime;
            remainingTime = Math.max(0, (configuredTime * 20L) - elapsed);
        }
    }

    /**
     * Writes into the three LED fields, so it must only run after m_7856_ has created them.
     */
    private void updateDisplayedTime() {
        // Convert ticks to seconds for display
        long remainingSeconds = remainingTime / 20L;

        int hours = (int) ((remainingSeconds % 86400) / 3600);
        int minutes = (int) ((remainingSeconds % 3600) / 60);
        int seconds = (int) (remainingSeconds % 60);

        hoursInput.m_94144_(String.format("%02d", hours));
        minutesInput.m_94144_(String.format("%02d", minutes));
        secondsInput.m_94144_(String.format("%02d", seconds));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // Render the timer texture
        renderTimerTexture(graphics);

        // Render input field backgrounds
        drawInputBackgrounds(graphics);
        drawSeedBackground(graphics);
        drawInfoPanel(graphics);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }

        // The sliders span the panel minus 10 units on each side (at least 80 wide). They start 52
        // units above the panel bottom, and the second sits 24 below the first.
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

        // With portal sliders present, the offset works out to −52 + 48 + 4 = 0, putting the
        // button at the panel's bottom edge. Without them, the button sits 28 units above the
        // bottom.
        int width = Math.max(60, INFO_PANEL_AREA.getLogicalWidth() - 16);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 8;
        int baseY;
        if (PortalStabilityUi.shouldShow(timerStack)) {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52 + 48 + 4;
        } else {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 28;
        }

        m_142416_(VortexRotationUi.createRotationButton(timerStack, x, baseY, width));
    }

    /**
     * 0xF0000000 is ARGB black at alpha 240, almost opaque, so the LED digits read against it.
     */
    private void drawInputBackgrounds(GuiGraphics graphics) {
        fillRect(graphics, HOURS_FIELD, 0xF0000000);
        fillRect(graphics, MINUTES_FIELD, 0xF0000000);
        fillRect(graphics, SECONDS_FIELD, 0xF0000000);
    }

    private void drawSeedBackground(GuiGraphics graphics) {
        int x = guiLeft + SEED_FIELD_AREA.getLogicalX();
        int y = guiTop + SEED_FIELD_AREA.getLogicalY();
        int w = SEED_FIELD_AREA.getLogicalWidth();
        int h = SEED_FIELD_AREA.getLogicalHeight();

        // A near-opaque fill is drawn first, then one-unit edges: lighter on top and right, darker
        // on bottom and left.
        graphics.m_280509_(x, y, x + w, y + h, 0xF0000000);
        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40666666);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40666666);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);
    }

    private void drawInfoPanel(GuiGraphics graphics) {
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();

        // The panel uses alpha 0xCF, more see-through than the input backgrounds, with the same
        // one-unit edge scheme.
        graphics.m_280509_(x, y, x + w, y + h, 0xCF000000);
        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40666666);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40666666);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);

        // The same X-converted padding is used for both the horizontal and vertical text offsets.
        int padding = GuiTextureHelper.toLogicalX(8);
        int cursorY = y + padding;
        int textX = x + padding;

        // Shows the stored configured length, not the live countdown shown in the LED fields.
        long configuredSeconds = ExodusTimerItem.getConfiguredTime(timerStack);

        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, formatTimeSet(configuredSeconds), textX, cursorY, 0xFFFFFFFF);

        cursorY += this.f_96547_.f_92710_ + 4;
        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        String rangeValue = "1s to " + TimerUpgradeData.formatDurationSeconds(maxConfigSeconds);
        graphics.m_280488_(this.f_96547_, rangeValue, textX, cursorY, 0xFFFFFFFF);

        cursorY += this.f_96547_.f_92710_ + 6;
        graphics.m_280488_(this.f_96547_, "Seed Upgrade:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        boolean hasSeedUpgrade = TimerUpgradeData.hasSeedUpgrade(timerStack);
        String seedStatus = hasSeedUpgrade ? "Installed" : "Required";
        graphics.m_280488_(this.f_96547_, seedStatus, textX, cursorY, 0xFFFFFFFF);

        cursorY += this.f_96547_.f_92710_ + 4;
        graphics.m_280488_(this.f_96547_, "Seed:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        String configuredSeed = ExodusTimerItem.getConfiguredSeed(timerStack);
        String currentSeed;
        // Text priority: a missing upgrade wins over everything, then an empty seed is shown as a
        // random destination, otherwise the seed itself.
        if (!hasSeedUpgrade) {
            currentSeed = "Upgrade required";
        } else if (configuredSeed.isEmpty()) {
            currentSeed = "Random destination";
        } else {
            currentSeed = configuredSeed;
        }
        graphics.m_280488_(this.f_96547_, currentSeed, textX, cursorY, 0xFFFFFFFF);
    }

    private void renderTimerTexture(GuiGraphics graphics) {
        // Draws the whole 500 × 500 source texture scaled into the GUI_WIDTH × GUI_HEIGHT square
        // at the GUI origin.
        graphics.m_280411_(GUI_TEXTURE,
                guiLeft,
                guiTop,
                GUI_WIDTH,
                GUI_HEIGHT,
                0,
                0,
                500,
                500,
                500,
                500);

        if (isTimerActive) {
            renderExodusActiveOverlay(graphics);
        }

        if (SHOW_DEBUG_OVERLAY) {
            drawDebugOverlay(graphics);
        }
    }

    private void drawDebugOverlay(GuiGraphics graphics) {
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0x2000FFFF);
        // Because the GUI is square, one loop draws both the vertical and horizontal grid lines
        // every 10 units.
        for (int i = 0; i <= GUI_WIDTH; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }

    /**
     * Shrinks the rect by LED_INSET on each side, with at least 14 units per dimension, then
     * centres the field. For example, a 20-unit-wide rect with an inset of 2 yields a 16-wide
     * field offset by 2. Input is capped at two characters.
     */
    private EditBox createLedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        int fieldWidth = Math.max(14, rectWidth - LED_INSET * 2);
        int fieldHeight = Math.max(14, rectHeight - LED_INSET * 2);
        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);
        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        field.m_94199_(2);
        return field;
    }

    private EditBox createSeedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        // Insets the seed field 6 texture pixels from each edge, so 12 are removed from the width
        // and height; the minimums are 40 × 14.
        int x = guiLeft + rect.getLogicalX() + GuiTextureHelper.toLogicalX(6);
        int y = guiTop + rect.getLogicalY() + GuiTextureHelper.toLogicalY(6);
        int w = rect.getLogicalWidth() - GuiTextureHelper.toLogicalX(12);
        int h = rect.getLogicalHeight() - GuiTextureHelper.toLogicalY(12);
        EditBox field = new EditBox(this.f_96547_, x, y, Math.max(40, w), Math.max(14, h), label);
        field.m_94182_(false);
        // Max length 8 for an 8-digit seed
        field.m_94199_(8);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        return field;
    }

    /**
     * The button exactly covers the rect, placed relative to the current GUI origin.
     */
    private Button buildButton(GuiTextureHelper.TextureRect rect, Component label, Button.OnPress onPress) {
        return Button.m_253074_(label, onPress)
                .m_252987_(guiLeft + rect.getLogicalX(), guiTop + rect.getLogicalY(), rect.getLogicalWidth(), rect.getLogicalHeight())
                .m_253136_();
    }

    private void fillRect(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, int color) {
        int x1 = guiLeft + rect.getLogicalX();
        int y1 = guiTop + rect.getLogicalY();
        int x2 = x1 + rect.getLogicalWidth();
        int y2 = y1 + rect.getLogicalHeight();
        graphics.m_280509_(x1, y1, x2, y2, color);
    }

    /**
     * Formats as HH:MM:SS while discarding whole days; for example, 3725 seconds gives 01:02:05.
     */
    private String formatTimeSet(long totalSeconds) {
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * An empty seed skips validation and is sent as an empty string. Each failure shows a red
     * message through f_91074_ with a true flag and returns, leaving the screen open.
     */
    private void onConfirm(Button button) {
        String seed = seedInput.m_94155_();

        // Validate seed if not empty
        if (!seed.isEmpty()) {
            // The length is checked first, then that every character is a digit; a sign is not one.
            if (seed.length() != 8) {
                f_96541_.f_91074_.m_5661_(
                        Component.m_237113_("Seed must be exactly 8 digits or left empty!")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }

            if (!seed.chars().allMatch(c -> c >= '0' && c <= '9')) {
                f_96541_.f_91074_.m_5661_(
                        Component.m_237113_("Seed must contain only numbers!")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }
        }

        try {
            // Hours are limited to 0-23 and minutes and seconds to 0-59. An out-of-range value
            // throws inside parseInput and lands in the same catch as non-numeric text.
            int hours = parseInput(hoursInput.m_94155_(), 0, 23);
            int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
            int seconds = parseInput(secondsInput.m_94155_(), 0, 59);

            // For example, 1 h 2 m 5 s gives 3600 + 120 + 5 = 3725. The largest value the fields
            // allow is 23:59:59, or 86399.
            long totalSeconds = hours * 3600L + minutes * 60L + seconds;

            // Ensure minimum time of 1 second
            if (totalSeconds < 1) {
                f_96541_.f_91074_.m_5661_(
                        Component.m_237113_("Time must be at least 1 second!")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }

            // Send config packet to server
            ModNetworking.CHANNEL.sendToServer(new ExodusTimerConfigPacket(seed, totalSeconds));
            m_7379_();

        } catch (NumberFormatException e) {
            f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Invalid input! Please enter valid numbers.")
                            .m_130940_(ChatFormatting.RED),
                    true
            );
        }
    }

    private void onCancel(Button button) {
        m_7379_();
    }

    /**
     * Empty text counts as 0 without a range check. Integer.parseInt throws on non-digits, accepts
     * a leading '+' (so "+5" is 5), and parses "-5" before the range check rejects it.
     */
    private int parseInput(String input, int min, int max) throws NumberFormatException {
        if (input.isEmpty()) {
            return 0;
        }
        int value = Integer.parseInt(input);
        if (value < min || value > max) {
            throw new NumberFormatException("Value out of range: " + value);
        }
        return value;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void renderExodusActiveOverlay(GuiGraphics graphics) {
        int x = guiLeft + EXODUS_ON_AREA.getLogicalX();
        int y = guiTop + EXODUS_ON_AREA.getLogicalY();
        int width = EXODUS_ON_AREA.getLogicalWidth();
        int height = EXODUS_ON_AREA.getLogicalHeight();

        // The overlay texture's size is taken from the rect's raw corners (64 × 105 here), and the
        // whole image is scaled into the rect's logical size.
        int textureWidth = EXODUS_ON_AREA.x2 - EXODUS_ON_AREA.x1;
        int textureHeight = EXODUS_ON_AREA.y2 - EXODUS_ON_AREA.y1;

        graphics.m_280411_(EXODUS_ON_TEXTURE,
                x,
                y,
                width,
                height,
                0,
                0,
                textureWidth,
                textureHeight,
                textureWidth,
                textureHeight);
    }

}
