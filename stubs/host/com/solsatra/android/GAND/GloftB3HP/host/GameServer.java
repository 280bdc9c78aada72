package com.solsatra.android.GAND.GloftB3HP.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's server, on loopback. The JVM's http.proxyHost/http.proxyPort point the
 * vendor's host names at it. It builds the pack from a folder of files (an int with the
 * pack.info length, pack.info, then each file zipped alone at the offset pack.info gives) and
 * serves it with HTTP ranges; it answers the wifi mode request with wifiMode, the update check
 * with updateAnswer (no answer while null), and any other path with what answers holds for it.
 * pack.info holds one line a file: folder|file|archive|offset|archive size|file size|CRC-32.
 * Billing (billing.php): action=item answers the item's lines that billingItems holds (name=,
 * price=, methods=, terms=, card=...); action=purchase answers error=13 (unpaid), or error=14
 * (pending) while purchasesPending is set, and error=0 only for an item that a test set paid.
 * Each request is answered on its own thread, as a real server answers each client.
 */
public class GameServer implements HttpHandler
{
	public volatile String wifiMode = "WIFI_ONLY";
	public volatile String updateAnswer = null;
	public final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	public final List<String> requests = new ArrayList<String>();
	public final Map<String, String> billingItems = new ConcurrentHashMap<String, String>();
	public volatile boolean purchasesPending = false;
	private final Set<String> paidItems = ConcurrentHashMap.newKeySet();

	private HttpServer server;
	private ExecutorService threads;
	private byte[] pack = new byte[0];

	public GameServer(File packFolder) throws IOException
	{
		if (packFolder != null)
			pack = buildPack(packFolder);
	}

	/** Only a test's own call sets a purchase paid. */
	public void setPaid(String item)
	{
		paidItems.add(item);
	}

	public void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		threads = Executors.newCachedThreadPool();
		server.setExecutor(threads);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops answering: the proxy then refuses, as an unreachable server would. */
	public void stop()
	{
		if (server != null)
		{
			server.stop(0);
			threads.shutdownNow();
		}
		server = null;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (requests)
		{
			requests.add(exchange.getRequestURI().toString());
		}

		if (path.endsWith(".pack"))
		{
			servePack(exchange);
		}
		else if (path.endsWith("/wifi_mode.php"))
		{
			answer(exchange, wifiMode);
		}
		else if (path.endsWith("/update_check.php"))
		{
			answer(exchange, updateAnswer);
		}
		else if (path.endsWith("/billing.php"))
		{
			answer(exchange, billing(query));
		}
		else
		{
			String text = answers.get(path + (query != null ? "?" + query : ""));
			answer(exchange, text != null ? text : answers.get(path));
		}
	}

	private String billing(String query)
	{
		String action = null;
		String item = null;
		for (String param : query.split("&"))
		{
			if (param.startsWith("action="))
				action = param.substring(7);
			else if (param.startsWith("item="))
				item = param.substring(5);
		}
		if ("item".equals(action))
			return billingItems.get(item);
		if ("purchase".equals(action))
			return paidItems.contains(item) ? "error=0" : purchasesPending ? "error=14" : "error=13";
		return null;
	}

	private void servePack(HttpExchange exchange) throws IOException
	{
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = pack.length - 1;

		if (range != null && range.startsWith("bytes="))
		{
			String[] bounds = range.substring(6).split("-");
			from = Integer.parseInt(bounds[0]);
			if (bounds.length > 1 && bounds[1].length() > 0)
				to = Math.min(to, Integer.parseInt(bounds[1]));
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + pack.length);
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		try
		{
			out.write(pack, from, to - from + 1);
		}
		catch (IOException e)
		{
			// the installer closed the download
		}
		exchange.close();
	}

	private static void answer(HttpExchange exchange, String text) throws IOException
	{
		if (text == null)
		{
			exchange.sendResponseHeaders(404, -1);
		}
		else
		{
			byte[] body = text.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	static byte[] buildPack(File folder) throws IOException
	{
		StringBuilder info = new StringBuilder();
		ByteArrayOutputStream archives = new ByteArrayOutputStream();
		addFolder(folder, ".", info, archives);

		byte[] infoBytes = info.toString().getBytes("UTF-8");
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		out.writeInt(infoBytes.length);
		out.write(infoBytes);
		archives.writeTo(out);
		out.flush();
		return pack.toByteArray();
	}

	private static void addFolder(File folder, String name, StringBuilder info, ByteArrayOutputStream archives) throws IOException
	{
		File[] files = folder.listFiles();
		java.util.Arrays.sort(files);
		for (File file : files)
		{
			if (file.isDirectory())
			{
				addFolder(file, name + "\\" + file.getName(), info, archives);
				continue;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			CRC32 crc = new CRC32();
			crc.update(data);

			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(zipped);
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(data);
			zip.closeEntry();
			zip.close();

			info.append(name).append('|').append(file.getName()).append('|').append(file.getName()).append(".zip|")
				.append(archives.size()).append('|').append(zipped.size()).append('|').append(data.length).append('|')
				.append(crc.getValue()).append('\n');
			zipped.writeTo(archives);
		}
	}
}
