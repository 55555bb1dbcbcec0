// Stand-in for Minecraft (not the real game): the client's connection; it keeps the packets sent to the server.
package net.minecraft.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    private volatile boolean connected = true;

    public void send(Packet<?> packet) {
        if (connected) {
            sent.add(packet);
        }
    }

    /** What this connection has sent so far (the stand-in has no server to read it). */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    public void disconnect() {
        connected = false;
    }
}
