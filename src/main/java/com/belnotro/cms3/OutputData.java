/*
 * Holds one output's name, on/off state and number; only name and state have getters, and serverNr
 * has no setter.
 */
package com.belnotro.cms3;

class OutputData{
	int serverNr;
	public String name = "";
	boolean state = false;
	int nr = 0;
	
	public boolean getState() {
		return (state);
	}	
	
	public String getName() {
		return (name);
	}
	
	public void setName(String _name) {
		name = _name;
	}
	
	public void setState(boolean _state) {
		state = _state;
	}
	
	public void setNr(int _nr) {
		nr = _nr;
	}
}
