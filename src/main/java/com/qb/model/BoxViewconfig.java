package com.qb.model;

public class BoxViewconfig {

	public int color = 0;
	public int color_pressed = 0;

	public int row_span = 1; //跨行数

	public BoxViewconfig(int color, int color_pressed, int row_span) {
		super();
		this.color = color;
		this.color_pressed = color_pressed;
		this.row_span = row_span;
	}
	
	/**
	 * Same as the three-argument form with row_span set to 1.
	 */
	public BoxViewconfig(int color, int color_pressed) {
		this(color, color_pressed, 1);
	}

}
