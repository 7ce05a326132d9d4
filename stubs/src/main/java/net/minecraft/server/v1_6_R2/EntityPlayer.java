// Stand-in for the server's own class, written from this project's callers.
package net.minecraft.server.v1_6_R2;

import org.bukkit.craftbukkit.StandInPlayer;

public class EntityPlayer {
	public final PlayerConnection playerConnection;

	public EntityPlayer(StandInPlayer player) {
		playerConnection = new PlayerConnection(player);
	}
}
