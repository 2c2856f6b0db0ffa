/*
 * Stand-in for a classic Bluetooth (RFCOMM) door: it reads one open frame from the link and
 * answers "OK!" when the frame opens it for one of its users, "NO!" otherwise. It remembers who
 * opened it.
 */
package standin.door;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ClassicBluetoothDoorDevice {

    private final String secret;
    private final Set<String> users;
    private final List<String> openedFor = Collections.synchronizedList(new ArrayList<String>());

    public ClassicBluetoothDoorDevice(String secret, Set<String> users) {
        this.secret = secret;
        this.users = users;
    }

    /**
     * Serves one open request on the link.
     */
    public void serve(InputStream fromPhone, OutputStream toPhone) throws IOException {
        byte[] buffer = new byte[256];
        int n = fromPhone.read(buffer);
        String frame = n <= 0 ? "" : new String(buffer, 0, n, StandardCharsets.UTF_8);
        String user = null;
        for (String candidate : users) {
            if (DoorFrames.chained(candidate, secret).equals(frame)) {
                user = candidate;
            }
        }
        if (user != null) {
            openedFor.add(user);
        }
        toPhone.write((user != null ? "OK!" : "NO!").getBytes(StandardCharsets.UTF_8));
        toPhone.flush();
    }

    public List<String> openedFor() {
        return openedFor;
    }
}
