/*
 * Wraps a string whose first character is a prefix when prefixChar is nonzero; the display value
 * then drops that character, so "#tag" with '#' shows "tag". Equality and hash use only the raw
 * value and ignore prefixChar.
 */
package text;

import java.io.Serializable;

public class PrefixedString implements Serializable {
	
	private String value;
	private char prefixChar = 0;

	public PrefixedString(String value) {
		this.value = value;
	}
	
	public PrefixedString(String value, char prefixChar){
		this(value);
		
		this.prefixChar = prefixChar;
	}
		
	public String getDisplayValue(){
		return (prefixChar != 0) ? value.substring(1) : value;
	}
	
	public String getRawValue(){
		return value;
	}
	
	public boolean hasPrefix(){
		return (prefixChar != 0);
	}
	
	@Override
	public boolean equals(Object o) {
		PrefixedString another = (PrefixedString)o;
		
		return (value != null && another != null && value.equals(another.getRawValue()));
	}
	
	@Override
	public int hashCode()
	{
		return value.hashCode();
	}
}
