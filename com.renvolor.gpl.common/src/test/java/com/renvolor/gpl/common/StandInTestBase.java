package com.renvolor.gpl.common;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.gpl.common.navigation.NavigationProvider;

import stubs.connserver.StandInServer;

/**
 * Test base: the stand-in connection server started in-process for each test, an AppInstance on a
 * temporary working folder whose connections.txt points at it (its console messages collected), the
 * navigation tree the program builds from it, and a server with a canned answer for the code rules.
 */
public abstract class StandInTestBase {
	@TempDir
	protected File folder;
	protected final List<String> console = new ArrayList<String>();
	protected StandInServer server;
	protected AppInstance instance;
	private final List<ServerSocket> canned = new ArrayList<ServerSocket>();

	@BeforeEach
	void startStandIn() throws IOException {
		server = StandInServer.start(0);
		Files.writeString(new File(folder, AppInstance.connectionsFile).toPath(), "T localhost " + server.getPort() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		instance = newInstance();
	}

	@AfterEach
	void stopServers() throws IOException {
		server.close();
		for (ServerSocket socket : canned) socket.close();
	}

	/** A new AppInstance on the working folder, as the program makes at its start. */
	protected AppInstance newInstance() {
		return new AppInstance(folder) {
			@Override
			protected void showConsoleMessage(ConsoleMessage message) {
				console.add(message.toString());
			}
		};
	}

	/** The navigation tree, as the Navigation view asks the GPL provider for it. */
	protected ArrayList<NavigationItem> tree() {
		return new NavigationProvider(instance).getNavigationItems();
	}

	/** The data of the first top-level node of that class and caption. */
	protected <T> T node(Class<T> type, String caption) {
		for (NavigationItem item : tree()) {
			if (type.isInstance(item.getData()) && item.getDisplayCaption().equals(caption)) return type.cast(item.getData());
		}
		throw new AssertionError("no node " + caption); //$NON-NLS-1$
	}

	/** The values of one column in the visible rows, in order. */
	protected static List<String> column(DisplayList list, String label) {
		List<String> values = new ArrayList<String>();
		for (ListRow row : list.getVisibleRows()) values.add(row.getField(label) == null ? null : row.getField(label).getValue());
		return values;
	}

	/** The response object shown by the first visible row whose column has that value. */
	protected static CSLObject row(DisplayList list, String label, String value) {
		for (ListRow row : list.getVisibleRows()) {
			if (row.getField(label) != null && row.getField(label).getValue().equals(value)) return (CSLObject) row.getData();
		}
		throw new AssertionError("no row " + label + "=" + value); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A connection server on a free port that answers every command with this text. */
	protected ConnectionServer cannedServer(String answer) throws IOException {
		ServerSocket socket = new ServerSocket(0);
		canned.add(socket);
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket s = socket.accept()) {
					s.getInputStream().readAllBytes();
					s.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return new ConnectionServer("C", "localhost", socket.getLocalPort()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** An answer with these codes and one PGM row per name. */
	protected static String answer(String rc, String rsn, String msg, String... names) {
		StringBuilder rows = new StringBuilder();
		for (String name : names) rows.append("<rsp>PGM(").append(name).append(")</rsp>"); //$NON-NLS-1$ //$NON-NLS-2$
		return "<imsout><ctl><rc>" + rc + "</rc><rsn>" + rsn + "</rsn><rsnmsg>" + msg + "</rsnmsg></ctl>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<cmdrsphdr><hdr slbl=\"PGM\" llbl=\"PgmName\" key=\"1\"/></cmdrsphdr><cmdrspdata>" + rows + "</cmdrspdata></imsout>"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
