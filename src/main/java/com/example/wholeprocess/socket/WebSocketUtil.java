/*
 * Holds the WebSocket server address and builds the registration text sent to it, made of the
 * device ID and a role code taken from the user's claims.
 */
package com.example.wholeprocess.socket;

import com.example.wholeprocess.Login.UserRepository;

public class WebSocketUtil {
    public static String CombineRegisterString(String deviceid){
        return "reg:" + deviceid + "|" + createRoleString();
    }

    public static String webSocketUrl = "ws://203.0.113.10:5020";

    /**
     * Claims are tested in order, ZX over ZJHF over PZHF; a device "d1" holding only BagPick_ZJHF
     * registers as "reg:d1|zjhf", and with no claim as "reg:d1|".
     */
    private static String createRoleString(){    //传输给服务器的角色信息
        if (UserRepository.getInstance().getClaim("BagPick_ZX")) {
          return "zx";
        } else if (UserRepository.getInstance().getClaim("BagPick_ZJHF")){
            return "zjhf";
        } else if (UserRepository.getInstance().getClaim("BagPick_PZHF")){
            return "pzhf";
        } else {
            return "";
        }
    }
}
