/*
 * Wrapper around a list of contacts. The no-arg constructor starts with an empty list, while the
 * list constructor and setContacts may store null.
 */
package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

public class ContactsDTO {

    List<ContactDTO> contacts;

    public ContactsDTO() {
        this.contacts = new ArrayList<>();
    }

    public void clearContacts(){
        // Guards against the null list the other constructor or setter can store.
        if(contacts != null){
            contacts.clear();
        }
    }

    public List<ContactDTO> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactDTO> contacts) {
        this.contacts = contacts;
    }

    public ContactsDTO(List<ContactDTO> contacts) {
        this.contacts = contacts;
    }
}
