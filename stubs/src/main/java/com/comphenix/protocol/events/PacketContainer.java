// Stand-in for ProtocolLib, written for this project (see README).
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

/** A chat packet, the only type the stand-in sends. */
public class PacketContainer {
  private final StructureModifier<WrappedChatComponent> chatComponents = new StructureModifier<WrappedChatComponent>(1);

  public PacketContainer(PacketType type) {
  }

  public StructureModifier<WrappedChatComponent> getChatComponents() {
    return chatComponents;
  }
}
