// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.Resource;
import io.github.classgraph.ScanResult;

/**
 * The client's language table: the English (en_us) texts of every assets/<ns>/lang/en_us.json on
 * the classpath, read once on first use.
 */
public class Language {
    private static final Pattern FILE = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Only en_us is read, once, and never replaced; Minecraft's client swaps in the selected
     * language on resource reload.
     */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                l = instance;
            }
        }
        return l;
    }

    private static Language load() {
        Map<String, String> table = new HashMap<>();
        try (ScanResult scan = new ClassGraph().acceptPaths("assets").scan()) {
            List<Resource> files = new ArrayList<>(scan.getResourcesMatchingPattern(FILE));
            files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
            for (Resource res : files) {
                try {
                    JsonObject json = JsonParser.parseString(res.getContentAsString()).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        // Texts are kept as written, while Minecraft rewrites %d and %f
                        // placeholders to %s.
                        if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception e) {
                    System.out.println("[client] Couldn't read language file " + res.getPath() + ": " + e);
                }
            }
        }
        return new Language(Map.copyOf(table));
    }

    /** The text for the key, or the key itself when the table has none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
