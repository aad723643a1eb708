// Stand-in for ProtocolLib, written for this project (see README).
package com.comphenix.protocol.wrappers;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class WrappedChatComponent {
  private final String json;

  private WrappedChatComponent(String json) {
    this.json = json;
  }

  /** A chat component from its JSON, which must parse. */
  public static WrappedChatComponent fromJson(String json) {
    try {
      new JSONParser().parse(json);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Not a chat component: " + json, e);
    }
    return new WrappedChatComponent(json);
  }

  public String getJson() {
    return json;
  }
}
