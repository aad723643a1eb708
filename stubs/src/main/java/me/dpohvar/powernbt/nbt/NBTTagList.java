// Stand-in for PowerNBT, written for this project (see README).
package me.dpohvar.powernbt.nbt;

import java.util.ArrayList;

public class NBTTagList extends ArrayList<Object> implements NBTBase {
  private static final long serialVersionUID = 1L;

  /** The name is the one the list is put under in its compound, which is where the binary format keeps it. */
  public NBTTagList(String name) {
  }
}
