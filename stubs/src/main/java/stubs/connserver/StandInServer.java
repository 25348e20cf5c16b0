/*
 * STAND-IN: a small stand-in for the real connection server (which routes commands to IMS systems).
 * It answers the plug-in's commands from a sample data file instead.
 */
package stubs.connserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stand-in connection server.
 * <p>
 * The wire: one TCP connection per command. The client writes, in UTF-8, the product id on the first
 * line and the command text on the second line, then shuts down its output. The server writes the
 * whole answer (UTF-8, IMS Operations Manager XML, see {@link Reply}) and closes the connection.
 * Only the product id {@value CommandEngine#PRODUCT_ID} is accepted.
 * <p>
 * Start: {@code java -jar stubs/target/gpl-stubs.jar [port] [datafile]}; the port defaults to the
 * system property {@code standin.port}, else 7777; the data defaults to the sample data file in this
 * jar. In-process: {@code StandInServer s = StandInServer.start(0); s.getPort(); s.close();}.
 */
public final class StandInServer implements AutoCloseable {
	private static final String SAMPLE_DATA = "sample-data.txt";

	private final ServerSocket serverSocket;
	private final CommandEngine engine;
	private final Thread acceptor;

	private StandInServer(int port, SampleData data) throws IOException {
		serverSocket = new ServerSocket(port);
		engine = new CommandEngine(data);
		acceptor = new Thread(this::acceptLoop, "stand-in connection server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on the port (0 = any free port) with the sample data. */
	public static StandInServer start(int port) throws IOException {
		try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream(SAMPLE_DATA), StandardCharsets.UTF_8)) {
			return new StandInServer(port, SampleData.load(in));
		}
	}

	/** Starts a server on the port (0 = any free port) with the data of this file. */
	public static StandInServer start(int port, Path dataFile) throws IOException {
		try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			return new StandInServer(port, SampleData.load(in));
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		try {
			// the socket keeps listening until the accept call under way has returned
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread handler = new Thread(() -> handle(socket), "stand-in request");
				handler.setDaemon(true);
				handler.start();
			} catch (SocketException closed) {
				return;
			} catch (IOException e) {
				System.err.println("stand-in: " + e);
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			s.getInputStream().transferTo(request);
			String text = request.toString(StandardCharsets.UTF_8);
			int eol = text.indexOf('\n');
			String productId = eol < 0 ? text : text.substring(0, eol);
			String command = eol < 0 ? "" : text.substring(eol + 1).trim();
			OutputStream out = s.getOutputStream();
			out.write(engine.answer(productId, command).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			System.err.println("stand-in: " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "7777"));
		StandInServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("Stand-in connection server (sample data: " + (args.length > 1 ? args[1] : SAMPLE_DATA)
				+ ") listening on port " + server.getPort() + "; product id " + CommandEngine.PRODUCT_ID);
		server.acceptor.join();
	}
}
