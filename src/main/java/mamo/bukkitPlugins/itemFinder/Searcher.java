package mamo.bukkitPlugins.itemFinder;

import java.util.ArrayList;
import java.util.List;

import mamo.utils.Utils;

import me.dpohvar.powernbt.nbt.NBTTagCompound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * <p>
 * An utilities class to search for inventory holders that contain specified items.
 */
public abstract class Searcher {

  /**
   * <p>
   * Method to search for the location of all inventory holders that contain specified items.
   * @param materialsString A list of strings representing the id or the materials of the items to search for
   * @return A list of locations of all inventory holders including at least one item of specified materials
   */
  public static List<Location> searchS(List<String> materialsString) {
    List<Material> materials = new ArrayList<Material>();

    // Each argument is either a numeric material id or a material name.
    for (String materialString : materialsString) {
      if (Utils.isInt(materialString)) {
        materials.add(Material.getMaterial(Integer.parseInt(materialString)));
      } else {
        // Names are case-insensitive and may use hyphens, e.g. "iron-ingot" becomes IRON_INGOT.
        materials.add(Material.getMaterial(materialString.toUpperCase().replaceAll("-", "_")));
      }
    }

    return search(materials);
  }

  /**
   * <p>
   * Method to search for the location of all inventory holders that contain specified items.
   * @param materials A list of materials to search for in inventory holders
   * @return A list of locations of all inventory holders containing at least one item of specified materials
   */
  public static List<Location> search(List<Material> materials) {
    List<Location> locations = new ArrayList<Location>();

    // Only the inventory holders recorded in the config are searched, world by world, while no
    // other thread changes the record.
    synchronized (Config.class) {
      for (World world : Config.getInventoryHolders().keySet()) {
        for (NBTTagCompound inventoryHolder : Config.getInventoryHolders(world)) {
          // The "Items" list of each stored holder is scanned by comparing each item's numeric id
          // with the requested materials.
          for (int i = 0; i < inventoryHolder.getList("Items").size(); i++) {
            NBTTagCompound item = ((NBTTagCompound) inventoryHolder.getList("Items").get(i));

            if (materials.contains(Material.getMaterial(item.getShort("id")))) {
              locations.add(new Location(world, inventoryHolder.getInt("x"), inventoryHolder.getInt("y"),
                inventoryHolder.getInt("z")));
              // Each holder is reported at most once, even when it contains several matching items.
              break;
            }
          }
        }
      }
    }

    return locations;
  }
}
