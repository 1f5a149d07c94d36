package com.cylatia.alerts4p;

import processing.core.PApplet;

public class Alerts4P extends PApplet {

  String version     = "1.0";
  String releaseDate = "07/10/2018";

  /***********************************************************************************************************************************************
   *  VARIABLES
   */
  boolean hideAlerts       = false;
  String  currentMsg       = "";
  int     endingMS         = 0;
  int     textSize         = 24;
  /**
   * Box height is always text size plus 16 px of padding; the custom constructor and setTextSize
   * keep this rule, so 24 gives 40.
   */
  int     boxHeight        = textSize + 16;
  int     horSpacing       = 20;
  int     txtColor         = color(  0);
  int     bgColor          = color(255, 220);
  int     strokeColor      = color(140);
  int     strokeWeight     = 1;
  int     rectRadius       = 10;
  int     duration         = 1500;

  PApplet app;
  int     xPos;
  int     yPos;

  /***********************************************************************************************************************************************
   *  METHODS
   */
  // CONSTRUCTOR WITH PROVIDED PAPPLET
  public Alerts4P(PApplet app) {
    this.app = app;
    xPos     = this.app.width  >> 1;
    yPos     = this.app.height >> 1;
  }

  // CONSTRUCTOR WITH PROVIDED PAPPLET AND POSITION ON SCREEN
  public Alerts4P(PApplet app, int xPos, int yPos) {
    this.app  = app;
    this.xPos = xPos;
    this.yPos = yPos;
  }

  // CONSTRUCTOR WITH PROVIDED PAPPLET AND CUSTOM VALUES
  public Alerts4P(PApplet app, int textSize, int horSpacing, int txtColor, int bgColor, int rectRadius) {
    this.app        = app;
    this.xPos       = this.app.width  >> 1;
    this.yPos       = this.app.height >> 1;
    this.textSize   = textSize;
    this.boxHeight  = this.textSize + 16;
    this.horSpacing = horSpacing;
    this.txtColor   = txtColor;
    this.bgColor    = bgColor;
    this.rectRadius = rectRadius;
  }

  // DISABLE ALERTS
  public void disableAlerts() {
    hideAlerts = true;
  }

  // DISPLAY ALERT
  public void display() {
    // setAlert and this check both use this object's own millis(), so an alert stays visible up to
    // and including endingMS.
    if (!hideAlerts && millis() <= endingMS) {
      app.pushStyle();
      app.rectMode(CORNER);
      app.textAlign(CENTER);
      app.textSize(textSize);
      app.fill(bgColor);
      if (strokeWeight == 0) {
        app.noStroke();
      } else {
        app.strokeWeight(strokeWeight);
        app.stroke(strokeColor);
      }
      int currentMsgWidth = (int)app.textWidth(currentMsg);
      // The + is applied before >>, so the box's left edge sits half of (text width + spacing)
      // left of xPos. A 100 px message with spacing 20 gives a 120 px box starting at xPos - 60.
      app.rect(xPos - (horSpacing + currentMsgWidth >> 1), yPos - (boxHeight >> 1), currentMsgWidth + horSpacing, boxHeight, rectRadius);
      app.fill(txtColor);
      // textAlign(CENTER) centres only horizontally, so the baseline is moved down by half the
      // size minus an eighth. At size 24 that is 12 - 3 = 9 px below yPos.
      app.text(currentMsg, xPos, yPos + (textSize >> 1) - (textSize >> 3));
      app.popStyle();
    }
  }

  // ENABLE ALERTS
  public void enableAlerts() {
    hideAlerts = false;
  }

  // SET CURRENT ALERT/MESSAGE - DURATION AS CLASS VARIABLE
  public void setAlert(String msg) {
    currentMsg = msg;
    // The duration is read now, so a later setDuration does not change an alert that is already
    // showing.
    endingMS   = millis() + duration;
  }

  // SET CURRENT ALERT/MESSAGE WITH PROVIDED DURATION - USED INSTEAD OF THE DURATION CLASS VARIABLE
  public void setAlert(String msg, int durationInMS) {
    currentMsg = msg;
    endingMS   = millis() + durationInMS;
  }

  // SET BACKGROUND COLOR
  public void setBgColor(int _c) {
    bgColor = _c;
  }

  // SET DURATION
  public void setDuration(int _duration) {
    duration = _duration;
  }

  // SET OPACITY OF BACKGROUND COLOR
  public void setOpacity(int opacity) {
    // Replaces any earlier background colour with white at the given alpha.
    bgColor = color(255, opacity);
  }

  // SET RECTANGLE RADIUS
  public void setRectRadius(int _r) {
    rectRadius = _r;
  }

  // SET STROKE COLOR
  public void setStrokeColor(int _c) {
    strokeColor = _c;
  }

  // SET STROKE WEIGHT
  public void setStrokeWeight(int sw) {
    strokeWeight = sw;
  }

  // SET TEXT COLOR
  public void setTextColor(int _c) {
    txtColor = _c;
  }

  // SET TEXT SIZE
  public void setTextSize(int _textSize) {
    textSize  = _textSize;
    boxHeight = textSize + 16;
  }

  // VERSION INFO
  public void version() {
    System.out.println("Alerts4P v" + version + " [" + releaseDate + "], by Jan Example (author.example)\n");
  }

}
