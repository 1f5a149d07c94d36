/*
 * Stand-in for oscP5's OscMessage (oscP5/netP5 are not served by any registry here): an address
 * pattern with the arguments and type tags that JavaOSC decoded. get() past the arguments throws.
 */
package oscP5;

import java.util.Collections;
import java.util.List;

public class OscMessage {

  String       addrPattern;
  String       typetag;
  List<Object> arguments;

  public OscMessage(String addrPattern) {
    this(addrPattern, "", Collections.emptyList());
  }

  OscMessage(String addrPattern, String typetag, List<Object> arguments) {
    this.addrPattern = addrPattern;
    this.typetag     = typetag;
    this.arguments   = arguments;
  }

  public String addrPattern() {
    return addrPattern;
  }

  public boolean checkAddrPattern(String pattern) {
    return addrPattern.equals(pattern);
  }

  public OscArgument get(int index) {
    return new OscArgument(arguments.get(index));
  }

  public String typetag() {
    return typetag;
  }
}
