/*
 * Shows a square timer panel that either edits an hours/minutes/seconds duration or, while the
 * timer item is running, displays a live countdown with animated LEDs. Layout rectangles are given
 * in coordinates of a 500 by 500 texture and converted to logical offsets through
 * GuiTextureHelper, then added to guiLeft and guiTop. m_7856_ computes the origin, reads the stack
 * and builds the fields, buttons and optional upgrade controls. m_86600_ refreshes the countdown
 * every 20th call, and m_88315_ paints the textures and info panel before the widgets. The button
 * handlers parse the three fields and send EgyptianTimerConfigPacket, plus TrackVortexPacket for
 * tracking, then close the screen.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.EgyptianTimerItem;
import com.melvelio.slidersmod.network.EgyptianTimerConfigPacket;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.TrackVortexPacket;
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
 * GUI for configuring the Egyptian Timer duration.
 * Features digital clock display with LED animations.
 */
public class EgyptianTimerConfigScreen extends Screen {
    /**
     * Width and height both come from DISPLAY_SIZE, so the panel is square. Centering subtracts
     * this size from f_96543_ and f_96544_ and halves the difference.
     */
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;

    /**
     * renderTimerTexture samples this image whole as 500 by 500 and scales it into the GUI square,
     * so every texture-space rectangle below refers to this image.
     */
    private static final ResourceLocation GUI_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/egyptian.png");

    // LED animation textures and regions
    private static final ResourceLocation EGYPTIANLED_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/egyptianled.png");
    private static final ResourceLocation EGYPTIANBIGLED_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/egyptianbigled.png");

    // Egyptian LED region on the GUI
    private static final int EGYPTIANLED_X = 114;
    private static final int EGYPTIANLED_Y = 35;
    private static final int EGYPTIANLED_WIDTH = 105;
    private static final int EGYPTIANLED_HEIGHT = 78;
    /**
     * The strip stacks ten frames vertically, each EGYPTIANLED_HEIGHT tall. At 20 ticks per frame
     * the animation repeats every 200 game ticks.
     */
    private static final int EGYPTIANLED_FRAMES = 10;
    private static final int EGYPTIANLED_TICKS_PER_FRAME = 20; // 1 second per frame

    // Egyptian Big LED region (blinking)
    private static final int EGYPTIANBIGLED_X = 148;
    /**
     * This is a texture-space offset converted at draw time. The image itself is drawn whole, from
     * its own 36 by 34 texture.
     */
    private static final int EGYPTIANBIGLED_Y = 422;
    private static final int EGYPTIANBIGLED_WIDTH = 36;
    private static final int EGYPTIANBIGLED_HEIGHT = 34;

    // Input rectangles defined as precise texture-space bounds
    private static final GuiTextureHelper.TextureRect HOURS_FIELD =
            new GuiTextureHelper.TextureRect(96, 132, 139, 167);
    /**
     * The three field rectangles form one row. drawInputBackgrounds fills each one black, and
     * createLedInputField centres an EditBox inside each.
     */
    private static final GuiTextureHelper.TextureRect MINUTES_FIELD =
            new GuiTextureHelper.TextureRect(144, 132, 187, 167);
    private static final GuiTextureHelper.TextureRect SECONDS_FIELD =
            new GuiTextureHelper.TextureRect(193, 132, 236, 167);

    /**
     * drawInfoPanel shades this area and writes the status text into it. The portal sliders sit
     * inside its lower part, and the rotation button sits just below its bottom edge.
     */
    private static final GuiTextureHelper.TextureRect INFO_PANEL_AREA =
            new GuiTextureHelper.TextureRect(278, 29, 478, 285);
    /**
     * The three button areas share x bounds and stack downward with 6 texture pixels between them.
     */
    private static final GuiTextureHelper.TextureRect RANDOM_SLIDE_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(278, 335, 478, 380);
    private static final GuiTextureHelper.TextureRect TRACK_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(278, 386, 478, 431);
    private static final GuiTextureHelper.TextureRect CANCEL_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(278, 437, 478, 482);

    private static final boolean SHOW_DEBUG_OVERLAY = false;

    // Slightly inset the actual text fields so their shadow/backplate doesn't bleed outside the LED art.
    private static final int LED_INSET = Math.max(2, GuiTextureHelper.toLogicalWidth(4));

    /**
     * isTimerActive is read once in the constructor, so the screen keeps its mode (editable or
     * countdown) for as long as it is open. maxConfigSeconds is filled in m_7856_ and only read by
     * drawInfoPanel, so drawing relies on that method having run first.
     */
    private final ItemStack timerStack;
    private final boolean isTimerActive;
    private long maxConfigSeconds;

    private EditBox hoursInput;
    private EditBox minutesInput;
    private EditBox secondsInput;

    private Button randomSlideButton;
    private Button trackButton;
    private Button cancelButton;

    /**
     * This is the screen-space origin of the texture square, set in m_7856_. Every logical offset
     * is added to it.
     */
    private int guiLeft;
    private int guiTop;

    // Tick counter for updating active timer display
    private long remainingTime = 0;
    private int tickCounter = 0;

    public EgyptianTimerConfigScreen(ItemStack stack) {
        super(net.minecraft.network.chat.Component.m_237113_("Egyptian Timer Configuration"));
        this.timerStack = stack;
        this.isTimerActive = EgyptianTimerItem.isActive(stack);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // As an example, a 400 wide screen and a 256 wide GUI give guiLeft = (400 - 256) / 2 = 72.
        guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;
        maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);

        // Get current timer settings
        long currentSeconds = EgyptianTimerItem.getConfiguredTime(timerStack);
        // Whole days are dropped by the modulo. For example, 90061 seconds becomes 3661, which
        // shows as 01:01:01.
        int hours = (int) ((currentSeconds % 86400) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);

        // If timer is active, show remaining time instead
        if (isTimerActive) {
            // The remaining ticks are filled in before the fields are created, so the countdown
            // appears immediately instead of after the first 20-call refresh.
            updateRemainingTime();
            long remaining = remainingTime / 20; // Convert ticks to seconds
            hours = (int) ((remaining % 86400) / 3600);
            minutes = (int) ((remaining % 3600) / 60);
            seconds = (int) (remaining % 60);
        }

        // Create digital input fields
        hoursInput = createLedInputField(HOURS_FIELD, Component.m_237113_("Hours"));
        hoursInput.m_94144_(String.format("%02d", hours));
        hoursInput.m_94186_(!isTimerActive); // Disable editing if timer is running
        this.m_142416_(hoursInput);

        minutesInput = createLedInputField(MINUTES_FIELD, Component.m_237113_("Minutes"));
        minutesInput.m_94144_(String.format("%02d", minutes));
        minutesInput.m_94186_(!isTimerActive);
        this.m_142416_(minutesInput);

        secondsInput = createLedInputField(SECONDS_FIELD, Component.m_237113_("Seconds"));
        secondsInput.m_94144_(String.format("%02d", seconds));
        secondsInput.m_94186_(!isTimerActive);
        this.m_142416_(secondsInput);

        // Only show buttons if timer is not active
        if (!isTimerActive) {
            // The Random Slide and Track buttons exist only while the timer is idle. Random Slide
            // uses onConfirm, which sends the duration alone.
            randomSlideButton = buildButton(
                    RANDOM_SLIDE_BUTTON_AREA,
                    Component.m_237113_("Random Slide").m_130940_(ChatFormatting.WHITE),
                    this::onConfirm
            );
            this.m_142416_(randomSlideButton);

            trackButton = buildButton(
                    TRACK_BUTTON_AREA,
                    Component.m_237113_("Track Vortex").m_130940_(ChatFormatting.WHITE),
                    this::onTrackVortex
            );
            // f_93623_ is assigned from hasTrackerUpgrade, so the button is added either way but
            // depends on the upgrade.
            trackButton.f_93623_ = TimerUpgradeData.hasTrackerUpgrade(timerStack);
            this.m_142416_(trackButton);
        }

        // Cancel is created in both modes, so a running timer's screen can still be left with a
        // button.
        cancelButton = buildButton(
                CANCEL_BUTTON_AREA,
                Component.m_237113_("Cancel").m_130940_(ChatFormatting.WHITE),
                this::onCancel
        );
        this.m_142416_(cancelButton);

        // Each helper checks its own shouldShow on the stack and may add nothing.
        addPortalStabilityControls();
        addVortexRotationControl();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        // Update countdown if timer is active
        if (isTimerActive) {
            // Refreshing after every 20th call keeps the displayed seconds stepping once per 20
            // calls rather than rewriting the fields on each call.
            tickCounter++;
            if (tickCounter >= 20) { // Update every second
                tickCounter = 0;
                updateRemainingTime();
                updateDisplayedTime();
            }
        }
    }

    private void updateRemainingTime() {
        // On an early return remainingTime keeps its previous value, which is 0 before the first
        // successful update, so the fields then show 00:00:00.
        if (!isTimerActive || f_96541_ == null || f_96541_.f_91073_ == null) return;

        long activationTime = EgyptianTimerItem.getActivationTime(timerStack);
        long configuredTime = EgyptianTimerItem.getConfiguredTime(timerStack);
        long currentGameTime = f_96541_.f_91073_.m_46467_();
        long elapsed = currentGameTime - activationTime;
        // Configured seconds are scaled to ticks before subtracting. For example, 300 seconds with
        // 1000 elapsed ticks gives 6000 - 1000 = 5000 ticks, or 250 seconds (00:04:10). Once
        // elapsed passes the total, the value clamps to 0.
        remainingTime = Math.max(0, (configuredTime * 20) - elapsed);
    }

    private void updateDisplayedTime() {
        // This repeats the hour/minute/second split from m_7856_ and overwrites the text of all
        // three fields. Those fields are not editable in this mode, so no user input is lost.
        long remaining = remainingTime / 20; // Convert ticks to seconds
        int hours = (int) ((remaining % 86400) / 3600);
        int minutes = (int) ((remaining % 3600) / 60);
        int seconds = (int) (remaining % 60);

        hoursInput.m_94144_(String.format("%02d", hours));
        minutesInput.m_94144_(String.format("%02d", minutes));
        secondsInput.m_94144_(String.format("%02d", seconds));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Paint order is background, timer texture, field backplates, info panel, then super,
        // which draws the widgets on top. Swapping these would hide the EditBoxes behind the art.
        this.m_280273_(graphics);

        renderTimerTexture(graphics);
        drawInputBackgrounds(graphics);
        drawInfoPanel(graphics);

        // Render widgets over the textured canvas
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

    }

    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }

        // Width is the panel width minus 20, but never below 80, with a 10-unit inset. The portal
        // slider's top sits 52 above the panel bottom and the return slider 24 below it, so both
        // fit inside the panel's lower part.
        int width = Math.max(80, INFO_PANEL_AREA.getLogicalWidth() - 20);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 10;
        int baseY = guiTop + INFO_PANEL_AREA.getLogicalY()
                + INFO_PANEL_AREA.getLogicalHeight() - 52;

        this.m_142416_(PortalStabilityUi.createPortalSlider(timerStack, x, baseY, width));
        this.m_142416_(PortalStabilityUi.createReturnSlider(timerStack, x, baseY + 24, width));
    }

    private void addVortexRotationControl() {
        if (!VortexRotationUi.shouldShow(timerStack)) {
            return;
        }

        // The rotation button uses an 8-unit inset and a minimum width of 60. It starts 3 units
        // below the panel's bottom edge, outside the shaded area.
        int width = Math.max(60, INFO_PANEL_AREA.getLogicalWidth() - 16);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 8;
        int baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() + 3;

        this.m_142416_(VortexRotationUi.createRotationButton(timerStack, x, baseY, width));
    }

    private void drawInputBackgrounds(GuiGraphics graphics) {
        // Alpha F0 makes a nearly opaque black backplate, so the red LED digits read clearly over
        // the texture.
        fillRect(graphics, HOURS_FIELD, 0xF0000000);
        fillRect(graphics, MINUTES_FIELD, 0xF0000000);
        fillRect(graphics, SECONDS_FIELD, 0xF0000000);
    }

    private void drawInfoPanel(GuiGraphics graphics) {
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();

        // A translucent black fill (alpha CF) is drawn first, then four one-pixel edges. The top
        // and right edges are lighter, and the bottom and left edges darker.
        graphics.m_280509_(x, y, x + w, y + h, 0xCF000000);

        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40666666);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40666666);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);

        // Text starts one scaled padding in from the panel's top-left corner. cursorY then
        // advances by the font's f_92710_ after each line, with extra gaps of 4 and 6 between
        // groups.
        int padding = GuiTextureHelper.toLogicalX(8);
        int cursorY = y + padding;
        int textX = x + padding;
        // This shows the stored configured time, not the field contents, so unsent edits do not
        // appear here.
        long configuredSeconds = EgyptianTimerItem.getConfiguredTime(timerStack);

        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, formatTimeSet(configuredSeconds), textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 4;

        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        // Only the upper bound comes from the stack. The lower bound is the fixed text "30s".
        String rangeValue = "30s to " + TimerUpgradeData.formatDurationSeconds(maxConfigSeconds);
        graphics.m_280488_(this.f_96547_, rangeValue, textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 6;

        graphics.m_280488_(this.f_96547_, "Tracker:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        String trackerStatus = TimerUpgradeData.hasTrackerUpgrade(timerStack) ? "Installed" : "Upgrade required";
        graphics.m_280488_(this.f_96547_, trackerStatus, textX, cursorY, 0xFFFFFFFF);
    }

    /**
     * The background is always drawn. The LEDs are drawn only for a running timer, and each LED
     * method returns early when no world is available.
     */
    private void renderTimerTexture(GuiGraphics graphics) {
        // Draw the timer background texture (500x500) scaled to the configured display size.
        graphics.m_280411_(
                GUI_TEXTURE,
                guiLeft, guiTop,
                GUI_WIDTH, GUI_HEIGHT,
                0, 0,
                500, 500,
                500, 500
        );

        // Only animate LEDs if timer is active
        if (isTimerActive) {
            renderEgyptianLed(graphics);
            renderEgyptianBigLed(graphics);
        }
    }

    private void renderEgyptianLed(GuiGraphics graphics) {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return;

        long gameTime = f_96541_.f_91073_.m_46467_();
        // For example, game time 1234 gives 1234 / 20 = 61, and 61 % 10 = 1. So frame 1 is used,
        // sampled at v = 78 from the 105 by 780 strip.
        int frameIndex = (int) ((gameTime / EGYPTIANLED_TICKS_PER_FRAME) % EGYPTIANLED_FRAMES);

        int screenX = guiLeft + GuiTextureHelper.toLogicalWidth(EGYPTIANLED_X);
        int screenY = guiTop + GuiTextureHelper.toLogicalHeight(EGYPTIANLED_Y);
        int screenWidth = GuiTextureHelper.toLogicalWidth(EGYPTIANLED_WIDTH);
        int screenHeight = GuiTextureHelper.toLogicalHeight(EGYPTIANLED_HEIGHT);

        // Vertical strip: frames stacked vertically
        int v = frameIndex * EGYPTIANLED_HEIGHT;
        int textureWidth = EGYPTIANLED_WIDTH;
        int textureHeight = EGYPTIANLED_HEIGHT * EGYPTIANLED_FRAMES;

        graphics.m_280411_(
                EGYPTIANLED_TEXTURE,
                screenX, screenY,
                screenWidth, screenHeight,
                0, v,
                EGYPTIANLED_WIDTH, EGYPTIANLED_HEIGHT,
                textureWidth, textureHeight
        );
    }

    private void renderEgyptianBigLed(GuiGraphics graphics) {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return;

        long gameTime = f_96541_.f_91073_.m_46467_();
        // The LED draws when the 20-tick bucket is even and is skipped when odd, giving 20 ticks
        // on and 20 ticks off.
        long blinkCycle = (gameTime / 20) % 2;
        if (blinkCycle != 0) return;

        int screenX = guiLeft + GuiTextureHelper.toLogicalWidth(EGYPTIANBIGLED_X);
        int screenY = guiTop + GuiTextureHelper.toLogicalHeight(EGYPTIANBIGLED_Y);
        int screenWidth = GuiTextureHelper.toLogicalWidth(EGYPTIANBIGLED_WIDTH);
        int screenHeight = GuiTextureHelper.toLogicalHeight(EGYPTIANBIGLED_HEIGHT);

        graphics.m_280411_(
                EGYPTIANBIGLED_TEXTURE,
                screenX, screenY,
                screenWidth, screenHeight,
                0, 0,
                EGYPTIANBIGLED_WIDTH, EGYPTIANBIGLED_HEIGHT,
                EGYPTIANBIGLED_WIDTH, EGYPTIANBIGLED_HEIGHT
        );
    }

    private void drawDebugOverlay(GuiGraphics graphics) {
        graphics.m_280509_(
            guiLeft,
            guiTop,
            guiLeft + GUI_WIDTH,
            guiTop + GUI_HEIGHT,
            0x2000FFFF
        );

        for (int i = 0; i <= GUI_WIDTH; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }

    /**
     * Each field shrinks by LED_INSET on every side but never below 14, and is centred in its
     * rectangle. For example, a 22-wide rectangle with inset 2 gives width 18 at offset 2. When
     * the minimum of 14 exceeds the rectangle, the offset clamps to 0 and the field overhangs on
     * the right and bottom.
     */
    private EditBox createLedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        int fieldWidth = Math.max(14, rectWidth - (LED_INSET * 2));
        int fieldHeight = Math.max(14, rectHeight - (LED_INSET * 2));
        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);

        EditBox field = new EditBox(f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false); // No border on LED inputs
        field.m_94202_(0xFFFF3C2E); // Red LED text
        field.m_94205_(0xFF5A2B2B); // Dim red when not editable
        field.m_94199_(2); // Max 2 digits
        return field;
    }

    private Button buildButton(GuiTextureHelper.TextureRect rect, Component label, Button.OnPress onPress) {
        // The button fills the whole converted rectangle, with no inset.
        return Button.m_253074_(label, onPress)
                .m_252987_(
                        guiLeft + rect.getLogicalX(),
                        guiTop + rect.getLogicalY(),
                        rect.getLogicalWidth(),
                        rect.getLogicalHeight()
                )
                .m_253136_();
    }

    /**
     * This converts a texture-space rectangle to absolute screen corners before filling it.
     */
    private void fillRect(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, int color) {
        int x1 = guiLeft + rect.getLogicalX();
        int y1 = guiTop + rect.getLogicalY();
        int x2 = x1 + rect.getLogicalWidth();
        int y2 = y1 + rect.getLogicalHeight();
        graphics.m_280509_(x1, y1, x2, y2, color);
    }

    /**
     * The same day-dropping split as the fields is used here, but returned as one HH:MM:SS string.
     */
    private String formatTimeSet(long totalSeconds) {
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void onConfirm(Button button) {
        // Hours clamp to 0–23 and minutes and seconds to 0–59, so the largest value sendable is
        // 86399 seconds.
        int hours = parseInput(hoursInput.m_94155_(), 0, 23);
        int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
        int seconds = parseInput(secondsInput.m_94155_(), 0, 59);

        // Ensure at least 1 second is set
        if (hours == 0 && minutes == 0 && seconds == 0) {
            // An all-zero duration shows a red message and returns before any packet is sent,
            // leaving the screen open.
            f_96541_.f_91074_.m_5661_(
                Component.m_237113_("Please set a duration!").m_130940_(ChatFormatting.RED),
                true
            );
            return;
        }

        // Convert to total seconds
        long totalSeconds = (hours * 3600L) + (minutes * 60L) + seconds;

        // Send configuration packet to server
        ModNetworking.CHANNEL.sendToServer(new EgyptianTimerConfigPacket(totalSeconds));
        // The duration is sent before closing. For example, 01:30:15 gives 3600 + 1800 + 15 = 5415
        // seconds.
        this.m_7379_();
    }

    private void onTrackVortex(Button button) {
        // Without a player there is nothing to message, so nothing is sent.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;

        // Get the time if set, otherwise use default 5 minutes
        int hours = parseInput(hoursInput.m_94155_(), 0, 23);
        int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
        int seconds = parseInput(secondsInput.m_94155_(), 0, 59);
        long totalSeconds = (hours * 3600L) + (minutes * 60L) + seconds;

        // Default to 5 minutes if no time set
        if (totalSeconds == 0) {
            // Here an all-zero entry is replaced with 300 seconds instead of being rejected as in
            // onConfirm.
            totalSeconds = 300;
        }

        // Set the configured time
        com.melvelio.slidersmod.network.EgyptianTimerConfigPacket configPacket =
            new com.melvelio.slidersmod.network.EgyptianTimerConfigPacket(totalSeconds);
        // The configuration packet is sent before the tracking packet, so the server receives the
        // duration first.
        com.melvelio.slidersmod.network.ModNetworking.CHANNEL.sendToServer(configPacket);

        // Show tracking message
        f_96541_.f_91074_.m_5661_(
            Component.m_237113_("Searching for vortex...").m_130940_(ChatFormatting.GOLD),
            true
        );

        // Start tracking
        com.melvelio.slidersmod.network.TrackVortexPacket trackPacket =
            new com.melvelio.slidersmod.network.TrackVortexPacket();
        com.melvelio.slidersmod.network.ModNetworking.CHANNEL.sendToServer(trackPacket);

        this.m_7379_();
    }

    private void onCancel(Button button) {
        this.m_7379_();
    }

    /**
     * Parsed values are clamped to the range, and unparsable text falls back to min. For example,
     * "75" with max 59 gives 59, "-5" gives 0, and "" or "ab" gives 0.
     */
    private int parseInput(String text, int min, int max) {
        try {
            int value = Integer.parseInt(text);
            return Math.max(min, Math.min(max, value));
        } catch (NumberFormatException e) {
            return min;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 closes the screen and returns true, so it never reaches super or a focused
        // EditBox.
        if (keyCode == 256) { // ESC
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
