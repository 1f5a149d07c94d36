package com.cylatia.alerts4p;

import processing.core.PApplet;
import processing.core.PConstants;

public class Alerts4P extends PApplet {

	PApplet app;

	String version = "1.0";
	String releaseDate = "07/10/2018";

	boolean hideAlerts = false;

	String currentMsg = "";
	int endingMS = 0;
	int textSize = 24;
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

	public Alerts4P(final PApplet app) {
		this.app = app;
		// The centre is taken from the sketch size once, here, and is not updated later.
		xPos = this.app.width >> 1;
		yPos = this.app.height >> 1;
	}

	public Alerts4P(final PApplet app, final int xPos, final int yPos) {
		this.app = app;
		this.xPos = xPos;
		this.yPos = yPos;
	}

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

	public void disableAlerts() {
		hideAlerts = true;
	}

	public void display() {
		if (hideAlerts) return;
		// The alert stays visible while millis() is at or before endingMS.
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

		// box is centered on (xPos, yPos)
		app.rect(xPos - (textW + horSpacing >> 1), yPos - (boxHeight >> 1), textW + horSpacing, boxHeight, rectRadius);

		app.fill(txtColor);
		// shift the baseline down so the text sits roughly centered in the box
		app.text(currentMsg, xPos, yPos + (textSize >> 1) - (textSize >> 3));

		app.popStyle();
	}

	public void enableAlerts() {
		hideAlerts = false;
	}

	public void setAlert(final String currentMsg) {
		this.currentMsg = currentMsg;
		endingMS = millis() + duration;
	}

	public void setAlert(final String currentMsg, final int ms) {
		this.currentMsg = currentMsg;
		endingMS = millis() + ms;
	}

	public void setBgColor(final int bgColor) {
		this.bgColor = bgColor;
	}

	public void setDuration(final int duration) {
		this.duration = duration;
	}

	/**
	 * This replaces any earlier background colour with white at the given alpha.
	 */
	public void setOpacity(final int opacity) {
		bgColor = color(255, opacity);
	}

	public void setRectRadius(final int rectRadius) {
		this.rectRadius = rectRadius;
	}

	public void setStrokeColor(final int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWeight(final int strokeWeight) {
		this.strokeWeight = strokeWeight;
	}

	public void setTextColor(final int txtColor) {
		this.txtColor = txtColor;
	}

	public void setTextSize(final int textSize) {
		this.textSize = textSize;
		// This keeps boxHeight equal to textSize plus 16, as the constructors set it.
		boxHeight = this.textSize + 16;
	}

	public void version() {
		System.out.println(
				"Alerts4P v" + version + " [" + releaseDate + "], by Sam Placeholder (author.example)\n");
	}
}
