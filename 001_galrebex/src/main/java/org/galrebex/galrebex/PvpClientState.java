/*
 * Client-side static PvP flag read by the HUD overlay each frame; starts true, so the on icon
 * shows first.
 */
package org.galrebex.galrebex;

public final class PvpClientState {
    private static boolean pvpEnabled = true;

    private PvpClientState() {
    }

    public static boolean isPvpEnabled() {
        return pvpEnabled;
    }

    public static void setPvpEnabled(boolean enabled) {
        pvpEnabled = enabled;
    }
}
