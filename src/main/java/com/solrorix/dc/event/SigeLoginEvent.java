/*
 * Event that holds one success flag, given at construction and changeable through its setter.
 */
package com.solrorix.dc.event;

public class SigeLoginEvent {
    private boolean isSucess;

    public SigeLoginEvent(boolean isSucess) {
        this.isSucess = isSucess;
    }

    public boolean isSucess() {
        return isSucess;
    }

    public void setSucess(boolean sucess) {
        isSucess = sucess;
    }
}
