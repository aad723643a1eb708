// Stand-in for ProtocolLib, written for this project (see README).
package com.comphenix.protocol;

public class ProtocolLibrary {
  private static final ProtocolManager protocolManager = new ProtocolManager();

  public static ProtocolManager getProtocolManager() {
    return protocolManager;
  }
}
