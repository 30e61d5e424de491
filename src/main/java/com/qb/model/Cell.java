package com.qb.model;

/**
 * 音量条中的一格
 */
public class Cell {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int color;

	public Cell(int left, int top, int right, int bottom, int color) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.color = color;
	}
}
