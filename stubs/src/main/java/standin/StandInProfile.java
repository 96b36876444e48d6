// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** A head's game profile: an id and its properties, one per name. */
public class StandInProfile implements PlayerProfile {
    private final UUID id;
    private final Set<ProfileProperty> properties = new HashSet<>();

    public StandInProfile(UUID id) {
        this.id = id;
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }

    @Override
    public String toString() {
        return id + " " + properties.stream().map(ProfileProperty::getName).toList();
    }
}
