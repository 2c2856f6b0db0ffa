// Usage statistics, for H5 pages.
package com.branoro.web;

interface ICountly {
    void h5ExtraAction(String extra);
}
