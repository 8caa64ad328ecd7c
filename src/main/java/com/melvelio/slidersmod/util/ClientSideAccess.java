/*
 * Loads client-only game classes by name at runtime, so common code can fetch the client level or
 * start a vortex ambient sound without linking to those classes directly. Both methods return
 * early unless the running distribution is the client. Both swallow any reflective or runtime
 * failure, yielding null or doing nothing.
 */
package com.melvelio.slidersmod.util;

import com.melvelio.slidersmod.entity.VortexEntity;

import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

/**
 * Reflection bridge for access to client-only APIs from common code.
 */
public final class ClientSideAccess {
    private ClientSideAccess() {}

    @Nullable
    public static Level getClientLevel() {
        if (FMLEnvironment.dist != Dist.CLIENT) return null;
        // The cast sits inside the try, so a ClassCastException also ends in null, and a null
        // field value is returned as null.
        try {
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = mc.getMethod("m_91087_").invoke(null);
            return (Level) mc.getField("f_91073_").get(minecraft);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    public static void playVortexAmbientSound(VortexEntity vortex) {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        try {
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = mc.getMethod("m_91087_").invoke(null);
            Object soundManager = mc.getMethod("m_91106_").invoke(minecraft);
            // The sound instance is built through its constructor that takes a VortexEntity. The
            // SoundInstance class is loaded so that getMethod can find m_120367_, because
            // getMethod needs the exact declared parameter type.
            Class<?> instanceClass = Class.forName(
                "com.melvelio.slidersmod.client.sound.VortexAmbientSoundInstance");
            Object instance = instanceClass.getConstructor(VortexEntity.class)
                .newInstance(vortex);
            Class<?> soundClass = Class.forName(
                "net.minecraft.client.resources.sounds.SoundInstance");
            soundManager.getClass().getMethod("m_120367_", soundClass)
                .invoke(soundManager, instance);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
