// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider holding a value in 0..1; a change runs applyValue then updateMessage. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    private void setValue(double value) {
        double old = this.f_93577_;
        this.f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
        if (old != this.f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValue((mouseX - (m_252754_() + 4)) / (double) (width - 8));
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (f_93623_ && f_93624_ && button == 0) {
            setValue((mouseX - (m_252754_() + 4)) / (double) (width - 8));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        // Arrows move the value whenever the slider is focused; the game's slider first needs
        // Enter or Space to switch on value changes, a step this stub lacks.
        if (keyCode == 263 || keyCode == 262) { // left / right arrow
            double step = (keyCode == 263 ? -1.0D : 1.0D) / (double) (width - 8);
            setValue(f_93577_ + step);
            return true;
        }
        return false;
    }

    /** host-internal: moves the slider as a user would (value clamped to 0..1) */
    public void standinSetValue(double value) {
        if (f_93623_ && f_93624_) {
            setValue(value);
        }
    }

    @Override
    public String standinValue() {
        return String.format(java.util.Locale.ROOT, "%.3f", f_93577_);
    }
}
