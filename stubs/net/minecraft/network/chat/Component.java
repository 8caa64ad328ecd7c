// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message {
    /** The plain text: own text (or the translated text with its args put in) followed by the siblings' text. */
    @Override
    String getString();

    /** getSiblings */
    List<Component> m_7360_();

    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.standinLiteral(text); }

    static MutableComponent literal(String text) { return m_237113_(text); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return MutableComponent.standinTranslatable(key, new Object[0]); }

    static MutableComponent translatable(String key) { return m_237115_(key); }

    /** translatable with args */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.standinTranslatable(key, args); }

    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.standinLiteral(""); }
}
