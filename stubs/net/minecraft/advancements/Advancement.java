// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** An advancement read from data/<ns>/advancements/<path>.json: its criteria and requirements. */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;
    private final String[][] requirements;
    private final String title;
    private final boolean announce;

    public Advancement(ResourceLocation id, Set<String> criteria, String[][] requirements, String title, boolean announce) {
        this.id = id;
        this.criteria = new LinkedHashSet<>(criteria);
        // Missing requirements become one single-criterion requirement per criterion, so all
        // criteria are needed, as when the game reads an advancement without requirements.
        if (requirements == null || requirements.length == 0) {
            List<String[]> each = new ArrayList<>();
            for (String c : this.criteria) each.add(new String[]{c});
            requirements = each.toArray(new String[0][]);
        }
        this.requirements = requirements;
        this.title = title;
        this.announce = announce;
    }

    public Set<String> m_138325_() { return criteria; }

    public String[][] m_138329_() { return requirements; }

    public String standinTitle() { return title != null ? title : id.toString(); }

    public boolean standinAnnounce() { return announce; }

    @Override
    public String toString() { return "Advancement{" + id + "}"; }
}
