// The app platform's modules and login, for H5 pages.
package com.branoro.web;

import com.branoro.map.sdk.model.ModuleInfo;

interface IModule {
    void pwdLogin(String userName, String password);
    void login(String userName, String password);
    ModuleInfo queryForIdentifier(String identifier);
}
