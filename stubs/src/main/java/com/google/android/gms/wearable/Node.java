// Stand-in for Google Play services' Node: a device on the data layer.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
