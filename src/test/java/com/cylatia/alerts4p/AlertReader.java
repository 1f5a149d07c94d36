package com.cylatia.alerts4p;

/**
 * Lets the remote's tests read what its alert holds.
 */
public class AlertReader {

  public static String message(Alerts4P alert) {
    return alert.currentMsg;
  }

  public static int msLeft(Alerts4P alert) {
    return alert.endingMS - alert.millis();
  }

  public static void clear(Alerts4P alert) {
    alert.currentMsg = "";
  }
}
