/*
 * Drives a wallet payment device through three requests: a status query, a payment start and a
 * transaction-flow download. Each request method stores string parameters in public fields and
 * calls sendCommand with an action code; buildCommand reads those fields to fill a 16-byte body,
 * and handleResponse turns each reply into JSON for a named callback. The flow download arrives as
 * four numbered frames that are gathered in flowBuffer across calls and sent as one Base64 string
 * once all four are in. requestFlow must reset that state before each new round.
 */
package app.device;

import android.util.Base64;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包支付
 */
public class WalletPayment extends DeviceCommand {

    public String cardCode;
    public String accNum;
    public String walletNum;
    public String sumCountDb;
    public int money;
    public String idNo;
    public String type;

    /**
     * frameCount counts distinct frames in the current round and receivedFrames holds one bit per
     * frame number; flowBuffer holds 49 bytes, three full 13-byte frames plus 10 bytes of the
     * fourth.
     */
    public int frameCount = 0;
    public final byte[] flowBuffer = new byte[49];
    private int receivedFrames = 0;

    public WalletPayment(WebView webView) {
        super(webView);
    }

    /**
     * 获取流水
     */
    @Override
    public void requestFlow(HashMap<String, String> params) {
        // Resets both counters and zeroes the buffer so bytes left from an earlier, unfinished
        // round are not sent with the new one.
        frameCount = 0;
        receivedFrames = 0;
        Arrays.fill(flowBuffer, (byte) 0);
        sendCommand(1003);
    }

    /**
     * 查询状态
     */
    @Override
    public void queryStatus(HashMap<String, String> params) {
        accNum = params.get("AccNum");
        sendCommand(1001);
    }

    /**
     * 开始支付
     */
    @Override
    public void startWater(HashMap<String, String> params) {
        cardCode = params.get("CardCode");
        accNum = params.get("AccNum");
        walletNum = params.get("WalletNum");
        String mon = params.get("availableBalance");
        // A missing or empty balance is read as 0.
        double money2 = Double.parseDouble(mon == null || "".equals(mon) ? "0" : mon);

        if (money2 > 25.5)// 最大25.5
            money2 = 25.5;
        else if (money2 < 0)// 最小0
            money2 = 0;

        // The balance is sent in tenths and must fit one byte: 12.34 becomes 123, 30 is capped at
        // 25.5 and becomes 255, and a negative value becomes 0.
        money = (int) (money2 * 10);
        idNo = params.get("IDNo");
        type = params.get("Type");
        sumCountDb = params.get("sumCountDb");

        sendCommand(1002);
    }

    @Override
    public byte[] buildCommand(int action, byte[] session) {
        byte[] result = null;
        byte[] body;
        byte[] tmp;
        int index;

        switch (action) {
            // 查询状态
            case 1001:
                result = new byte[17];
                result[0] = 0x09;

                body = new byte[16];
                body[0] = (byte) 0xE3;

                tmp = toBytes(Long.parseLong(accNum), 4);
                System.arraycopy(tmp, 0, body, 1, tmp.length);

                pack(body, result, session);
                break;

            // 开始支付
            case 1002:
                result = new byte[17];
                result[0] = 0x09;

                body = new byte[16];
                body[0] = (byte) 0xE1;

                // Layout: 0 command, 1-3 card code, 4-7 account, 8 wallet, 9 ID number, 10 type,
                // 11-13 sumCountDb, 14 balance in tenths; byte 15 stays zero.
                index = 1;

                tmp = toBytes(Long.parseLong(cardCode), 3);
                System.arraycopy(tmp, 0, body, index, tmp.length);
                index += tmp.length;

                tmp = toBytes(Long.parseLong(accNum), 4);
                System.arraycopy(tmp, 0, body, index, tmp.length);
                index += tmp.length;

                body[index++] = (byte) Integer.parseInt(walletNum);

                body[index++] = (byte) Integer.parseInt(idNo);

                body[index++] = (byte) Integer.parseInt(type);

                tmp = toBytes(Integer.parseInt(sumCountDb), 3);
                System.arraycopy(tmp, 0, body, index, tmp.length);
                index += tmp.length;

                body[index++] = (byte) money;

                pack(body, result, session);
                break;

            // 获取流水
            case 1003:
                result = new byte[17];
                result[0] = 0x09;

                body = new byte[16];
                body[0] = (byte) 0xE2;

                // Only this action fills body byte 15, from StringCodec.checksum over the
                // otherwise zero body.
                body[15] = (byte) StringCodec.checksum(body, 15);

                pack(body, result, session);
                break;
        }

        return result;
    }

    @Override
    public void handleResponse(int action, boolean success, byte[] data,
                               String errorMsg) {
        String callbackName = null;
        JSONObject jsonObject = null;

        try {
            int cmd = data[0] & 0xFF;

            // A reply starting with 0xE4 is handled before the success flag or action is looked
            // at, and it returns early, skipping the shared callback at the end.
            if (cmd == 0xE4) {
                jsonObject = new JSONObject();

                long cardCode = readLong(data, 1, 3);
                long accountId = readLong(data, 4, 4);
                int cash = data[8] & 0xFF;
                int type = data[9] & 0xFF;
                long sum = readLong(data, 10, 4);

                jsonObject.put("CardCode", cardCode);
                jsonObject.put("AccNum", accountId);
                jsonObject.put("WalletNum", cash);
                // The sum is 4 bytes in hundredths and stored as a number, so 2550 gives 25.5.
                jsonObject.put("Money", sum / 100.0);
                jsonObject.put("IDNo", type);

                sendResult("1", jsonObject, "关阀成功", "sendValveClose");
                return;
            }

            switch (action) {
                case 1003:
                    if (success) {
                        // Each distinct frame number counts once toward the four. The buffer is
                        // cleared when a new round is requested.
                        // Frame numbers are 1-based, and frame n lands at (n-1)*13. Frame 4 lands
                        // at 39 and copies only 49 - 39 = 10 bytes. Frame 0 or 5 and above gives
                        // an out-of-range copy that the catch below swallows.
                        int frameNo = (data[1] & 0xFF) - 1;
                        int offset = frameNo * 13;
                        int length = Math.min(13, flowBuffer.length - offset);
                        System.arraycopy(data, 2, flowBuffer, offset, length);
                        if ((receivedFrames & (1 << frameNo)) == 0) {
                            receivedFrames |= 1 << frameNo;
                            frameCount++;
                        }

                        // 收齐4帧后回调
                        if (frameCount == 4) {
                            // After the fourth distinct frame the counters are reset, but the
                            // buffer is kept until the next requestFlow; before that, callbackName
                            // stays null and no callback is sent.
                            jsonObject = new JSONObject();
                            String flowstr = Base64.encodeToString(flowBuffer,
                                    Base64.DEFAULT).trim().replace("\n", "");
                            jsonObject.put("transcationFlowStr", flowstr);
                            frameCount = 0;
                            receivedFrames = 0;
                            callbackName = "TranscationFlowCallback";
                        }
                    } else {
                        // On failure the flow callback still fires, with a null payload and result
                        // "2".
                        callbackName = "TranscationFlowCallback";
                    }
                    break;

                case 1001:
                    // callbackName is set before parsing, so if parseStatus throws, the catch
                    // below still lets this callback go out, with a null payload.
                    callbackName = "sendDeviceStatus";
                    if (success) {
                        jsonObject = parseStatus(data);
                    }
                    break;

                case 1002:
                    callbackName = "sendWaterResult";
                    if (success) {
                        jsonObject = new JSONObject();
                        jsonObject.put("Status", data[1] & 0xFF);
                        // Here the amount is 4 bytes at offset 2 in hundredths, sent as a string:
                        // 2550 gives "25.5".
                        jsonObject.put("Money", ""
                                + (readLong(data, 2, 4) / 100.0));
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every branch that set a callback name ends here; result is "2" on failure and "1"
        // otherwise, and errorMsg is passed on in both cases.
        if (callbackName != null) {
            String result;

            if (!success) {
                result = "2";
            } else {
                result = "1";
            }

            sendResult(result, jsonObject, errorMsg, callbackName);
        }
    }

    /**
     * Reads the status from byte 1 and a history flag from byte 2, each as a decimal string; the
     * JSONException can only come from put, and the caller catches it.
     */
    public final JSONObject parseStatus(byte[] data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Status", "" + (data[1] & 0xFF));
        json.put("IsHistory", "" + (data[2] & 0xFF));
        return json;
    }

}
