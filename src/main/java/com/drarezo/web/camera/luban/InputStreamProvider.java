/*
 * Supplies a stream to read along with the path it comes from.
 */
package com.drarezo.web.camera.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream open() throws IOException;

    String getPath();
}
