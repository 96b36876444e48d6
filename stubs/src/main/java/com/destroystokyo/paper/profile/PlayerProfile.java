// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package com.destroystokyo.paper.profile;

public interface PlayerProfile {
    void setProperty(ProfileProperty property);
}
