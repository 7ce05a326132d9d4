// Stand-in for the server's own class, written from this project's callers.
package net.minecraft.server.v1_6_R2;

public class Packet201PlayerInfo {
	final String name;
	final boolean add;

	public Packet201PlayerInfo(String name, boolean add, int ping) {
		this.name = name;
		this.add = add;
	}
}
