// Stand-in for PowerNBT, written for this project (see README).
package me.dpohvar.powernbt.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Finds the game server's classes, {nms} and {cb} standing for its packages, and their members by type. */
public final class Reflections {
  public static Class<?> getClass(String name) {
    try {
      return Class.forName(name.replace("{nms}", "net.minecraft.server").replace("{cb}", "org.bukkit.craftbukkit"));
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  public static Constructor<?> getConstructorByTypes(Class<?> type, Class<?>... parameterTypes) {
    try {
      return type.getConstructor(parameterTypes);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  public static Method getMethodByTypes(Class<?> type, Class<?> returnType, Class<?>... parameterTypes) {
    for (Method method : type.getMethods()) {
      if (method.getReturnType() == returnType && Arrays.equals(method.getParameterTypes(), parameterTypes)) return method;
    }
    return null;
  }
}
