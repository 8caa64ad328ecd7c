// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of an advancement are obtained; done when every requirement has one. */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final String[][] requirements;
    /**
     * Only names are kept: unlike the game's progress, no date is recorded when a criterion is
     * obtained.
     */
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria, String[][] requirements) {
        this.criteria = new LinkedHashSet<>(criteria);
        this.requirements = requirements;
    }

    /** isDone */
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] any : requirements) {
            boolean met = false;
            for (String c : any) if (obtained.contains(c)) { met = true; break; }
            if (!met) return false;
        }
        return true;
    }

    /** grantProgress */
    public boolean m_8196_(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }

    /** getRemainingCriteria */
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        for (String c : criteria) if (!obtained.contains(c)) out.add(c);
        return out;
    }

}
