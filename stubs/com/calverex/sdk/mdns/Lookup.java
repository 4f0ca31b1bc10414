/*
 * Stand-in for the relocated multicast DNS library this SDK calls (not served under this name): a
 * one-shot mDNS query for a service instance, answered from the SRV, TXT, A and AAAA records heard.
 */
package com.calverex.sdk.mdns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Looks one name up (type 255: any record) and builds the service instance from the answers. */
public class Lookup {
    private final String name;
    private final int type;
    private final int dclass;
    private Querier querier;

    public Lookup(String name, int type, int dclass) throws IOException {
        this.name = name;
        this.type = type;
        this.dclass = dclass;
    }

    public void setQuerier(Querier querier) {
        this.querier = querier;
    }

    public ServiceInstance[] lookupServices() throws IOException {
        if (querier == null) {
            querier = new Querier();
        }
        Map<String, int[]> srv = new HashMap<>();
        Map<String, String> srvTarget = new HashMap<>();
        Map<String, Map<String, String>> txt = new HashMap<>();
        Map<String, Set<InetAddress>> hosts = new HashMap<>();
        for (byte[] message : querier.query(query())) {
            try {
                parse(message, srv, srvTarget, txt, hosts);
            } catch (RuntimeException malformed) {
                // a message this reader does not follow is skipped
            }
        }
        List<ServiceInstance> found = new ArrayList<>();
        String key = name.toLowerCase(Locale.ROOT);
        if (srv.containsKey(key)) {
            Set<InetAddress> addresses = hosts.getOrDefault(srvTarget.get(key), new LinkedHashSet<>());
            found.add(new ServiceInstance(new ServiceName(name), srv.get(key)[0], addresses.toArray(new InetAddress[0]),
                    txt.getOrDefault(key, new HashMap<>())));
        }
        return found.toArray(new ServiceInstance[0]);
    }

    private byte[] query() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        for (int i = 0; i < 6; i++) {
            out.write(0);
        }
        for (String label : name.split("\\.")) {
            if (label.isEmpty()) {
                continue;
            }
            byte[] b = label.getBytes(StandardCharsets.UTF_8);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        out.write(0);
        out.write(type >> 8);
        out.write(type);
        out.write(dclass >> 8);
        out.write(dclass);
        return out.toByteArray();
    }

    private static int u16(byte[] m, int at) {
        return (m[at] & 0xFF) << 8 | (m[at + 1] & 0xFF);
    }

    /** Reads a name at the offset; returns it and sets end[0] to where the name ends in place. */
    private static String readName(byte[] m, int at, int[] end) {
        StringBuilder s = new StringBuilder();
        int pos = at;
        boolean jumped = false;
        for (int guard = 0; guard < 128; guard++) {
            int len = m[pos] & 0xFF;
            if (len == 0) {
                pos++;
                break;
            }
            if ((len & 0xC0) == 0xC0) {
                if (!jumped) {
                    end[0] = pos + 2;
                }
                jumped = true;
                pos = ((len & 0x3F) << 8) | (m[pos + 1] & 0xFF);
                continue;
            }
            s.append(new String(m, pos + 1, len, StandardCharsets.UTF_8)).append('.');
            pos += len + 1;
        }
        if (!jumped) {
            end[0] = pos;
        }
        return s.toString().toLowerCase(Locale.ROOT);
    }

    private static void parse(byte[] m, Map<String, int[]> srv, Map<String, String> srvTarget,
            Map<String, Map<String, String>> txt, Map<String, Set<InetAddress>> hosts) throws IOException {
        int questions = u16(m, 4);
        int records = u16(m, 6) + u16(m, 8) + u16(m, 10);
        int[] end = new int[1];
        int pos = 12;
        for (int i = 0; i < questions; i++) {
            readName(m, pos, end);
            pos = end[0] + 4;
        }
        for (int i = 0; i < records; i++) {
            String owner = readName(m, pos, end);
            pos = end[0];
            int rtype = u16(m, pos);
            int rdlength = u16(m, pos + 8);
            int rdata = pos + 10;
            if (rtype == 33) {
                srv.put(owner, new int[] {u16(m, rdata + 4)});
                srvTarget.put(owner, readName(m, rdata + 6, end));
            } else if (rtype == 16) {
                Map<String, String> attrs = new HashMap<>();
                int p = rdata;
                while (p < rdata + rdlength) {
                    int len = m[p] & 0xFF;
                    String entry = new String(m, p + 1, len, StandardCharsets.UTF_8);
                    int eq = entry.indexOf('=');
                    if (!entry.isEmpty()) {
                        attrs.put(eq < 0 ? entry : entry.substring(0, eq), eq < 0 ? "" : entry.substring(eq + 1));
                    }
                    p += len + 1;
                }
                txt.put(owner, attrs);
            } else if (rtype == 1 || rtype == 28) {
                byte[] address = new byte[rtype == 1 ? 4 : 16];
                System.arraycopy(m, rdata, address, 0, address.length);
                hosts.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(InetAddress.getByAddress(address));
            }
            pos = rdata + rdlength;
        }
    }
}
