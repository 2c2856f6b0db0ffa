package com.branoro.activity;

/**
 * The H5 container for pages opened from outside the app's own modules (WebHelper.intentOutCcs);
 * it shows them as ModuleWebActivity does.
 */
public class OutCcsModuleWebActivity extends ModuleWebActivity {
}
