package com.cylatia.alerts4p;

import processing.core.PApplet;

/**
 * A short example of the Alerts4P library: click for an alert, press any key to disable or
 * enable alerts.
 */
public class Alerts4PExample extends PApplet {

  Alerts4P alert;
  boolean  alertsEnabled = true;

  public void settings() {
    size(400, 300);
  }

  public void setup() {
    // Centred, text size 20, 30 px spacing, white text on blue, corner radius 4.
    alert = new Alerts4P(this, 20, 30, color(255), color(0, 0, 200), 4);
    alert.setStrokeWeight(0);
    alert.version();
  }

  public void draw() {
    background(200);
    fill(0);
    text(alertsEnabled ? "Click for an alert; a key hides alerts." : "Alerts are hidden; a key shows them.", 10, 20);
    alert.display();
  }

  public void mousePressed() {
    alert.setAlert("Clicked at " + mouseX + ", " + mouseY);
  }

  public void keyPressed() {
    alertsEnabled = !alertsEnabled;
    if (alertsEnabled) {
      alert.enableAlerts();
    } else {
      alert.disableAlerts();
    }
  }
}
