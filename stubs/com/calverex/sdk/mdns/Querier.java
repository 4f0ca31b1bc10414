/*
 * Stand-in for the relocated multicast DNS library this SDK calls (not served under this name): a
 * one-shot mDNS query for a service instance, answered from the SRV, TXT, A and AAAA records heard.
 */
package com.calverex.sdk.mdns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** Sends a query to the mDNS group (224.0.0.251:5353) and gathers the answers until it times out. */
public class Querier {
    static final InetAddress GROUP;
    static final int PORT = 5353;

    static {
        try {
            GROUP = InetAddress.getByName("224.0.0.251");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private int timeoutMillis = 1500;

    public void setTimeout(int millis) {
        timeoutMillis = millis;
    }

    List<byte[]> query(byte[] message) throws IOException {
        List<byte[]> answers = new ArrayList<>();
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.setSoTimeout(timeoutMillis);
            socket.send(new DatagramPacket(message, message.length, GROUP, PORT));
            long end = System.currentTimeMillis() + timeoutMillis;
            byte[] buf = new byte[9000];
            while (System.currentTimeMillis() < end) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }
                byte[] copy = new byte[p.getLength()];
                System.arraycopy(p.getData(), p.getOffset(), copy, 0, copy.length);
                answers.add(copy);
            }
        }
        return answers;
    }
}
