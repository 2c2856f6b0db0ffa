// Downloads a file a page links to, for H5 pages.
package com.branoro.web;

interface IAttachment {
    void downloadFile1(String url);
}
