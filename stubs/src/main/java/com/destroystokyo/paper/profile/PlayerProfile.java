// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

public interface PlayerProfile {
    UUID getId();

    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);
}
