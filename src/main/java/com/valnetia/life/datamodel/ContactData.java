package com.valnetia.life.datamodel;

/**
 * A contact read from the phone's address book, with its pick state in the contact picker.
 */
public class ContactData {
    String name;
    String email;
    boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
