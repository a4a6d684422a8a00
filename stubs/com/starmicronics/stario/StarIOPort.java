// Stand-in for Star Micronics' StarIO library (com.starmicronics.stario): a network printer port,
// "TCP:host", sending raw bytes to the host's printing port 9100.
package com.starmicronics.stario;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class StarIOPort {

	private static final String TCP = "TCP:";
	private static final int RAW_PORT = 9100;
	private static final int SEARCH_TIMEOUT = 500;

	private final Socket mSocket = new Socket();

	private StarIOPort() {
	}

	/** Opens "TCP:host"; when the host does not answer the port stays unconnected and offline. */
	public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
		if (portName == null || !portName.regionMatches(true, 0, TCP, 0, TCP.length()) || portName.length() == TCP.length()) {
			throw new StarIOPortException("Invalid port name: " + portName);
		}
		StarIOPort port = new StarIOPort();
		try {
			// StarIO throws StarIOPortException when the port cannot be opened; this stub swallows
			// the failure and returns the port.
			port.mSocket.connect(new InetSocketAddress(portName.substring(TCP.length()), RAW_PORT), timeoutMillis);
		} catch (IOException e) {
			// left unconnected: retreiveStatus reports the printer offline
		}
		return port;
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
		if (port == null) {
			return;
		}
		try {
			port.mSocket.close();
		} catch (IOException e) {
			throw new StarIOPortException(e.getMessage());
		}
	}

	/** Printers answering on port 9100 of this machine; only TCP searches find any. */
	public static ArrayList<PortInfo> searchPrinter(String target) throws StarIOPortException {
		ArrayList<PortInfo> found = new ArrayList<PortInfo>();
		if (target == null || !target.regionMatches(true, 0, TCP, 0, TCP.length())) {
			return found;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress("127.0.0.1", RAW_PORT), SEARCH_TIMEOUT);
			found.add(new PortInfo(TCP + "127.0.0.1", "Star printer (127.0.0.1)"));
		} catch (IOException e) {
			// nothing answers
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return found;
	}

	public StarPrinterStatus retreiveStatus() throws StarIOPortException {
		// Only the socket's state is checked here, whereas StarIO asks the printer itself for its
		// status.
		return new StarPrinterStatus(!mSocket.isConnected() || mSocket.isClosed());
	}

	public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
		try {
			mSocket.getOutputStream().write(data, offset, size);
			mSocket.getOutputStream().flush();
		} catch (IOException e) {
			throw new StarIOPortException(e.getMessage());
		}
	}
}
