// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A single-line text field holding its value, with a filter, a maximum length and a responder. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: refused when the filter rejects it; cut to the maximum length */
    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange(this.value);
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** setTextColorUneditable */
    public void m_94205_(int color) {
        this.textColorUneditable = color;
    }

    /** setHint */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** insertText at the end (the stand-in keeps the cursor at the end) */
    public void m_94164_(String text) {
        // Text is not stripped of section signs or control characters here, unlike the game's box,
        // which filters inserted text first.
        String result = value + text;
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }
        if (!filter.test(result)) {
            return;
        }
        value = result;
        onValueChange(value);
    }

    private void onValueChange(String newValue) {
        if (responder != null) {
            responder.accept(newValue);
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        m_94164_(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only Backspace is handled, at the end of the text; the game's box also handles Delete,
        // arrows, Home/End, selection and clipboard keys, and edits at the cursor.
        if (keyCode == 259) { // backspace
            if (!value.isEmpty()) {
                String result = value.substring(0, value.length() - 1);
                if (filter.test(result)) {
                    value = result;
                    onValueChange(value);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = f_93624_ && mouseX >= m_252754_() && mouseX < m_252754_() + width
                && mouseY >= m_252907_() && mouseY < m_252907_() + height;
        m_93692_(inside);
        return inside;
    }

    /** host-internal: is the box editable */
    public boolean standinEditable() {
        return editable;
    }

    /** host-internal: what a user typing does: clears the box (select all + delete) and types each char */
    public void standinTypeText(String text) {
        if (!editable) {
            return;
        }
        boolean wasFocused = m_93696_();
        m_93692_(true);
        if (filter.test("")) {
            value = "";
            onValueChange(value);
        }
        for (char c : text.toCharArray()) {
            m_5534_(c, 0);
        }
        m_93692_(wasFocused);
    }

    @Override
    public String standinValue() {
        return value;
    }

    @Override
    public String standinLabel() {
        String label = super.standinLabel();
        if (label.isEmpty() && hint != null) {
            return hint.getString();
        }
        return label;
    }
}
