/*
 * Shows and edits the countdown length stored on a timer item stack, using three two-character
 * fields for hours, minutes and seconds laid over a background texture, and sends the chosen total
 * in seconds to the server in a packet. Whether the timer is running is read once at construction
 * and fixes the layout: when running, the fields are read-only, there is no Confirm button, and
 * tick() rewrites them once per second with the time remaining. A side panel shows the stored
 * duration and the allowed range, and may hold stability sliders and a rotation button, each
 * placed relative to that panel. Every widget and fill is placed at the centred origin computed in
 * init plus a rectangle's logical offset, so init must run before any render.
 */
package com.melvelio.slidersmod.screen;

import com.melvelio.slidersmod.item.LoganTimerItem;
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
 * Config screen for Logan's Timer.
 */
public class LoganTimerConfigScreen extends Screen {
    
    /**
     * The GUI is square and takes its size from the helper's display size; init centres it with
     * these values.
     */
    private static final int GUI_WIDTH = GuiTextureHelper.DISPLAY_SIZE;
    private static final int GUI_HEIGHT = GuiTextureHelper.DISPLAY_SIZE;
    
    private static final ResourceLocation GUI_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slidersmod", "textures/gui/logan.png");

    /**
     * Each rectangle marks a region of the background texture, and its getLogical accessors give
     * offsets and sizes in screen units; adding guiLeft and guiTop gives the absolute position.
     */
    private static final GuiTextureHelper.TextureRect HOURS_FIELD =
            new GuiTextureHelper.TextureRect(54, 104, 106, 148);
    private static final GuiTextureHelper.TextureRect MINUTES_FIELD =
            new GuiTextureHelper.TextureRect(107, 104, 159, 148);
    private static final GuiTextureHelper.TextureRect SECONDS_FIELD =
            new GuiTextureHelper.TextureRect(158, 104, 210, 148);
    private static final GuiTextureHelper.TextureRect INFO_PANEL_AREA =
            new GuiTextureHelper.TextureRect(259, 11, 488, 351);
    private static final GuiTextureHelper.TextureRect CONFIRM_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(258, 437, 349, 468);
    private static final GuiTextureHelper.TextureRect CANCEL_BUTTON_AREA =
            new GuiTextureHelper.TextureRect(395, 437, 487, 468);
    private static final boolean SHOW_DEBUG_OVERLAY = false;

    /**
     * At least 2 units of padding are left on each side between a field rectangle and the edit box
     * inside it.
     */
    private static final int LED_INSET = Math.max(2, GuiTextureHelper.toLogicalWidth(4));

    /**
     * Lower bound for a valid total; onConfirm checks it and the info panel shows it.
     */
    private static final long MIN_CONFIG_SECONDS = 30L; // 30 sec minimum
    
    private final ItemStack timerStack;
    /**
     * Read only once, so if the stack starts or stops while the screen is open, the read-only
     * state and the missing Confirm button stay as they were.
     */
    private final boolean isTimerActive;
    /**
     * Upper bound for a valid total, taken from the stack's upgrade data when the screen is built.
     */
    private final long maxConfigSeconds;
    
    private EditBox hoursInput;
    private EditBox minutesInput;
    private EditBox secondsInput;
    private Button confirmButton;
    private Button cancelButton;
    
    /**
     * Screen-space top-left of the centred GUI, set in init before any widget is built.
     */
    private int guiLeft;
    private int guiTop;
    
    // Countdown en temps réel si actif
    private long remainingTime = 0;
    /**
     * Counts client ticks up to 20 so the read-only fields refresh about once a second;
     * remainingTime is kept in game ticks, 20 per second.
     */
    private int tickCounter = 0;
    
    public LoganTimerConfigScreen(ItemStack timerStack) {
        super(Component.m_237113_("Logan's Timer Configuration"));
        this.timerStack = timerStack;
        this.isTimerActive = LoganTimerItem.isActive(timerStack);
        this.maxConfigSeconds = TimerUpgradeData.getMaxConfiguredSeconds(timerStack);
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Centres the square, for example a 400-wide window and a 300-wide GUI give guiLeft 50.
        guiLeft = (this.f_96543_ - GUI_WIDTH) / 2;
        guiTop = (this.f_96544_ - GUI_HEIGHT) / 2;
        
        long currentSeconds = LoganTimerItem.getConfiguredTime(timerStack);
        // The modulo 86400 drops whole days so the hours fit two digits and onConfirm's 0–23
        // limit; 3725 seconds gives 01:02:05, while 90000 seconds wraps to 01:00:00.
        int hours = (int) ((currentSeconds % 86400) / 3600);
        int minutes = (int) ((currentSeconds % 3600) / 60);
        int seconds = (int) (currentSeconds % 60);
        
        // Si le timer est actif, afficher le temps restant
        if (isTimerActive) {
            updateRemainingTime();
            // Integer division drops partial seconds, so 1219 ticks shows as 60 seconds, 00:01:00.
            long remainingSeconds = remainingTime / 20;
            hours = (int) ((remainingSeconds % 86400) / 3600);
            minutes = (int) ((remainingSeconds % 3600) / 60);
            seconds = (int) (remainingSeconds % 60);
        }
        
        hoursInput = createLedInputField(HOURS_FIELD, Component.m_237113_("Hours"));
        hoursInput.m_94144_(String.format("%02d", hours));
        hoursInput.m_94186_(!isTimerActive); // Lecture seule si actif
        this.m_142416_(hoursInput);
        
        minutesInput = createLedInputField(MINUTES_FIELD, Component.m_237113_("Minutes"));
        minutesInput.m_94144_(String.format("%02d", minutes));
        minutesInput.m_94186_(!isTimerActive); // Lecture seule si actif
        this.m_142416_(minutesInput);
        
        secondsInput = createLedInputField(SECONDS_FIELD, Component.m_237113_("Seconds"));
        secondsInput.m_94144_(String.format("%02d", seconds));
        secondsInput.m_94186_(!isTimerActive); // Lecture seule si actif
        this.m_142416_(secondsInput);
        
    // With the timer running, confirmButton stays null and onConfirm cannot be reached.
    if (!isTimerActive) {
        confirmButton = buildButton(CONFIRM_BUTTON_AREA,
            Component.m_237113_("Confirm").m_130940_(ChatFormatting.WHITE), this::onConfirm);
            this.m_142416_(confirmButton);
    }

    cancelButton = buildButton(CANCEL_BUTTON_AREA,
        Component.m_237113_("Cancel").m_130940_(ChatFormatting.WHITE), this::onCancel);
        this.m_142416_(cancelButton);

        // The rotation control is added last because its height depends on whether the stability
        // sliders are shown.
        addPortalStabilityControls();
        addVortexRotationControl();
    }
    
    @Override
    public void m_86600_() {
        super.m_86600_();
        
        // Countdown en temps réel si actif
        if (isTimerActive) {
            tickCounter++;
            if (tickCounter >= 20) { // Toutes les secondes
                tickCounter = 0;
                // The remaining time is recomputed before the fields are rewritten, so they
                // reflect the current world time and not the value from init.
                updateRemainingTime();
                updateDisplayedTime();
            }
        }
    }
    
    private void updateRemainingTime() {
        // If the client or its level is missing, remainingTime keeps its previous value, which is
        // 0 at first.
        if (isTimerActive && f_96541_ != null && f_96541_.f_91073_ != null) {
            long activationTime = LoganTimerItem.getActivationTime(timerStack);
            long configuredTime = LoganTimerItem.getConfiguredTime(timerStack);
            long currentGameTime = f_96541_.f_91073_.m_46467_();
            long elapsed = currentGameTime - activationTime;
            // The configured seconds become ticks before the elapsed ticks are subtracted, with a
            // floor of zero; for 60 seconds, activation at tick 1000 and now at tick 1300, this
            // gives 1200 − 300 = 900 ticks, or 45 seconds.
            remainingTime = Math.max(0, (configuredTime * 20) - elapsed);
        }
    }
    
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
        // Drawing order matters: texture, dark field backgrounds and panel go first, then super
        // draws the widgets on top so the edit boxes and buttons stay visible.
        m_280273_(graphics);
        renderTimerTexture(graphics);
        drawInputBackgrounds(graphics);
        drawInfoPanel(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Adds the portal and return stability sliders to the info panel.
     */
    private void addPortalStabilityControls() {
        if (!PortalStabilityUi.shouldShow(timerStack)) {
            return;
        }

        // The sliders span the panel minus 10 units on each side, with at least 80 units; the
        // first sits 52 above the panel's bottom and the second 24 below it.
        int width = Math.max(80, INFO_PANEL_AREA.getLogicalWidth() - 20);
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX() + 10;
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
        if (PortalStabilityUi.shouldShow(timerStack)) {
            // When the sliders are present, the button goes 4 units below the 48 units they take,
            // that is at bottom − 52 + 52; otherwise it sits 28 above the panel's bottom.
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 52 + 48 + 4;
        } else {
            baseY = guiTop + INFO_PANEL_AREA.getLogicalY() + INFO_PANEL_AREA.getLogicalHeight() - 28;
        }
        this.m_142416_(VortexRotationUi.createRotationButton(timerStack, x, baseY, width));
    }
    
    private void drawInputBackgrounds(GuiGraphics graphics) {
        // 0xF0 alpha gives a nearly opaque black behind each borderless field.
        fillRect(graphics, HOURS_FIELD, 0xF0000000);
        fillRect(graphics, MINUTES_FIELD, 0xF0000000);
        fillRect(graphics, SECONDS_FIELD, 0xF0000000);
    }

    private void drawInfoPanel(GuiGraphics graphics) {
        int x = guiLeft + INFO_PANEL_AREA.getLogicalX();
        int y = guiTop + INFO_PANEL_AREA.getLogicalY();
        int w = INFO_PANEL_AREA.getLogicalWidth();
        int h = INFO_PANEL_AREA.getLogicalHeight();
        // A translucent fill, then one-pixel edges: lighter on top and right, grey on bottom and
        // left.
        graphics.m_280509_(x, y, x + w, y + h, 0xCF000000);
        graphics.m_280509_(x, y, x + w, y + 1, 0x40FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x40666666);
        graphics.m_280509_(x, y, x + 1, y + h, 0x40666666);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, 0x40FFFFFF);

        int padding = GuiTextureHelper.toLogicalX(8);
        int cursorY = y + padding;
        int textX = x + padding;

        // The panel always shows the stored duration, not the remaining time, and reads it from
        // the stack on every frame.
        long configuredSeconds = LoganTimerItem.getConfiguredTime(timerStack);

        graphics.m_280488_(this.f_96547_, "Time set:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, formatTimeSet(configuredSeconds), textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_ + 4;

        graphics.m_280488_(this.f_96547_, "Range:", textX, cursorY, 0xFFFFFFFF);
        cursorY += this.f_96547_.f_92710_;
        graphics.m_280488_(this.f_96547_, this.rangeText(), textX, cursorY, 0xFFFFFFFF);
    }
    
    private void renderTimerTexture(GuiGraphics graphics) {
    // Stretches the texture region from 0,0 to 500,500 over the whole GUI square.
    graphics.m_280411_(GUI_TEXTURE, guiLeft, guiTop, GUI_WIDTH, GUI_HEIGHT,
        0.0F, 0.0F, 500, 500, 500, 500);
    }

    private void drawDebugOverlay(GuiGraphics graphics) {
        graphics.m_280509_(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0x2000FFFF);
        for (int i = 0; i <= GuiTextureHelper.DISPLAY_SIZE; i += 10) {
            graphics.m_280509_(guiLeft + i, guiTop, guiLeft + i + 1, guiTop + GUI_HEIGHT, 0x20000000);
            graphics.m_280509_(guiLeft, guiTop + i, guiLeft + GUI_WIDTH, guiTop + i + 1, 0x20000000);
        }
    }

    private EditBox createLedInputField(GuiTextureHelper.TextureRect rect, Component label) {
        int rectWidth = rect.getLogicalWidth();
        int rectHeight = rect.getLogicalHeight();
        // The box shrinks by the inset on each side but never below 14; when the minimum applies,
        // Math.max(0, …) pins it to the rectangle's left or top edge instead of a negative offset.
        int fieldWidth = Math.max(14, rectWidth - LED_INSET * 2);
        int fieldHeight = Math.max(14, rectHeight - LED_INSET * 2);
        int x = guiLeft + rect.getLogicalX() + Math.max(0, (rectWidth - fieldWidth) / 2);
        int y = guiTop + rect.getLogicalY() + Math.max(0, (rectHeight - fieldHeight) / 2);

        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, fieldHeight, label);
        field.m_94182_(false);
        field.m_94202_(0xFFFF3C2E);
        field.m_94205_(0xFF5A2B2B);
        // A limit of two characters keeps entries within 00–99; the unit ranges are checked only
        // in parseInput.
        field.m_94199_(2);
        return field;
    }

    private Button buildButton(GuiTextureHelper.TextureRect rect, Component label, Button.OnPress onPress) {
        // Each button fills its texture rectangle exactly.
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
        // Hours wrap at 24 here as they do in the fields, so durations of a day or more lose their
        // whole days when shown.
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private String rangeText() {
        return formatDuration(MIN_CONFIG_SECONDS) + " \u2192 " + formatDuration(maxConfigSeconds);
    }
    
    private void onConfirm(Button button) {
        try {
            // Out-of-range values and non-numeric text both throw NumberFormatException, so both
            // end in the same catch below.
            int hours = parseInput(hoursInput.m_94155_(), 0, 23);
            int minutes = parseInput(minutesInput.m_94155_(), 0, 59);
            int seconds = parseInput(secondsInput.m_94155_(), 0, 59);
        
            // Multiplying by long literals keeps the sum in long; 1, 30 and 0 give 5400.
            long totalSeconds = hours * 3600L + minutes * 60L + seconds;
        
            // Validation limites
            if (totalSeconds < MIN_CONFIG_SECONDS || totalSeconds > maxConfigSeconds) {
                // The true flag puts the message above the hotbar, not in chat, and the screen
                // stays open for correction.
                f_96541_.f_91074_.m_5661_(
                    Component.m_237113_("Dur e invalide ! Entre " + formatDuration(MIN_CONFIG_SECONDS) + " et " + formatDuration(maxConfigSeconds))
                        .m_130940_(ChatFormatting.RED), 
                    true
                );
                return;
        }
        
            // Envoyer au serveur
            ModNetworking.CHANNEL.sendToServer(new TimerConfigPacket(totalSeconds));
        
            // The screen closes only after the packet is sent; any rejected path returns earlier
            // with the screen still open.
            this.m_7379_();
        } catch (NumberFormatException e) {
            f_96541_.f_91074_.m_5661_(
                Component.m_237113_("Invalid input! Please enter valid numbers.")
                    .m_130940_(ChatFormatting.RED), 
                true
            );
        }
    }
    
    private void onCancel(Button button) {
        this.m_7379_();
    }
    
    private int parseInput(String input, int min, int max) throws NumberFormatException {
        // A blank field counts as zero, so three blank fields give 0 seconds, which the minimum
        // check then rejects.
        if (input.isEmpty()) return 0;
        // parseInt accepts a sign, so "-5" parses but fails the min check and throws.
        int value = Integer.parseInt(input);
        if (value < min || value > max) {
            throw new NumberFormatException("Value out of range: " + value);
        }
        return value;
    }
    
    @Override
    public boolean m_7043_() {
        // The screen is not a pause screen, so in a single-player world game time keeps advancing
        // and the countdown shown keeps moving.
        return false;
    }
}
