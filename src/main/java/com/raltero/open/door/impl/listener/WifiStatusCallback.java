/*
 * Turns status code 7 into a Wi-Fi connecting progress message; other codes are ignored.
 */
package com.raltero.open.door.impl.listener;

public class WifiStatusCallback extends DoorStatusCallbackImpl {


    @Override
    public void onHandlerStatus(int status, Object obj) {
        switch (status) {
            case 7:
                onOpening("wifi连接中");
                break;
        }
    }
}
