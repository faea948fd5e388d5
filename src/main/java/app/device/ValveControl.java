/*
 * Turns parameter maps into fixed-size command frames for a valve device and turns its replies
 * into JSON callbacks. queryStatus and startWater copy string parameters into the public fields
 * and call sendCommand with an action code. buildCommand reads those same fields to fill a 16-byte
 * body for that code, and handleResponse reads the type field again to choose the reply wording.
 * The fields are therefore state shared between a request and its reply, and a new request
 * overwrites what an earlier reply would read.
 */
package app.device;

import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阀门控制
 */
public class ValveControl extends DeviceCommand {

    public String cardCode;
    public String accNum;
    public String walletNum;
    public String money;
    public String idNo;
    public String type;
    public String closeTime;

    public ValveControl(WebView webView) {
        super(webView);
    }

    /**
     * Left empty, so a flow request does nothing for this command.
     */
    @Override
    public void requestFlow(HashMap<String, String> params) {
    }

    /**
     * 查询状态
     */
    @Override
    public void queryStatus(HashMap<String, String> params) {
        // Only the account number is needed; buildCommand parses it with Long.parseLong, so a
        // missing or non-numeric AccNum fails when the frame is built, not here.
        accNum = params.get("AccNum");
        sendCommand(1001);
    }

    /**
     * 开阀或关阀
     */
    @Override
    public void startWater(HashMap<String, String> params) {
        // All seven values stay strings until buildCommand parses them, so a missing or
        // non-numeric one fails only when the frame is built.
        cardCode = params.get("CardCode");
        accNum = params.get("AccNum");
        walletNum = params.get("WalletNum");
        money = params.get("Money");
        idNo = params.get("IDNo");
        type = params.get("Type");
        closeTime = params.get("CloseTime");
        sendCommand(1002);
    }

    @Override
    public byte[] buildCommand(int action, byte[] session) {
        byte[] result = null;
        byte[] body;
        byte[] tmp;
        int index;

        // Each case makes a 17-byte result starting with 0x09 and a 16-byte body whose first byte
        // differs per action, then hands both with the session to pack; an unlisted action returns
        // null.
        switch (action) {
            // 查询状态
            case 1001:
                result = new byte[17];
                result[0] = 0x09;

                body = new byte[16];
                body[0] = (byte) 0xF0;

                // The account number fills body bytes 1 to 4; the rest of the body stays zero.
                tmp = toBytes(Long.parseLong(accNum), 4);
                System.arraycopy(tmp, 0, body, 1, tmp.length);

                pack(body, result, session);
                break;

            // 开阀或关阀
            case 1002:
                result = new byte[17];
                result[0] = 0x09;

                body = new byte[16];
                body[0] = (byte) 0xF1;

                // Layout: 0 command, 1-3 card code, 4-7 account, 8 wallet, 9-11 amount, 12 ID
                // number, 13 type, 14 close time; byte 15 stays zero.
                index = 1;

                tmp = toBytes(Long.parseLong(cardCode), 3);
                System.arraycopy(tmp, 0, body, index, tmp.length);
                index += tmp.length;

                tmp = toBytes(Long.parseLong(accNum), 4);
                System.arraycopy(tmp, 0, body, index, tmp.length);
                index += tmp.length;

                body[index++] = (byte) Integer.parseInt(walletNum);

                // Money must be a whole number and is scaled by 100 into 3 bytes, so "5" becomes
                // 500; a decimal string such as "5.5" makes Integer.parseInt throw.
                tmp = toBytes(Integer.parseInt(money) * 100, 3);
                System.arraycopy(tmp, 0, body, index, tmp.length);
                index += tmp.length;

                // Each value is cast to a byte, keeping only the low 8 bits, so 257 is sent as 1.
                body[index++] = (byte) Integer.parseInt(idNo);
                body[index++] = (byte) Integer.parseInt(type);
                body[index++] = (byte) Integer.parseInt(closeTime);

                pack(body, result, session);
                break;

            // 关阀
            case 1004:
                // This action sends only the command byte, with the rest of the body zero.
                result = new byte[17];
                result[0] = 0x09;

                body = new byte[16];
                body[0] = (byte) 0xF2;
                pack(body, result, session);
                break;
        }

        return result;
    }

    @Override
    public void handleResponse(int action, boolean success, byte[] data,
                               String errorMsg) {
        if (success) {

            // A reply whose first byte is 0xF2 is handled before the action switch, whatever
            // action was sent, and is reported on sendValveClose.
            if ((data[0] & 0xFF) == 0xF2) {

                int status = data[10] & 0xFF;
                // The amount is 3 bytes from offset 7 in hundredths, so 1250 gives "12.5".
                long money = readLong(data, 7, 3);

                JSONObject jsonObject = new JSONObject();
                float mon = money / 100.0f;

                try {
                    jsonObject.put("Money", "" + mon);
                    jsonObject.put("Status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendResult("1", jsonObject, "终端已关阀", "sendValveClose");
                return;
            }

            switch (action) {
                // 查询
                case 1001:
                    // Query reply: wallet number from byte 2, status from byte 5.
                    int walletNum = data[2] & 0xFF;
                    int status = data[5] & 0xFF;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Status", status);
                        jsonObject.put("WalletNum", walletNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResult("1", jsonObject, "状态查询成功", "sendDeviceStatus");
                    break;
                // 开阀关阀
                case 1002:
                    int resultStatus = data[1] & 0xFF;
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("Status", resultStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // type is the field stored by the last startWater; "1" reports only the
                    // status, while any other value also reads a 3-byte amount in hundredths from
                    // offset 2.
                    if (type.equals("1")) {//开阀
                        sendResult("1", resultJson, "开阀成功", "sendWaterResult");
                    } else {//关阀
                        float money = readLong(data, 2, 3) / 100.0f;
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("Money", "" + money);
                            jsonObject1.put("Status", resultStatus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendResult("1", jsonObject1, "关阀成功", "sendWaterResult");
                    }

                    break;
                default:
                    break;
            }
        } else {
            // Failures send result "2" with an empty payload; every action other than 1001 is
            // worded by the stored type.
            if (action == 1001) {
                sendResult("2", "", "状态查询失败" + ": : " + errorMsg, "sendDeviceStatus");
            } else {
                if (type.equals("1")) {
                    sendResult("2", "", "开阀失败:: " + errorMsg, "sendWaterResult");
                } else {
                    sendResult("2", "", "关阀失败:: " + errorMsg, "sendWaterResult");
                }
            }
        }
    }

}
