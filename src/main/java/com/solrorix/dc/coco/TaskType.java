package com.solrorix.dc.coco;

/**
 * What the Coco plugin makes of the chat messages handed to it: a task (Mission), a schedule
 * entry, or the group's Coco space. The name is sent as the store's "taskType".
 */
public enum TaskType {
    Mission,
    Schedule,
    Space
}
