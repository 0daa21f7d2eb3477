// Stand-in for Play Games' player: the signed-in account's name.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
