/*
 * Picks the server base URL for each backend service from a process-wide mode string. Internal and
 * external modes join a host with a per-service /api/... path, while local mode joins a host
 * ending in a colon with a per-service port suffix. Hosts come from system properties with
 * built-in defaults, read once when the single shared instance is created at class load. Every
 * getter reads the static mode at call time, so a mode change affects only URLs fetched
 * afterwards, not base URLs already handed to Retrofit. A mode matching none of the three
 * constants makes each getter return an empty string.
 */
package com.example.wholeprocess.net;

/**
 * 根据当前网络环境提供各服务地址
 */
public class NetEnvironmentHandler {

    /**
     * These constants serve as switch labels; a String switch compares with equals, so mode must
     * match one of them by content.
     */
    public static final String mode0 = "internal";
    public static final String mode1 = "external";

    /**
     * Local mode has its own HTTP suffixes but reuses the external WebSocket address, as
     * getSocketUrl shows.
     */
    public static final String mode2 = "local";
    /**
     * Public, mutable and not volatile, this is read on every getter call. Setting it to null
     * makes every switch below throw NullPointerException.
     */
    public static String mode = mode0;
    /**
     * Evaluated once when the singleton is constructed; setting the property later does not change
     * this value.
     */
    private final String internalIp = System.getProperty("wholeprocess.internalIp", "http://server.example:5000");
    private final String externalIp = System.getProperty("wholeprocess.externalIp", "http://203.0.113.10:5555");
    /**
     * Ends in a colon so that a local suffix such as "5007/" completes it as a port plus a
     * trailing slash.
     */
    private final String localIp = System.getProperty("wholeprocess.localIp", "http://192.168.1.40:");

    /**
     * Only two socket addresses exist; there is none for local mode.
     */
    private final String internalSocket = System.getProperty("wholeprocess.internalSocket", "ws://172.25.10.2:5020");
    private final String externalSocket = System.getProperty("wholeprocess.externalSocket", "ws://203.0.113.10:5020");

    /**
     * Eager singleton created during class initialization, after mode has its default; getInstance
     * always returns this one object.
     */
    private static final NetEnvironmentHandler netEnvironmentHandler = new NetEnvironmentHandler();

    /**
     * Path parts for internal and external modes. Each ends in a slash, which Retrofit requires of
     * a base URL.
     */
    private final String baseFunction = "/api/basefunction/";
    private final String reconfirm = "/api/departprocess-reconfirm/";
    private final String bagtransport = "/api/departprocess-bagtransport/";
    private final String aircraftload = "/api/departprocess-aircraftload/";
    private final String aircraftunload = "/api/arrivalprocess-aircraftunload/";
    private final String baghandover = "/api/arrivalprocess-baghandover/";
    private final String specificprocess = "/api/specificprocess/";
    private final String damagedbag = "/api/damagedbag/";
    private final String expressbag = "/api/expressbag/";
    private final String flighttask = "/api/flighttask/";
    private final String losstag = "/api/losstag/";
    private final String returnbag = "/api/returnbag/";
    private final String bagpick = "/api/bagpick/";
    private final String delaybag = "/api/delaybag/";
    private final String bagtake = "/api/bagtake/";
    private final String unexpectedbag = "/api/unexpectedbag/";
    private final String identity = "/api/identity/";

    /**
     * Port suffixes for local mode, one per service and paired by name with the paths above. They
     * replace the path entirely rather than being appended to it.
     */
    private final String localbaseFunction = "5000/";
    private final String localreconfirm = "5001/";
    private final String localbagtransport = "5002/";
    private final String localaircraftload = "5003/";
    private final String localaircraftunload = "5004/";
    private final String localbaghandover = "5006/";
    private final String localspecificprocess = "5007/";
    private final String localdamagedbag = "5008/";
    private final String localexpressbag = "5009/";
    private final String localflighttask = "5010/";
    private final String locallosstag = "5011/";
    private final String localreturnbag = "5012/";
    private final String localbagpick = "5013/";
    private final String localdelaybag = "5014/";
    private final String localbagtake = "5015/";
    private final String localunexpectedbag = "5016/";
    private final String localidentity = "5021/";

    public static NetEnvironmentHandler getInstance() {
        return netEnvironmentHandler;
    }

    /**
     * 获取WebSocket地址
     */
    public String getSocketUrl() {
        // Internal mode gets the internal socket; external and local both fall through to the
        // external one.
        switch (mode) {
            case mode0:
                return internalSocket;
            case mode1:
            case mode2:
                return externalSocket;
            default:
                // An unknown mode yields an empty string rather than an exception, so callers must
                // handle it.
                return "";
        }
    }

    /**
     * Unlike the other getters, this one reads its system property on every call, so a later
     * override takes effect. It returns the same address for all three modes.
     */
    public String getMaintenanceUrl() {
        switch (mode) {
            case mode0:
            case mode1:
            case mode2:
                return System.getProperty("wholeprocess.maintenanceUrl", "https://server.example:5023/");
            default:
                return "";
        }
    }

    /**
     * Example: mode "internal" gives internalIp + "/api/basefunction/", while mode "local" gives
     * localIp + "5000/", the local host at that port with a trailing slash.
     */
    public String getBaseFunctionUrl() {
        switch (mode) {
            case mode0:
                return internalIp + baseFunction;
            case mode1:
                return externalIp + baseFunction;
            case mode2:
                return localIp + localbaseFunction;
            default:
                return "";
        }
    }

    /**
     * Each getter from here on repeats the same three-way switch. A new mode needs a case added to
     * every one of them, or it falls into the empty-string default.
     */
    public String getReconfirmUrl() {
        switch (mode) {
            case mode0:
                return internalIp + reconfirm;
            case mode1:
                return externalIp + reconfirm;
            case mode2:
                return localIp + localreconfirm;
            default:
                return "";
        }
    }

    public String getBagtransportUrl() {
        switch (mode) {
            case mode0:
                return internalIp + bagtransport;
            case mode1:
                return externalIp + bagtransport;
            case mode2:
                return localIp + localbagtransport;
            default:
                return "";
        }
    }

    public String getAircraftloadUrl() {
        switch (mode) {
            case mode0:
                return internalIp + aircraftload;
            case mode1:
                return externalIp + aircraftload;
            case mode2:
                return localIp + localaircraftload;
            default:
                return "";
        }
    }

    public String getAircraftunloadUrl() {
        switch (mode) {
            case mode0:
                return internalIp + aircraftunload;
            case mode1:
                return externalIp + aircraftunload;
            case mode2:
                return localIp + localaircraftunload;
            default:
                return "";
        }
    }

    public String getBaghandoverUrl() {
        switch (mode) {
            case mode0:
                return internalIp + baghandover;
            case mode1:
                return externalIp + baghandover;
            case mode2:
                return localIp + localbaghandover;
            default:
                return "";
        }
    }

    /**
     * Local mode yields the local host ending in ":5007/". The other two modes yield the host plus
     * "/api/specificprocess/", which Http_SpecificProcess's constants reproduce for the default
     * hosts.
     */
    public String getSpecificprocessUrl() {
        switch (mode) {
            case mode0:
                return internalIp + specificprocess;
            case mode1:
                return externalIp + specificprocess;
            case mode2:
                return localIp + localspecificprocess;
            default:
                return "";
        }
    }

    public String getDamagedbagUrl() {
        switch (mode) {
            case mode0:
                return internalIp + damagedbag;
            case mode1:
                return externalIp + damagedbag;
            case mode2:
                return localIp + localdamagedbag;
            default:
                return "";
        }
    }

    public String getExpressbagUrl() {
        switch (mode) {
            case mode0:
                return internalIp + expressbag;
            case mode1:
                return externalIp + expressbag;
            case mode2:
                return localIp + localexpressbag;
            default:
                return "";
        }
    }

    public String getFlighttaskUrl() {
        switch (mode) {
            case mode0:
                return internalIp + flighttask;
            case mode1:
                return externalIp + flighttask;
            case mode2:
                return localIp + localflighttask;
            default:
                return "";
        }
    }

    public String getLosstagUrl() {
        switch (mode) {
            case mode0:
                return internalIp + losstag;
            case mode1:
                return externalIp + losstag;
            case mode2:
                return localIp + locallosstag;
            default:
                return "";
        }
    }

    public String getReturnbagUrl() {
        switch (mode) {
            case mode0:
                return internalIp + returnbag;
            case mode1:
                return externalIp + returnbag;
            case mode2:
                return localIp + localreturnbag;
            default:
                return "";
        }
    }

    public String getBagpickUrl() {
        switch (mode) {
            case mode0:
                return internalIp + bagpick;
            case mode1:
                return externalIp + bagpick;
            case mode2:
                return localIp + localbagpick;
            default:
                return "";
        }
    }

    public String getDelaybagUrl() {
        switch (mode) {
            case mode0:
                return internalIp + delaybag;
            case mode1:
                return externalIp + delaybag;
            case mode2:
                return localIp + localdelaybag;
            default:
                return "";
        }
    }

    public String getBagtakeUrl() {
        switch (mode) {
            case mode0:
                return internalIp + bagtake;
            case mode1:
                return externalIp + bagtake;
            case mode2:
                return localIp + localbagtake;
            default:
                return "";
        }
    }

    /**
     * The internal and external results match Http_UnexpectedBag's constants only while the host
     * properties keep their defaults.
     */
    public String getUnexpectedbagUrl() {
        switch (mode) {
            case mode0:
                return internalIp + unexpectedbag;
            case mode1:
                return externalIp + unexpectedbag;
            case mode2:
                return localIp + localunexpectedbag;
            default:
                return "";
        }
    }

    /**
     * The identity service's local suffix follows the same colon-plus-port form as the rest.
     */
    public String getIdentityUrl() {
        switch (mode) {
            case mode0:
                return internalIp + identity;
            case mode1:
                return externalIp + identity;
            case mode2:
                return localIp + localidentity;
            default:
                return "";
        }
    }

}
