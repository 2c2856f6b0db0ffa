package com.branoro.mideacountlysdk;

/** Where reports would wait while they can't be sent; every report is sent at once (tick). */
class CountlyStore {
}
