// Stand-in for the game server's own classes that ChunkRegionLoader reaches by reflection (see README).
package net.minecraft.server;

public class World {
}
