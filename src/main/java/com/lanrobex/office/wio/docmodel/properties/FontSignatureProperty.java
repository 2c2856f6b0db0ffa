/*
 * A Property wrapping a FontSignature, a serializable pair of int arrays named usb and csb.
 * Equality compares both arrays element by element through Arrays.equals, and toString prints
 * their entries.
 */
package com.lanrobex.office.wio.docmodel.properties;

import java.io.Serializable;
import java.util.Arrays;

/**
 * @see com.lanrobex.office.wio.docmodel.properties.FontProperties#FontSignature
 */
public class FontSignatureProperty extends Property {

    private static final long serialVersionUID = -1997809997564564431L;
    public static class FontSignature implements Serializable{
        private static final long serialVersionUID = 6121327658173212169L;

        public int[] usb;
        public int[] csb;

        public FontSignature(){
            // The no-argument form allocates four usb and two csb entries, all zero.
            usb=new int[4];
            csb=new int[2];
        }

        public FontSignature(int[] usb, int[] csb) {
            // Stores the given arrays themselves, so later changes by the caller show through this
            // signature.
            this.usb = usb;
            this.csb = csb;
        }
    }
    private FontSignature value;

    public FontSignatureProperty(FontSignature value){
        this.value=value;
    }
    /**
     * 得到{@link FontSignature}对象
     * @return
     */
    public FontSignature getValue(){
        return this.value;
    }
    @Override
    public boolean equals(Property property) {
        boolean result=false;
        if(property instanceof FontSignatureProperty){
            FontSignatureProperty p=(FontSignatureProperty)property;
            if(Arrays.equals(this.value.usb, p.value.usb) && Arrays.equals(this.value.csb, p.value.csb))
                result=true;
        }
        return result;
    }
    @Override
    public String toString() {
        // Needs at least four usb and two csb entries; digits are joined with no separator, so usb
        // {1,2,3,4} prints USB(1234).
        return "FontSignature( USB("+value.usb[0]+value.usb[1]+value.usb[2]+value.usb[3]+"), CSB("+value.csb[0]+value.csb[1]+"))";
    }
}
