/*
 * Drives the running remote from outside: OSC messages reach it through toRemote, and its
 * allDevices address points at the test's own socket, so each press it sends can be read back with
 * received(). Presses are posted as mouse events at a button's centre, and the helpers then wait
 * for frames, since the sketch handles them on its own thread. Before each test the remote returns
 * to page one with all buttons enabled and the socket is drained, so tests don't depend on one
 * another.
 */
package com.cylatia.androidremote4p;

import static org.junit.jupiter.api.Assertions.*;

import com.cylatia.alerts4p.AlertReader;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.transport.OSCPortOut;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import netP5.NetAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Runs the remote as Processing's launcher does (its window under Xvfb), plays the controlled
 * sketch over UDP on port 12000, and reads what a press sends on a socket of its own.
 */
class AndroidRemote4PTest {

  static AndroidRemote4P sketch;
  static DatagramSocket  controlled;
  static OSCPortOut      toRemote;
  static int             backgroundAtStart;

  @BeforeAll
  static void start() throws Exception {
    sketch = new AndroidRemote4P();
    PApplet.runSketch(new String[] { AndroidRemote4P.class.getName() }, sketch);
    // Read before any message arrives, while the remote still shows its waiting screen.
    await(() -> sketch.frameCount > 2);
    backgroundAtStart = background();
    // An ephemeral loopback port with a 500 ms timeout, so received() returns null instead of
    // blocking when a press sends nothing.
    controlled = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    controlled.setSoTimeout(500);
    sketch.allDevices = new NetAddress("127.0.0.1", controlled.getLocalPort());
    toRemote = new OSCPortOut(InetAddress.getLoopbackAddress(), 12000);
  }

  @BeforeEach
  void pageOneAllEnabled() throws Exception {
    sketch.currentPage    = 1;
    sketch.showHelpScreen = false;
    // Clearing the title first means the wait below passes only once this identity is handled, not
    // on a title left by an earlier test.
    sketch.title          = "";
    send("/identity", "Game", "by me", "ALL");
    await(() -> sketch.title.equals("Game"));
    // Puts the letters in the case the tests start from, then drains press packets until one read
    // times out.
    if (sketch.currentCase != "UPPER") press(sketch.btnCase);
    while (received() != null);
  }

  @Test
  void waitingScreenAtStartAndAfterTimeout() throws Exception {
    assertEquals(120, backgroundAtStart);
    // Backdating the last message one millisecond past CONNECTION_TIMEOUT brings back the waiting
    // screen (grey 120), where a press sends nothing; any message ends it (grey 100), and a last
    // message 3000 ms inside the timeout keeps it ended.
    sketch.lastMsgMS = sketch.millis() - AndroidRemote4P.CONNECTION_TIMEOUT - 1;
    await(() -> sketch.waiting && background() == 120);
    press(letter('A'));
    assertNull(received());
    send("/anything");
    await(() -> !sketch.waiting && background() == 100);
    sketch.lastMsgMS = sketch.millis() - AndroidRemote4P.CONNECTION_TIMEOUT + 3000;
    frames(3);
    assertFalse(sketch.waiting);
  }

  @Test
  void identitySetsHeaderAndEnablesListedButtonsOnly() throws Exception {
    // Only the listed labels are enabled: A, F1 (the first page-two button) and ?; inside its
    // corner an enabled button reads 255 and a disabled one 120. A second identity replaces the
    // set rather than adding to it.
    send("/identity", "Space Game", "(c) someone", "A,F1,?");
    await(() -> sketch.title.equals("Space Game"));
    assertEquals("(c) someone", sketch.credits);
    frames(2);
    assertEquals(255, pixel(letter('A')));
    assertEquals(120, pixel(letter('B')));
    assertTrue(sketch.alButtons2.get(0).enabled);
    assertTrue(sketch.btnQuestionMark.enabled);
    assertFalse(sketch.btnMinus.enabled || sketch.btnPlus.enabled || sketch.btnSpace.enabled);

    send("/identity", "Space Game", "(c) someone", "B");
    await(() -> letter('B').enabled);
    assertFalse(letter('A').enabled || sketch.alButtons2.get(0).enabled || sketch.btnQuestionMark.enabled);
  }

  @Test
  void allOnlyAsFirstEntryAndLabelsMatchExactly() throws Exception {
    // ALL counts only as the first entry; later, it matches no button, nor do b and all, so labels
    // compare exactly, case included.
    send("/identity", "t", "c", "A,ALL,b,all");
    await(() -> !sketch.btnSpace.enabled);
    assertTrue(letter('A').enabled);
    assertFalse(letter('B').enabled || letter('L').enabled);

    send("/identity", "t", "c", "ALL,A");
    await(() -> letter('L').enabled && sketch.btnSpace.enabled && sketch.alButtons2.get(27).enabled);
  }

  @Test
  void pressOnEnabledButtonSendsItsMessage() throws Exception {
    press(letter('Q'));
    assertEquals("/Q", received());
    press(sketch.btnQuestionMark);
    assertEquals("/?", received());

    send("/identity", "t", "c", "Q");
    await(() -> !letter('R').enabled);
    press(letter('R'));
    assertNull(received());
  }

  @Test
  void numButtonSwitchesPagesAndNamesTheNext() throws Exception {
    // On page two the button shows the other page's name; index 11 sends /F12 and index 22 is
    // expected to send nothing.
    press(sketch.btnABC123);
    assertEquals(2, sketch.currentPage);
    assertEquals("ABC", sketch.btnABC123.txt);
    press(sketch.alButtons2.get(11));
    assertEquals("/F12", received());
    press(sketch.alButtons2.get(22));
    assertNull(received());

    press(sketch.btnABC123);
    assertEquals(1, sketch.currentPage);
    assertEquals("123", sketch.btnABC123.txt);
  }

  @Test
  void caseButtonSwitchesLetters() throws Exception {
    // Index 6 is the seventh letter, so it sends /g in lower case and /G in upper.
    press(sketch.btnCase);
    assertEquals("z", sketch.alButtons1.get(25).txt);
    assertEquals("UPPER", sketch.btnCase.txt);
    press(sketch.alButtons1.get(6));
    assertEquals("/g", received());

    press(sketch.btnCase);
    assertEquals("Z", sketch.alButtons1.get(25).txt);
    press(sketch.alButtons1.get(6));
    assertEquals("/G", received());
  }

  @Test
  void feedbackShowsForTwoSeconds() throws Exception {
    send("/feedback", "Level 2");
    await(() -> AlertReader.message(sketch.alert).equals("Level 2"));
    // The alert started when the message arrived, so some time has passed; the remainder must lie
    // above 1800 and at most 2000.
    int left = AlertReader.msLeft(sketch.alert);
    assertTrue(left > 1800 && left <= 2000, "left " + left);
    frames(2);
    int yellow = sketch.get(300, 650);
    assertTrue(sketch.red(yellow) > 200 && sketch.green(yellow) > 200 && sketch.blue(yellow) < 50);
  }

  @Test
  void helpButtonOpensHelpScreenAndBackReturns() throws Exception {
    // The count 4 covers all four strings, including one with no separator and an empty one; while
    // help shows, a letter press sends nothing.
    send("/inithelp", 4, "s|start the game", "~", "no separator", "");
    await(() -> sketch.arrHelpItems != null && sketch.arrHelpItems.length == 4);
    assertEquals("s|start the game", sketch.arrHelpItems[0]);
    press(sketch.btnHelp);
    assertTrue(sketch.showHelpScreen);
    frames(2);
    assertTrue(yellowPixelsInRow(140) > 0 && yellowPixelsInRow(212) > 0);
    press(letter('A'));
    assertNull(received());
    press(sketch.btnBack);
    assertFalse(sketch.showHelpScreen);
  }

  @Test
  void inithelpCountMayRunFromZeroToTheStringsGiven() throws Exception {
    send("/inithelp", 3, "a|one", "b|two", "c|three");
    await(() -> sketch.arrHelpItems != null && sketch.arrHelpItems.length == 3);
    send("/inithelp", 0);
    await(() -> sketch.arrHelpItems.length == 0);
  }

  @Test
  void malformedMessagesShowExceptionAndKeepWaiting() throws Exception {
    // A negative count, a count beyond the strings given, a non-string help item, and an identity
    // without its button list.
    Object[][] malformed = {
      { "/inithelp", -1, "a|one" },
      { "/inithelp", 2, "a|one" },
      { "/inithelp", 2, "a|one", 3 },
      { "/identity", "title", "credits" },
    };
    for (Object[] message : malformed) {
      AlertReader.clear(sketch.alert);
      sketch.waiting = true;
      int lastMsgMS = sketch.lastMsgMS;
      send((String) message[0], Arrays.copyOfRange(message, 1, message.length));
      await(() -> AlertReader.message(sketch.alert).startsWith("Exception feedback"));
      // Each must show the exception alert for about 1500 ms, leave the waiting screen on and keep
      // lastMsgMS, so a bad message doesn't count as contact.
      assertEquals(1500, AlertReader.msLeft(sketch.alert), 100);
      assertTrue(sketch.waiting);
      assertEquals(lastMsgMS, sketch.lastMsgMS);
    }
    // No help array may keep a null from a message that was only partly read.
    assertTrue(sketch.arrHelpItems == null || !Arrays.asList(sketch.arrHelpItems).contains(null));
  }

  @Test
  void otherMessagesKeepAliveAndShowWhenDebugging() throws Exception {
    // With debug on, an unknown message shows as address, " - " and its arguments, and still
    // counts as contact; debug is reset in finally.
    sketch.waiting = true;
    sketch.debug   = true;
    try {
      send("/score", "team", 7);
      await(() -> AlertReader.message(sketch.alert).equals("/score - team 7"));
      assertFalse(sketch.waiting);
    } finally {
      sketch.debug = false;
    }
  }

  // HELPERS
  static void send(String address, Object... arguments) throws Exception {
    toRemote.send(new OSCMessage(address, Arrays.asList(arguments)));
  }

  static String received() throws Exception {
    byte[] data = new byte[256];
    DatagramPacket packet = new DatagramPacket(data, data.length);
    try {
      controlled.receive(packet);
    } catch (SocketTimeoutException e) {
      return null;
    }
    // The address is the bytes before the first NUL. OSC pads a string with one to four NULs to a
    // multiple of four, so "/Q" takes 4 bytes and the type tag "," another 4, 8 in all; any
    // argument would make the packet longer.
    String address = new String(data, 0, packet.getLength()).split("\0")[0];
    // The address padded to four bytes, then a type tag string with no arguments.
    assertEquals(((address.length() >> 2) + 1) * 4 + 4, packet.getLength());
    return address;
  }

  static void press(AndroidRemote4P.Button button) {
    int x = button.x + (button.w >> 1),
        y = button.y + (button.h >> 1);
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.RELEASE, 0, x, y, PApplet.LEFT, 1));
    // postEvent queues the press and release for the sketch's thread; two frames pass so they are
    // handled before the test reads the result.
    frames(2);
  }

  static AndroidRemote4P.Button letter(char c) {
    return sketch.alButtons1.get(c - 'A');
  }

  static int pixel(AndroidRemote4P.Button button) {
    // The low byte is blue, which equals the grey level on grey pixels; 5 pixels in lands inside
    // the button.
    return sketch.get(button.x + 5, button.y + 5) & 0xFF;
  }

  static int background() {
    return sketch.get(5, 400) & 0xFF;
  }

  static int yellowPixelsInRow(int y) {
    int count = 0;
    for (int x = 0; x < sketch.width; x++) {
      if ((sketch.get(x, y) & 0xFFFFFF) == 0xFFFF00) count++;
    }
    return count;
  }

  static void frames(int n) {
    int target = sketch.frameCount + n;
    await(() -> sketch.frameCount >= target);
  }

  static void await(BooleanSupplier condition) {
    // Polls every 10 ms and fails with "timed out" after 5 s.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }
}
