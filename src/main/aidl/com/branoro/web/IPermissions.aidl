// Runtime permissions, asked in the main process for H5 pages.
package com.branoro.web;

import com.branoro.web.cb.IPermissionCallback;

interface IPermissions {
    void request(in String[] permissions, IPermissionCallback cb);
}
