package com.zenronix.easeim.model;

import com.zenronix.easeim.entity.ImEntity;

/**
 * A chat partner or group in the contact list, with the initial letter it is sorted under.
 */
public class ImContact extends ImEntity {

    private String contactId;
    private String contactName;
    private String initialLetter;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
