/*
 * Runs a touch remote control sketch: a two-page grid of keys (letters with ?, -, + and SP on page
 * 1; F-keys, digits and arrows on page 2) sends OSC messages named after the key to the network.
 * setup() sizes the window, opens the OSC listener, configures the alert box and builds every
 * button, and the buttons must exist before any drawing or enabling. oscEvent() updates the title,
 * credits, enabled keys, help items and alerts. Each received message also clears the waiting flag
 * and stamps the time, and draw() uses those to choose the waiting screen, the help screen or the
 * current page. mousePressed() first tries the control buttons and then sends the key under the
 * pointer, but only if it is enabled.
 */
package com.cylatia.androidremote4p;

import com.cylatia.alerts4p.Alerts4P;

import java.util.ArrayList;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;

/**
 * Each button constant is a pixel size or a count, and the timeout is in milliseconds; the button
 * size rounds 85.8 up to 86 px.
 */
public class AndroidRemote4P extends PApplet {

  // CONSTANTS
  static final int    BUTTON_HEIGHT              = (int)(85.8f + 0.5f),
                      BUTTON_SPACE               = 12,
                      BUTTON_WIDTH               = (int)(85.8f + 0.5f),
                      CONNECTION_TIMEOUT         = 8 * 1000,
                      CONTROL_BUTTON_WIDTH       = 136,
                      NR_OF_BUTTONS_PER_ROW      = 6,
                      NR_OF_PAGES                = 2;

  static final String RELEASE_DATE              = "08/19/2018",
                      TITLE                     = "Remote Control for Processing - v1.6",
                      VERSION                   = "v1.6",
                      CREDITS                   = "(c) 2015-" + year() + " Jan Example";

  // CLASSES
  Alerts4P            alert;
  /**
   * Both helpers are built with the sketch, but Buttons.init() must still run from setup() before
   * either is used.
   */
  Buttons             buttons                   =  new Buttons();
  Display             display                   =  new Display();

  // OSC
  NetAddress          allDevices;
  OscP5               oscP5;
  /**
   * The same port is used to listen for messages and as the destination port of every message
   * sent.
   */
  int                 OSCPort                   =  12000;

  // VARIABLE
  boolean             showHelpScreen            =  false,
                      debug                     =  false;
  /**
   * These start as the built-in strings and are replaced by the first two arguments of each
   * /identity message.
   */
  String              title                     =  TITLE,
                      credits                   =  CREDITS;
  /**
   * All of these are created in Buttons.init(), so they stay null until setup() has run it.
   */
  Button              btnABC123,
                      btnBack,
                      btnCase,
                      btnHelp,
                      btnMinus,
                      btnPlus,
                      btnQuestionMark,
                      btnSpace;
  /**
   * Page 1 holds the 26 letter keys and page 2 holds the F-keys, digits, blanks and arrows, each
   * list in grid order.
   */
  ArrayList<Button>   alButtons1                =  new ArrayList<Button>();
  ArrayList<Button>   alButtons2                =  new ArrayList<Button>();
  String              strEnabledButtons         =  "";
  /**
   * Holds every entry of the last enabled list received, "ALL" included, and is emptied by
   * disableAll().
   */
  ArrayList<String>   alEnabledButtons          =  new ArrayList<String>();

  int                 wDiv2,
                      hDiv2;

  String[]            arrHelpItems              =  null;

  /**
   * Index of the first letter in alButtons1; it is 0, since the list is still empty when init()
   * sets it.
   */
  int                 lettersStart              =  0;

  /**
   * Only 1 and 2 occur; the NUM/123/ABC button cycles between them.
   */
  int                 currentPage               =  1;
  String              currentCase               =  "UPPER";

  // COLORS
  int                 colorStdButton            =   color(255),
                      colorStdButtonOver        =   color(255, 0, 0),
                      colorButtonDisabled       =   color(120),
                      colorCtrlButton           =   color(248),
                      colorCtrlButtonOver       =   color(0, 255, 0);

  // ALERTS
  int                 lastMsgMS                 =   millis();
  /**
   * True until the first message arrives, and again whenever no message has come for longer than
   * the timeout.
   */
  boolean             waiting                   =   true;

  /*************************************************************************************************
   * SETTINGS AND SETUP
   */
  public void settings() {
    size(600, 800);
  }

  public void setup() {
    // A right shift by one halves the size: 300 and 400 for the 600 x 800 window.
    wDiv2  = width  >> 1;
    hDiv2  = height >> 1;
    orientation(PORTRAIT);
    initOSC();
    // The alert is centred horizontally, with its y at 663, just above the control buttons.
    alert = new Alerts4P(this, wDiv2, height - 137);
    alert.setTextSize(28);
    alert.setBgColor(color(255, 255, 0, 220));
    alert.setRectRadius(20);
    buttons.init();
  }

  /************************************************************************************************
   * BUTTONS
   */
  public class Button {

    // VARIABLES
    int     x, y, w, h, c, cOver, txtSize = 26;
    String  txt, msgToSend;
    /**
     * Standard buttons stay disabled until an /identity message enables them, and a disabled
     * button sends nothing.
     */
    boolean enabled = false;

    // CONSTRUCTOR
    Button(int _x, int _y, int _w, int _h, int _c, int _cOver, String _txt, String _msgToSend) {
      x         = _x;
      y         = _y;
      w         = _w;
      h         = _h;
      c         = _c;
      cOver     = _cOver;
      txt       = _txt;
      msgToSend = _msgToSend;
    }

    // METHODS
    public void disable() {
      enabled = false;
    }

    public void display() {
      // A button with empty text is not drawn but still takes a cell in the grid.
      if (!txt.equals("")) {
        pushStyle();
        textAlign(CENTER);
        // The pressed colour is shown while the pointer holds the button, even if it is disabled.
        if (mouseOver() && mousePressed) {
          fill(cOver);
        } else {
          if (!enabled) {
            fill(colorButtonDisabled);
          } else {
            fill(c);
          }
        }
        stroke(100);
        strokeWeight(2);
        rect(x, y, w, h, 10);
        fill(0);
        textSize(txtSize);
        // Text is centred on the button; with h = 86 and size 26 the baseline sits 43 + 13 = 56 px
        // below the top.
        text(txt, x + (w >> 1), y + (h >> 1) + (txtSize >> 1));
        popStyle();
      }
    }

    public void enable() {
      enabled = true;
    }

    /**
     * Edges count as inside; grid neighbours are 12 px apart, so one point never lies in two grid
     * buttons.
     */
    public boolean mouseOver() {
      return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }
  }

  public class Buttons {

    // CONSTRUCTOR
    Buttons() { }

    // METHODS
    private Button controlButton(int x, int y, String txt) {
      // Control buttons are always enabled and carry no message; their presses are handled by
      // controlButtonPressed().
      Button button = new Button(x, y, CONTROL_BUTTON_WIDTH, BUTTON_HEIGHT, colorCtrlButton, colorCtrlButtonOver, txt, "");
      button.enable();
      return button;
    }

    private void disableAll() {
      alEnabledButtons = new ArrayList<String>();
      for (int i = 0; i < alButtons1.size(); i++) {
        alButtons1.get(i).disable();
      }
      for (int i = 0; i < alButtons2.size(); i++) {
        alButtons2.get(i).disable();
      }
      btnQuestionMark.disable();
      btnMinus.disable();
      btnPlus.disable();
      btnSpace.disable();
    }

    /**
     * Lays buttons out six to a row. Column n gets x = 12n + 86(n - 1), so columns 1 to 3 are at
     * 12, 110 and 208; row 1 is at y = 12 + 134 = 146, and each later row is 98 px lower.
     */
    private void positionButtons(ArrayList<Button> alButtons) {
      int iX      = 1,
          iY      = 1;

      for (int i = 0; i < alButtons.size(); i++) {
        alButtons.get(i).x = (iX * BUTTON_SPACE) + ((iX - 1) * BUTTON_WIDTH);
        alButtons.get(i).y = (iY * BUTTON_SPACE) + ((iY - 1) * BUTTON_HEIGHT) + 134;
        iX++;
        if (iX > NR_OF_BUTTONS_PER_ROW) {
          iY++;
          iX = 1;
        }
      }
    }

    private Button standardButton(String txt, String msgToSend) {
      return new Button(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, colorStdButton, colorStdButtonOver, txt, msgToSend);
    }

    private Button standardButton(int x, int y, String txt, String msgToSend) {
      return new Button(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, colorStdButton, colorStdButtonOver, txt, msgToSend);
    }

    /**
     * Every page key is disabled first, then it is enabled if the list starts with "ALL" or names
     * its current text. Control buttons are not affected.
     */
    public void enableReceivedButtons(String receivedButtons) {
      boolean allEnabled       = false;
      // "ALL" is recognised only as the first entry, as in "ALL" or "ALL,x".
      String[] str             = split(receivedButtons, ',');

      // Clears the enabled list, the two page lists and ?, -, + and SP before the new set is applied.
      buttons.disableAll();

      if (str[0].equals("ALL")) {
        allEnabled = true;
      }

      for (int i = 0; i < str.length; i++) {
        alEnabledButtons.add(str[i]);
      }

      // Matching is exact and case-sensitive against the text shown now, so after switching to
      // lower case the list must name "a" rather than "A".
      for (int i = 0; i < alButtons1.size(); i++) {
        if (allEnabled) {
          alButtons1.get(i).enable();
        } else
          if (alEnabledButtons.contains(alButtons1.get(i).txt)) {
            alButtons1.get(i).enable();
          }
      }
      if (allEnabled) {
        btnQuestionMark.enable();
      } else
        if (alEnabledButtons.contains(btnQuestionMark.txt)) {
          btnQuestionMark.enable();
        }
      if (allEnabled) {
        btnMinus.enable();
      } else
        if (alEnabledButtons.contains(btnMinus.txt)) {
          btnMinus.enable();
        }
      if (allEnabled) {
        btnPlus.enable();
      } else
        if (alEnabledButtons.contains(btnPlus.txt)) {
          btnPlus.enable();
        }
      if (allEnabled) {
        btnSpace.enable();
      } else
        if (alEnabledButtons.contains(btnSpace.txt)) {
          btnSpace.enable();
        }
      for (int i = 0; i < alButtons2.size(); i++) {
        if (allEnabled) {
          alButtons2.get(i).enable();
        } else
          if (alEnabledButtons.contains(alButtons2.get(i).txt)) {
            alButtons2.get(i).enable();
          }
      }
    }

    public void init() {

      // 26 BUTTONS FOR A..Z
      lettersStart = alButtons1.size();
      // Loops over the character codes of A to Z and sends "/A" to "/Z".
      for (int i = 'A'; i <= 'Z'; i++) {
        alButtons1.add(standardButton(str(parseChar(i)), "/" + parseChar(i)));
      }
      // f1..f12
      for (int i = 1; i <= 12; i++) {
        // Page 2 fills in order: F1 to F12 take rows 1 and 2, 0 to 5 row 3, and 6 to 9 the first
        // four cells of row 4.
        alButtons2.add(standardButton("F" + i, "/F" + i));
      }
      // 0..9
      for (int i = 0; i < 10; i++) {
        alButtons2.add(standardButton(str(i), "/" + i));
      }
      // empty
      for (int i = 0; i < 2; i++) {
        // Two blank buttons finish row 4, so the four arrow keys start row 5.
        alButtons2.add(standardButton("", ""));
      }
      // arrow_left, up, dn and right
      alButtons2.add(standardButton("<", "/LEFT"));
      alButtons2.add(standardButton("UP", "/UP"));
      alButtons2.add(standardButton("DN", "/DOWN"));
      alButtons2.add(standardButton(">", "/RIGHT"));

      // CONTROL BUTTONS
      btnABC123      = controlButton(10, height - BUTTON_HEIGHT - BUTTON_SPACE, "NUM"    );
      // Both sit on the bottom row at y = 800 - 86 - 12 = 702, with NUM at the left and the case
      // button at x = 452.
      btnCase        = controlButton(width - CONTROL_BUTTON_WIDTH - BUTTON_SPACE, height - BUTTON_HEIGHT - BUTTON_SPACE, "lower");
      // Help and Back share one position. Help is drawn on the pages once help items were received
      // and Back on the help screen, and Back is checked first while the help screen is open.
      btnHelp        = controlButton((width - CONTROL_BUTTON_WIDTH) >> 1, height - BUTTON_HEIGHT - BUTTON_SPACE, "HELP" );
      btnBack        = controlButton((width - CONTROL_BUTTON_WIDTH) >> 1, height - BUTTON_HEIGHT - BUTTON_SPACE, "BACK" );

      // POSITION OF BUTTONS
      positionButtons(alButtons1);
      positionButtons(alButtons2);

      // The 26 letters fill four rows and leave Y and Z in columns 1 and 2 of row 5. Adding
      // 86 + 12 = 98 to Z's x of 110 gives 208, column 3, so ?, -, + and SP fill the rest of
      // that row.
      int x      = alButtons1.get(alButtons1.size() - 1).x + BUTTON_WIDTH + BUTTON_SPACE,
          y      = alButtons1.get(alButtons1.size() - 1).y;
      // SP ends at 208 + 3 * 98 + 86 = 588, the same right edge as column 6.
      btnQuestionMark = standardButton(x, y, "?", "/?");
      x += (BUTTON_WIDTH  + BUTTON_SPACE);
      btnMinus        = standardButton(x, y, "-", "/-");
      x += (BUTTON_WIDTH  + BUTTON_SPACE);
      btnPlus         = standardButton(x, y, "+", "/+");
      x += (BUTTON_WIDTH  + BUTTON_SPACE);
      btnSpace        = standardButton(x, y, "SP", "/SPACE");
    }
  }

  /************************************************************************************************
   * DISPLAY
   */
  public class Display {

    // CONSTRUCTOR
    Display() { }

    // METHOD
    public void header() {
      pushStyle();
      textAlign(CENTER);
      fill(255);
      textSize(26);
      text(title, wDiv2, 50);
      textSize(20);
      text(credits, wDiv2, 84);
      popStyle();
    }

    /**
     * Each help line is centred and drawn 36 px below the one before; for example, the third line
     * is at y = 150 + 2 * 36 = 222.
     */
    public void helpScreen() {
      pushStyle();
      background(100);
      textAlign(CENTER);
      textSize(24);
      fill(255, 255, 0);
      int y = 150;
      if (arrHelpItems != null) {
        for (int i = 0; i < arrHelpItems.length; i++) {
          // An entry starting with "~" draws a separator; any other entry is split as
          // "key|description", and one without "|" is drawn as it is. Lines are 36 px apart,
          // starting at y = 150.
          if (arrHelpItems[i].startsWith("~")) {
            text("~~~~~", wDiv2, y);
          } else {
            String[] str = split(arrHelpItems[i], '|');
            // For example, "F1|Start" is drawn as "[F1] Start", and text after a second "|" is
            // dropped.
            text(str.length > 1 ? "[" + str[0] + "] " + str[1] : str[0], wDiv2, y);
          }
          y += 36;
        }
      }
      btnBack.display();
      header();
      popStyle();
    }

    /**
     * Page 1 also draws the four extra keys, and both pages draw the control buttons and the
     * header last.
     */
    public void page(int page) {
      if (page == 1) {
        background(100);
        for (int i = 0; i < alButtons1.size(); i++) {
          alButtons1.get(i).display();
        }
        btnQuestionMark.display();
        btnMinus.display();
        btnPlus.display();
        btnSpace.display();
      } else if (page == 2) {
        background(100);
        for (int i = 0; i < alButtons2.size(); i++) {
          alButtons2.get(i).display();
        }
      }
      btnCase.display();
      btnABC123.display();
      // Help appears only after an /inithelp message with at least one item.
      if (arrHelpItems != null && arrHelpItems.length > 0) {
        btnHelp.display();
      }
      header();
    }

    public void waitingScreen() {
      pushStyle();
      background(120);
      header();
      textAlign(CENTER);
      textSize(36);
      fill(0);
      text("Waiting for connection...", wDiv2, hDiv2);
      popStyle();
    }

  }

  /***********************************************************************************************************************************************
   * PROCESSING METHODS
   */
  public boolean controlButtonPressed() {
    // Back is tested only while the help screen is shown, and because it shares Help's position it
    // wins there. Otherwise the first control button under the pointer handles the press.
    boolean handled = false;
    if (showHelpScreen && btnBack.mouseOver()) {
      showHelpScreen = false;
      handled        = true;
    } else if (btnHelp.mouseOver() && arrHelpItems != null && arrHelpItems.length > 0) {
      showHelpScreen = true;
      handled        = true;

    } else if (btnABC123.mouseOver()) {
      // With two pages, counting down turns 1 into 0, which wraps to 2, and turns 2 into 1.
      currentPage--;
      if (currentPage < 1) {
        currentPage = NR_OF_PAGES;
      }
      if (currentPage == 1) {
        // The label names the other page; before the first press it still reads NUM.
        btnABC123.txt = "123";
      } else {
        btnABC123.txt = "ABC";
      }
      handled = true;

    } else if (btnCase.mouseOver()) {
      // Rewrites the text and message of all 26 letter keys; their enabled state is kept as it
      // was.
      if (currentCase == "UPPER") {
        currentCase = "lower";
        btnCase.txt = "UPPER";
        for (int i = lettersStart; i < lettersStart + 26; i++) {
          int j = i - lettersStart + 1;
          // The character code of '`' plus 1..26 gives 'a'..'z', and '@' plus 1..26 gives
          // 'A'..'Z'.
          alButtons1.get(i).txt      = str(parseChar(j + '`'));
          alButtons1.get(i).msgToSend = "/" + str(parseChar(j + '`'));
        }
      } else {
        currentCase = "UPPER";
        btnCase.txt = "lower";
        for (int i = lettersStart; i < lettersStart + 26; i++) {
          int j = i - lettersStart + 1;
          alButtons1.get(i).txt      = str(parseChar(j + '@'));
          alButtons1.get(i).msgToSend = "/" + str(parseChar(j + '@'));
        }
      }
      handled = true;
    }
    return handled;
  }

  public void draw() {
    // CONNECTION TIMEOUT?
    if (millis() - lastMsgMS > CONNECTION_TIMEOUT) {
      waiting = true;
    }
    // Waiting outranks help, and help outranks the pages.
    if (waiting) {
      // WAITING...
      display.waitingScreen();
    } else if (showHelpScreen) {
      // HELP
      display.helpScreen();
    } else {
      // DISPLAY CURRENT PAGE AND ALERT
      display.page(currentPage);
      // Feedback alerts are drawn only over the pages.
      alert.display();
    }
  }

  // INIT OSC ON PROVIDED PORT
  public void initOSC() {
    // Incoming messages are passed to oscEvent(), which updates fields that draw() reads.
    oscP5 = new OscP5(this, OSCPort);
    // Messages are broadcast to every host on the local network, on the same port used for
    // listening, unless the remote.address setting names another address.
    allDevices = new NetAddress(System.getProperty("remote.address", "255.255.255.255"), OSCPort);
  }

  public void mousePressed() {
    // Control buttons take priority, and only the first button under the pointer is sent. The
    // waiting screen shows no buttons, and the help screen only Back.
    if (!waiting && !controlButtonPressed() && !showHelpScreen) {
      // The extra keys are checked after the letters; they never overlap a letter, so the order
      // does not change which key is sent.
      if (currentPage == 1) {
        for (int i = 0; i < alButtons1.size(); i++) {
          if (alButtons1.get(i).mouseOver()) {
            sendButton(alButtons1.get(i));
            return;
          }
        }
        if (btnQuestionMark.mouseOver()) {
          sendButton(btnQuestionMark);
          return;
        }
        if (btnMinus.mouseOver()) {
          sendButton(btnMinus);
          return;
        }
        if (btnPlus.mouseOver()) {
          sendButton(btnPlus);
          return;
        }
        if (btnSpace.mouseOver()) {
          sendButton(btnSpace);
          return;
        }
      } else {
        for (int i = 0; i < alButtons2.size(); i++) {
          if (alButtons2.get(i).mouseOver()) {
            sendButton(alButtons2.get(i));
            return;
          }
        }
      }
    }
  }

  // HANDLE OSC EVENTS
  public void oscEvent(OscMessage msg) {
    try {
      // Each branch reads its arguments by position, and a missing or mistyped argument throws
      // into the catch below.
      if (msg.checkAddrPattern("/feedback")) {
        // FEEDBACK
        alert.setAlert(msg.get(0).stringValue(), 2000);

      } else if (msg.checkAddrPattern("/identity")) {
        // IDENTITY
        title               = msg.get(0).stringValue();
        credits             = msg.get(1).stringValue();
        // A comma-separated list of key texts, or "ALL" first, applied straight away.
        strEnabledButtons   = msg.get(2).stringValue();
        buttons.enableReceivedButtons(strEnabledButtons);

      } else if (msg.checkAddrPattern("/inithelp")) {
        // INIT HELP
        int arrCount = msg.get(0).intValue();
        // The typetag includes the count itself, so with "iss" the count may be at most 2.
        if (arrCount < 0 || arrCount > msg.typetag().length() - 1) {
          throw new IllegalArgumentException("inithelp count " + arrCount);
        }
        // Filled before draw() sees it, as draw() runs on another thread and the message may fail.
        String[] arrItems = new String[arrCount];
        for (int i = 1; i <= arrCount; i++) {
          arrItems[i - 1] = msg.get(i).stringValue();
        }
        arrHelpItems = arrItems;
      } else {
        // DEBUG
        if (debug) {
          String tt = msg.typetag(),
                 m  = "";
          // Builds a space-separated list of the string and int arguments; float arguments are
          // skipped, but the index still advances past them.
          for (int i = 0; i < tt.length(); i++) {
            if (!m.equals("")) {
              m += " ";
            }
            if (tt.substring(i, i + 1).equals("s")) {
              m += msg.get(i).stringValue();
            } else if (tt.substring(i, i + 1).equals("i")) {
              m += msg.get(i).intValue();
            } else if (tt.substring(i, i + 1).equals("f")) {
              // FLOAT VALUES ARE NOT SHOWN
            }
          }
          alert.setAlert(msg.addrPattern() + " - " + m, 5000);
        }
      }
      // Reached for every address, unknown ones included, but only when no exception was thrown.
      waiting = false;
      // IMPORTANT: remember the time the last message was received!
      lastMsgMS = millis();
    }
    catch (Exception e) {
      // An exception skips the time stamp, so malformed messages alone cannot keep the connection
      // alive.
      alert.setAlert("Exception feedback " + e);
    }
  }

  public void sendButton(Button button) {
    // Disabled keys send nothing and show no confirmation dot.
    if (button.enabled) {
      sendMessage(button.msgToSend);
    }
  }

  public void sendMessage(String msg) {
    try {
      // The message has an address only, such as "/A" or "/SPACE", and no arguments.
      oscP5.send(new OscMessage(msg), allDevices);
    }
    catch (Exception ex) {
      println("(android_remote_control) Exception in interface::sendMessage: " + ex.toString() );
      return;
    }
    // Drawn only for a message that went out. This dot is drawn outside draw(), so the next
    // frame's background() clears it and it only flashes.
    fill(0, 255, 0);
    // A green dot of 30 px diameter, drawn to the left of the title.
    ellipse(30, 38, 30, 30);
  }

}
