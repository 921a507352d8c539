/*
 * Stand-in for the video-surveillance (DVR) server that the app is a client of: the device can't
 * be had here, so this small program plays one. It is not the app's code and not a real server.
 *
 *     java stubs/CmsServer.java [port] [login] [password]      (defaults 9000, demo, demo)
 *
 * It listens on 127.0.0.1 only: the video channel on the port, the control channel on port + 1.
 * Its device has 4 cameras (numbers 0-3, camera 1 a dome), 2 inputs and 2 outputs (numbers 0-1).
 * Each output is wired to the input of the same number, and an active input k means motion on
 * camera k, which is then recorded. Every answer is computed from what it receives and from this
 * device; the pictures are drawn from the camera number and the time (a colour per camera, a
 * checker to see zoom and pan, a bar that moves with the seconds). It prints one line for each
 * command it receives.
 *
 * The protocol is the one of the app's message classes: an 8-byte header (little-endian code and
 * payload length), then the payload, all numbers little-endian.
 */

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class CmsServer {
    static final int CAMERAS = 4, INPUTS = 2, OUTPUTS = 2, DOME = 1;
    static final int FULL = 10000;                     // source rectangles are in 1/10000
    static final long WIN_EPOCH = 11644473599906L;     // as the app's CmdConnection converts
    static final int[] COLOURS = {0x3060c0, 0x30a040, 0xc07020, 0x9040b0};

    final String login, password;
    int outputs;                                       // bit k: output k (and so input k) on
    final double[] pan = new double[CAMERAS], tilt = new double[CAMERAS];
    final List<Control> watchers = new CopyOnWriteArrayList<>();

    CmsServer(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        CmsServer server = new CmsServer(args.length > 1 ? args[1] : "demo", args.length > 2 ? args[2] : "demo");
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket video = new ServerSocket(port, 50, local);
        ServerSocket control = new ServerSocket(port + 1, 50, local);
        new Thread(() -> server.accept(control, false)).start();
        log("CmsServer: video on 127.0.0.1:" + port + ", control on " + (port + 1));
        server.accept(video, true);
    }

    void accept(ServerSocket listening, boolean video) {
        while (true) {
            try {
                Socket s = listening.accept();
                s.setTcpNoDelay(true);
                new Thread(video ? new Video(s) : new Control(s)).start();
            } catch (IOException e) {
                log("accept: " + e.getMessage());
                return;
            }
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---- wire format -------------------------------------------------------------------------

    static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A zero-padded 30-byte name. */
    static void putName(ByteBuffer b, String name) {
        byte[] text = name.getBytes(StandardCharsets.ISO_8859_1);
        b.put(text, 0, Math.min(text.length, 30));
        b.position(b.position() + 30 - Math.min(text.length, 30));
    }

    static String name(byte[] data, int offset) {
        int end = offset;
        while (end < offset + 30 && data[end] != 0) end++;
        return new String(data, offset, end - offset, StandardCharsets.ISO_8859_1);
    }

    /** A connection: reads messages and writes them, one writer at a time. */
    abstract static class Channel implements Runnable {
        final Socket socket;
        final OutputStream out;
        final String label;

        Channel(Socket socket, String label) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.label = label;
        }

        synchronized void send(int code, ByteBuffer body) throws IOException {
            byte[] data = body.array();
            ByteBuffer head = payload(8).putInt(code).putInt(data.length);
            out.write(head.array());
            out.write(data);
            out.flush();
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int code = h.getInt(), length = h.getInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (!receive(code, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN), body))
                        break;
                }
            } catch (IOException e) {
                // the client went away
            }
            closed();
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        abstract boolean receive(int code, ByteBuffer in, byte[] raw) throws IOException;

        void closed() {
        }

        void print(String text) {
            log(label + ": " + text);
        }
    }

    /** The answer to a login: status 0 and the device's access masks, or a refusal. */
    ByteBuffer auth(byte[] raw) {
        boolean ok = name(raw, 0).equals(login) && name(raw, 30).equals(password);
        ByteBuffer b = payload(66);
        b.putInt(0).putInt(5);                                     // arch sound, protocol
        b.putInt(ok ? (1 << CAMERAS) - 1 : 0).putInt(ok ? (1 << CAMERAS) - 1 : 0);
        b.putInt(ok ? (1 << INPUTS) - 1 : 0).putInt(ok ? (1 << OUTPUTS) - 1 : 0);
        b.putInt(1).putInt(ok ? 0 : 1).putInt(0);                  // sub protocol, status, sound
        putName(b, "CmsServer");
        return b;
    }

    // ---- video channel -----------------------------------------------------------------------

    class Video extends Channel {
        volatile boolean loggedIn, keyFramesOnly = true, capture, archive, open = true;
        volatile int rate = 4, quality = 40;
        volatile long mask;
        final int[][] size = new int[CAMERAS][], rect = new int[CAMERAS][];
        final int[][] lastSent = new int[CAMERAS][];
        final long[] archiveTime = new long[CAMERAS];          // Java time of the archive position

        Video(Socket s) throws IOException {
            super(s, "video");
            for (int c = 0; c < CAMERAS; c++) {
                size[c] = new int[] {352, 288};
                rect[c] = new int[] {0, 0, FULL, FULL};
            }
        }

        boolean receive(int code, ByteBuffer in, byte[] raw) throws IOException {
            switch (code) {
            case 3: {
                int flags = raw[60];
                ByteBuffer answer = auth(raw);
                send(4, answer);
                loggedIn = answer.getInt(28) == 0;
                keyFramesOnly = (flags & 0x08) != 0;
                print("Login " + name(raw, 0) + " flags 0x" + Integer.toHexString(flags & 0xff)
                        + (loggedIn ? " accepted" : " refused"));
                if (loggedIn)
                    new Thread(this::stream).start();
                return true;
            }
            case 5: {
                int type = raw[0], item = raw[1];
                print("ConfigGet type " + type + " item " + item);
                configReply(type, item);
                return true;
            }
            case 22:
                rate = raw[0] & 0xff;
                print("Fps " + rate);
                return true;
            case 12:
                quality = in.getInt(0);
                print("Quality " + quality + " " + in.getInt(4));
                return true;
            case 21:
                print("VideoRes " + raw[0]);
                return true;
            case 13:
                synchronized (this) {
                    mask = in.getInt(0) & 0xffffffffL;
                }
                print("CamMask 0x" + Long.toHexString(mask));
                return true;
            case 11:
                capture = in.getInt(0) != 0;
                print("Capture " + (capture ? 1 : 0));
                return true;
            case 44: {
                int cam = in.getInt(0), w = in.getInt(4), h = in.getInt(8);
                print("VideoSize cam " + cam + " " + w + "x" + h);
                if (cam >= 0 && cam < CAMERAS && w > 0 && h > 0 && w <= 4096 && h <= 4096)
                    synchronized (this) {
                        size[cam] = new int[] {w, h};
                        lastSent[cam] = null;
                    }
                return true;
            }
            case 46: {
                int cam = in.getInt(0);
                int[] r = {in.getInt(4), in.getInt(8), in.getInt(12), in.getInt(16)};
                print("SrcRect cam " + cam + " " + r[0] + " " + r[1] + " " + r[2] + " " + r[3]);
                if (cam >= 0 && cam < CAMERAS)
                    synchronized (this) {
                        rect[cam] = r;
                        lastSent[cam] = null;
                    }
                return true;
            }
            case 15:
                archive = raw[0] != 0;
                print("ArchEnable " + raw[0]);
                return true;
            case 18:
                archiveQuery(raw[0], in.getInt(5), in.getInt(9), in.getLong(13));
                return true;
            default:
                print("unknown code " + code);
                return true;
            }
        }

        void configReply(int type, int item) throws IOException {
            if (type == 1 && item >= 0 && item < CAMERAS) {
                ByteBuffer b = payload(35).put((byte) item).putInt(item == DOME ? 1 : 0);
                putName(b, "Camera " + (item + 1));
                send(6, b);
            } else if (type == 2 && item >= 0 && item < INPUTS) {
                ByteBuffer b = payload(31).put((byte) item);
                putName(b, "Input " + (item + 1));
                send(8, b);
            } else if (type == 3 && item >= 0 && item < OUTPUTS) {
                ByteBuffer b = payload(31).put((byte) item);
                putName(b, "Output " + (item + 1));
                send(9, b);
            } else if (type == 4) {
                int state = outputs;                            // inputs follow the outputs
                send(7, payload(8).putInt(state).putInt(state));
            }
        }

        void archiveQuery(int type, int mask, int param, long winTime) throws IOException {
            if (type == 1) {
                print("ArchSeek cam " + param + " " + winTime);
                if (param >= 0 && param < CAMERAS)
                    archiveTime[param] = winTime / 10000 - WIN_EPOCH;
                return;
            }
            int cam = Integer.numberOfTrailingZeros(mask);
            print("Arch" + (type == 3 ? "Next" : type == 2 ? "Prev" : "Query " + type) + " cam " + cam + " frames " + param);
            if (!archive || cam >= CAMERAS || (type != 2 && type != 3))
                return;
            for (int i = 0; i < Math.min(param, 25); i++) {
                archiveTime[cam] += type == 3 ? 1000 : -1000;
                int[] sz, r;
                synchronized (this) {
                    sz = size[cam];
                    r = rect[cam];
                }
                sendFrame(cam, 0x21, archiveTime[cam], jpeg(picture(cam, archiveTime[cam], sz, r), sz[0], sz[1]));
            }
        }

        /** Live pictures of the cameras in the mask while capture is on, at the rate asked. */
        void stream() {
            try {
                while (open) {
                    long start = System.currentTimeMillis();
                    if (capture && !archive) {
                        for (int cam = 0; cam < CAMERAS; cam++)
                            if ((mask & (1L << cam)) != 0)
                                liveFrame(cam, start);
                    }
                    long period = rate == 0 ? 40 : 1000 / Math.min(rate, 25);
                    Thread.sleep(Math.max(5, period - (System.currentTimeMillis() - start)));
                }
            } catch (IOException | InterruptedException e) {
                open = false;
            }
        }

        void liveFrame(int cam, long now) throws IOException {
            int[] sz, r, previous;
            synchronized (this) {
                sz = size[cam];
                r = rect[cam];
                previous = lastSent[cam];
            }
            int[] pixels = picture(cam, now, sz, r);
            int w = sz[0], h = sz[1];
            // a key frame where the client has no picture of this size and part to patch
            if (keyFramesOnly || previous == null) {
                sendFrame(cam, 0x11, now, jpeg(pixels, w, h));
            } else {
                sendFrame(cam, 0x12, now, delta(previous, pixels, w, h));
            }
            synchronized (this) {
                if (size[cam] == sz && rect[cam] == r)
                    lastSent[cam] = pixels;
            }
        }

        void sendFrame(int cam, int type, long javaTime, byte[] img) throws IOException {
            ByteBuffer b = payload(21 + img.length);
            b.putLong((javaTime + WIN_EPOCH) * 10000).putShort((short) 0).putInt(0);
            b.put((byte) cam).putShort((short) type).putInt(img.length).put(img);
            send(14, b);
        }

        /**
         * A delta frame: 2 bytes number of 8x8 fields, a bit per field that changed (field n at
         * byte 2 + n/8, bit n%8), then from byte 3 + n/8 a JPEG of the changed fields packed in
         * order, row by row, as wide as the picture.
         */
        byte[] delta(int[] before, int[] now, int w, int h) throws IOException {
            int fx = w / 8, fy = (h + 7) / 8, fields = fx * fy;
            byte[] head = new byte[3 + fields / 8];
            head[0] = (byte) fields;
            head[1] = (byte) (fields >> 8);
            int changed = 0;
            for (int n = 0; n < fields; n++)
                if (fieldDiffers(before, now, w, h, n % fx, n / fx)) {
                    head[2 + n / 8] |= 1 << (n % 8);
                    changed++;
                }
            int pw = fx * 8, ph = Math.max(1, (changed + fx - 1) / fx) * 8;
            int[] packed = new int[pw * ph];
            int k = 0;
            for (int n = 0; n < fields; n++)
                if ((head[2 + n / 8] & (1 << (n % 8))) != 0) {
                    for (int y = 0; y < 8; y++)
                        for (int x = 0; x < 8; x++) {
                            int sx = Math.min(w - 1, n % fx * 8 + x), sy = Math.min(h - 1, n / fx * 8 + y);
                            packed[(k / fx * 8 + y) * pw + k % fx * 8 + x] = now[sy * w + sx];
                        }
                    k++;
                }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(head);
            out.write(jpeg(packed, pw, ph));
            return out.toByteArray();
        }

        void closed() {
            open = false;
        }

        byte[] jpeg(int[] pixels, int w, int h) throws IOException {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
                writer.setOutput(stream);
                writer.write(null, new IIOImage(image, null, null), param);
            }
            writer.dispose();
            return out.toByteArray();
        }
    }

    static boolean fieldDiffers(int[] a, int[] b, int w, int h, int fx, int fy) {
        for (int y = fy * 8; y < Math.min(h, fy * 8 + 8); y++)
            for (int x = fx * 8; x < Math.min(w, fx * 8 + 8); x++)
                if (a[y * w + x] != b[y * w + x])
                    return true;
        return false;
    }

    /**
     * The camera's view at the given time, at size sz, cut to the source rectangle r (x, y,
     * width, height in 1/10000; an empty one means the whole view). The dome's view is shifted by
     * its pan and tilt.
     */
    int[] picture(int cam, long javaTime, int[] sz, int[] r) {
        int w = sz[0], h = sz[1];
        boolean whole = r[2] <= 0 || r[3] <= 0;
        double rx = whole ? 0 : r[0] / (double) FULL, ry = whole ? 0 : r[1] / (double) FULL;
        double rw = whole ? 1 : r[2] / (double) FULL, rh = whole ? 1 : r[3] / (double) FULL;
        double px, ty;
        synchronized (this) {
            px = pan[cam];
            ty = tilt[cam];
        }
        double bar = (javaTime / 1000 % 60) / 60.0;
        int colour = COLOURS[cam % COLOURS.length], dark = (colour >> 1) & 0x7f7f7f;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            double vy = frac(ry + rh * (y + 0.5) / h + ty);
            for (int x = 0; x < w; x++) {
                double vx = frac(rx + rw * (x + 0.5) / w + px);
                int c = ((int) (vx * 4) + (int) (vy * 4)) % 2 == 0 ? colour : dark;
                if (Math.abs(vx - bar) < 0.02)
                    c = 0xffffff;
                pixels[y * w + x] = c;
            }
        }
        return pixels;
    }

    static double frac(double v) {
        return v - Math.floor(v);
    }

    // ---- control channel ---------------------------------------------------------------------

    class Control extends Channel {
        Control(Socket s) throws IOException {
            super(s, "control");
        }

        boolean receive(int code, ByteBuffer in, byte[] raw) throws IOException {
            switch (code) {
            case 0x14: {
                ByteBuffer answer = auth(raw);
                send(21, answer);
                print("LoginControl " + name(raw, 0) + (answer.getInt(28) == 0 ? " accepted" : " refused"));
                return true;
            }
            case 0x29:
            case 0x1E:
                print(code == 0x29 ? "ServerStateCmd " + in.getInt(0) : "RecStateCmd " + raw[0]);
                if (!watchers.contains(this))
                    watchers.add(this);
                sendState();
                return true;
            case 22:
                setOutput(raw[0], raw[1] != 0);
                return true;
            case 24:
                ptz(in.getShort(0), in.getShort(2), in.getDouble(4), in.getDouble(12), in.getDouble(20), in.getDouble(44));
                return true;
            default:
                print("unknown code " + code);
                return true;
            }
        }

        void setOutput(int output, boolean on) throws IOException {
            print("SetOutput " + output + " " + (on ? 1 : 0));
            if (output < 0 || output >= OUTPUTS)
                return;
            boolean changed;
            synchronized (CmsServer.this) {
                int before = outputs;
                outputs = on ? outputs | (1 << output) : outputs & ~(1 << output);
                changed = before != outputs;
            }
            for (Control c : watchers) {
                c.send(10, payload(8).putInt(on ? 10 : 11).putInt(output));
                c.send(10, payload(8).putInt(on ? 12 : 13).putInt(output));   // the input follows
            }
            if (changed)
                for (Control c : watchers)
                    c.sendState();
        }

        /** Motion and recording on camera k while input k is on. */
        void sendState() throws IOException {
            int active = outputs;
            send(43, payload(28).putInt(active).putInt(0).putInt(0).putInt(0).putInt(active).putInt(0).putInt(0));
        }

        void ptz(int cam, int type, double v1, double v2, double v3, double v6) {
            if (v6 == 0) {
                print("PTZ cam " + cam + " type " + type + " preset " + (int) v1);
                return;
            }
            print("PTZ cam " + cam + " type " + type + " pan " + v1 + " tilt " + v2 + " focus " + v3);
            if (cam == DOME)
                synchronized (CmsServer.this) {
                    pan[cam] -= v1 * 0.05;      // left is positive: the view turns left
                    tilt[cam] -= v2 * 0.05;
                }
        }

        void closed() {
            watchers.remove(this);
        }
    }
}
