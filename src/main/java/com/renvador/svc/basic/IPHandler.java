/*
 * Picks the host's IP address to report, preferring an address outside the private ranges.
 * getLocalIps lists the dotted IPv4 addresses of all interfaces except 127.0.0.1. getIPAddr
 * returns the first of them for which isInnerIP is false.
 */
package com.renvador.svc.basic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IPHandler {

	public static String getIPAddr(){
		String ret="127.0.0.1";
		List<String> iplist = getLocalIps();
		for (String ipaddr:iplist) {
			ret = ipaddr;
			if(!isInnerIP(ipaddr))
				return ipaddr;
		}
		
		return ret;
	}
	
	
	public static boolean isInnerIP(String ip){
		if(ip.startsWith("10.")||ip.startsWith("192.168"))
			return true;
		
		String[] octets = ip.split("\\.");
		
		if(octets[0].equals("172")){
			int secondOctet = Integer.parseInt(octets[1]);
			if(secondOctet>15 && secondOctet<32)
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * 获取本地IP地址
	 */
	public static List<String> getLocalIps(){
        List<String> ipList = new ArrayList<String>();
        try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface
                                .getNetworkInterfaces();

                while (interfaces.hasMoreElements()) {

                        NetworkInterface interf = interfaces.nextElement();
                        Enumeration<InetAddress> inetAddresses = interf
                                        .getInetAddresses();
                        
                        while (inetAddresses.hasMoreElements()) {
                                InetAddress inet = inetAddresses.nextElement();
                                String ip = inet.getHostAddress();
                                // The pattern keeps only dotted IPv4 text, dropping IPv6
                                // addresses.
                                if(!ip.equals("127.0.0.1") && ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"))
                                		ipList.add(ip);
                        }
                }
        } catch (SocketException e1) {
                e1.printStackTrace();
        }
        return ipList;
	}
	
}
