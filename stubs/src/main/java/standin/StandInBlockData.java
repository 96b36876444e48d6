// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.util.Map;
import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

/** A block's state: its material, and for crops an age as Ageable data. */
public class StandInBlockData implements BlockData, Cloneable {
    /**
     * Only these five crops get Ageable data in this stub; on Paper many other blocks, such as
     * sugar cane, cactus and sweet berry bushes, are Ageable too.
     */
    private static final Map<Material, Integer> MAX_AGES = Map.of(Material.WHEAT, 7, Material.CARROTS, 7,
        Material.POTATOES, 7, Material.BEETROOTS, 3, Material.NETHER_WART, 3);

    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    public static StandInBlockData of(Material material) {
        Integer max = MAX_AGES.get(material);
        return max == null ? new StandInBlockData(material) : new Crop(material, max);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return material.name();
    }

    static final class Crop extends StandInBlockData implements Ageable {
        private final int maximumAge;
        private int age;

        Crop(Material material, int maximumAge) {
            super(material);
            this.maximumAge = maximumAge;
        }

        @Override
        public int getAge() {
            return age;
        }

        @Override
        public void setAge(int age) {
            // No range check: this stub stores any age, even one below 0 or above the maximum,
            // whereas Paper throws IllegalArgumentException for an age outside the allowed range.
            this.age = age;
        }

        @Override
        public int getMaximumAge() {
            return maximumAge;
        }

        @Override
        public String toString() {
            return super.toString() + " age " + age + "/" + maximumAge;
        }
    }
}
