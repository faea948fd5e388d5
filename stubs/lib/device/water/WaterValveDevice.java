// Stand-in for a Bluetooth wallet water valve (the dormitory water controller the water page pays through). It speaks
// the frame protocol of app.device.WalletPayment: 17-byte frames, byte 0 0x09, bytes 1-16 the body mixed (XOR) with
// the device's 6 address bytes. It answers from what it receives and its own state: E3 status of an account, E1 opens
// the valve for the money sent (refused while in use or for no money), water runs at a price per second until the
// money is used or the valve's button is pressed (unsolicited E4 with the amount), E2 hands over the records of the
// closed uses in 4 frames. Frames it does not know, or an E2 with a wrong checksum, get no answer. A test joins it to
// the phone's Bluetooth (under Robolectric, its Bluetooth shadows); it carries no radio of its own.
package device.water;

import java.util.ArrayList;
import java.util.List;

public class WaterValveDevice {

    /** Where the device's notification frames go (the phone's side of the link). */
    public interface Link {
        void send(byte[] frame);
    }

    /** Status byte of E3: valve closed, open for the asking account, open for another account. */
    public static final int FREE = 0, IN_USE_BY_YOU = 1, IN_USE = 2;
    /** Status byte of E1: refused while open, opened, refused for no money. */
    public static final int REFUSED_BUSY = 0, OPENED = 1, REFUSED_NO_MONEY = 3;

    private static final int RECORD = 24, MAX_RECORDS = 2;

    private final String address;
    private final byte[] session = new byte[6];
    private final int centsPerSecond;
    private Link link;

    private boolean open;
    private byte[] use; // card 3, account 4, wallet, IDNo, Type, sumCountDb 3 of the open use
    private long authorised, used, seconds;
    private int serial;
    private final List<byte[]> records = new ArrayList<>();

    /** address: "A1:B2:C3:D4:E5:F6"; price in hundredths of a yuan per second of water. */
    public WaterValveDevice(String address, int centsPerSecond) {
        this.address = address;
        String hex = address.replace(":", "");
        for (int i = 0; i < 6; i++) {
            session[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        this.centsPerSecond = centsPerSecond;
    }

    public String address() {
        return address;
    }

    public boolean isOpen() {
        return open;
    }

    public void connect(Link link) {
        this.link = link;
    }

    public void disconnect() {
        link = null;
    }

    /** A frame the phone wrote. */
    public void receive(byte[] frame) {
        if (frame == null || frame.length != 17 || frame[0] != 0x09) {
            return;
        }
        byte[] b = new byte[16];
        for (int i = 0; i < 16; i++) {
            b[i] = (byte) (frame[i + 1] ^ session[i % 6]);
        }
        switch (b[0] & 0xFF) {
            case 0xE3: {
                long acc = read(b, 1, 4);
                int status = !open ? FREE : read(use, 3, 4) == acc ? IN_USE_BY_YOU : IN_USE;
                boolean history = false;
                for (byte[] r : records) {
                    history |= read(r, 3, 4) == acc;
                }
                send(new byte[]{(byte) 0xE3, (byte) status, (byte) (history ? 1 : 0)});
                break;
            }
            case 0xE1: {
                long money = (b[14] & 0xFF) * 10L;
                int status = open ? REFUSED_BUSY : money == 0 ? REFUSED_NO_MONEY : OPENED;
                byte[] reply = new byte[6];
                reply[0] = (byte) 0xE1;
                reply[1] = (byte) status;
                if (status == OPENED) {
                    open = true;
                    use = new byte[13];
                    System.arraycopy(b, 1, use, 0, 13);
                    authorised = money;
                    used = 0;
                    seconds = 0;
                    put(reply, 2, 4, money);
                }
                send(reply);
                break;
            }
            case 0xE2: {
                int sum = 0;
                for (int i = 0; i < 15; i++) {
                    sum += b[i] & 0xFF;
                }
                if ((sum & 0xFF) != (b[15] & 0xFF)) {
                    return;
                }
                byte[] flow = new byte[1 + RECORD * MAX_RECORDS];
                flow[0] = (byte) records.size();
                for (int i = 0; i < records.size(); i++) {
                    System.arraycopy(records.get(i), 0, flow, 1 + i * RECORD, RECORD);
                }
                for (int n = 0; n < 4; n++) {
                    byte[] part = new byte[15];
                    part[0] = (byte) 0xE2;
                    part[1] = (byte) (n + 1);
                    System.arraycopy(flow, n * 13, part, 2, Math.min(13, flow.length - n * 13));
                    send(part);
                }
                records.clear();
                break;
            }
            default:
                break;
        }
    }

    /** Water runs for some seconds; the valve closes by itself when the money is used up. */
    public void run(int secs) {
        for (int i = 0; i < secs && open; i++) {
            seconds++;
            used = Math.min(authorised, used + centsPerSecond);
            if (used == authorised) {
                close();
            }
        }
    }

    /** The valve's button: closes an open valve. */
    public void pressButton() {
        if (open) {
            close();
        }
    }

    private void close() {
        open = false;
        byte[] r = new byte[RECORD];
        System.arraycopy(use, 0, r, 0, 13);      // card, account, wallet, IDNo, Type, sumCountDb
        put(r, 13, 2, authorised);
        put(r, 15, 4, used);
        put(r, 19, 2, ++serial);
        put(r, 21, 3, seconds);
        if (records.size() == MAX_RECORDS) {
            records.remove(0);
        }
        records.add(r);
        byte[] e4 = new byte[14];
        e4[0] = (byte) 0xE4;
        System.arraycopy(use, 0, e4, 1, 8);       // card, account, wallet
        e4[9] = use[8];                           // IDNo
        put(e4, 10, 4, used);
        send(e4);
    }

    private void send(byte[] body) {
        byte[] frame = new byte[17];
        frame[0] = 0x09;
        for (int i = 0; i < 16; i++) {
            frame[i + 1] = (byte) ((i < body.length ? body[i] : 0) ^ session[i % 6]);
        }
        if (link != null) {
            link.send(frame);
        }
    }

    private static long read(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    private static void put(byte[] b, int off, int len, long v) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>= 8;
        }
    }
}
