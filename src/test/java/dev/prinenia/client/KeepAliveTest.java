/*
 * Joins a world and feeds keep-alive packets straight to the client's packet listener. It checks
 * the recorded outgoing packets and the listener's count of deferred packets, switching the
 * condition by flipping the render system's poll flag through reflection. A deferred answer is
 * expected to go out on the next client tick once the flag is cleared.
 */
package dev.prinenia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ServerboundKeepAlivePacket;

import org.junit.jupiter.api.Test;

/** J21: a keep-alive whose condition holds is answered at once; one whose condition fails goes to sendWhen. */
class KeepAliveTest {

    @Test
    void keepAliveAnsweredAtOnceWhenItsConditionHolds() throws Exception {
        Main.startClient();
        Main.joinWorld();
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        // This list records every packet the connection sends, so its size shows whether an answer
        // went out.
        List<Packet<?>> sent = listener.getConnection().sentPackets();

        // The packet is handled on the test thread directly, with no network in between.
        new ClientboundKeepAlivePacket(7).handle(listener);
        assertEquals(1, sent.size());
        assertEquals(7, ((ServerboundKeepAlivePacket) sent.get(0)).getId());
        assertEquals(0, listener.getDeferredPacketCount());

        setFrozen(true);
        // With the flag set, the reply for 8 is held back instead of being sent.
        new ClientboundKeepAlivePacket(8).handle(listener);
        assertEquals(1, sent.size());
        assertEquals(1, listener.getDeferredPacketCount());

        setFrozen(false);
        // The first tick after the flag clears sends the held reply as the second packet.
        Main.tick();
        assertEquals(8, ((ServerboundKeepAlivePacket) sent.get(1)).getId());
        assertEquals(0, listener.getDeferredPacketCount());
    }

    /** The window's event poll holding the game is what makes the keep-alive's condition fail. */
    private static void setFrozen(boolean frozen) throws ReflectiveOperationException {
        // The field is static, so setBoolean is given a null target.
        Field field = RenderSystem.class.getDeclaredField("isInPollEvents");
        field.setAccessible(true);
        field.setBoolean(null, frozen);
    }
}
