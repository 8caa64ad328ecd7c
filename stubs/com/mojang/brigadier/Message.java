// Stand-in for the brigadier API used by slidersmod.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
