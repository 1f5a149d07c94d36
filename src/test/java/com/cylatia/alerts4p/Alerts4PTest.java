/*
 * Checks an alert by the pixels of one shared sketch that draws it on black every frame and keeps
 * a copy of the result. Alerts made by clocked() or the inline subclasses take millis() from the
 * static now, so a test sets now and then reads a frame to decide whether the alert has run out.
 * frame() waits for a frame begun after each change, and box() measures the drawn box by walking
 * over non-black pixels.
 */
package com.cylatia.alerts4p;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;

/**
 * Runs a sketch under Xvfb that draws an alert on black each frame, and reads its pixels. The
 * alerts here take their time from a clock that the test sets.
 */
class Alerts4PTest {

  /**
   * The test thread writes this and the sketch thread reads it in millis() while drawing, hence
   * volatile.
   */
  static volatile int now;

  static class AlertSketch extends PApplet {
    volatile Alerts4P alert;
    volatile int[]    shown;
    volatile float[]  styleAfter;

    public void settings() {
      size(400, 300);
    }

    /**
     * Sets a known style before display() and records it after, so a test can check that the alert
     * restores the sketch's style; the pixels are cloned so later frames don't change a copy a
     * test is reading.
     */
    public void draw() {
      background(0);
      fill(10, 20, 30);
      stroke(40);
      strokeWeight(3);
      textSize(11);
      if (alert != null) alert.display();
      styleAfter = new float[] { g.fillColor, g.strokeColor, g.strokeWeight, g.textSize };
      loadPixels();
      shown = pixels.clone();
    }
  }

  static AlertSketch sketch;

  @BeforeAll
  static void start() {
    sketch = new AlertSketch();
    PApplet.runSketch(new String[] { AlertSketch.class.getName() }, sketch);
    while (sketch.shown == null) Thread.yield();
  }

  static Alerts4P show(Supplier<Alerts4P> alertAt) {
    Alerts4P alert = alertAt.get();
    alert.setBgColor(sketch.color(0, 0, 255));
    alert.setTextColor(sketch.color(255, 255, 0));
    alert.setStrokeWeight(0);
    alert.setAlert("Hello");
    sketch.alert = alert;
    return alert;
  }

  static Alerts4P clocked(int x, int y) {
    return new Alerts4P(sketch, x, y) { public int millis() { return now; } };
  }

  static int[] frame() {
    // The frame in progress when a test changes the alert or now may have started before the
    // change; the frame after it starts later.
    int target = sketch.frameCount + 2;
    while (sketch.frameCount < target) Thread.yield();
    return sketch.shown;
  }

  static int pixel(int x, int y) {
    return frame()[y * sketch.width + x] & 0xFFFFFF;
  }

  // Top, bottom, left and right of what is drawn through (x, y).
  static int[] box(int x, int y) {
    // Bounds are inclusive, and (x, y) must lie inside the box, or the walk measures background.
    int[] p = frame();
    int top = y, bottom = y, left = x, right = x, w = sketch.width;
    while (top > 0 && (p[(top - 1) * w + x] & 0xFFFFFF) != 0) top--;
    while (bottom < sketch.height - 1 && (p[(bottom + 1) * w + x] & 0xFFFFFF) != 0) bottom++;
    while (left > 0 && (p[y * w + left - 1] & 0xFFFFFF) != 0) left--;
    while (right < w - 1 && (p[y * w + right + 1] & 0xFFFFFF) != 0) right++;
    return new int[] { top, bottom, left, right };
  }

  @Test
  void timedAlertShowsUpToTheLastMillisecondOfItsDuration() {
    // Set at 1000, the alert is expected at 2500 and gone at 2501: 1500 ms, including the last
    // millisecond. setDuration(300) at 2501 ends it at 2801, so 2802 is blank; the 50 ms alert set
    // at 2802 ends at 2852, so 2851 still shows.
    now = 1000;
    Alerts4P alert = show(() -> clocked(200, 150));
    now = 2500;
    assertEquals(0x0000FF, pixel(200, 140));
    now = 2501;
    assertEquals(0, pixel(200, 140));

    alert.setDuration(300);
    alert.setAlert("Again");
    now = 2802;
    assertEquals(0, pixel(200, 140));
    alert.setAlert("For 50 ms", 50);
    now = 2851;
    assertEquals(0x0000FF, pixel(200, 140));
  }

  @Test
  void boxIsTextSizePlus16HighAndTextWidthPlusSpacingWide() {
    now = 0;
    Alerts4P alert = show(() -> clocked(200, 150));
    // Height is bottom minus top plus one; 40 is the text size, taken as 24 by default, plus 16.
    // The halves around x = 200 may differ by one pixel.
    int[] small = box(200, 135);
    assertEquals(24 + 16, small[1] - small[0] + 1);
    assertEquals(200 - small[2], small[3] + 1 - 200, 1);

    alert.setTextSize(40);
    int[] large = box(200, 135);
    assertEquals(40 + 16, large[1] - large[0] + 1);

    // A spacing of 60 should widen the box by 40 over the default one, which takes the default
    // spacing as 20.
    show(() -> new Alerts4P(sketch, 24, 60, 0, 0, 0) { public int millis() { return now; } });
    int[] wider = box(200, 135);
    assertEquals(40, (wider[3] - wider[2]) - (small[3] - small[2]), 1);
  }

  @Test
  void constructorsPlaceAndStyleTheAlert() {
    now = 0;
    show(() -> new Alerts4P(sketch) { public int millis() { return now; } });
    // With no position the 40-row box spans rows 130 to 169, centred on 150, half the window
    // height.
    assertArrayEquals(new int[] { 130, 169 }, java.util.Arrays.copyOf(box(200, 135), 2));

    show(() -> clocked(100, 60));
    assertArrayEquals(new int[] { 40, 79 }, java.util.Arrays.copyOf(box(100, 45), 2));

    Alerts4P custom = new Alerts4P(sketch, 30, 20, sketch.color(255, 0, 0), sketch.color(0, 255, 0), 12) {
      public int millis() { return now; }
    };
    custom.setStrokeWeight(0);
    custom.setAlert("W");
    sketch.alert = custom;
    // Text size 30 gives 46 rows; the top-left corner stays black because of the radius of 12,
    // while one pixel inside the left edge is the green fill.
    int[] b = box(200, 128);
    assertEquals(30 + 16, b[1] - b[0] + 1);
    assertEquals(0x00FF00, pixel(b[2] + 1, 150));
    assertEquals(0, pixel(b[2], b[0]), "rounded corner");
    assertTrue(redPixels() > 0);
  }

  @Test
  void disabledAlertsDrawNothingUntilEnabled() {
    now = 0;
    Alerts4P alert = show(() -> clocked(200, 150));
    alert.disableAlerts();
    assertEquals(0, pixel(200, 140));
    alert.enableAlerts();
    assertEquals(0x0000FF, pixel(200, 140));
  }

  @Test
  void styleSettersChangeTheBoxAndLeaveTheSketchStyle() {
    now = 0;
    Alerts4P alert = show(() -> clocked(200, 150));
    alert.setStrokeWeight(4);
    alert.setStrokeColor(sketch.color(255, 0, 0));
    int[] b = box(200, 140);
    assertEquals(0xFF0000, pixel(200, b[0] + 1));
    alert.setStrokeWeight(0);
    b = box(200, 140);
    assertEquals(0x0000FF, pixel(200, b[0]));

    alert.setRectRadius(0);
    assertEquals(0x0000FF, pixel(b[2], b[0]));
    alert.setOpacity(255);
    assertEquals(0xFFFFFF, pixel(b[2], b[0]));
    alert.setTextColor(sketch.color(255, 0, 0));
    assertTrue(redPixels() > 0);

    // The style set in draw() must come through display() unchanged.
    assertArrayEquals(new float[] { sketch.color(10, 20, 30), sketch.color(40), 3, 11 }, sketch.styleAfter);
  }

  @Test
  void versionPrintsVersionAndReleaseDate() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      new Alerts4P(sketch).version();
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().startsWith("Alerts4P v1.0 [07/10/2018]"), printed.toString());
  }

  static int redPixels() {
    int count = 0;
    for (int p : frame()) {
      if ((p & 0xFFFFFF) == 0xFF0000) count++;
    }
    return count;
  }
}
