/*
 * Stand-in for oscP5's OscArgument (oscP5/netP5 are not served by any registry here): one argument
 * of a received message. A value of another type throws a ClassCastException.
 */
package oscP5;

public class OscArgument {

  Object value;

  OscArgument(Object value) {
    this.value = value;
  }

  public String stringValue() {
    return (String) value;
  }

  public int intValue() {
    return (Integer) value;
  }
}
