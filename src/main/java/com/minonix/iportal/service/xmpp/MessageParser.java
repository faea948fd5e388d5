/*
 * Turns a JSON text into a Command through one shared instance. The required "command" string
 * becomes the method, and every entry of the optional "params" object is copied into a parameter
 * map.
 */
package com.minonix.iportal.service.xmpp;

import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息解析类
 *
 */
public class MessageParser {


    private static final MessageParser instance = new MessageParser();

    public static MessageParser getInstance() {

        return instance;
    }

    private MessageParser(){

    }


    /**
     * Returns null for null input and for any JSON error, including a missing "command" key, which
     * getString rejects. For example, {"command":"open","params":{"id":5}} yields method "open"
     * and params {id=5}. Nested values stay as the JSON library's own objects.
     */
    public Command parseCommand(String msgContent) {
        if (msgContent == null) {
            return null;
        }

        try {
            JSONObject originMsg = new JSONObject(msgContent);
            Command command = new Command();

            command.setMethod(originMsg.getString("command"));
            JSONObject params;
            if (originMsg.has("params")) {
                params = originMsg.getJSONObject("params");
            }else{
                params = new JSONObject();
            }
            Map<String,Object> paramsMap = new HashMap<>();
            Iterator<String> it = params.keys();
            while(it.hasNext()){
                String key = it.next();

                paramsMap.put(key, params.get(key));
            }

            command.setParams(paramsMap);

            return command;
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return null;
    }
}
