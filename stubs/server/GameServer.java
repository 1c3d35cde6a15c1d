package server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;

/**
 * Stands in for the game server (which is not rebuilt here), so the client can be run and tested:
 * listens on loopback, greets each client with a session key, answers download and file requests
 * from a folder, pushes files when told to on stdin ("push NAME..."), and prints every frame it
 * receives. Plain Java; it keeps its own copy of the client's frame format:
 * int payload length, short type, payload (strings writeUTF, byte arrays int length + bytes).
 *
 * Client to server: 100 download (key, name), 98 file in chunks (key, name, chunk size),
 * 133 status (int), 162 variable sync (int, int, int); anything else is only printed.
 * Server to client: 1 greeting (key), 101 download reply (name, size, bytes; size 0 and no bytes
 * when the folder lacks the file), 99 file chunk (name, chunk index, size, chunk size, bytes),
 * 134 pushed files (short count; per file: int id, name, int index, bytes).
 * Scripts ("NAME.etf") are kept uncompressed in the folder and sent zlib-compressed (Deflater),
 * as the client inflates them.
 *
 * Usage: java server.GameServer PORT FOLDER
 */
public final class GameServer {
	private final File folder;
	private final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();
	private int sessions;
	private int pushed;

	private GameServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		GameServer server = new GameServer(new File(args[1]));
		ServerSocket socket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		System.out.println("game server stand-in on 127.0.0.1:" + port + ", files from " + args[1]);
		Thread console = new Thread(server::readConsole);
		console.setDaemon(true);
		console.start();
		while (true) {
			Socket client = socket.accept();
			new Thread(() -> server.serve(client)).start();
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			String key = "session-" + (++sessions);
			send(out, 1, payload -> payload.writeUTF(key));
			System.out.println("client " + s.getRemoteSocketAddress() + " greeted, key " + key);
			clients.add(out);
			try {
				while (true) {
					int length = in.readInt();
					int type = in.readShort();
					byte[] body = new byte[length];
					in.readFully(body);
					receive(out, type, new DataInputStream(new ByteArrayInputStream(body)), length);
				}
			} finally {
				clients.remove(out);
			}
		} catch (IOException e) {
			System.out.println("client gone: " + e);
		}
	}

	private void receive(DataOutputStream out, int type, DataInputStream in, int length) throws IOException {
		switch (type) {
		case 100: {
			String key = in.readUTF();
			String name = in.readUTF();
			System.out.println("recv 100 download key=" + key + " name=" + name);
			byte[] data = load(name);
			send(out, 101, payload -> {
				payload.writeUTF(name);
				if (data == null) {
					payload.writeInt(0);
				} else {
					payload.writeInt(data.length);
					payload.writeInt(data.length);
					payload.write(data);
				}
			});
			System.out.println("sent 101 " + name + " " + (data == null ? "missing" : data.length + " bytes"));
			break;
		}
		case 98: {
			String key = in.readUTF();
			String name = in.readUTF();
			int chunkSize = in.readInt();
			System.out.println("recv 98 file key=" + key + " name=" + name + " chunk size=" + chunkSize);
			byte[] data = load(name);
			if (data == null) {
				System.out.println("  no such file");
				break;
			}
			if (chunkSize <= 0) {
				chunkSize = Math.max(data.length, 1);
			}
			int size = chunkSize;
			for (int i = 0; i * size < data.length || i == 0; i++) {
				int index = i;
				int from = i * size;
				int to = Math.min(data.length, from + size);
				send(out, 99, payload -> {
					payload.writeUTF(name);
					payload.writeInt(index);
					payload.writeInt(data.length);
					payload.writeInt(size);
					payload.writeInt(to - from);
					payload.write(data, from, to - from);
				});
				System.out.println("sent 99 " + name + " chunk " + index + " (" + (to - from) + " bytes)");
			}
			break;
		}
		case 133:
			System.out.println("recv 133 status " + in.readInt());
			break;
		case 162:
			System.out.println("recv 162 sync " + in.readInt() + " " + in.readInt() + " " + in.readInt());
			break;
		default:
			System.out.println("recv " + type + " (" + length + " bytes)");
			break;
		}
	}

	/** Reads stdin: "push NAME..." sends those files of the folder to every client. */
	private void readConsole() {
		try {
			BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = console.readLine()) != null) {
				String[] words = line.trim().split("\\s+");
				if (words.length > 1 && words[0].equals("push")) {
					push(words);
				} else if (!line.trim().isEmpty()) {
					System.out.println("commands: push NAME...");
				}
			}
		} catch (IOException e) {
			System.out.println("console: " + e);
		}
	}

	private void push(String[] words) throws IOException {
		ByteArrayOutputStream files = new ByteArrayOutputStream();
		DataOutputStream payload = new DataOutputStream(files);
		int count = 0;
		for (int i = 1; i < words.length; i++) {
			byte[] data = load(words[i]);
			if (data == null) {
				System.out.println("no such file: " + words[i]);
				continue;
			}
			payload.writeInt(++pushed);
			payload.writeUTF(words[i]);
			payload.writeInt(count);
			payload.writeInt(data.length);
			payload.write(data);
			count++;
		}
		byte[] body = files.toByteArray();
		int n = count;
		for (DataOutputStream out : clients) {
			send(out, 134, p -> {
				p.writeShort(n);
				p.write(body);
			});
		}
		System.out.println("pushed " + n + " file(s) to " + clients.size() + " client(s)");
	}

	/** The file's bytes, a script compressed; null when the folder lacks it. */
	private byte[] load(String name) throws IOException {
		File file = new File(folder, name);
		if (name.contains("..") || !file.isFile()) {
			return null;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (!name.endsWith(".etf")) {
			return data;
		}
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return packed.toByteArray();
	}

	private interface Payload {
		void write(DataOutputStream payload) throws IOException;
	}

	/** Writes one frame: int payload length, short type, payload. */
	private static void send(DataOutputStream out, int type, Payload writer) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writer.write(new DataOutputStream(body));
		synchronized (out) {
			out.writeInt(body.size());
			out.writeShort(type);
			body.writeTo(out);
			out.flush();
		}
	}
}
