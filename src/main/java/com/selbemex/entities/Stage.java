/*
 * Mutable record tying a participant_uuid to an int stage_index and an int vad, with plain
 * getters, setters and a toString.
 */
package com.selbemex.entities;

public class Stage {

    private String participant_uuid;
    /**
     * Both ints default to 0 when unset, so an unset stage_index reads the same as index 0.
     */
    private int stage_index;
    private int vad;

    public String getParticipant_uuid() {
        return participant_uuid;
    }

    public void setParticipant_uuid(String participant_uuid) {
        this.participant_uuid = participant_uuid;
    }

    public int getStage_index() {
        return stage_index;
    }

    public void setStage_index(int stage_index) {
        this.stage_index = stage_index;
    }

    public int getVad() {
        return vad;
    }

    public void setVad(int vad) {
        this.vad = vad;
    }

    @Override
    public String toString() {
        return "Stage{" +
                "participant_uuid='" + participant_uuid + '\'' +
                ", stage_index=" + stage_index +
                ", vad=" + vad +
                '}';
    }
}
