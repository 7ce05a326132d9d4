// Stand-in for the server's own class, written from this project's callers.
package net.minecraft.server.v1_5_R2;

import org.bukkit.craftbukkit.StandInPlayer;

public class PlayerConnection {
	private final StandInPlayer client;

	public PlayerConnection(StandInPlayer client) {
		this.client = client;
	}

	public void sendPacket(Packet201PlayerInfo packet) {
		client.show(packet.name, packet.add);
	}
}
