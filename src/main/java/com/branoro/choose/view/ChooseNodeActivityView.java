package com.branoro.choose.view;

/** A screen hosting the department chooser, told when the choice changes. */
public interface ChooseNodeActivityView {
    void refreshChoose();
}
