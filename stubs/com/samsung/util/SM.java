/*
 * Stand-in for the Samsung handset API (com.samsung.util), which no registry serves:
 * a short message, its text and the number it goes to.
 */
package com.samsung.util;

public class SM {

    public String data;
    public String destAddress;

    public void setData(String data) {
        this.data = data;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }
}
