// Answers a permission request.
package com.branoro.web.cb;

interface IPermissionCallback {
    void onResult(boolean allowed);
}
