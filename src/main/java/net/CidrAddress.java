/*
 * Turns an IPv4 or IPv6 literal into an InetAddress by parsing its bytes directly, so a host name
 * is rejected rather than resolved. A colon in the text selects the IPv6 path. There, parseGroups
 * parses each side of "::", and the last group on a side may be a dotted IPv4 address.
 */
package net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** A numeric IPv4 or IPv6 network, parsed without any name lookup. */
public class CidrAddress {

    public final InetAddress address;
    public final int prefixLength;

    /**
     * The prefix length is stored without a check, and the third argument is never read. Every
     * parse failure, including NumberFormatException, is rethrown as IllegalArgumentException.
     */
    public CidrAddress(String address, int prefixLength, int unused) {
        try {
            this.address = InetAddress.getByAddress(address.indexOf(':') < 0 ? parseIpv4(address) : parseIpv6(address));
        } catch (UnknownHostException | RuntimeException e) {
            throw new IllegalArgumentException("Not an address literal: " + address, e);
        }
        this.prefixLength = prefixLength;
    }

    private static byte[] parseIpv4(String address) {
        // The limit -1 keeps trailing empty parts. So "1.2.3.4." yields five parts and is
        // rejected, instead of splitting into four parts and passing.
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException(address);
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
                throw new IllegalArgumentException(address);
            }
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    private static byte[] parseIpv6(String address) {
        String[] halves = address.split("::", -1);
        if (halves.length > 2) {
            throw new IllegalArgumentException(address);
        }
        byte[] head = parseGroups(halves[0]);
        byte[] tail = halves.length == 2 ? parseGroups(halves[1]) : new byte[0];
        // Without "::" the groups must fill all 16 bytes. With "::" they may fill at most 14,
        // which leaves at least one zero group for the gap. For example, "::1" has an empty head
        // and a two-byte tail, and the tail lands in the last two bytes.
        if (halves.length == 1 ? head.length != 16 : head.length + tail.length > 14) {
            throw new IllegalArgumentException(address);
        }
        byte[] bytes = new byte[16];
        System.arraycopy(head, 0, bytes, 0, head.length);
        System.arraycopy(tail, 0, bytes, 16 - tail.length, tail.length);
        return bytes;
    }

    /** Colon-separated hex groups, the last of which may be a dotted IPv4 address. */
    private static byte[] parseGroups(String groups) {
        if (groups.isEmpty()) {
            return new byte[0];
        }
        String[] parts = groups.split(":", -1);
        // Each hex group takes two bytes and a dotted tail takes four, so parts*2+2 always has
        // enough room. The array is then trimmed to the bytes actually written.
        byte[] bytes = new byte[parts.length * 2 + 2];
        int length = 0;
        for (int i = 0; i < parts.length; i++) {
            if (i == parts.length - 1 && parts[i].contains(".")) {
                System.arraycopy(parseIpv4(parts[i]), 0, bytes, length, 4);
                length += 4;
            } else if (parts[i].matches("[0-9a-fA-F]{1,4}")) {
                int group = Integer.parseInt(parts[i], 16);
                bytes[length++] = (byte) (group >> 8);
                bytes[length++] = (byte) group;
            } else {
                throw new IllegalArgumentException(groups);
            }
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }
}
