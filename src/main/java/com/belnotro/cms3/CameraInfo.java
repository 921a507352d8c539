package com.belnotro.cms3;

/**
 * Informacje o kamerze.
 */
class CameraInfo {
	/**
	 * Plain holder with public fields and no behaviour; callers fill and read it directly.
	 */
	public String name;
	public boolean isMove;
	public int nrCam;	// Fizyczny numer kamery serwera
	public int serverNr; // indeks na liscie serverow
	public boolean bDome;
	public boolean bRec;
}
