package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

import java.util.Collection;

/**
 * 描述：平台与应用内的事件
 */
public class MdEvent {

    public enum Status {
        Success,
        Fail
    }

    /** The module list changed: screens reload it from the database. */
    public static class RefreshModuleEvent {
    }

    /** Modules were removed from the user's workbench, or the removal failed. */
    public static class ModuleDeleteEvent {
        private final Collection<ModuleInfo> modules;
        private final boolean success;
        private final Throwable error;

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, boolean success) {
            this.modules = modules;
            this.success = success;
            this.error = null;
        }

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, Throwable error) {
            this.modules = modules;
            this.success = false;
            this.error = error;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Progress of the app's own update download: a percentage, Integer.MAX_VALUE when done (path
     * is the installer), Integer.MIN_VALUE when it failed.
     */
    public static class RefreshAppUpdateProgressEvent {
        private final int progress;
        private final String path;

        public RefreshAppUpdateProgressEvent(int progress, String path) {
            this.progress = progress;
            this.path = path;
        }

        public RefreshAppUpdateProgressEvent(int progress) {
            this(progress, null);
        }

        public int getProgress() {
            return progress;
        }

        public String getPath() {
            return path;
        }
    }

    /** The app's language changed. */
    public static class RefreshLanguageEvent {
    }

    /** A chat's messages were cleared. */
    public static class MessageClearEvent {
        private final String jid;

        public MessageClearEvent(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    /** The unlock pattern was set (or not). */
    public static class GestureTrainEvent {
        private final Status status;

        public GestureTrainEvent(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
