package com.framework.template.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Deep copies through serialization, so editing a copy leaves the original as it was.
 */
public final class ObjectCopyUtils {

    private ObjectCopyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The items must be Serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(src);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            return (List<T>) in.readObject();
        } finally {
            in.close();
        }
    }
}
