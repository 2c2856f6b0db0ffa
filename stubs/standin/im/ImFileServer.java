package standin.im;

import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the IM file server (see ImServer, which serves it on the file_server port), the
 * second TCP socket of the IM SDK. Uploads: the server answers a send request with a task id and
 * pulls the bytes chunk by chunk; a paused upload asked again resumes where it stopped. Downloads: the client asks for a task (or its
 * thumbnail) and pulls the bytes. An image uploaded with fileAction 1 gets a thumbnail task.
 */
class ImFileServer {
    static final int CHUNK = 64 * 1024;
    /** The error code for a task the server does not have (deleted or out of date). */
    static final int ERROR_NO_TASK = 8;

    static class Task {
        String taskId;
        String from;
        String to;
        String fileName;
        long fileSize;
        String md5;
        int transMode;
        boolean needThum;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] bytes;
        String thumbId;
        String orgId;
        volatile boolean paused;
    }

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(5000);

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static JsonObject frame(String cmd, int sq, JsonObject data) {
        JsonObject f = new JsonObject();
        f.addProperty("cmd", cmd);
        f.addProperty("sq", sq);
        f.add("data", data);
        return f;
    }

    void serve(Frames conn) {
        try {
            while (!conn.closed) {
                JsonObject f = conn.read();
                JsonObject data = f.has("data") && f.get("data").isJsonObject() ? f.getAsJsonObject("data") : new JsonObject();
                handle(conn, f.get("cmd").getAsString(), f.has("sq") ? f.get("sq").getAsInt() : 0, data);
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            conn.close();
        }
    }

    private void handle(Frames conn, String cmd, int sq, JsonObject data) {
        switch (cmd) {
            case "sendFileReq":
                sendFileReq(conn, sq, data);
                break;
            case "pullDataRsp":
                received(conn, data);
                break;
            case "fileState": {
                Task task = tasks.get(str(data, "taskId"));
                if (task != null && task.bytes == null && data.get("state").getAsInt() == 3) {
                    task.paused = true;
                }
                break;
            }
            case "receiveFileReq":
                receiveFileReq(conn, sq, data);
                break;
            case "pullDataReq":
                pullDataReq(conn, data);
                break;
            default:
                break;
        }
    }

    private void sendFileReq(Frames conn, int sq, JsonObject data) {
        String from = str(data, "fromUserId");
        String md5 = str(data, "fileMd5");
        long size = data.get("fileSize").getAsLong();
        Task task = null;
        for (Task t : tasks.values()) {
            if (t.bytes == null && t.orgId == null && md5 != null && md5.equals(t.md5) && t.fileSize == size
                    && (from == null || from.equals(t.from))) {
                task = t;
            }
        }
        if (task == null) {
            task = new Task();
            task.taskId = "f" + ids.incrementAndGet();
            task.from = from;
            task.to = str(data, "toUserId");
            task.fileName = str(data, "fileName");
            task.fileSize = size;
            task.md5 = md5;
            task.transMode = data.has("transMode") ? data.get("transMode").getAsInt() : 2;
            task.needThum = data.has("fileAction") && data.get("fileAction").getAsInt() == 1;
            tasks.put(task.taskId, task);
        }
        task.paused = false;
        JsonObject rsp = new JsonObject();
        rsp.addProperty("taskId", task.taskId);
        rsp.addProperty("fromUserId", task.from);
        rsp.addProperty("fileName", task.fileName);
        rsp.addProperty("fileSize", task.fileSize);
        conn.write(frame("sendFileRsp", sq, rsp));
        next(conn, task);
    }

    /**
     * Pulls the next chunk of an upload, or ends it when all bytes are in.
     */
    private void next(Frames conn, Task task) {
        int have = task.data.size();
        if (have >= task.fileSize) {
            finish(task);
            JsonObject state = new JsonObject();
            state.addProperty("taskId", task.taskId);
            state.addProperty("state", 1);
            conn.write(frame("fileState", 0, state));
            return;
        }
        JsonObject req = new JsonObject();
        req.addProperty("taskId", task.taskId);
        req.addProperty("offset", have);
        req.addProperty("dataSize", (int) Math.min(CHUNK, task.fileSize - have));
        conn.write(frame("pullDataReq", 0, req));
    }

    private void received(Frames conn, JsonObject data) {
        Task task = tasks.get(str(data, "taskId"));
        if (task == null || task.bytes != null) {
            return;
        }
        byte[] chunk = Base64.getDecoder().decode(str(data, "fileData"));
        int offset = data.get("offset").getAsInt();
        if (offset == task.data.size()) {
            task.data.write(chunk, 0, chunk.length);
        }
        if (chunk.length == 0 && task.data.size() < task.fileSize) {
            return;
        }
        if (!task.paused) {
            next(conn, task);
        }
    }

    private void finish(Task task) {
        task.bytes = task.data.toByteArray();
        task.data = null;
        if (task.needThum) {
            Task thumb = new Task();
            thumb.taskId = "f" + ids.incrementAndGet();
            thumb.from = task.from;
            thumb.fileName = task.taskId + "_thumb.png";
            thumb.bytes = thumbnail(task.bytes);
            thumb.fileSize = thumb.bytes.length;
            thumb.orgId = task.taskId;
            task.thumbId = thumb.taskId;
            tasks.put(thumb.taskId, thumb);
        }
    }

    /**
     * The image scaled to at most 200 pixels on its longer side; bytes that are no image as they
     * are.
     */
    private static byte[] thumbnail(byte[] image) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            if (source == null) {
                return image;
            }
            double scale = Math.min(1.0, 200.0 / Math.max(source.getWidth(), source.getHeight()));
            int w = Math.max(1, (int) (source.getWidth() * scale));
            int h = Math.max(1, (int) (source.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            small.getGraphics().drawImage(source.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return image;
        }
    }

    private void receiveFileReq(Frames conn, int sq, JsonObject data) {
        Task task = tasks.get(str(data, "taskId"));
        boolean thum = data.has("needThum") && data.get("needThum").getAsInt() == 1;
        JsonObject rsp = new JsonObject();
        if (task == null || task.bytes == null) {
            rsp.addProperty("taskId", str(data, "taskId"));
            rsp.addProperty("errorCode", ERROR_NO_TASK);
            conn.write(frame("receiveFileRsp", sq, rsp));
            return;
        }
        Task sent = thum && task.thumbId != null ? tasks.get(task.thumbId) : task;
        rsp.addProperty("taskId", sent.taskId);
        rsp.addProperty("relateTaskId", sent == task ? (task.thumbId == null ? "" : task.thumbId) : task.taskId);
        rsp.addProperty("fromUserId", task.from);
        rsp.addProperty("fileName", sent.fileName);
        rsp.addProperty("fileSize", sent.fileSize);
        rsp.addProperty("transMode", task.transMode);
        conn.write(frame("receiveFileRsp", sq, rsp));
    }

    private void pullDataReq(Frames conn, JsonObject data) {
        Task task = tasks.get(str(data, "taskId"));
        if (task == null || task.bytes == null) {
            JsonObject state = new JsonObject();
            state.addProperty("taskId", str(data, "taskId"));
            state.addProperty("state", 5);
            state.addProperty("errorCode", ERROR_NO_TASK);
            conn.write(frame("fileState", 0, state));
            return;
        }
        int offset = Math.max(0, Math.min(data.get("offset").getAsInt(), task.bytes.length));
        int size = Math.max(0, Math.min(data.get("dataSize").getAsInt(), task.bytes.length - offset));
        byte[] chunk = new byte[size];
        System.arraycopy(task.bytes, offset, chunk, 0, size);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("taskId", task.taskId);
        rsp.addProperty("offset", offset);
        rsp.addProperty("fileData", Base64.getEncoder().encodeToString(chunk));
        conn.write(frame("pullDataRsp", 0, rsp));
    }
}
