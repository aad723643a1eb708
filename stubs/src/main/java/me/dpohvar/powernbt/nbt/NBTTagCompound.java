// Stand-in for PowerNBT, written for this project (see README).
package me.dpohvar.powernbt.nbt;

import java.util.LinkedHashMap;

public class NBTTagCompound extends LinkedHashMap<String, Object> implements NBTBase {
  private static final long serialVersionUID = 1L;

  public Integer getInt(String key) {
    return (Integer) get(key);
  }

  public byte getByte(String key) {
    return (Byte) get(key);
  }

  public short getShort(String key) {
    return (Short) get(key);
  }

  public String getString(String key) {
    return (String) get(key);
  }

  public NBTTagCompound getCompound(String key) {
    return (NBTTagCompound) get(key);
  }

  public NBTTagList getList(String key) {
    return (NBTTagList) get(key);
  }
}
