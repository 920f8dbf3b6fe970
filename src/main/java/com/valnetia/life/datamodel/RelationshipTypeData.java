package com.valnetia.life.datamodel;

/**
 * One relationship type of the server's list (single, engaged, ...). Status 0 hides the date row.
 */
public class RelationshipTypeData {
    int Id;
    String Name;
    int Status;

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
