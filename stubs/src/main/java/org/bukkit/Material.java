// Stand-in for the Bukkit API, written for this project (see README).
package org.bukkit;

/** Blocks and items by their classic numeric ids; a block with a tile entity names its id. */
public enum Material {
  STONE(1), COBBLESTONE(4), DISPENSER(23, "Trap"), MOB_SPAWNER(52, "MobSpawner"), CHEST(54, "Chest"),
  FURNACE(61, "Furnace"), BREWING_STAND(117, "Cauldron"), BEACON(138, "Beacon"), HOPPER(154, "Hopper"),
  DROPPER(158, "Dropper"), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266);

  private final int id;
  private final String tileEntity;

  Material(int id) {
    this(id, null);
  }

  Material(int id, String tileEntity) {
    this.id = id;
    this.tileEntity = tileEntity;
  }

  public int getId() {
    return id;
  }

  public String getTileEntity() {
    return tileEntity;
  }

  public static Material getMaterial(int id) {
    for (Material material : values()) {
      if (material.id == id) return material;
    }
    return null;
  }

  public static Material getMaterial(String name) {
    for (Material material : values()) {
      if (material.name().equals(name)) return material;
    }
    return null;
  }
}
