/*
 * A callback that a host activity implements to receive tagged codes and payloads from its
 * fragments.
 */
package com.framework.lib.fragment;

/**
 * @Description: Activity与Fragment通信的回调接口
 */
public interface FragmentMessageListener {

    public void handleFragmentMessage(String Tag, int msgWhat, Object msgObj);
}
