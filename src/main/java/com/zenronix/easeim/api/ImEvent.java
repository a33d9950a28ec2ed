/*
 * Carries one IM event as a status type, a content object of any kind and two string ids, all of
 * which can be changed through setters.
 */
package com.zenronix.easeim.api;

import com.zenronix.easeim.entity.ImEnums;

public class ImEvent {
    private ImEnums.Status eventType;
    private String eventId1;
    private String eventId2;
    private Object eventContent;

    /**
     * The arguments come in the order type, content, id1, id2, which is not the order of the
     * fields. What the two ids hold is decided by the code that creates the event.
     */
    public ImEvent(ImEnums.Status eventType, Object eventContent, String eventId1, String eventId2) {
        super();
        this.eventType = eventType;
        this.eventContent = eventContent;
        this.eventId1 = eventId1;
        this.eventId2 = eventId2;
    }

    public ImEnums.Status getEventType() {
        return eventType;
    }

    public void setEventType(ImEnums.Status eventType) {
        this.eventType = eventType;
    }

    public String getEventId1() {
        return eventId1;
    }

    public void setEventId1(String eventId1) {
        this.eventId1 = eventId1;
    }

    public String getEventId2() {
        return eventId2;
    }

    public void setEventId2(String eventId2) {
        this.eventId2 = eventId2;
    }

    public Object getEventContent() {
        return eventContent;
    }

    public void setEventContent(Object eventContent) {
        this.eventContent = eventContent;
    }

}
