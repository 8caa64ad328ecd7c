// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A GUI screen: its widgets (children and renderables), focus, input routing and life cycle. */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean screenFocused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init: builds the widgets */
    protected void m_7856_() {
    }

    /** host-internal: what the game does when a screen is shown or resized (init(minecraft, w, h)) */
    public final void standinInit(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** render: draws the renderables */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** tick */
    public void m_86600_() {
    }

    /** onClose */
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        // Only the render and input lists get the widget here; the game's screen also adds it to a
        // narration list.
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        this.focused = listener;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.screenFocused = focused;
    }

    @Override
    public boolean m_93696_() {
        return screenFocused;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        for (GuiEventListener child : new ArrayList<>(children)) {
            // Each child under the mouse is offered the release in turn; the game's screen offers
            // it only to the first child under the mouse, and stops there even if that child
            // declines.
            if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            // As with release, a child that declines lets the next child under the mouse try,
            // whereas the game stops at the first child under the mouse.
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) { // escape
            m_7379_();
            return true;
        }
        // Apart from closing on Escape, keys go only to the focused widget; the game's screen also
        // moves focus with Tab and the arrow keys before passing the key on.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    // ----- host-internal helpers (console and tests) -----

    /** host-internal: the widgets in the order they were added */
    public List<AbstractWidget> standinWidgets() {
        List<AbstractWidget> out = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget w) {
                out.add(w);
            }
        }
        return out;
    }

    /** host-internal: the edit boxes in the order they were added */
    public List<EditBox> standinEditBoxes() {
        List<EditBox> out = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child instanceof EditBox box) {
                out.add(box);
            }
        }
        return out;
    }

    /** host-internal: renders one frame (mouse outside the window) and returns what it drew */
    public GuiGraphics standinRender() {
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, -1, -1, 0.0F);
        return graphics;
    }

    private static String plain(String text) {
        return text == null ? "" : text.replaceAll("\u00a7.", "").trim();
    }

    private AbstractWidget find(String label) {
        String wanted = plain(label);
        for (AbstractWidget w : standinWidgets()) {
            if (plain(w.standinLabel()).equals(wanted)) {
                return w;
            }
        }
        for (AbstractWidget w : standinWidgets()) {
            if (plain(w.standinLabel()).equalsIgnoreCase(wanted)) {
                return w;
            }
        }
        for (AbstractWidget w : standinWidgets()) {
            if (!wanted.isEmpty() && plain(w.standinLabel()).toLowerCase().startsWith(wanted.toLowerCase())) {
                return w;
            }
        }
        return null;
    }

    /** host-internal: title, widgets (label, value, inactive) and the text drawn by one render */
    public String standinDescribe() {
        StringBuilder sb = new StringBuilder();
        sb.append("screen: ").append(plain(f_96539_ == null ? "" : f_96539_.getString()))
                .append(" (").append(getClass().getSimpleName()).append(")\n");
        int edit = 0;
        for (AbstractWidget w : standinWidgets()) {
            String kind;
            if (w instanceof EditBox) {
                kind = "edit " + edit++;
            } else if (w instanceof AbstractSliderButton) {
                kind = "slider";
            } else {
                kind = "button";
            }
            sb.append("  [").append(kind).append("] ").append(plain(w.standinLabel()));
            if (w.standinValue() != null) {
                sb.append(" = ").append(w.standinValue());
            }
            if (!w.f_93623_) {
                sb.append(" (inactive)");
            }
            if (w instanceof EditBox box && !box.standinEditable()) {
                sb.append(" (read-only)");
            }
            sb.append('\n');
        }
        GuiGraphics graphics = standinRender();
        for (String text : graphics.standinDrawnText()) {
            String t = plain(text);
            if (!t.isEmpty()) {
                sb.append("  | ").append(t).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * host-internal: presses (left click at its centre, then release) the widget with this label;
     * with no such widget, clicks the middle of drawn text equal to the label (buttons a screen
     * draws itself).
     */
    public boolean standinClick(String label) {
        double x;
        double y;
        AbstractWidget w = find(label);
        if (w != null) {
            x = w.m_252754_() + w.m_5711_() / 2.0D;
            y = w.m_252907_() + w.m_93694_() / 2.0D;
        } else {
            GuiGraphics graphics = standinRender();
            List<String> drawn = graphics.standinDrawnText();
            int found = -1;
            for (int i = 0; i < drawn.size() && found < 0; i++) {
                if (plain(drawn.get(i)).equalsIgnoreCase(plain(label))) {
                    found = i;
                }
            }
            if (found < 0) {
                return false;
            }
            int[] box = graphics.standinTextBox(found);
            x = box[0] + box[2] / 2.0D;
            y = box[1] + 4.0D;
        }
        boolean handled = m_6375_(x, y, 0);
        m_6348_(x, y, 0);
        return handled;
    }

    /** host-internal: types text into the n-th edit box (0-based), replacing what it held */
    public boolean standinType(int n, String text) {
        List<EditBox> boxes = standinEditBoxes();
        if (n < 0 || n >= boxes.size()) {
            return false;
        }
        EditBox box = boxes.get(n);
        if (!box.standinEditable() || !box.f_93624_) {
            return false;
        }
        m_7522_(box);
        box.standinTypeText(text);
        return true;
    }

    /** host-internal: moves the slider with this label to a value in 0..1 */
    public boolean standinSlide(String label, double value) {
        AbstractWidget w = find(label);
        if (!(w instanceof AbstractSliderButton slider)) {
            return false;
        }
        m_7522_(slider);
        slider.standinSetValue(value);
        return true;
    }
}
