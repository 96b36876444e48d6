// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.SkullMeta;

/** An item's meta: name, lore, enchantments, flags, persistent data and, for heads, a profile. */
public class StandInMeta implements SkullMeta, Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInContainer container = new StandInContainer();
    private PlayerProfile profile;

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and any level is stored; Paper, when the flag is
        // false, refuses a level outside the enchantment's range and returns false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public StandInContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public StandInMeta clone() {
        try {
            StandInMeta copy = (StandInMeta) super.clone();
            copy.lore = getLore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
            && m.enchants.equals(enchants) && m.flags.equals(flags) && m.container.equals(container)
            && Objects.equals(m.profile, profile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, container);
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : "\"" + displayName + "\"") + (lore == null ? "" : " lore=" + lore)
            + (enchants.isEmpty() ? "" : " enchants=" + enchants.keySet()) + (flags.isEmpty() ? "" : " flags=" + flags)
            + (container.getKeys().isEmpty() ? "" : " data=" + container) + (profile == null ? "" : " profile=" + profile);
    }
}
