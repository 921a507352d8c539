/*
 * Holder of four zoom integers and an active flag, returned by GetZoomWindowInfo.
 */
package com.belnotro.cms3;

public class ZoomWindowInfo {
	public int x_zoom;
	public int y_zoom;
	public int dx_zoom;
	public int dy_zoom;
	public boolean active;
}
