package com.branoro.events;

/**
 * Changes of the user's contacts and of colleagues' cards.
 */
public class ContactChangeEvent {

    private ContactChangeEvent() {
    }

    /** A colleague was starred. */
    public static class AddContactEvent {
    }

    /** A colleague was unstarred. */
    public static class RemoveContactEvent {
    }

    /** The contact list changed (reloaded). */
    public static class ChangeEvent {
    }

    /** The contact list is to be drawn again. */
    public static class ChangeUIEvent {
    }

    /** The user's remark for a colleague changed. */
    public static class EditRemarksEvent {
        private final String remarks;

        public EditRemarksEvent(String remarks) {
            this.remarks = remarks;
        }

        public String getRemarks() {
            return remarks;
        }
    }

    /** The user's signature changed. */
    public static class SignatureEvent {
        private final String signature;

        public SignatureEvent(String signature) {
            this.signature = signature;
        }

        public String getSignature() {
            return signature;
        }
    }
}
