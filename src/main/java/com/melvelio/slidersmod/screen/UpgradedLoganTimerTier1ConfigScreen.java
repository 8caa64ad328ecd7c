/*
 * A client-side configuration screen for a timer item stack. It reads the stack's stored target
 * X/Z, configured duration and active state, then builds edit fields, buttons and optional extra
 * controls positioned over one fixed texture. While the stack is active, the time fields show a
 * countdown recomputed from the stack's activation time every 20th call of m_86600_, and no
 * Confirm button is built. Confirm checks the coordinates and the HH:MM:SS fields, then sends one
 * UpgradedLoganTimerConfigPacket to the server. Every widget and fill is offset by guiLeft and
 * guiTop, so m_7856_ sets those two before creating anything.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.UpgradedLoganTimerTier1Item;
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
 * Configuration UI for Upgraded Logan's Timer Tier 1:
 * - HH:MM:SS time inputs
 * - Right side: info panel (time set, range, precision, target)
 * - Bottom: X/Z coordinate inputs and Confirm/Cancel buttons
 * Inputs are read-only while the timer is active.
 */
public class UpgradedLoganTimerTier1ConfigScreen extends Screen {
    /**
     * Width and height are the same value, so the screen area is a square; drawDebugOverlay relies
     * on this by using one loop bound for both axes.
     */
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;

    /**
     * Used only as text in the info panel; no calculation in this class reads it.
     */
    private static final int PRECISION_RANGE = 3000;
    /**
     * Inclusive lower bound in seconds, shared by the Range line and onConfirm, so 00:00:29 is
     * rejected while 00:00:30 passes.
     */
    private static final long MIN_CONFIG_SECONDS = 30L;

    private static final ResourceLocation GUI_TEXTURE = ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/logan.png");

    // HH:MM:SS input areas
    private static final GuiTextureHelper.TextureRect HOURS_FIELD = new GuiTextureHelper.TextureRect(54, 104, 106, 148);
    /**
     * Each rect holds two corners in the 500-by-500 space that renderTimerTexture draws, and every
     * use converts them through the rect's getLogical accessors before adding guiLeft or guiTop.
     */
    private static final GuiTextureHelper.TextureRect MINUTES_FIELD = new GuiTextureHelper.TextureRect(107, 104, 159, 148);
    private static final GuiTextureHelper.TextureRect SECONDS_FIELD = new GuiTextureHelper.TextureRect(158, 104, 210, 148);

    // Info panel (right side)
    private static final GuiTextureHelper.TextureRect INFO_PANEL_AREA = new GuiTextureHelper.TextureRect(259, 11, 488, 351);

    // X/Z coordinate inputs (above the buttons)
    private static final GuiTextureHelper.TextureRect X_LABEL_AREA = new GuiTextureHelper.TextureRect(236, 405, 256, 423);
    private static final GuiTextureHelper.TextureRect Z_LABEL_AREA = new GuiTextureHelper.TextureRect(373, 405, 393, 423);
    private static final GuiTextureHelper.TextureRect X_FIELD_AREA = new GuiTextureHelper.TextureRect(258, 399, 350, 430);
    private static final GuiTextureHelper.TextureRect Z_FIELD_AREA = new GuiTextureHelper.TextureRect(395, 399, 487, 430);

    // Buttons
    private static final GuiTextureHelper.TextureRect CONFIRM_BUTTON_AREA = new GuiTextureHelper.TextureRect(258, 447, 349, 478);
    private static final GuiTextureHelper.TextureRect CANCEL_BUTTON_AREA = new GuiTextureHelper.TextureRect(395, 447, 487, 478);

    private static final boolean SHOW_DEBUG_OVERLAY = false;
    /**
     * At least 2 even when the converted value of 4 comes out smaller.
     */
    private static final int LED_INSET = Math.max(2, GuiTextureHelper.toLogicalWidth(4));

    /**
     * Re-read on every draw of the info panel, so the panel follows changes to the stack's stored
     * values while the screen is open.
     */
    private final ItemStack timerStack;
    private final boolean isTimerActive;
    /**
     * Both this and isTimerActive are fixed when the screen is constructed; a change to the stack
     * afterwards affects them only once a new screen is built.
     */
    private final long maxConfigSeconds;

    // UI Components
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
     * Held in twentieths of a second (configured seconds times 20, minus elapsed). It stays 0
     * until updateRemainingTime gets past its guard.
     */
    private long remainingTime = 0;
    /**
     * Counts calls of m_86600_ between countdown refreshes, and is only advanced while the timer
     * is active.
     */
    private int tickCounter = 0;

    public UpgradedLoganTimerTier1ConfigScreen(ItemStack timerStack) {
        super(Component.m_237113_("Upgraded Logan's Timer Tier 1"));
        this.timerStack = timerStack;
        this.isTimerActive = UpgradedLoganTimerTier1Item.isActive(timerStack);
        this.maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the square: for example, if f_96543_ were 600 and GUI_WIDTH 400, guiLeft would
        // be 100.
        guiLeft = (f_96543_ - GUI_WIDTH) / 2;
        guiTop = (f_96544_ - GUI_HEIGHT) / 2;

        // Initialize coordinate values
        int currentX = (int) UpgradedLoganTimerTier1Item.getConfiguredX(timerStack);
        // The int casts apply only to the text put in the fields; the info panel prints the uncast
        // long values.
        int currentZ = (int) UpgradedLoganTimerTier1Item.getConfiguredZ(timerStack);
        long currentSeconds = UpgradedLoganTimerTier1Item.getConfiguredTime(timerStack);

        // Splits the stored seconds, so 3725 becomes 01:02:05. The modulo by 24*3600 drops whole
        // days, so 90000 would show as 01:00:00.
        int hours = (int) ((currentSeconds % (24 * 3600)) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);

        // When the timer is active, the fields show the remaining countdown instead. Dividing by
        // 20 truncates, so 910 units show as 45 seconds.
        if (isTimerActive) {
            updateRemainingTime();
            long remainingSeconds = remainingTime / 20L;
            hours = (int) ((remainingSeconds % (24 * 3600)) / 3600);
            minutes = (int) ((remainingSeconds % 3600) / 60);
            seconds = (int) (remainingSeconds % 60);
        }

        // Create X/Z coordinate inputs
        xInput = createCoordinateInputField(X_FIELD_AREA, Component.m_237113_("Target X"));
        xInput.m_94144_(String.valueOf(currentX));
        // All five fields get the same flag, !isTimerActive, so they switch together with the
        // stack's active state.
        xInput.m_94186_(!isTimerActive);
        m_142416_(xInput);

        zInput = createCoordinateInputField(Z_FIELD_AREA, Component.m_237113_("Target Z"));
        zInput.m_94144_(String.valueOf(currentZ));
        zInput.m_94186_(!isTimerActive);
        m_142416_(zInput);

        // Create HH:MM:SS inputs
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

        // Confirm button (only when inactive)
        if (!isTimerActive) {
            // When the timer is active, confirmButton stays null, and onConfirm has no other path
            // to run.
            confirmButton = buildButton(CONFIRM_BUTTON_AREA, Component.m_237113_("Confirm").m_130940_(ChatFormatting.WHITE), this::onConfirm);
            m_142416_(confirmButton);
        }

        // Cancel button
        cancelButton = buildButton(CANCEL_BUTTON_AREA, Component.m_237113_("Cancel").m_130940_(ChatFormatting.WHITE), this::onCancel);
        m_142416_(cancelButton);

        // Each helper checks the stack itself and returns without adding anything when its
        // shouldShow is false.
        addPortalStabilityControls();
        addVortexRotationControl();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        // Refreshing only on every 20th call makes the countdown step in whole seconds.
        if (isTimerActive) {
            tickCounter++;
            if (tickCounter >= 20) {
                tickCounter = 0;
                updateRemainingTime();
                updateDisplayedTime();
            }
        }
    }

    private void updateRemainingTime() {
        // Leaves remainingTime unchanged when inactive or when f_96541_ or its f_91073_ is null.
        // During the first call from m_7856_ it then stays 0, and the fields show 00:00:00.
        if (!isTimerActive || f_96541_ == null || f_96541_.f_91073_ == null) {
            return;
        }

        long activationTime = UpgradedLoganTimerTier1Item.getActivationTime(timerStack);
        long configuredTime = UpgradedLoganTimerTier1Item.getConfiguredTime(timerStack);
        long currentGameTime = f_96541_.f_91073_.m_46467_();
        long elapsed = currentGameTime - activationTime;

        // Example: configured 60 s and elapsed 300 gives 1200 − 300 = 900 units, shown as
        // 00:00:45. The max with 0 holds the display at 00:00:00 once elapsed passes the
        // configured total.
        remainingTime = Math.max(0, (configuredTime * 20L) - elapsed);
    }

    private void updateDisplayedTime() {
        long remainingSeconds = remainingTime / 20L;
        int hours = (int) ((remainingSeconds % (24 * 3600)) / 3600);
        int minutes = (int) ((remainingSeconds % 3600) / 60);
        int seconds = (int) (remainingSeconds % 60);

        // Only the text is replaced here; the fields stay in the non-editable state set in
        // m_7856_.
        hoursInput.m_94144_(String.format("%02d", hours));
        minutesInput.m_94144_(String.format("%02d", minutes));
        secondsInput.m_94144_(String.format("%02d", seconds));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Order matters: the texture first, then the dark fills over it, then text, with the super
        // call last so anything it draws sits over the fills and is not hidden by them.
        renderTimerTexture(graphics);

        // Draw input backgrounds for HH:MM:SS
        drawInputBackgrounds(graphics);

        // Draw info panel (time set, range, precision, target)
        drawInfoPanel(graphics);

        // Draw coordinate labels and backgrounds
        drawCoordinateBackgrounds(graphics);
        drawCoordinateLabels(graphics);

        if (SHOW_DEBUG_OVERLAY) {
            drawDebugOverlay(graphics);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }
        // Sliders span the panel width minus 10 on each side, with a minimum of 80. The first sits
        // 52 above the panel's bottom edge and the second 24 lower, which is 28 above it.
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
        if (PortalStabilityUi.shouldShow(timerStack)) {
            // When the sliders are present, −52 + 24*2 + 4 = 0, so the button's top lands on the
            // panel's bottom edge below both sliders. Otherwise it takes the 28-above-bottom spot
            // the second slider would use.
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52 + 24 * 2 + 4;
        } else {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 28;
        }
        m_142416_(VortexRotationUi.createRotationButton(timerStack, x, baseY, width));
    }

    private void drawInputBackgrounds(GuiGraphics graphics) {
        // Dark backgrounds behind the HH:MM:SS inputs
        fillRect(graphics, HOURS_FIELD, 0xF0000000);
        fillRect(graphics, MINUTES_FIELD, 0xF0000000);
        fillRect(graphics, SECONDS_FIELD, 0xF0000000);
    }

    private void drawInfoPanel(GuiGraphics graphics) {
        // Draw background for info panel
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();
        
        // Semi-transparent dark panel
        graphics.m_280509_(x, y, x + w, y + h, 0xCF000000);
        // A one-pixel bevel over the 0xCF fill: the top and right edges are lighter, the bottom
        // and left edges grey.
        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40666666);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40666666);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);

        // Converted like the rect coordinates, so the text inset follows the same scale as the
        // layout.
        int padding = GuiTextureHelper.toLogicalX(8);
        int cursorY = y + padding;
        int textX = x + padding;

        // Shows the stored duration, not the countdown or the unconfirmed text in the HH:MM:SS
        // fields.
        long configuredSeconds = UpgradedLoganTimerTier1Item.getConfiguredTime(timerStack);

        // Time set display
        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFFFFFFF);
        // Each label and value pair moves cursorY down by f_92710_ per line, and groups are
        // separated by an extra 4 or 6.
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, formatTimeSet(configuredSeconds), textX, cursorY, 0xFFFFFFFF);

        // Range info
        cursorY += this.f_96547_.f_92710_ + 4;
        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, rangeText(), textX, cursorY, 0xFFFFFFFF);

        // Precision
        cursorY += this.f_96547_.f_92710_ + 6;
        graphics.m_280488_(this.f_96547_, "Precision:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, " " + PRECISION_RANGE + " blocks", textX, cursorY, 0xFFFFFFFF);

        // Target coordinates
        cursorY += this.f_96547_.f_92710_ + 4;
        // The stored target is shown here even while the X/Z fields hold different, unconfirmed
        // text.
        long configuredX = UpgradedLoganTimerTier1Item.getConfiguredX(timerStack);
        long configuredZ = UpgradedLoganTimerTier1Item.getConfiguredZ(timerStack);
        graphics.m_280488_(this.f_96547_, "Target:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        String targetText = "X=" + configuredX + " Z=" + configuredZ;
        graphics.m_280488_(this.f_96547_, targetText, textX, cursorY, 0xFFFFFFFF);
    }

    private void drawCoordinateBackgrounds(GuiGraphics graphics) {
        fillRect(graphics, X_FIELD_AREA, 0xF0000000);
        fillRect(graphics, Z_FIELD_AREA, 0xF0000000);
    }

    private void drawCoordinateLabels(GuiGraphics graphics) {
        drawCenteredLabel(graphics, X_LABEL_AREA, "X");
        drawCenteredLabel(graphics, Z_LABEL_AREA, "Z");
    }

    private void drawCenteredLabel(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, String label) {
        // x is the rect's horizontal midpoint; y is its vertical midpoint raised by half of
        // f_92710_.
        int x = guiLeft + rect.getLogicalX() + rect.getLogicalWidth() / 2;
        int y = guiTop + rect.getLogicalY() + rect.getLogicalHeight() / 2 - this.f_96547_.f_92710_ / 2;
        graphics.m_280137_(this.f_96547_, label, x, y, 0xFFFFFFFF);
    }

    private void renderTimerTexture(GuiGraphics graphics) {
        // Passes a 0,0 origin and 500 for both the region and the texture size, placed at
        // guiLeft/guiTop with size GUI_WIDTH by GUI_HEIGHT.
        graphics.m_280411_(
            GUI_TEXTURE,
            guiLeft,
            guiTop,
            GUI_WIDTH,
            GUI_HEIGHT,
            0.0F,
            0.0F,
            500,
            500,
            500,
            500
        );
    }

    /**
     * Reached only when SHOW_DEBUG_OVERLAY is true. Draws a tinted square with grid lines every 10
     * units in both directions.
     */
    private void drawDebugOverlay(GuiGraphics graphics) {
        // Draw debug grid
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0x2000FFFF);
        for (int i = 0; i <= GUI_WIDTH; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }

    /**
     * LED-style input (red text, no border)
     */
    private EditBox createLedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        // The field is the rect shrunk by LED_INSET on each side but never below 14. With an inset
        // of 2, a 30-wide rect gives 26; a 16-wide rect gives 14, centred with an offset of
        // (16−14)/2 = 1.
        int fieldWidth = Math.max(14, rectWidth - LED_INSET * 2);
        int fieldHeight = Math.max(14, rectHeight - LED_INSET * 2);
        // The max with 0 stops the field shifting left of the rect when the minimum of 14 is
        // larger than the rect.
        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);
        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false);
        field.m_94202_(0xFFFF3C2E);          // rouge
        field.m_94205_(0xFF5A2B2B); // lecture seule
        // 2 matches the two-digit %02d text written into these fields.
        field.m_94199_(2);
        return field;
    }


    private EditBox createCoordinateInputField(GuiTextureHelper.TextureRect rect, Component label) {
        // Inset by 6 on the left and top and 12 in total per axis, so the field is centred in its
        // area, with minimums of 40 wide and 14 high.
        int x = guiLeft + rect.getLogicalX() + GuiTextureHelper.toLogicalX(6);
        int y = guiTop + rect.getLogicalY() + GuiTextureHelper.toLogicalY(6);
        int w = rect.getLogicalWidth() - GuiTextureHelper.toLogicalX(12);
        int h = rect.getLogicalHeight() - GuiTextureHelper.toLogicalY(12);
        EditBox field = new EditBox(this.f_96547_, x, y, Math.max(40, w), Math.max(14, h), label);
        field.m_94182_(false);
        // 9 is the character count of -30000000, the widest value onConfirm accepts.
        field.m_94199_(9);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        return field;
    }


    private Button buildButton(GuiTextureHelper.TextureRect rect, Component label, Button.OnPress action) {
        // Buttons fill their rect exactly, with no inset, unlike both kinds of edit field.
        return Button.m_253074_(label, action)
            .m_252987_(
                guiLeft + rect.getLogicalX(),
                guiTop + rect.getLogicalY(),
                rect.getLogicalWidth(),
                rect.getLogicalHeight())
            .m_253136_();
    }

    /**
     * Uses the same offset conversion as the widgets, so these fills line up with the fields built
     * in m_7856_.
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

    /**
     * Example: 3725 gives 01:02:05. Whole days are dropped, so 90000 gives 01:00:00.
     */
    private String formatDuration(long totalSeconds) {
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private String rangeText() {
        // The upper bound is the per-stack maximum read in the constructor.
        return formatDuration(MIN_CONFIG_SECONDS) + " \u2192 " + formatDuration(maxConfigSeconds);
    }

    private void onConfirm(Button button) {
        try {
            // Validate and parse coordinates
            String xStr = xInput.m_94155_().trim();
            // Only the coordinates are trimmed. Time fields go to parseInput as typed, so
            // surrounding spaces there make parseInt throw and end in the generic message below.
            String zStr = zInput.m_94155_().trim();

            // A blank coordinate is its own error, whereas a blank time field counts as 0 in
            // parseInput.
            if (xStr.isEmpty() || zStr.isEmpty()) {
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Both X and Z coordinates are required!").m_130940_(ChatFormatting.RED),
                    true
                );
                return;
            }

            // Non-numeric text or values outside int range throw here and fall to the catch below.
            // The ±30,000,000 check that follows is inclusive, so exactly 30000000 passes.
            int x = Integer.parseInt(xStr);
            int z = Integer.parseInt(zStr);

            // Validate coordinate range (-30M to 30M)
            if (Math.abs(x) > 30000000 || Math.abs(z) > 30000000) {
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Coordinates must be between -30,000,000 and 30,000,000!").m_130940_(ChatFormatting.RED),
                    true
                );
                return;
            }

            // Validate and parse time
            int hours = parseInput(hoursInput.m_94155_(), 0, 23);
            // Out-of-range parts throw inside parseInput and reach the same catch as unparsable
            // text, so minutes of 75 give "Invalid input" rather than a range message.
            int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
            int seconds = parseInput(secondsInput.m_94155_(), 0, 59);

            // Long multiplication keeps the sum from overflowing; 01:02:05 gives 3725, which is
            // then checked against both bounds inclusively.
            long totalSeconds = hours * 3600L + minutes * 60L + seconds;
            if (totalSeconds < MIN_CONFIG_SECONDS || totalSeconds > maxConfigSeconds) {
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_(
                        "Dur e invalide ! Entre " + formatDuration(MIN_CONFIG_SECONDS)
                            + " et " + formatDuration(maxConfigSeconds)
                    ).m_130940_(ChatFormatting.RED),
                    true
                );
                return;
            }

            // Send packet to server
            ModNetworking.CHANNEL.sendToServer(new UpgradedLoganTimerConfigPacket(x, z, totalSeconds));
            // Runs only after the packet has been sent, meaning all checks passed; this is the
            // same call Cancel makes.
            this.m_7379_();
        } catch (NumberFormatException exception) {
            // Every parse or range failure from the steps above shares this message, and all
            // fields keep their text.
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
     * Blank input returns 0 instead of failing, so a blank hours field with 00 minutes and 30
     * seconds still totals 30 s and passes.
     */
    private int parseInput(String input, int min, int max) throws NumberFormatException {
        if (input.isEmpty()) {
            return 0;
        }

        // Signed text such as "-1" parses and is then rejected by the min check.
        int value = Integer.parseInt(input);

        if (value < min || value > max) {
            throw new NumberFormatException("Value out of range: " + value);
        }

        return value;
    }
}
