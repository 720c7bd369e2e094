/*
 * Integer codes that the deserializer matches against the type attribute of incoming JSON and that
 * the serializer matches against getType(). The values must stay unique, because a switch
 * statement with duplicate constant case labels does not compile.
 */
package me.valvotra.swyncme.network;

/**
 * Types for automatic parser method
 *
 */
public class ItemTypes {

    //region CONSTANTS
    public static final int TYPE_TITLE = 37;
    public static final int TYPE_CONTACT_INFO = 40;
    public static final int TYPE_DEVICE_CONTACT = 41;
    public static final int TYPE_SYNC_RESPONSE = 42;
    public static final int TYPE_NOTIFICATION = 43;
    public static final int TYPE_PERMISSION = 44;
    public static final int TYPE_CONTACT_INFO_RESPONSE = 45;
    public static final int TYPE_GROUP = 47;
    public static final int TYPE_MANUALMEMBER = 49;
    public static final int TYPE_COMPANY_USER_DATA = 50;
    public static final int TYPE_COMPANY_CONTACT_DATA = 51;
    public static final int TYPE_USER = 6002;
    public static final int TYPE_STATUS = 6005;
    public static final int TYPE_AUTH_DATA = 6008;
    //endregion

}
