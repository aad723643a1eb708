// Stand-in for ProtocolLib, written for this project (see README).
package com.comphenix.protocol;

public class PacketType {
  public static class Play {
    public static class Server {
      public static final PacketType CHAT = new PacketType();
    }
  }
}
