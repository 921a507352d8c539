package com.belnotro.cms3;

class InputData
{
	public boolean	activate;	// bTrue -> aktywany na liscie wybranych wejsc		
	public int		nrInput;
	public boolean	bState;
	public String	name;
	public int		server;

	/**
	 * Entries start inactive; the other fields keep Java defaults.
	 */
	InputData()
	{
		activate = false;
	}
};
