/*
 * Stand-in for oscP5's OscP5 (oscP5/netP5 are not served by any registry here). It listens for
 * OSC messages on a UDP port and hands each one to the parent's oscEvent(OscMessage), and sends
 * messages over UDP, broadcast addresses included. JavaOSC does the encoding, decoding and UDP.
 */
package oscP5;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCMessageInfo;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortOut;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;

import netP5.NetAddress;

public class OscP5 {

  Object    parent;
  Method    oscEvent;
  OSCPortIn portIn;

  public OscP5(Object parent, int port) {
    this.parent = parent;
    try {
      oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
      portIn   = new OSCPortIn(port);
    }
    catch (Exception e) {
      throw new RuntimeException("(oscP5) cannot listen on port " + port, e);
    }
    Thread listener = new Thread(this::listen, "oscP5 listener " + port);
    listener.setDaemon(true);
    listener.start();
  }

  // A packet that JavaOSC cannot decode, or a bundle, is passed over; the listening goes on.
  void listen() {
    while (true) {
      try {
        OSCPacket packet = portIn.getTransport().receive();
        if (packet instanceof OSCMessage) {
          OSCMessage msg = (OSCMessage) packet;
          String typetag = msg.getInfo().getArgumentTypeTags().toString();
          oscEvent.invoke(parent, new OscMessage(msg.getAddress(), typetag, msg.getArguments()));
        }
      }
      catch (IOException e) {
        return;
      }
      catch (Exception e) {
        System.err.println("(oscP5) " + e);
      }
    }
  }

  public void send(OscMessage msg, NetAddress address) throws Exception {
    OSCMessage packet  = toJavaOSC(msg);
    OSCPortOut portOut = new OSCPortOut(InetAddress.getByName(address.host), address.port);
    try {
      portOut.send(packet);
    } finally {
      portOut.close();
    }
  }

  // An OSC address pattern starts with "/", so an empty one is refused and nothing is sent.
  // JavaOSC's public constructors also refuse the pattern characters, such as the ? in "/?", that
  // oscP5 sends as they are; its own unchecked constructor takes the address unchanged.
  static OSCMessage toJavaOSC(OscMessage msg) throws Exception {
    if (!msg.addrPattern.startsWith("/")) {
      throw new IllegalArgumentException("not an OSC address pattern: \"" + msg.addrPattern + "\"");
    }
    Constructor<OSCMessage> unchecked = OSCMessage.class.getDeclaredConstructor(String.class, List.class, OSCMessageInfo.class, boolean.class);
    unchecked.setAccessible(true);
    return unchecked.newInstance(msg.addrPattern, msg.arguments, null, false);
  }
}
