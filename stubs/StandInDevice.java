/*
 * A plain stand-in for the KVM-over-IP switch, not the device itself: it speaks the client's wire
 * format on loopback so that the client can be run and tested without the hardware. It prints one
 * line for each request it handles.
 *
 *   java stubs/StandInDevice.java [tcp-port] [ports-file] [WIDTHxHEIGHTxDEPTH]
 *
 * tcp-port defaults to 5900 (0 picks a free one); the ports file has lines
 * "station port OS QuickView", one-based; the size defaults to 1024x768x24, and 0x0 stands for
 * no video signal, when Auto Sync is not answered.
 */

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StandInDevice {
    private final int width, height, depth;
    private String[][] os = new String[0][0], quickView = new String[0][0];
    private final List<User> users = new ArrayList<>();
    private int nextId = 1;
    private int holder, kind;

    private class User {
        final int id;
        final String name;
        final DataOutputStream out;
        boolean chat = true;

        User(int id, Socket s) throws IOException {
            this.id = id;
            this.name = "user" + id + "\r\n";
            this.out = new DataOutputStream(s.getOutputStream());
        }
    }

    StandInDevice(String size) {
        String[] wh = (size + "x24").split("x");
        width = Integer.parseInt(wh[0]);
        height = Integer.parseInt(wh[1]);
        depth = Integer.parseInt(wh[2]);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5900;
        StandInDevice device = new StandInDevice(args.length > 2 ? args[2] : "1024x768x24");
        if (args.length > 1)
            device.readPorts(args[1]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("stand-in device listening on 127.0.0.1:" + server.getLocalPort()
                + ", " + device.width + "x" + device.height + "x" + device.depth);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> device.serve(s)).start();
        }
    }

    private void readPorts(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        int stations = 0, ports = 0;
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length < 4)
                continue;
            rows.add(f);
            stations = Math.max(stations, Integer.parseInt(f[0]));
            ports = Math.max(ports, Integer.parseInt(f[1]));
        }
        os = new String[stations][ports];
        quickView = new String[stations][ports];
        for (String[] f : rows) {
            os[Integer.parseInt(f[0]) - 1][Integer.parseInt(f[1]) - 1] = f[2];
            quickView[Integer.parseInt(f[0]) - 1][Integer.parseInt(f[1]) - 1] = f[3];
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private void serve(Socket s) {
        User user = null;
        try (s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
            // The client's version string is read and never checked, whereas RFB lets a server
            // refuse a version it does not support.
            in.readFully(new byte[12]);
            out.write(new byte[] { 1, 1 });             // one security type: None
            if (in.readUnsignedByte() != 1)
                return;
            out.writeInt(0);                             // security result: OK
            // The ClientInit shared flag is ignored and every client is kept, unlike RFB, where a
            // zero flag asks the server for exclusive access.
            in.readUnsignedByte();                       // ClientInit
            out.writeShort(width);
            out.writeShort(height);
            int bpp = depth > 16 ? 32 : 16;
            out.write(new byte[] { (byte)bpp, (byte)depth, 0, 1, 0, (byte)255, 0, (byte)255, 0,
                                   (byte)255, 16, 8, 0, 0, 0, 0 });
            byte[] name = "StandInDevice".getBytes(StandardCharsets.UTF_8);
            out.writeInt(name.length);
            out.write(name);

            synchronized (this) {
                user = new User(nextId++, s);
                users.add(user);
                System.out.println(user.name.trim() + " joined");
                user.out.writeByte(0x80);
                user.out.writeByte(user.id);
                user.out.writeInt(2);                    // rights: may occupy
                sendUsers();
                sendStatus(user);
                user.out.writeByte(0x84);
                user.out.writeByte(os.length);
                user.out.writeByte(os.length == 0 ? 0 : os[0].length);
                for (int st = 0; st < os.length; st++) {
                    for (int p = 0; p < os[st].length; p++) {
                        writeString(user.out, os[st][p]);
                        writeString(user.out, quickView[st][p]);
                    }
                }
            }
            while (true)
                handle(user, in);
        } catch (IOException ex) {
            // the client has gone
        } finally {
            if (user != null)
                leave(user);
        }
    }

    /**
     * Only types 0x80 to 0x83 are read here. An RFB server must also take the standard client
     * messages such as SetPixelFormat, SetEncodings, FramebufferUpdateRequest, KeyEvent and
     * PointerEvent, but here any of them ends the connection, and no framebuffer update is ever
     * sent.
     */
    private void handle(User user, DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        if (type == 0x80) {
            int cmd = in.readUnsignedByte();
            int[] targets = new int[in.readUnsignedByte()];
            for (int t = 0; t < targets.length; t++)
                targets[t] = in.readUnsignedByte();
            command(user, cmd, targets, readString(in));
        } else if (type == 0x81) {
            if (width == 0 && height == 0) {
                System.out.println(user.name.trim() + " auto sync: no video signal, no answer");
            } else {
                System.out.println(user.name.trim() + " auto sync: done");
                synchronized (this) {
                    user.out.writeByte(0x85);
                }
            }
        } else if (type == 0x82) {
            StringBuilder table = new StringBuilder();
            int n = in.readUnsignedShort();
            for (int x = 0; x < n; x++)
                table.append(x == 0 ? "" : " ").append(in.readUnsignedByte());
            System.out.println(user.name.trim() + " curve (" + n + "): " + table);
        } else if (type == 0x83) {
            System.out.println(user.name.trim() + " curve setting finished: " + (in.readUnsignedByte() == 1));
        } else {
            throw new IOException("unknown request " + type);
        }
    }

    private synchronized void command(User user, int cmd, int[] targets, String text) throws IOException {
        String who = user.name.trim();
        if (cmd == 0) {
            List<Integer> ids = new ArrayList<>();
            for (int t : targets)
                ids.add(t);
            System.out.println(who + " message to " + ids + ": " + text.trim());
            for (User u : users) {
                if (u.chat && (u == user || ids.contains(255) || ids.contains(u.id))) {
                    u.out.writeByte(0x83);
                    u.out.writeByte(user.id);
                    writeString(u.out, text);
                }
            }
            return;
        }
        if (cmd == 1 || cmd == 2) {
            user.chat = cmd == 1;
            System.out.println(who + " chat " + (user.chat ? "on" : "off"));
        } else if (cmd == 3 || cmd == 5) {
            String what = cmd == 3 ? "keyboard/mouse/video" : "keyboard/mouse";
            if (holder == 0) {
                holder = user.id;
                kind = cmd == 3 ? 1 : 2;
                System.out.println(who + " occupies " + what);
            } else {
                System.out.println(who + " may not occupy " + what + ": held by user" + holder);
            }
        } else if (cmd == 4 || cmd == 6) {
            if (holder == user.id && kind == (cmd == 4 ? 1 : 2)) {
                holder = 0;
                kind = 0;
            }
            System.out.println(who + " releases " + (cmd == 4 ? "keyboard/mouse/video" : "keyboard/mouse"));
        } else {
            System.out.println(who + " unknown command " + cmd);
            return;
        }
        for (User u : users)
            sendStatus(u);
    }

    private synchronized void leave(User user) {
        users.remove(user);
        System.out.println(user.name.trim() + " left");
        try {
            sendUsers();
            if (holder == user.id) {
                holder = 0;
                kind = 0;
                for (User u : users)
                    sendStatus(u);
            }
        } catch (IOException ex) {
            // another client is going too; its own thread takes it off
        }
    }

    private void sendStatus(User u) throws IOException {
        u.out.writeByte(0x82);
        u.out.writeByte(holder);
        u.out.writeByte(kind);
    }

    private void sendUsers() throws IOException {
        for (User u : users) {
            u.out.writeByte(0x81);
            u.out.writeByte(users.size());
            for (User v : users) {
                u.out.writeByte(v.id);
                u.out.writeByte(1);
                writeString(u.out, v.name);
            }
        }
    }
}
