// Stand-in for NeoForge/FML (not the real loader): the thread groups of the two sides.
package net.neoforged.fml.util.thread;

public final class SidedThreadGroups {

    public static final ThreadGroup CLIENT = new ThreadGroup("CLIENT");
    public static final ThreadGroup SERVER = new ThreadGroup("SERVER");

    private SidedThreadGroups() {
    }
}
