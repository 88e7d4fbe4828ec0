/*
 * Sends one UDP datagram off the main thread: the task is executed with host, port and payload
 * strings, and doInBackground resolves the host and sends the payload's bytes through a socket
 * opened for that one packet.
 */
package com.lantatia.ott.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class AMSSendTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		// expects ip, udp port and data
		if (params.length < 3)
			return null;
		String ip=params[0],udpPort=params[1],data=params[2];
		try {

			DatagramSocket clientSocket = new DatagramSocket();
			InetAddress IPAddress = InetAddress.getByName(ip);
			byte[] sendData = data.getBytes();
			// The port string goes through Integer.parseInt, so a non-numeric port throws
			// NumberFormatException, which the catch below does not cover.
			DatagramPacket sendPacket = new DatagramPacket(sendData,
					sendData.length, IPAddress, Integer.parseInt(udpPort));
			clientSocket.send(sendPacket);
			clientSocket.close();
			Thread.sleep(2);

		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
