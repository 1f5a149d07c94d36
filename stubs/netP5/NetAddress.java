/*
 * Stand-in for netP5's NetAddress (oscP5/netP5 are not served by any registry here): a host and a
 * port that OscP5.send() sends to. Only the members that the remote calls.
 */
package netP5;

public class NetAddress {

  public final String host;
  public final int    port;

  public NetAddress(String host, int port) {
    this.host = host;
    this.port = port;
  }
}
