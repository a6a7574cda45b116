/*
 * Static helpers that read device state and format values: free external storage, random strings,
 * date text, shell command output, a local IP address, colon-separated hex, the SHA-1 of an app's
 * first signing certificate, file extensions and MIME types chosen by path suffix. The methods
 * share no state; getSignatureSha1 is the only one that calls another member, using toHexString to
 * format its digest. Several methods catch exceptions and return null or an empty string instead.
 */
package com.fm.studio.util;

import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DeviceUtils {

	/**
	 * 获取SD卡可用空间大小
	 */
	public static long getAvailableStorage() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs statFs = new StatFs(path);
		// From API 18 (JELLY_BEAN_MR2) on it uses the long-returning StatFs getters; below that it
		// uses the int getters.
		long blocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() : statFs.getAvailableBlocks();
		long bSize =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSizeLong() : statFs.getBlockSize();
		// Free bytes are blocks times block size; for example, 1,000,000 available blocks of 4096
		// bytes give 4,096,000,000.
		return bSize * blocks;
	}
	
	/**
	 * 获取随机字符串
	 */
	public static String randomString(int loop) {
		// Each character is drawn independently from the 36 lowercase letters and digits, so
		// repeats can occur. A loop of 0 or less yields an empty string.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		String string = "abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < loop; i++) {
			int number = random.nextInt(string.length());
			sb.append(string.charAt(number));
		}
		return sb.toString();
	}
	
	/**
	 * 格式化时间
	 */
	public static String formatDate(long times) {
		Date date = new Date(times);
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// text uses the device's default time zone.
		SimpleDateFormat formatter= new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		return formatter.format(date);
	}
	
	/**
	 * 执行命令，返回以空格连接的各行输出
	 */
	public static String runCommand(String command) {
		// Stays null if exec or reading throws, because every exception is swallowed. Once reading
		// has finished, the collected text is returned even if waitFor fails.
		String ret = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			// Output is read before waitFor, so a long output cannot fill the pipe and block the
			// command. Each line is followed by one space, so output "a\nb" becomes "a b ".
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuffer buffer = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line + " ");
			}
			ret = buffer.toString();
			process.waitFor();
		} catch (Exception e) {

		} finally {
			// The process is destroyed in every case where it was started, including after an
			// error.
			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e) {

				}
			}
		}
		return ret;
	}

	/**
	 * IP地址
	 * 
	 * @param useIpv4
	 *            是否是IPV4
	 */
	public static String getLocalIpAddress(boolean useIpv4) {
		try {
			// Interfaces and their addresses are scanned in enumeration order, and the first
			// non-loopback address of the requested family is returned.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						// A colon marks IPv6 text, so any address without one counts as IPv4.
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (useIpv4) {
							if (isIPv4) {
								return sAddr;
							}
						} else {
							// IPv6 text is cut at '%' and uppercased, so "fe80::1%wlan0" becomes
							// "FE80::1".
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone
																// suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		// Reached when no address matches or an exception was caught.
		return "";
	}

	/**
	 * @param bytes
	 * @return String
	 * @Description: 将字节数组转化为以冒号分隔的十六进制字符串
	 */
	public static String toHexString(byte[] bytes) {
		// Each byte becomes two uppercase hex digits joined by ':' with no trailing colon, so {10,
		// -1} gives "0A:FF" and an empty array gives "".
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The byte widens to a sign-extended int, so -1 gives "ffffffff" and 10 gives "a". The
			// checks below keep the last two digits or pad a single digit with a leading 0.
			String str = Integer.toHexString(bytes[i]);
			int length = str.length();
			if (length == 1) {
				str = 0 + str;
			}
			if (length > 2) {
				str = str.substring(length - 2, length);
			}
			sb.append(str.toUpperCase());
			if (i < bytes.length - 1) {
				sb.append(':');
			}
		}
		return sb.toString();
	}

	/**
	 * @param signatures
	 * @return String
	 * @Description: 获取签名证书的SHA1
	 */
	public static String getSignatureSha1(Signature[] signatures) {
		String hexString = null;
		// Only the first signature is read, so the array must hold at least one entry.
		byte[] bytes = signatures[0].toByteArray();
		ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		CertificateFactory certFactory = null;
		try {
			certFactory = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			// ignored
		}
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) certFactory.generateCertificate(input);
		} catch (CertificateException e) {
			// ignored
		}
		// The digest covers the parsed certificate's encoded form and is formatted by toHexString
		// as 20 colon-separated pairs. A caught exception leaves the result null.
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] sha1Bytes = md.digest(cert.getEncoded());
			hexString = DeviceUtils.toHexString(sha1Bytes);
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			// ignored
		}
		return hexString;
	}

	/**
	 * @param filePath
	 * @return String
	 * @Description: 获取扩展名
	 */
	public static String getFileExtension(String filePath) {
		String sp = "";
		if (TextUtils.isEmpty(filePath)) {
			return sp;
		}
		// The extension keeps its dot and starts at the last '.', so "music/song.mp3" gives
		// ".mp3". Null, empty or dot-free paths give "".
		int point = filePath.lastIndexOf(".");
		if (point < 0) {
			return sp;
		}

		sp = filePath.substring(point, filePath.length());

		return sp;
	}
	
	/**
	 * 根据文件路径获取MimeType
	 * @param path 文件路径
	 * @return String
	 */
	public static String getMimeType(String path) {
		String vPath = path.toLowerCase();
		if (vPath.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (vPath.endsWith(".avi"))
			return "video/x-msvideo";
		if (vPath.endsWith(".bmp") || vPath.endsWith(".gif")
				|| vPath.endsWith(".jpeg") || vPath.endsWith(".jpg")
				|| vPath.endsWith(".png"))
			return "image/*";
		if (vPath.endsWith(".doc"))
			return "application/msword";
		if (vPath
				.endsWith(".docx"))
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		if (vPath.endsWith(".xls"))
			return "application/vnd.ms-excel";
		if (vPath
				.endsWith(".xlsx"))
			return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		if (vPath.endsWith(".mp3"))
			return "audio/x-mpeg";
		if (vPath.endsWith(".mp4"))
			return "video/mp4";
		if (vPath.endsWith(".ogg"))
			return "audio/ogg";
		if (vPath.endsWith(".pdf"))
			return "application/pdf";
		if (vPath.endsWith(".ppt"))
			return "application/vnd.ms-powerpoint";
		if (vPath
				.endsWith(".pptx"))
			return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		if (vPath.endsWith(".rmvb"))
			return "video/*";
		if (vPath.endsWith(".wma"))
			return "audio/x-ms-wma";
		if (vPath.endsWith(".wmv"))
			return "video/x-ms-wmv";
		if (vPath.endsWith(".wps"))
			return "application/vnd.ms-works";
		if (vPath.endsWith(".vcf"))
			return "text/x-vcard";
		if (vPath.endsWith(".flv")) {
			return "video/*";
		}
		if (vPath.endsWith(".mkv")) {
			return "video/*";
		}
		if (vPath.endsWith(".mov")) {
			return "video/*";
		}
		if (vPath.endsWith(".yuv")) {
			return "video/*";
		}
		if (vPath.endsWith(".rm")) {
			return "video/*";
		}
		if (vPath.endsWith(".asf")) {
			return "video/*";
		}
		if (vPath.endsWith(".amv")) {
			return "video/*";
		}
		if (vPath.endsWith(".mpg")) {
			return "video/*";
		}
		if (vPath.endsWith(".mp2")) {
			return "video/*";
		}
		if (vPath.endsWith(".f4a")) {
			return "video/*";
		}
		if (vPath.endsWith(".3gp")) {
			return "video/*";
		}
		if (vPath.endsWith(".ogv")) {
			return "video/*";
		}
		if (vPath.endsWith(".txt"))
			return "text/plain";
		if (vPath.endsWith(".xml"))
			return "text/xml";
		if (vPath.endsWith(".html"))
			return "text/html";
		if (vPath.endsWith(".htm"))
			return "text/html";
		if (vPath.endsWith(".zip"))
			return "application/zip";
		if (vPath.endsWith(".rar"))
			return "application/x-rar-compressed";
		if (vPath.endsWith(".gz"))
			return "application/gzip";
		// Returned for any suffix not listed above.
		return "*/*";
	}
	
}
