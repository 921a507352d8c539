/*
 * Holds one saved server or connection record as public mutable fields with non-null defaults.
 * SelectServer fills fresh instances and passes them to the address book adapter's insert; the
 * full constructor sets every field at once.
 */
package com.belnotro.cms3;

public class ServerAddress3 {
    public long id;
    public String     name = "";
    public String     address = "";
    public int     port = 0;
    public String     login = "";
    public String     password = "";

    public int index = -1;
    public long inputWithSound = 0;        //  mask for inputs 0,1,2,3 with active sound
    public long cameraWithInput = 0;       //  id of camera connected with imput 0, 1, 2, 3
    public String layout = "";             //  layout
    public String inputStr = "";           //  inputs
    public String cameraAspectStr = "";    //  aspects

    /**
     * All 32 low bits are set by default, so the fourth demo record in SelectServer keeps this
     * value without assigning it.
     */
    public long cameraAcc = 0xFFFFFFFFL;
    public long cameraSelected = 0;
    /**
     * SelectServer writes 2 for demo servers, 1 for the demo connection and 3 for entries picked
     * from its list.
     */
    public int recType = 0;
    public int idConnect = 0;


    
    public ServerAddress3() {

    }

    /**
     * Each argument replaces its field's default as given, so a null string stays null.
     */
    public ServerAddress3(long id, String name, String address, int port, String login, String password, int index, long inputWithSound,  long cameraWithInput, String layout, String inputStr, String cameraAspectStr, long cameraAcc, int recType, int idConnect, long cameraSelected) {
    	
    	this.id = id;
    	this.name = name;
    	this.address = address;
    	this.port = port;
    	this.login = login;
    	this.password = password;

        this.index = index;
    	this.inputWithSound = inputWithSound;
    	this.cameraWithInput = cameraWithInput;
        this.layout = layout;
        this.inputStr = inputStr;
        this.cameraAspectStr = cameraAspectStr;
        this.cameraAcc = cameraAcc; 
        this.recType = recType;
        this.idConnect = idConnect;
        this.cameraSelected = cameraSelected;
    }
    
    /**
     * Returns only the name, which may be null if the full constructor was given null.
     */
    public String toString() {
		return name;
    }
}
