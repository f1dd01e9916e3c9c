// Stand-in for the ePages platform's GUID value.
package com.epages.commons.guid;

public final class GUID {

    private final String value;

    public GUID(String value) {
	this.value = value;
    }

    public String getValue() {
	return value;
    }
}
