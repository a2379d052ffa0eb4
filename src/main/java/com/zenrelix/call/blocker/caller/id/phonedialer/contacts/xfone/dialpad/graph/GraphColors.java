/*
 * Holds the seven colour ints that GraphView copies into its paints on every draw. The defaults
 * are a blue line on black, white date and count text, and a grey grid. The fields are
 * package-private so GraphColors$$Parcelable can set and read them directly.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.graphics.Color;

import org.parceler.Parcel;

@Parcel
public class GraphColors {

	int colorLine = Color.BLUE;
	int colorPointCircleShadow = Color.TRANSPARENT;
	int colorBackground = Color.BLACK;
	int colorDate = Color.WHITE;
	int colorNumberOfCalls = Color.WHITE;
	int colorGridLine = Color.GRAY;
	int colorGridText = Color.GRAY;

	public GraphColors() {
		// zero arg constructor required by Parceler
	}

	/**
	 * The parameters come in a different order from the parcel order, so match the values to their
	 * parameter names.
	 */
	public GraphColors(int colorLine, int colorPointCircleShadow, int colorBackground, int colorDate, int colorNumberOfCalls, int colorGridLine, int colorGridText) {
		this.colorLine = colorLine;
		this.colorPointCircleShadow = colorPointCircleShadow;
		this.colorBackground = colorBackground;
		this.colorDate = colorDate;
		this.colorNumberOfCalls = colorNumberOfCalls;
		this.colorGridLine = colorGridLine;
		this.colorGridText = colorGridText;
	}

	public int getColorBackground() {
		return colorBackground;
	}

	public int getColorDate() {
		return colorDate;
	}

	public int getColorGridLine() {
		return colorGridLine;
	}

	public int getColorGridText() {
		return colorGridText;
	}

	public int getColorLine() {
		return colorLine;
	}

	public int getColorNumberOfCalls() {
		return colorNumberOfCalls;
	}

	public int getColorPointCircleShadow() {
		return colorPointCircleShadow;
	}
}
