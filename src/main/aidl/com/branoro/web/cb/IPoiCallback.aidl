// Answers a place search (JSON).
package com.branoro.web.cb;

interface IPoiCallback {
    void onResult(String json);
}
