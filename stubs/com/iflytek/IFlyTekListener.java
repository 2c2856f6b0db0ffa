/*
 * Stand-in for the iFlytek speech SDK's wrapper listener (no registry serves the SDK): what a
 * dictation reports, written from its caller (com.branoro.web.impl.IPluginImpl).
 */
package com.iflytek;

public interface IFlyTekListener {

    void getIFlyTekResult(String result);

    void errorResult(String s);

    void complete();
}
