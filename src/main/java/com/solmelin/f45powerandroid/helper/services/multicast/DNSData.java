/*
 * Plain mutable holder for ports, source and description, all strings.
 */
package com.solmelin.f45powerandroid.helper.services.multicast;

public class DNSData {
    public String srcPort;
    public String dstPort;
    public String description;

    public String src;
}
