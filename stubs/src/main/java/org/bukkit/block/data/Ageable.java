// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
