/*
 * Groups nested event types; the outer class has no members of its own.
 */
package com.branoro.events;

import com.branoro.model.OrganizationNode;

public class ConnectEvent {

    /**
     * Holds one OrganizationNode that is fixed at construction and has no setter.
     */
    public static class GroupDeleteEvent{
        private OrganizationNode node;
        public GroupDeleteEvent(OrganizationNode node){
            this.node = node;
        }

        public OrganizationNode getOrganizationNode() {
            return node;
        }
    }
}
