package com.valnetia.life.datamodel;

/**
 * One state of the server's state list. Also the licence state of the registration data.
 */
public class StateData {
    int StateId;
    String StateCode;
    String StateName;

    public int getStateId() {
        return StateId;
    }

    public String getStateCode() {
        return StateCode;
    }

    public String getStateName() {
        return StateName;
    }
}
