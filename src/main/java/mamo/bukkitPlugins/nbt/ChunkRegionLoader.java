/*
 * Wraps a server-internal chunk region loader reached by reflection, so a plugin can ask whether a
 * chunk is stored in a given region folder and load it. Classes, the constructor and both methods
 * are resolved once into static fields. Each call converts the Bukkit World to its server handle
 * before invoking, and reflection failures come back as false or null instead of being thrown.
 */
package mamo.bukkitPlugins.nbt;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.dpohvar.powernbt.utils.Reflections;

import org.bukkit.World;

public class ChunkRegionLoader {
	private static Class<?> chunkRegionLoaderClass = Reflections.getClass("{nms}.ChunkRegionLoader");
	private static Class<?> craftWorldClass = Reflections.getClass("{cb}.CraftWorld");
	private static Class<?> worldServerClass = Reflections.getClass("{nms}.WorldServer");
	private static Class<?> worldClass = Reflections.getClass("{nms}.World");
	private static Constructor<?> chunkRegionLoaderConstructor = Reflections.getConstructorByTypes(chunkRegionLoaderClass, File.class);
	private static Method craftWorldGetHandleMethod = Reflections.getMethodByTypes(craftWorldClass, worldServerClass);
	private static Method chunkRegionLoaderChunkExistsMethod = Reflections.getMethodByTypes(chunkRegionLoaderClass, boolean.class, worldClass, int.class, int.class);
	private static Method chunkRegionLoaderLoadChunkMethod = Reflections.getMethodByTypes(chunkRegionLoaderClass, Object[].class, worldClass, int.class, int.class);
	
	@SuppressWarnings("unused")
	private ChunkRegionLoader() {}
	
	/**
	 * Left null when the reflective constructor call throws, because that exception is caught
	 * without action.
	 */
	private Object chunkRegionLoader;

	public ChunkRegionLoader(File file) {
		try {
			chunkRegionLoader = chunkRegionLoaderConstructor.newInstance(file);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			
		}
	}
	
	public boolean chunkExists(World world, int chunkX, int chunkZ) {
		try {
			// The CraftWorld handle is fetched and cast to the server World type because the
			// reflected method takes that type, not the Bukkit World; any invocation error yields
			// false.
			return (boolean)chunkRegionLoaderChunkExistsMethod.invoke(chunkRegionLoader, worldClass.cast(craftWorldGetHandleMethod.invoke(craftWorldClass.cast(world))), chunkX, chunkZ);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			return false;
		}
	}

	public Object[] loadChunk(World world, int chunkX, int chunkZ) {
		try {
			// Uses the same world conversion as chunkExists; the array is returned as given, and
			// null stands for any reflection failure.
			return (Object[])chunkRegionLoaderLoadChunkMethod.invoke(chunkRegionLoader, worldClass.cast(craftWorldGetHandleMethod.invoke(craftWorldClass.cast(world))), chunkX, chunkZ);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			return null;
		}
	}
}
