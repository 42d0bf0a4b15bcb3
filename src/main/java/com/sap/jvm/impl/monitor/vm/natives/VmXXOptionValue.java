/*
 * Looks up one VM -XX option by name when constructed. The native reply is "<type>|<value>", split
 * at the first "|". For example, "1|512" gives TYPE_INT and the text "512", so getIntValue returns
 * 512. Accessors parse the stored text again on each call.
 */
package com.sap.jvm.impl.monitor.vm.natives;

/**
 * Reads  one XXOption Flag and converts  its boolean, double,
 * strings or int values into Java primitives.
 */

public class VmXXOptionValue {
	public static final int TYPE_INT = 1;
	public static final int TYPE_UINT = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_BOOLEAN = 4;
	public static final int TYPE_DOUBLE = 5;
	public static final int TYPE_UNKNOWN = 6;
	
	private int originDataType;
	private String name;
	private String value;
	
	/**
	 * Throws IllegalStateException for an unknown option, so a constructed instance always holds a
	 * known type.
	 */
	public VmXXOptionValue(String optionName){
		name = optionName;
		init();
	}

	public String getName(){
		return name;
		
	}
	
	public String getValue(){
		return value;
	}
	
	/**
	 * This is true only for "true", ignoring case; any other text gives false.
	 */
	public boolean getBoolValue(){
		return Boolean.valueOf(getValue()); 
	}

	public double getDoubleValue(){
		// Throws NumberFormatException when the text is not a decimal number.
		return Double.parseDouble(getValue()); 
	}

	public long getIntValue(){
		return Long.parseLong(getValue());
	}
	
	/**
	 * Is there a value set?
	 */
	
	public boolean hasValue(){

		return value.length() != 0;
	}
	
	public int getDataTape(){
		return originDataType;
	}
	
	private void init(){
		String rawValue = VmNatives.getValueOfXXOption0(name);
		
		int optionType;
		int posOfSeparator = rawValue.indexOf("|");
		
		
		// A reply that starts with "|" has no type and means the option is unknown.
		if (posOfSeparator == 0){
			optionType = -1;
			this.value = "";
		}else{
			optionType = Integer.parseInt(rawValue.substring(0, posOfSeparator));
			this.value = rawValue.substring(posOfSeparator+1);
		}
		

		if ( optionType == -1){
			originDataType = TYPE_UNKNOWN;
			throw new IllegalStateException("Unknown Option :" + name + ".");
		} else {
			// Native codes 1 and 3 both map to TYPE_INT, 0 to string, 2 to boolean and 4 to
			// double.
			if ( optionType == 0) originDataType = TYPE_STRING;
			else if ( optionType == 1) originDataType = TYPE_INT;
			else if ( optionType == 2) originDataType = TYPE_BOOLEAN; 
			else if ( optionType == 3) originDataType = TYPE_INT;
			else if ( optionType == 4) originDataType = TYPE_DOUBLE; 
		}
	}
}
