package com.gardelia.tools;

/** Tag that the wallpaper service hands to its GL surface view; it asks for nothing. */
public interface Marker {
}
