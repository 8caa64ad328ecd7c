/*
 * Turns a string with § codes into a Component made of text runs, each appended with the style in
 * force where the run began.
 */
package com.melvelio.slidersmod.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Utility to parse strings that contain Minecraft-style color codes (§7, §6 etc.)
 * and produce a styled Component suitable for client-side rendering.
 */
public final class LegacyText {
    private LegacyText() {}

    /**
     * Convert a legacy color-coded string into a Component.
     * Supports '§' color and format codes and reset (§r).
     */
    public static Component colored(String legacy) {
        if (legacy == null || legacy.isEmpty()) return Component.m_237113_("");
        if (!legacy.contains("§")) {
            return Component.m_237113_(legacy);
        }

        MutableComponent result = Component.m_237119_();
        Style current = Style.f_131099_;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < legacy.length(); i++) {
            char c = legacy.charAt(i);
            // A § only counts as a code when another character follows, so a trailing § stays as
            // text. Flushing first keeps earlier text in the older style: "§6Gold §lbold" gives
            // "Gold " and "bold" as separate runs.
            if (c == '§' && i + 1 < legacy.length()) {
                if (buffer.length() > 0) {
                    result.m_7220_(Component.m_237113_(buffer.toString()).m_6270_(current));
                    buffer.setLength(0);
                }
                char code = Character.toLowerCase(legacy.charAt(i + 1));
                ChatFormatting fmt = ChatFormatting.m_126645_(code);
                // The code character is consumed even when unknown, so "§zhi" drops "§z", keeps
                // the style and outputs "hi".
                i++;
                if (fmt != null) {
                    if (fmt == ChatFormatting.RESET) {
                        current = Style.f_131099_;
                    } else if (fmt.m_126664_()) {
                        current = Style.f_131099_.m_131140_(fmt);
                    } else {
                        current = current.m_131157_(fmt);
                    }
                }
            } else {
                buffer.append(c);
            }
        }
        if (buffer.length() > 0) {
            result.m_7220_(Component.m_237113_(buffer.toString()).m_6270_(current));
        }

        // Input holding only codes, such as "§a§l", appends nothing, so the raw string is returned
        // as plain text.
        return result.m_7360_().isEmpty() ? Component.m_237113_(legacy) : result;
    }
}
