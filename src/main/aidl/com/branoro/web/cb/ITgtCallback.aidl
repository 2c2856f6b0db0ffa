// Answers the IDM ticket.
package com.branoro.web.cb;

interface ITgtCallback {
    void onResult(String result);
}
