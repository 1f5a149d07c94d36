package com.cylatia.alerts4p;

import processing.core.PApplet;
import processing.core.PConstants;

public class Alerts4P extends PApplet {

	PApplet app;

	String version = "1.0";
	String releaseDate = "07/10/2018";

	/***********************************************************************************************************************************************
	 *  VARIABLES
	 */
	boolean hideAlerts = false;

	String currentMsg = "";
	int endingMS = 0;
	int textSize = 24;
	/**
	 * Box height is always text size plus 16 px of padding; the custom constructor and setTextSize
	 * keep this rule, so 24 gives 40.
	 */
	int boxHeight = textSize + 16;
	int horSpacing = 20;
	int txtColor = color(0);
	int bgColor = color(255, 220);
	int strokeColor = color(140);
	int strokeWeight = 1;
	int rectRadius = 10;

	int xPos;
	int yPos;

	int duration = 1500;

	/***********************************************************************************************************************************************
	 *  METHODS
	 */
	// CONSTRUCTOR WITH PROVIDED PAPPLET
	public Alerts4P(final PApplet app) {
		this.app = app;
		// The centre is taken from the sketch size once, here, and is not updated later.
		xPos = this.app.width >> 1;
		yPos = this.app.height >> 1;
	}

	// CONSTRUCTOR WITH PROVIDED PAPPLET AND POSITION ON SCREEN
	public Alerts4P(final PApplet app, final int xPos, final int yPos) {
		this.app = app;
		this.xPos = xPos;
		this.yPos = yPos;
	}

	// CONSTRUCTOR WITH PROVIDED PAPPLET AND CUSTOM VALUES
	public Alerts4P(final PApplet app, final int textSize, final int horSpacing, final int txtColor, final int bgColor,
			final int rectRadius) {
		this.app = app;
		xPos = this.app.width >> 1;
		yPos = this.app.height >> 1;

		this.textSize = textSize;
		boxHeight = this.textSize + 16;

		this.horSpacing = horSpacing;
		this.txtColor = txtColor;
		this.bgColor = bgColor;

		this.rectRadius = rectRadius;
	}

	// DISABLE ALERTS
	public void disableAlerts() {
		hideAlerts = true;
	}

	// DISPLAY ALERT
	public void display() {
		if (hideAlerts) return;
		// setAlert and this check both use this object's own millis(), so an alert stays visible up to
		// and including endingMS.
		if (millis() > endingMS) return;

		// Restored by popStyle, so the sketch's own fill, stroke and text settings are unchanged.
		app.pushStyle();

		app.rectMode(PConstants.CORNER);
		app.textAlign(PConstants.CENTER);
		app.textSize(textSize);

		app.fill(bgColor);
		if (strokeWeight == 0) {
			app.noStroke();
		} else {
			app.strokeWeight(strokeWeight);
			app.stroke(strokeColor);
		}

		final int textW = (int) app.textWidth(currentMsg);

		// box is centered on (xPos, yPos). The + is applied before >>, so the box's left edge sits half
		// of (text width + spacing) left of xPos. A 100 px message with spacing 20 gives a 120 px box
		// starting at xPos - 60.
		app.rect(xPos - (textW + horSpacing >> 1), yPos - (boxHeight >> 1), textW + horSpacing, boxHeight, rectRadius);

		app.fill(txtColor);
		// shift the baseline down so the text sits roughly centered in the box: textAlign(CENTER)
		// centres only horizontally, so the baseline is moved down by half the size minus an eighth.
		// At size 24 that is 12 - 3 = 9 px below yPos.
		app.text(currentMsg, xPos, yPos + (textSize >> 1) - (textSize >> 3));

		app.popStyle();
	}

	// ENABLE ALERTS
	public void enableAlerts() {
		hideAlerts = false;
	}

	// SET CURRENT ALERT/MESSAGE - DURATION AS CLASS VARIABLE
	public void setAlert(final String currentMsg) {
		this.currentMsg = currentMsg;
		// The duration is read now, so a later setDuration does not change an alert that is already
		// showing.
		endingMS = millis() + duration;
	}

	// SET CURRENT ALERT/MESSAGE WITH PROVIDED DURATION - USED INSTEAD OF THE DURATION CLASS VARIABLE
	public void setAlert(final String currentMsg, final int ms) {
		this.currentMsg = currentMsg;
		endingMS = millis() + ms;
	}

	// SET BACKGROUND COLOR
	public void setBgColor(final int bgColor) {
		this.bgColor = bgColor;
	}

	// SET DURATION
	public void setDuration(final int duration) {
		this.duration = duration;
	}

	// SET OPACITY OF BACKGROUND COLOR
	/**
	 * This replaces any earlier background colour with white at the given alpha.
	 */
	public void setOpacity(final int opacity) {
		bgColor = color(255, opacity);
	}

	// SET RECTANGLE RADIUS
	public void setRectRadius(final int rectRadius) {
		this.rectRadius = rectRadius;
	}

	// SET STROKE COLOR
	public void setStrokeColor(final int strokeColor) {
		this.strokeColor = strokeColor;
	}

	// SET STROKE WEIGHT
	public void setStrokeWeight(final int strokeWeight) {
		this.strokeWeight = strokeWeight;
	}

	// SET TEXT COLOR
	public void setTextColor(final int txtColor) {
		this.txtColor = txtColor;
	}

	// SET TEXT SIZE
	public void setTextSize(final int textSize) {
		this.textSize = textSize;
		// This keeps boxHeight equal to textSize plus 16, as the constructors set it.
		boxHeight = this.textSize + 16;
	}

	// VERSION INFO
	public void version() {
		System.out.println(
				"Alerts4P v" + version + " [" + releaseDate + "], by Sam Placeholder (author.example)\n");
	}
}
