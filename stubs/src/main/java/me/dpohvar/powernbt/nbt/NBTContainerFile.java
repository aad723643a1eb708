// Stand-in for PowerNBT, written for this project (see README).
package me.dpohvar.powernbt.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** A gzip-compressed NBT file. */
public class NBTContainerFile {
  private final File file;

  public NBTContainerFile(File file) {
    this.file = file;
  }

  public NBTBase getTag() {
    if (!file.isFile()) return null;
    try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) {
      return NBTBase.readRoot(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void setTag(NBTBase tag) {
    try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
      NBTBase.writeRoot(out, tag);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
