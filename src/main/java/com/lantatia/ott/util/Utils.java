/*
 * Network and byte helpers for the home screen: hex and UTF-8 conversion, file loading with UTF-8
 * BOM handling, MAC lookup, per-app traffic totals and traffic-rate sampling. Constructing a Utils
 * with the HomeActivity stores this app's running-process entry in a static field, which
 * getSendData and getReceivedData then read, so one instance must be built before those calls. The
 * speed methods keep the last device-wide byte totals in static fields, so each call reports the
 * change since the previous call.
 */
package com.lantatia.ott.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.TrafficStats;

import com.lantatia.ott.amazetv.HomeActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class Utils {
	private Context context;
	private static RunningAppProcessInfo process;
	/**
	 * Last total byte counts seen by the speed methods; -1 marks that no sample has been taken
	 * yet.
	 */
	private static long downloadSpeed=-1;
	private static long uploadSpeed=-1;

	public static String bytesToHex(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking stops sign extension, so byte -1 becomes 255 and prints "FF"; values under
			// 16 get a leading zero, so 5 prints "05".
			int value = ((int) bytes[i]) & 0x00FF;
			if (value < 16)
				buffer.append("0");
			buffer.append(Integer.toHexString(value).toUpperCase());
		}
		return buffer.toString();
	}

	public static byte[] getUTF8Bytes(String mStrValue) {
		try {
			return mStrValue.getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the whole file in 1024-byte chunks; when the first chunk starts with EF BB BF those
	 * three bytes are dropped and the rest is decoded as UTF-8, otherwise the platform default
	 * charset is used.
	 */
	public static String loadFileAsString(String fileName) throws java.io.IOException {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(fileName), 1024);

			// read bytes to the buffer
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

			boolean skipBOM = false;
			byte[] contents = new byte[1024];
			int bytesRead = 0;
			int currentOffset = 0;
			while ((bytesRead = in.read(contents)) != -1) {
				// The BOM test runs only for the first chunk, while currentOffset is still 0.
				if (currentOffset == 0 && contents[0] == (byte) 0xEF
						&& contents[1] == (byte) 0xBB
						&& contents[2] == (byte) 0xBF) {
					skipBOM = true;
					bos.write(contents, 3, bytesRead - 3);
				} else {
					bos.write(contents, 0, bytesRead);
				}
				currentOffset += bytesRead;
			}

			// This test for EF BB BF is not strictly correct. It's possible you
			// may have a true
			// EF in the beginning of the string.
			String retval;
			if (skipBOM)
				retval = new String(bos.toByteArray(), "UTF-8");
			else
				retval = new String(bos.toByteArray());
			return retval;
		} finally {
			try {
				// If opening the file failed, in is still null and the resulting exception is
				// swallowed here, so the original IOException is what propagates.
				in.close();
			} catch (Exception e) {
				;
			}
		}
	}

	@SuppressLint("NewApi")
	public static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}
				byte[] mac = intf.getHardwareAddress();
				// Unlike the AppUtils version, an interface without a hardware address is skipped
				// and the search moves on to the next one.
				if (mac == null)
					continue;
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {
		} // exceptions are ignored
		return "";
	}

	/**
	 * Stores the activity as the context and records this process's entry straight away.
	 */
	public Utils(HomeActivity activity){
		this.context =activity;
		getProcessPid();
	}
	/**
	 * Leaves the static process unchanged when no running entry has this pid.
	 */
	public void getProcessPid(){
		ActivityManager mActivityManager=(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> PIDs= mActivityManager.getRunningAppProcesses();
		for (int i = 0; i < PIDs.size(); i++){
			RunningAppProcessInfo info = PIDs.get(i);
			if(info.pid== android.os.Process.myPid()){
				process=info;break;
			}
		}
	}
	/**
	 * Reads the uid from the static process, so it throws NullPointerException until a Utils has
	 * been constructed and found this process.
	 */
	public static  String getSendData(){
		String sendData="";
		long amount= TrafficStats.getUidTxBytes(process.uid);
		sendData=formatDataSize(amount);
		return sendData;
	}
	public static  String getReceivedData(){
		String receivedData="";
		long amount= TrafficStats.getUidRxBytes(process.uid);
		receivedData=formatDataSize(amount);
		return receivedData;

	}

	/**
	 * Returns KB received device-wide since the previous call: totals 10240 then 30720 give
	 * "20.00KB". The first call only records the total and returns "0.00KB". The figure is per
	 * interval between calls, not per second.
	 */
	public static String getDownloadSpeed(){
		long downloadData=0;
		long totalRx=TrafficStats.getTotalRxBytes();
		if(downloadSpeed!=-1){
			downloadData=totalRx-downloadSpeed;
		}
		downloadSpeed=totalRx;
		DecimalFormat df = new DecimalFormat("0.00");
		double downSpeed=(double)downloadData;
		downSpeed/=1024;
		return String.valueOf(df.format(downSpeed)).concat("KB");
	}
	public static String getUploadSpeed(){
		long uploadData=0;
		long totalTx=TrafficStats.getTotalTxBytes();
		if(uploadSpeed!=-1){
			uploadData=totalTx-uploadSpeed;
		}
		// The field is updated here, before the local double below takes the same name and hides
		// it for the rest of the method.
		uploadSpeed=totalTx;
		DecimalFormat df = new DecimalFormat("0.00");
		double uploadSpeed=(double)uploadData;
		uploadSpeed/=1024;
		return String.valueOf(df.format(uploadSpeed)).concat("KB");
	}

	/**
	 * Same unit choice as AppUtils.formatDataSize, but the smallest unit prints as " Bytes", for
	 * example 512 gives "512.00 Bytes".
	 */
	public static String formatDataSize(long data){
		double kbSize=(double) data/1024;
		double mbSize=kbSize/1024;
		double gbSize=mbSize/1024;
		double tbSize=gbSize/1024;
		DecimalFormat df = new DecimalFormat("0.00");
		if(tbSize>1)return df.format(tbSize).concat(" TB");
		else if(gbSize>1)return df.format(gbSize).concat(" GB");
		else if(mbSize>1)return df.format(mbSize).concat(" MB");
		else if(kbSize>1) return df.format(kbSize).concat(" KB");
		else return df.format(data).concat(" Bytes");
	}

}
