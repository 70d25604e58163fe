/*
 * Each accepted connection is served on its own daemon thread. The server reads the request line
 * and headers, takes the body by Content-Length, and records the request under requestLock, which
 * wakes awaitRequest; it then writes one answer and closes the socket. The update check decodes
 * the client's query with UpdateUtils and answers with encrypted commands built from the Release
 * and Ad that setLatestVersion and setAd store; the two share one rising command id. The APK and
 * the ad image are served at paths built from the version code and the ad's command id, so only
 * the latest of each is found.
 */
package com.drarivik.kbatterydoctor.standin;

import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor.util.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the servers the app talks to, which can't be had: the update/ads command server
 * (push-service.example, UpdateUtils) with the APK and ad image downloads it names, the feedback
 * collector (feedback.example, SuggestionFeedback), the statistics collectors (report.example,
 * stats.example, upload.example: StatReporter, BatteryInfoActivity) and the crash upload
 * (report.example/debug/upload: CrashUploadThread, NetworkClient).
 *
 * start() listens on 127.0.0.1 (a free port) and makes it the JVM's HTTP proxy (http.proxyHost /
 * http.proxyPort), so the code's URLs stay as they are; requests are routed by host and path.
 * Every request received is kept (getRequests / awaitRequest). stop() closes it and restores the
 * proxy setting.
 *
 * It is a plain socket server: com.sun.net.httpserver refuses (400) request lines that are not a
 * valid URI, and the feedback URL carries raw '|' characters.
 */
public final class StandInServer
{
	/** The key UpdateUtils encrypts the query and the command fields with. */
	private static final String UPDATE_KEY = "YOUR_KEY";
	/** The key BatteryStatusActivity decrypts the ad text with. */
	private static final String AD_TEXT_KEY = "13y40x0i";
	/** Seconds between update checks, sent with every command answer. */
	private static final int CHECK_INTERVAL = 86400;

	private static final String UPDATE_HOST = "push-service.example";
	private static final String UPDATE_PATH = "/messenger-front-mobile/getj";
	private static final String APK_PATH = "/messenger-front-mobile/apk/";
	private static final String AD_IMAGE_PATH = "/messenger-front-mobile/ad/";

	/** One request as it arrived. */
	public static final class Request
	{
		public final String method;
		public final String host;
		/** The path, "/" when the URL has none. */
		public final String path;
		/** The raw query (as sent, not decoded), null when there is none. */
		public final String query;
		/** Header names in lower case. */
		public final Map<String, String> headers;
		public final byte[] body;

		Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body)
		{
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		/** The raw value of a query parameter (split at '&' and the first '='), or null. */
		public String param(String name)
		{
			if (query == null)
				return null;
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
					return pair.substring(eq + 1);
			}
			return null;
		}

		/** The content of the multipart/form-data part of the given field name, or null. */
		public byte[] part(String name)
		{
			String type = headers.get("content-type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (at < 0)
				return null;
			String delimiter = "--" + type.substring(at + "boundary=".length()).trim();
			// ISO-8859-1 keeps each byte as one char, so the content converts back unchanged
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int start = text.indexOf(delimiter);
			while (start >= 0)
			{
				int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
				int headerEnd = text.indexOf("\r\n\r\n", start);
				if (next < 0 || headerEnd < 0 || headerEnd > next)
					return null;
				if (text.substring(start, headerEnd).contains("name=\"" + name + "\""))
					return text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				start = next + 2;
			}
			return null;
		}
	}

	/** The latest version handed to the server, with its package. */
	private static final class Release
	{
		final int cmdId;
		final int versionCode;
		final byte[] apk;
		final String promptDoc;
		final boolean force;
		final boolean prompt;

		Release(int cmdId, int versionCode, byte[] apk, String promptDoc, boolean force, boolean prompt)
		{
			this.cmdId = cmdId;
			this.versionCode = versionCode;
			this.apk = apk;
			this.promptDoc = promptDoc;
			this.force = force;
			this.prompt = prompt;
		}
	}

	/** The ad handed to the server. */
	private static final class Ad
	{
		final int cmdId;
		final String id;
		final String type;
		final String text;
		final String url;
		final byte[] image;

		Ad(int cmdId, String id, String type, String text, String url, byte[] image)
		{
			this.cmdId = cmdId;
			this.id = id;
			this.type = type;
			this.text = text;
			this.url = url;
			this.image = image;
		}
	}

	private final List<Request> requests = new ArrayList<Request>();
	// A lock rather than wait(): under Robolectric System.currentTimeMillis is the paused fake clock
	private final ReentrantLock requestLock = new ReentrantLock();
	private final Condition requestArrived = requestLock.newCondition();
	private ServerSocket serverSocket;
	private String previousProxyHost;
	private String previousProxyPort;
	private int lastCmdId = 0;
	private Release release;
	private Ad ad;

	/** Listens on 127.0.0.1 and makes this server the JVM's HTTP proxy. */
	public synchronized void start() throws IOException
	{
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final ServerSocket listening = serverSocket;
		Thread acceptor = new Thread("StandInServer")
		{
			@Override
			public void run()
			{
				while (!listening.isClosed())
				{
					try
					{
						final Socket socket = listening.accept();
						Thread worker = new Thread("StandInServer-connection")
						{
							@Override
							public void run()
							{
								serve(socket);
							}
						};
						worker.setDaemon(true);
						worker.start();
					}
					catch (IOException e)
					{
						// closed by stop()
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		previousProxyHost = System.getProperty("http.proxyHost");
		previousProxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(serverSocket.getLocalPort()));
	}

	/** Closes the server and puts the proxy setting back as it was. */
	public synchronized void stop()
	{
		restoreProperty("http.proxyHost", previousProxyHost);
		restoreProperty("http.proxyPort", previousProxyPort);
		if (serverSocket != null)
		{
			try
			{
				serverSocket.close();
			}
			catch (IOException ignored)
			{
			}
			serverSocket = null;
		}
	}

	private static void restoreProperty(String name, String value)
	{
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}

	/**
	 * The latest version of the app: the update check answers the upgrade command when this
	 * version code is newer than the one the app sends, and the APK is served at the url it names.
	 */
	public synchronized void setLatestVersion(int versionCode, byte[] apk, String promptDoc, boolean force, boolean prompt)
	{
		release = new Release(++lastCmdId, versionCode, apk, promptDoc, force, prompt);
	}

	/**
	 * The ad the update check answers with (ads_mobile_client). The app shows the image for type
	 * "image", else the text; url is opened on a tap. A null image sends no image url.
	 */
	public synchronized void setAd(String id, String type, String text, String url, byte[] image)
	{
		ad = new Ad(++lastCmdId, id, type, text, url, image);
	}

	/** A copy of all requests received so far, oldest first. */
	public List<Request> getRequests()
	{
		requestLock.lock();
		try
		{
			return new ArrayList<Request>(requests);
		}
		finally
		{
			requestLock.unlock();
		}
	}

	/** Waits up to timeoutMillis for the first request to host + path; null if none came. */
	public Request awaitRequest(String host, String path, long timeoutMillis) throws InterruptedException
	{
		long left = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		requestLock.lock();
		try
		{
			while (true)
			{
				for (Request request : requests)
				{
					if (request.host.equals(host) && request.path.equals(path))
						return request;
				}
				if (left <= 0)
					return null;
				left = requestArrived.awaitNanos(left);
			}
		}
		finally
		{
			requestLock.unlock();
		}
	}

	private void serve(Socket socket)
	{
		try
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null)
				return;
			// The target runs to the last space: the app sends some queries with raw spaces in them
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			if (first < 0)
				return;
			String method = requestLine.substring(0, first);
			String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0)
			{
				int colon = line.indexOf(':');
				if (colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
			String length = headers.get("content-length");
			// Only Content-Length sizes the body: a body sent chunked is not read, and the request
			// is kept with an empty body.
			byte[] body = readBytes(in, length == null ? 0 : Integer.parseInt(length));
			Request request = parse(method, target, headers, body);
			requestLock.lock();
			try
			{
				requests.add(request);
				requestArrived.signalAll();
			}
			finally
			{
				requestLock.unlock();
			}
			respond(socket.getOutputStream(), request);
		}
		catch (Exception e)
		{
			// the client went away
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/** Splits the request target: an absolute URL (as sent to a proxy) or a path with a Host header. */
	private static Request parse(String method, String target, Map<String, String> headers, byte[] body)
	{
		String host = headers.get("host");
		if (target.startsWith("http://"))
		{
			target = target.substring("http://".length());
			int end = 0;
			while (end < target.length() && target.charAt(end) != '/' && target.charAt(end) != '?')
				end++;
			host = target.substring(0, end);
			target = target.substring(end);
		}
		if (host != null && host.indexOf(':') >= 0)
			host = host.substring(0, host.indexOf(':'));
		String query = null;
		int mark = target.indexOf('?');
		if (mark >= 0)
		{
			query = target.substring(mark + 1);
			target = target.substring(0, mark);
		}
		if (target.length() == 0)
			target = "/";
		return new Request(method, host == null ? "" : host.toLowerCase(Locale.US), target, query, headers, body);
	}

	private void respond(OutputStream out, Request request) throws IOException, JSONException
	{
		String host = request.host;
		String path = request.path;
		if (host.equals(UPDATE_HOST) && path.equals(UPDATE_PATH))
		{
			String answer = answerUpdateCheck(request);
			if (answer == null)
				send(out, 400, "Bad Request", null, new byte[0]);
			else
				send(out, 200, "OK", "Content-Type: application/json; charset=utf-8\r\n", answer.getBytes(StandardCharsets.UTF_8));
		}
		else if (host.equals(UPDATE_HOST) && path.startsWith(APK_PATH))
		{
			Release current;
			synchronized (this)
			{
				current = release;
			}
			if (current != null && path.equals(APK_PATH + current.versionCode + ".apk"))
				sendFile(out, request, current.apk, "application/vnd.android.package-archive");
			else
				send(out, 404, "Not Found", null, new byte[0]);
		}
		else if (host.equals(UPDATE_HOST) && path.startsWith(AD_IMAGE_PATH))
		{
			Ad currentAd;
			synchronized (this)
			{
				currentAd = ad;
			}
			if (currentAd != null && currentAd.image != null && path.equals(AD_IMAGE_PATH + currentAd.cmdId + ".jpg"))
				sendFile(out, request, currentAd.image, "image/jpeg");
			else
				send(out, 404, "Not Found", null, new byte[0]);
		}
		else if ((host.equals("report.example") || host.equals("stats.example")) && path.equals("/sj/data.gif")
				|| host.equals("feedback.example") && path.equals("/collect/"))
		{
			// Collectors: the request itself is the report; the callers only check the status
			send(out, 200, "OK", null, new byte[0]);
		}
		else if (host.equals("upload.example") && path.equals("/"))
		{
			// The statistics file is the whole POST body
			if (request.method.equals("POST") && request.body.length > 0)
				send(out, 200, "OK", null, new byte[0]);
			else
				send(out, 400, "Bad Request", null, new byte[0]);
		}
		else if (host.equals("report.example") && path.equals("/debug/upload"))
		{
			// NetworkClient.uploadMultipart takes a first line "0" as accepted
			byte[] crash = request.method.equals("POST") ? request.part("mosec_crash") : null;
			String result = crash != null && crash.length > 0 ? "0\n" : "1\n";
			send(out, 200, "OK", "Content-Type: text/plain\r\n", result.getBytes(StandardCharsets.US_ASCII));
		}
		else
		{
			send(out, 404, "Not Found", null, new byte[0]);
		}
	}

	/**
	 * Decodes the query the way UpdateUtils encodes it and answers the commands the client lacks:
	 * the upgrade when the latest version is newer than its "ver", and the ad. Commands whose id the
	 * client lists in "recent_id" are not sent again. Null when the query can't be read.
	 */
	private String answerUpdateCheck(Request request) throws IOException, JSONException
	{
		String c = request.param("c");
		if (c == null)
			return null;
		String decoded = UpdateUtils.decode(URLDecoder.decode(c, "UTF-8"));
		if (decoded == null)
			return null;
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : decoded.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		int clientVersion;
		try
		{
			clientVersion = Integer.parseInt(fields.get("ver"));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		String recentIds = fields.get("recent_id");
		List<String> recent = recentIds == null ? new ArrayList<String>() : Arrays.asList(recentIds.split(","));
		Release current;
		Ad currentAd;
		synchronized (this)
		{
			current = release;
			currentAd = ad;
		}
		JSONArray cmds = new JSONArray();
		if (current != null && current.versionCode > clientVersion && !recent.contains(String.valueOf(current.cmdId)))
		{
			JSONArray args = new JSONArray();
			args.put(arg("promptdoc", DeviceUtils.encryptString(UPDATE_KEY, current.promptDoc)));
			args.put(arg("url", DeviceUtils.encryptString(UPDATE_KEY, "http://" + UPDATE_HOST + APK_PATH + current.versionCode + ".apk")));
			args.put(arg("ver", DeviceUtils.encryptString(UPDATE_KEY, String.valueOf(current.versionCode))));
			args.put(arg("md5", md5(current.apk)));
			args.put(arg("force", current.force ? "1" : "0"));
			args.put(arg("prompt", current.prompt ? "1" : "0"));
			args.put(arg("pkg_version_code", String.valueOf(current.versionCode)));
			cmds.put(command("upgrade_mobile_client", current.cmdId, args));
		}
		if (currentAd != null && !recent.contains(String.valueOf(currentAd.cmdId)))
		{
			JSONArray args = new JSONArray();
			args.put(arg("id", currentAd.id));
			args.put(arg("type", currentAd.type));
			args.put(arg("text", DeviceUtils.encryptString(AD_TEXT_KEY, currentAd.text)));
			args.put(arg("url", currentAd.url));
			if (currentAd.image != null)
				args.put(arg("image", "http://" + UPDATE_HOST + AD_IMAGE_PATH + currentAd.cmdId + ".jpg"));
			cmds.put(command("ads_mobile_client", currentAd.cmdId, args));
		}
		JSONObject answer = new JSONObject();
		answer.put("ec", 1);
		answer.put("interval", CHECK_INTERVAL);
		answer.put("cmds", cmds);
		return answer.toString();
	}

	private static JSONObject command(String type, int id, JSONArray args) throws JSONException
	{
		JSONObject cmd = new JSONObject();
		cmd.put("type", DeviceUtils.encryptString(UPDATE_KEY, type));
		cmd.put("id", id);
		cmd.put("args", args);
		return cmd;
	}

	private static JSONObject arg(String name, String value) throws JSONException
	{
		JSONObject arg = new JSONObject();
		arg.put("name", name);
		arg.put("value", value);
		return arg;
	}

	private static String md5(byte[] data)
	{
		try
		{
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Sends the whole file, or from the offset a "Range: bytes=N-[M]" header asks for. */
	private static void sendFile(OutputStream out, Request request, byte[] data, String type) throws IOException
	{
		String range = request.headers.get("range");
		String typeHeader = "Content-Type: " + type + "\r\nAccept-Ranges: bytes\r\n";
		// Only a single range of the form N- or N-M is honoured; a suffix range such as bytes=-500
		// fails to parse and, like a list of ranges, gets the whole file with 200, whereas a
		// server that honours ranges sends the last 500 bytes.
		if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 0 && range.indexOf(',') < 0)
		{
			String spec = range.substring("bytes=".length());
			int dash = spec.indexOf('-');
			try
			{
				int first = Integer.parseInt(spec.substring(0, dash).trim());
				String lastText = spec.substring(dash + 1).trim();
				// For a 10-byte file, bytes=4- and bytes=4-99 both give bytes 4 to 9 with
				// Content-Range bytes 4-9/10, while bytes=10- gives 416.
				int last = lastText.length() == 0 ? data.length - 1 : Math.min(Integer.parseInt(lastText), data.length - 1);
				if (first >= data.length || first > last)
				{
					send(out, 416, "Range Not Satisfiable", "Content-Range: bytes */" + data.length + "\r\n", new byte[0]);
					return;
				}
				send(out, 206, "Partial Content", typeHeader + "Content-Range: bytes " + first + "-" + last + "/" + data.length + "\r\n",
						Arrays.copyOfRange(data, first, last + 1));
				return;
			}
			catch (NumberFormatException e)
			{
				// a range that can't be read is ignored: the whole file follows
			}
		}
		send(out, 200, "OK", typeHeader, data);
	}

	private static void send(OutputStream out, int status, String reason, String headers, byte[] body) throws IOException
	{
		// Every answer closes the connection, so each request needs a new connection; HTTP/1.1
		// keep-alive is never offered.
		String head = "HTTP/1.1 " + status + " " + reason + "\r\n" + (headers == null ? "" : headers) + "Content-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
		{
			if (b != '\r')
				line.write(b);
		}
		if (b == -1 && line.size() == 0)
			return null;
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBytes(InputStream in, int count) throws IOException
	{
		byte[] data = new byte[count];
		int done = 0;
		while (done < count)
		{
			int read = in.read(data, done, count - done);
			if (read < 0)
				throw new IOException("body cut short");
			done += read;
		}
		return data;
	}
}
