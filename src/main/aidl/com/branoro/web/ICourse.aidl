// Course downloads, for H5 pages.
package com.branoro.web;

interface ICourse {
    void destroy();
}
