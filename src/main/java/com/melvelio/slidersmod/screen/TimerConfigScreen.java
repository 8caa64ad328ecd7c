/*
 * Shows a configuration screen for a timer item stack, with days, hours, minutes and seconds
 * fields laid over regions of a textured device image and filled from the stack's configured time.
 * On confirm, the fields are parsed, range-checked and sent to the server as one total of seconds.
 * When the stack is already active, the fields are read-only and there is no confirm button.
 * Instead the fields count down the remaining time, recomputed every 20 ticks from the activation
 * game time. Rendering draws the device texture, then two animated LED strips for active timers,
 * dark field backgrounds and an info panel, and finally the widgets. Optional portal stability
 * sliders and a vortex rotation button are stacked at the bottom of the info panel.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.OriginalTimerItem;
import com.melvelio.slidersmod.network.ModNetworking;
import com.melvelio.slidersmod.network.TimerConfigPacket;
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
 * GUI for configuring Timer item with custom texture
 */
public class TimerConfigScreen extends Screen {
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;

    private static final ResourceLocation ORIGINAL_TIMER_GUI =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/original.png");
    private static final ResourceLocation OGRGBLED_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/ogrgbled.png");
    private static final ResourceLocation OGLEDS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/ogleds.png");
    
    // ogrgbled.png is a vertical strip with 10 frames: 51×940 total (51×94 per frame)
    private static final int OGRGBLED_X = 88;
    private static final int OGRGBLED_Y = 298;
    private static final int OGRGBLED_WIDTH = 51;
    private static final int OGRGBLED_HEIGHT = 94;
    private static final int OGRGBLED_FRAMES = 10; // 10 frames total
    private static final int OGRGBLED_TICKS_PER_FRAME = 4; // Change frame every 4 ticks
    
    // ogleds.png is a vertical strip with 10 frames: 53×920 total (53×92 per frame)
    private static final int OGLEDS_X = 194;
    private static final int OGLEDS_Y = 300;
    private static final int OGLEDS_WIDTH = 53;
    private static final int OGLEDS_HEIGHT = 92;
    private static final int OGLEDS_FRAMES = 10; // 10 frames total
    private static final int OGLEDS_TICKS_PER_FRAME = 2; // Change frame every 2 ticks
    private static final int OGLEDS_PINGPONG_CYCLE = (OGLEDS_FRAMES * 2) - 2; // Ping-pong: 0,1,2...9,8,7...1
    
    // LCD input areas in texture pixels.
    private static final GuiTextureHelper.TextureRect DAYS_FIELD = new GuiTextureHelper.TextureRect(127, 22, 220, 65);
    private static final GuiTextureHelper.TextureRect HOURS_FIELD = new GuiTextureHelper.TextureRect(78, 218, 131, 271);
    private static final GuiTextureHelper.TextureRect MINUTES_FIELD = new GuiTextureHelper.TextureRect(146, 218, 200, 271);
    private static final GuiTextureHelper.TextureRect SECONDS_FIELD = new GuiTextureHelper.TextureRect(215, 218, 269, 271);
    
    // Button and info panel areas in texture pixels.
    private static final GuiTextureHelper.TextureRect CONFIRM_BUTTON_AREA = new GuiTextureHelper.TextureRect(321, 400, 471, 445);
    private static final GuiTextureHelper.TextureRect CANCEL_BUTTON_AREA = new GuiTextureHelper.TextureRect(321, 449, 471, 494);
    private static final GuiTextureHelper.TextureRect INFO_PANEL_AREA = new GuiTextureHelper.TextureRect(293, 23, 496, 358);
    
    // Inset the input widgets inside the fields.
    private static final int INPUT_INSET_X = Math.max(2, GuiTextureHelper.toLogicalWidth(6));
    /**
     * Both insets convert 6 texture pixels into screen units and never go below 2, so the fields
     * keep a margin even when the scaled value rounds down small.
     */
    private static final int INPUT_INSET_Y = Math.max(2, GuiTextureHelper.toLogicalHeight(6));
    
    private static final boolean SHOW_DEBUG_OVERLAY = false;

    private final ItemStack timerStack;
    /**
     * Read once at construction and final, so init, tick and render all use this value even if the
     * stack's state changes while the screen is open.
     */
    private final boolean isTimerActive;
    /**
     * Upper bound for confirm validation and for the range line in the info panel, taken from the
     * stack's installed upgrades when the screen is created.
     */
    private final long maxConfigSeconds;

    private EditBox daysInput;
    private EditBox hoursInput;
    private EditBox minutesInput;
    private EditBox secondsInput;

    private Button confirmButton;
    private Button cancelButton;

    private int guiLeft;
    private int guiTop;

    // Remaining countdown in ticks
    private long remainingTime = 0L;

    /**
     * Counts tick calls between countdown refreshes and is reset to zero each time it reaches 20.
     */
    private int tickCounter = 0;

    public TimerConfigScreen(ItemStack timerStack) {
        super(Component.m_237113_("Timer Configuration"));
        this.timerStack = timerStack;
        this.isTimerActive = OriginalTimerItem.isActive(timerStack);
        this.maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centers the square GUI using the screen's width and height fields. guiLeft and guiTop
        // offset every rectangle drawn or placed afterwards, so they must be set before the fields
        // and buttons are created.
        this.guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        this.guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;

        // Get current time (configured or remaining)
        long currentSeconds = OriginalTimerItem.getConfiguredTime(timerStack);
        
        // Splits total seconds into parts. For example, 90061 s gives 1 day (86400), then the 3661
        // s left give 1 hour, 1 minute and 1 second.
        int days = (int) (currentSeconds / 86400);
        int hours = (int) ((currentSeconds % 86400) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);

        // For an active timer the configured split above is overwritten, so the fields open on the
        // remaining time instead of the full duration.
        if (isTimerActive) {
            // For activated timers, calculate and show remaining time
            updateRemainingTime();
            long remainingSeconds = remainingTime / 20; // Convert ticks to seconds
            days = (int) (remainingSeconds / 86400);
            hours = (int) ((remainingSeconds % 86400) / 3600);
            minutes = (int) ((remainingSeconds % 3600) / 60);
            seconds = (int) (remainingSeconds % 60);
        }

        // Days input - DISABLED if timer is active
        daysInput = createInputField(DAYS_FIELD, Component.m_237113_("Days"));
        // Zero padding keeps two digits for values below 100. A days value of 100 or more still
        // formats to three characters.
        daysInput.m_94144_(String.format("%02d", days));
        daysInput.m_94199_(2);
        daysInput.m_94186_(!isTimerActive); // Disabled for active timers
        // Registered with the screen so the super render call draws it along with the other
        // widgets.
        this.m_142416_(daysInput);

        // Hours input - DISABLED if timer is active
        hoursInput = createInputField(HOURS_FIELD, Component.m_237113_("Hours"));
        hoursInput.m_94144_(String.format("%02d", hours));
        hoursInput.m_94199_(2);
        hoursInput.m_94186_(!isTimerActive); // Disabled for active timers
        this.m_142416_(hoursInput);

        // Minutes input - DISABLED if timer is active
        minutesInput = createInputField(MINUTES_FIELD, Component.m_237113_("Minutes"));
        minutesInput.m_94144_(String.format("%02d", minutes));
        minutesInput.m_94199_(2);
        minutesInput.m_94186_(!isTimerActive); // Disabled for active timers
        this.m_142416_(minutesInput);

        // Seconds input - DISABLED if timer is active
        secondsInput = createInputField(SECONDS_FIELD, Component.m_237113_("Seconds"));
        secondsInput.m_94144_(String.format("%02d", seconds));
        secondsInput.m_94199_(2);
        secondsInput.m_94186_(!isTimerActive); // Disabled for active timers
        this.m_142416_(secondsInput);

        // Confirm button - Only show for NON-active timers
        if (!isTimerActive) {
            confirmButton = Button.m_253074_(Component.m_237113_("Confirm"), this::onConfirm)
                    .m_252987_(
                            guiLeft + CONFIRM_BUTTON_AREA.getLogicalX(),
                            guiTop + CONFIRM_BUTTON_AREA.getLogicalY(),
                            CONFIRM_BUTTON_AREA.getLogicalWidth(),
                            CONFIRM_BUTTON_AREA.getLogicalHeight())
                    .m_253136_();
            this.m_142416_(confirmButton);
        }

        // Cancel button
        cancelButton = Button.m_253074_(Component.m_237113_("Cancel"), this::onCancel)
                .m_252987_(
                        guiLeft + CANCEL_BUTTON_AREA.getLogicalX(),
                        guiTop + CANCEL_BUTTON_AREA.getLogicalY(),
                        CANCEL_BUTTON_AREA.getLogicalWidth(),
                        CANCEL_BUTTON_AREA.getLogicalHeight())
                .m_253136_();
        this.m_142416_(cancelButton);

        // Each helper checks the stack itself before adding anything. The vortex button's position
        // depends on whether the stability sliders were added.
        addPortalStabilityControls();
        addVortexRotationControl();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        
        // Update remaining time every second if timer is active
        if (isTimerActive) {
            // Refreshes after every 20 calls, so the fields change about once per second. Inactive
            // timers never update here.
            tickCounter++;
            if (tickCounter >= 20) { // 20 ticks = 1 second
                tickCounter = 0;
                updateRemainingTime();
                // Overwrites the field text with the new countdown. This does not conflict with
                // typing because the fields are not editable while active.
                updateDisplayedTime();
            }
        }
    }

    /**
     * Needs both the client and its level. If either is missing, remainingTime keeps its previous
     * value, which starts at 0.
     */
    private void updateRemainingTime() {
        if (isTimerActive && this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            long activationTime = OriginalTimerItem.getActivationTime(timerStack);
            long configuredTime = OriginalTimerItem.getConfiguredTime(timerStack);
            long currentGameTime = this.f_96541_.f_91073_.m_46467_();

            long elapsed = currentGameTime - activationTime;
            // Configured seconds become ticks at 20 per second. For example, 60 s configured with
            // 300 ticks elapsed gives 1200 − 300 = 900 ticks, or 45 s. The result is clamped at
            // zero once the countdown has passed.
            remainingTime = Math.max(0, (configuredTime * 20) - elapsed);
        }
    }

    /**
     * Uses the same split as init, but from remainingTime, and drops partial seconds: 919 ticks
     * shows as 45 s.
     */
    private void updateDisplayedTime() {
        long remainingSeconds = remainingTime / 20;
        int days = (int) (remainingSeconds / 86400);
        int hours = (int) ((remainingSeconds % 86400) / 3600);
        int minutes = (int) ((remainingSeconds % 3600) / 60);
        int seconds = (int) (remainingSeconds % 60);

        daysInput.m_94144_(String.format("%02d", days));
        hoursInput.m_94144_(String.format("%02d", hours));
        minutesInput.m_94144_(String.format("%02d", minutes));
        secondsInput.m_94144_(String.format("%02d", seconds));
    }

    /**
     * Drawing order matters here. The dark field boxes and the info panel are painted before super
     * renders the widgets, so edit boxes, buttons and sliders appear on top of them.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Render background
        this.m_280273_(graphics);

        // Render timer texture
        renderTimerTexture(graphics);

        // Fill in TextBoxes with a dark background
        drawInputBackgrounds(graphics);

        // Render only the configured time
        long configuredSeconds = OriginalTimerItem.getConfiguredTime(timerStack);
        // The info panel always shows the configured duration, even while the fields count down
        // the remaining time.
        String timeSetText = formatTimeSet(configuredSeconds);

        drawInfoPanel(graphics, timeSetText);

        // Render other widgets (text boxes, button text)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Unlike the edit fields, days are not capped here, so 8640000 s prints as 100:00:00:00.
     */
    private String formatTimeSet(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        
        return String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
    }

    /**
     * Sends the packet and closes the screen only after every field parses and the total passes
     * the bounds. Any failure leaves the screen open and shows a red message to the player.
     */
    private void onConfirm(Button button) {
        try {
            // Parse input values
            int days = parseInput(daysInput.m_94155_(), 0, 99);
            int hours = parseInput(hoursInput.m_94155_(), 0, 23);
            int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
            int seconds = parseInput(secondsInput.m_94155_(), 0, 59);

            // Calculate total time in seconds
            long totalSeconds = (days * 86400L) + (hours * 3600L) + (minutes * 60L) + seconds;

            // Validate: minimum 30 seconds, maximum depends on installed upgrades
            long minSeconds = 30;
            long maxSeconds = this.maxConfigSeconds;

            // The largest fields accepted, 99:23:59:59, give 8639999 s, which is still rejected if
            // it exceeds the upgrade limit. An all-empty form sums to 0 and fails the 30 s
            // minimum.
            if (totalSeconds < minSeconds || totalSeconds > maxSeconds) {
                this.f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Invalid duration! Must be between 30s and "
                            + TimerUpgradeData.formatDurationSeconds(maxSeconds))
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
                return;
            }

            // Send configuration packet to server
            ModNetworking.CHANNEL.sendToServer(new TimerConfigPacket(totalSeconds));

            // Close screen
            this.m_7379_();

        } catch (NumberFormatException e) {
            this.f_96541_.f_91074_.m_5661_(
                Component.m_237113_("Invalid input! Please enter valid numbers.")
                    .m_130940_(net.minecraft.ChatFormatting.RED), true);
        }
    }

    private void onCancel(Button button) {
        this.m_7379_();
    }

    /**
     * Empty text counts as 0, so clearing a field is allowed. Signs are left to Integer.parseInt,
     * so "-1" parses and then fails the range check.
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


    /**
     * Near-opaque black boxes (alpha F0) cover each LCD field of the texture behind the orange-red
     * field text.
     */
    private void drawInputBackgrounds(GuiGraphics graphics) {
        int black = 0xF0000000;
        
        fillRect(graphics, DAYS_FIELD, black);
        fillRect(graphics, HOURS_FIELD, black);
        fillRect(graphics, MINUTES_FIELD, black);
        fillRect(graphics, SECONDS_FIELD, black);
    }
    /**
     * Converts a texture-space rectangle to screen space, using its logical width and height as
     * offsets for the far corner.
     */
    private void fillRect(GuiGraphics graphics, GuiTextureHelper.TextureRect rect, int color) {
        int x1 = guiLeft + rect.getLogicalX();
        int y1 = guiTop + rect.getLogicalY();
        int x2 = x1 + rect.getLogicalWidth();
        int y2 = y1 + rect.getLogicalHeight();
        graphics.m_280509_(x1, y1, x2, y2, color);
    }
    /**
     * Text starts 6 pixels in from the panel's top left corner. Rows advance by 9, with 4 extra
     * after the time value, so "Range:" sits 22 pixels below the first row and the range value 31.
     */
    private void drawInfoPanel(GuiGraphics graphics, String timeSetText) {
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();

        // Semi-transparent panel that keeps the device texture visible underneath.
        graphics.m_280509_(x, y, x + w, y + h, 0xC0101010);

        // Simple inner border for readability.
        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        // Light top and right edges paired with dark bottom and left edges form a one-pixel bevel.
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40000000);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40000000);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);

        int padding = 6;
        int cursorY = y + padding;
        int textX = x + padding;

        // Lines advance by the font line height (9)
        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFAAAAAA);
        cursorY += 9;
        graphics.m_280488_(this.f_96547_, timeSetText, textX, cursorY, 0xFFFFFFFF);
        cursorY += 9 + 4;
        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFCCCCCC);
        cursorY += 9;

        String rangeValue = "30s to "
            + TimerUpgradeData.formatDurationSeconds(this.maxConfigSeconds);
        graphics.m_280488_(this.f_96547_, rangeValue, textX, cursorY, 0xFFDFDFDF);
    }

    /**
     * Field size is the rectangle minus the insets, but never below 18×16. When that minimum
     * exceeds the rectangle, the centering offset clamps to 0 and the field extends past the right
     * or bottom edge.
     */
    private EditBox createInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        int fieldWidth = Math.max(18, rectWidth - INPUT_INSET_X * 2);
        int fieldHeight = Math.max(16, rectHeight - INPUT_INSET_Y * 2);
        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);
        
        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false);
        field.m_94202_(0xFFFF3C2E); // Orange-red
        field.m_94205_(0xFF5A2B2B);
        return field;
    }

    /**
     * The base image is sampled as a whole 500×500 texture and stretched to GUI_WIDTH×GUI_HEIGHT.
     * The LED strips are drawn over it only for active timers.
     */
    private void renderTimerTexture(GuiGraphics graphics) {
        // Render the base timer texture
        graphics.m_280411_(ORIGINAL_TIMER_GUI, guiLeft, guiTop, GUI_WIDTH, GUI_HEIGHT, 0.0F, 0.0F,
            500, 500, 500, 500);
                
        if (isTimerActive) {
            renderOgRgbLed(graphics);
            renderOgLeds(graphics);
        }
    }

    /**
     * The two sliders occupy the bottom 52 pixels of the info panel: one starts 52 above the
     * bottom and the other 24 lower. Both have 8-pixel side margins and a width of at least 60.
     */
    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }

        int width = Math.max(60, INFO_PANEL_AREA.getLogicalWidth() - 16);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 8;
        int baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52;

        this.m_142416_(PortalStabilityUi.createPortalSlider(timerStack, x, baseY, width));
        this.m_142416_(PortalStabilityUi.createReturnSlider(timerStack, x, baseY + 24, width));
    }

    private void addVortexRotationControl() {
        if (!VortexRotationUi.shouldShow(timerStack)) {
            return;
        }

        int width = Math.max(60, INFO_PANEL_AREA.getLogicalWidth() - 16);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 8;
        int baseY;
        // With the sliders present, this offset works out to the panel's bottom edge (−52 + 48 + 4
        // = 0), so the button sits just below the panel. Otherwise it takes the slot 28 pixels
        // above the bottom, where the return slider would go.
        if (PortalStabilityUi.shouldShow(timerStack)) {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52 + 48 + 4;
        } else {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 28;
        }

        this.m_142416_(VortexRotationUi.createRotationButton(timerStack, x, baseY, width));
    }
    
    /**
     * Loops frames 0 to 9 forward, changing every 4 ticks. For example, game time 45 gives 45 / 4
     * = 11 and 11 % 10 = 1, so frame 1 is sampled from source y 94.
     */
    private void renderOgRgbLed(GuiGraphics graphics) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }
        
        long gameTime = this.f_96541_.f_91073_.m_46467_();
        
        // Calculate which frame to show based on game time
        // ogrgbled is a vertical strip 51×940, 10 frames
        int frame = (int) ((gameTime / OGRGBLED_TICKS_PER_FRAME) % OGRGBLED_FRAMES);
        
        // Screen position
        int screenX = guiLeft + GuiTextureHelper.toLogicalWidth(OGRGBLED_X);
        int screenY = guiTop + GuiTextureHelper.toLogicalHeight(OGRGBLED_Y);
        int screenWidth = GuiTextureHelper.toLogicalWidth(OGRGBLED_WIDTH);
        int screenHeight = GuiTextureHelper.toLogicalHeight(OGRGBLED_HEIGHT);
        
        // Source Y position in texture (frame offset for vertical strip)
        int sourceY = frame * OGRGBLED_HEIGHT;
        
        // Vertical strip: sampling vertically
        graphics.m_280411_(
            OGRGBLED_TEXTURE,
            screenX, screenY, screenWidth, screenHeight,
            0, sourceY,
            OGRGBLED_WIDTH, OGRGBLED_HEIGHT,
            OGRGBLED_WIDTH, OGRGBLED_FRAMES * OGRGBLED_HEIGHT
        );
    }
    
    /**
     * Steps one cycle position every 2 ticks through the 18-step ping-pong cycle.
     */
    private void renderOgLeds(GuiGraphics graphics) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }
        
        long gameTime = this.f_96541_.f_91073_.m_46467_();
        
        // ogleds is a vertical strip 53×920 with 10 frames
        // Ping-pong animation: 0,1,2,3...9,8,7,6...1 (up, down, up, down...)
        int cyclePosition = (int) ((gameTime / OGLEDS_TICKS_PER_FRAME) % OGLEDS_PINGPONG_CYCLE);
        int frame;
        
        // Positions 0 to 9 map straight to frames, and positions 10 to 17 map to 18 minus the
        // position (frames 8 down to 1), so neither end frame shows twice in a row. For example,
        // game time 25 gives position 12 and frame 6.
        if (cyclePosition < OGLEDS_FRAMES) {
            // Going up: 0 to 9
            frame = cyclePosition;
        } else {
            // Going down: 8 to 1, skipping the turn points
            frame = OGLEDS_PINGPONG_CYCLE - cyclePosition;
        }
        
        // Screen position
        int screenX = guiLeft + GuiTextureHelper.toLogicalWidth(OGLEDS_X);
        int screenY = guiTop + GuiTextureHelper.toLogicalHeight(OGLEDS_Y);
        int screenWidth = GuiTextureHelper.toLogicalWidth(OGLEDS_WIDTH);
        int screenHeight = GuiTextureHelper.toLogicalHeight(OGLEDS_HEIGHT);
        
        // Source Y position in texture (frame offset for vertical strip)
        int sourceY = frame * OGLEDS_HEIGHT;
        
        // Vertical strip: sampling vertically
        graphics.m_280411_(
            OGLEDS_TEXTURE,
            screenX, screenY, screenWidth, screenHeight,
            0, sourceY,
            OGLEDS_WIDTH, OGLEDS_HEIGHT,
            OGLEDS_WIDTH, OGLEDS_FRAMES * OGLEDS_HEIGHT
        );
    }
    /**
     * Tints the GUI area and draws grid lines every 10 pixels. One loop bound serves both
     * directions because GUI_WIDTH and GUI_HEIGHT come from the same size.
     */
    private void drawDebugOverlay(GuiGraphics graphics) {
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0x2000FFFF); // main area
        for (int i = 0; i <= GUI_WIDTH; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }
}
