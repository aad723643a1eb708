// Stand-in for ProtocolLib, written for this project (see README).
package com.comphenix.protocol;

import java.lang.reflect.InvocationTargetException;

import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

public class ProtocolManager {
  /** Hands the chat packet's JSON to the player as a raw message. */
  public void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException {
    receiver.sendMessage(packet.getChatComponents().read(0).getJson());
  }
}
