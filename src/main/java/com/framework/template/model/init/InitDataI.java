/*
 * Initialization data holding a list of message strings used when adding quick replies.
 */
package com.framework.template.model.init;

import java.util.ArrayList;

public class InitDataI implements InitData {
    //添加常用语的时候av_quick_reply使用此model
    public ArrayList<String> messages;
}
