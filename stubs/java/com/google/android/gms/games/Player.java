/* Stand-in for Play Games' com.google.android.gms.games.Player (play-services-games is not served). */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
