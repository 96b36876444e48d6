// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package com.destroystokyo.paper.profile;

/** A named profile value, such as the base64 "textures" of a head. */
public record ProfileProperty(String getName, String getValue) {
}
