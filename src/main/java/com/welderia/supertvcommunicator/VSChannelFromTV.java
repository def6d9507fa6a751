/*
 * Plain data holder for one TV service (channel), filled either through the constructors or field
 * by field with setters. In VSMessageParser, parseProgram fills it from the attributes of a
 * service element, and getActiveChannelList then sets networkName from the enclosing active_list
 * element. createTimedObjXML later reads the handle, rsn, onid, tsid and sid back out into the
 * command XML.
 */
package com.welderia.supertvcommunicator;

public class VSChannelFromTV {

    private String name;
    private int serviceHandle;
    private int onID;
    private int tsID;
    private int sID;
    private int serviceRSN;
    /**
     * Starts at 1, so a no-argument instance keeps 1 when the parsed service element has no type
     * attribute.
     */
    private int type = 1;
    private String networkName;

    public VSChannelFromTV() {
    }

    /**
     * Leaves networkName null; use the longer constructor or setNetworkName to fill it.
     */
    public VSChannelFromTV(int serviceRSN, String name, int serviceHandle, int onID, int tsID,
                           int sID, int type) {
        super();
        this.serviceRSN = serviceRSN;
        this.name = name;
        this.serviceHandle = serviceHandle;
        this.onID = onID;
        this.tsID = tsID;
        this.sID = sID;
        this.type = type;
    }

    /**
     * Delegates to the seven-argument constructor for the shared fields, then adds only the
     * network name.
     */
    public VSChannelFromTV(int serviceRSN, String name, int serviceHandle, int onID, int tsID,
                           int sID, int type, String networkName) {
        this(serviceRSN, name, serviceHandle, onID, tsID, sID, type);
        this.networkName = networkName;
    }

    public int getServiceRSN() {
        return serviceRSN;
    }

    public void setServiceRSN(int serviceRSN) {
        this.serviceRSN = serviceRSN;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public void setServiceHandle(int serviceHandle) {
        this.serviceHandle = serviceHandle;
    }

    public int getOnID() {
        return onID;
    }

    public void setOnID(int onID) {
        this.onID = onID;
    }

    public int getTsID() {
        return tsID;
    }

    public void setTsID(int tsID) {
        this.tsID = tsID;
    }

    public int getsID() {
        return sID;
    }

    public void setsID(int sID) {
        this.sID = sID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
}
