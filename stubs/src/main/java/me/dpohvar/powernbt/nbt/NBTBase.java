// Stand-in for PowerNBT, written for this project (see README).
package me.dpohvar.powernbt.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An NBT tag. Compounds and lists hold their values as Java objects, whose classes give the tag types 1 to 11 of the
 * binary format (big-endian, named tags).
 */
public interface NBTBase {
  List<Class<?>> TYPES = Arrays.<Class<?>>asList(null, Byte.class, Short.class, Integer.class, Long.class,
    Float.class, Double.class, byte[].class, String.class, NBTTagList.class, NBTTagCompound.class, int[].class);

  /**
   * This only casts, so a plain value such as an Integer throws ClassCastException here, whereas
   * PowerNBT builds a tag of the matching type from it.
   */
  static NBTBase getByValue(Object value) {
    return (NBTBase) value;
  }

  static NBTBase readRoot(DataInput in) throws IOException {
    int type = in.readByte();
    in.readUTF();
    return (NBTBase) read(in, type);
  }

  static void writeRoot(DataOutput out, NBTBase tag) throws IOException {
    out.writeByte(TYPES.indexOf(tag.getClass()));
    out.writeUTF("");
    write(out, tag);
  }

  static Object read(DataInput in, int type) throws IOException {
    switch (type) {
      case 1: return in.readByte();
      case 2: return in.readShort();
      case 3: return in.readInt();
      case 4: return in.readLong();
      case 5: return in.readFloat();
      case 6: return in.readDouble();
      case 7:
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
      case 8: return in.readUTF();
      case 9:
        NBTTagList list = new NBTTagList(null);
        int elementType = in.readByte();
        for (int size = in.readInt(); size > 0; size--) list.add(read(in, elementType));
        return list;
      case 10:
        NBTTagCompound compound = new NBTTagCompound();
        for (int tagType = in.readByte(); tagType != 0; tagType = in.readByte()) {
          compound.put(in.readUTF(), read(in, tagType));
        }
        return compound;
      case 11:
        int[] ints = new int[in.readInt()];
        for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
        return ints;
      default: throw new IOException("Unknown NBT tag type " + type);
    }
  }

  static void write(DataOutput out, Object value) throws IOException {
    switch (TYPES.indexOf(value.getClass())) {
      case 1: out.writeByte((Byte) value); break;
      case 2: out.writeShort((Short) value); break;
      case 3: out.writeInt((Integer) value); break;
      case 4: out.writeLong((Long) value); break;
      case 5: out.writeFloat((Float) value); break;
      case 6: out.writeDouble((Double) value); break;
      case 7:
        out.writeInt(((byte[]) value).length);
        out.write((byte[]) value);
        break;
      case 8: out.writeUTF((String) value); break;
      case 9:
        List<?> list = (List<?>) value;
        out.writeByte(list.isEmpty() ? 0 : TYPES.indexOf(list.get(0).getClass()));
        out.writeInt(list.size());
        for (Object element : list) write(out, element);
        break;
      case 10:
        for (Map.Entry<?, ?> tag : ((Map<?, ?>) value).entrySet()) {
          out.writeByte(TYPES.indexOf(tag.getValue().getClass()));
          out.writeUTF((String) tag.getKey());
          write(out, tag.getValue());
        }
        out.writeByte(0);
        break;
      case 11:
        out.writeInt(((int[]) value).length);
        for (int i : (int[]) value) out.writeInt(i);
        break;
      default: throw new IOException("No NBT tag type for " + value.getClass());
    }
  }
}
