// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** The advancements of the data packs: every data/<ns>/advancements/<path>.json on the classpath. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        ResourceManager.standinLoadData("advancements", "advancement", (id, json) -> advancements.put(id, parse(id, json)));
    }

    private static Advancement parse(ResourceLocation id, JsonObject json) {
        List<String> criteria = new ArrayList<>();
        if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
        if (criteria.isEmpty()) throw new IllegalArgumentException("Advancement criteria cannot be empty");
        String[][] requirements = null;
        // Requirements are taken unchecked; the game rejects names that are not criteria and
        // criteria that no requirement uses.
        if (json.has("requirements")) {
            JsonArray outer = json.getAsJsonArray("requirements");
            requirements = new String[outer.size()][];
            for (int i = 0; i < outer.size(); i++) {
                JsonArray inner = outer.get(i).getAsJsonArray();
                requirements[i] = new String[inner.size()];
                for (int j = 0; j < inner.size(); j++) requirements[i][j] = inner.get(j).getAsString();
            }
        }
        String title = null;
        boolean announce = false;
        if (json.has("display")) {
            // Only title and announce_to_chat are read and neither is required; the game requires
            // a title, description and icon.
            JsonObject display = json.getAsJsonObject("display");
            announce = !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean();
            if (display.has("title")) title = text(display.get("title"));
        }
        return new Advancement(id, new java.util.LinkedHashSet<>(criteria), requirements, title, announce);
    }

    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("text")) return o.get("text").getAsString();
            if (o.has("translate")) return o.get("translate").getAsString();
        }
        return e.toString();
    }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }

}
