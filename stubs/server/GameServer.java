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

import unnamed.EtfAssembler;

/**
 * Stands in for the game server (which is not rebuilt here), so the client can be run and tested:
 * listens on loopback, greets each client with a session key, answers download and file requests
 * from a folder, pushes files and sends messages when told to on stdin (see command), and prints
 * every frame it receives. It keeps its own copy of the client's frame format:
 * int payload length, short type, payload (strings writeUTF, byte arrays int length + bytes).
 *
 * Client to server: 100 download (key, name), 98 file in chunks (key, name, chunk size),
 * 133 status (int), 162 variable sync (int, int, int); anything else is only printed.
 * Server to client: 1 greeting (key), 101 download reply (name, size, bytes; size 0 and no bytes
 * when the folder lacks the file), 99 file chunk (name, chunk index, size, chunk size, bytes),
 * 134 pushed files (short count; per file: int id, name, int index, bytes).
 * Scripts ("NAME.etf") are kept uncompressed in the folder and sent zlib-compressed (Deflater),
 * as the client inflates them. The start script "main.etf" is built in (startScript, assembled
 * with the compiler stand-in EtfAssembler, uncompressed like the folder's scripts) unless the
 * folder has its own.
 *
 * Usage: java server.GameServer PORT [FOLDER]
 */
public final class GameServer {
	private final File folder;
	private final ServerSocket socket;
	private final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();
	/** The port listened on (the one bound when 0 was asked for). */
	public final int port;
	private int sessions;
	private int pushed;

	private GameServer(int port, File folder) throws IOException {
		this.folder = folder;
		socket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		this.port = socket.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		GameServer server = listen(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("game server stand-in on 127.0.0.1:" + server.port
				+ (args.length > 1 ? ", files from " + args[1] : "") + ", start script main.etf built in");
		Thread console = new Thread(server::readConsole);
		console.setDaemon(true);
		console.start();
	}

	/** Listens on loopback at port (0: a free one) and serves each client on its own thread; folder may be null. */
	public static GameServer listen(int port, File folder) throws IOException {
		GameServer server = new GameServer(port, folder);
		new Thread(() -> {
			while (true) {
				try {
					Socket client = server.socket.accept();
					new Thread(() -> server.serve(client)).start();
				} catch (IOException e) {
					System.out.println("server stopped: " + e);
					return;
				}
			}
		}).start();
		return server;
	}

	/**
	 * The built-in start script: entry point 0 puts HUD object 1 on the canvas (natives 20752 make,
	 * 20753 bounds, 20755 add cells, 20737 show): a blue filled rectangle at (8, 8), 160x40, with a
	 * white line of text in it; the paint entry point 4 counts its runs in global 0.
	 */
	public static EtfAssembler startScript() {
		EtfAssembler etf = new EtfAssembler(0, 0, 1, 64);
		int text = etf.stringRef(etf.addString("Hello from the server"));
		EtfAssembler.Code c = new EtfAssembler.Code();
		int[] params = { 0, 0, 0xFFFFFF, 0xFFFFFF, 0 }; // layer, takes no pointer, text colour, line colour, no underline
		c.op(58).u16(params.length).storeLocal(0);
		for (int i = 0; i < params.length; i++) {
			c.pushInt(params[i]).loadLocal(0).pushInt(i).op(60);
		}
		c.pushInt(1).loadLocal(0).callNative(20752, 2, true).storeLocal(1);
		c.loadLocal(1).pushInt(8).pushInt(8).pushInt(160).pushInt(40).pushInt(-1).pushInt(-1).callNative(20753, 7, false);
		c.op(58).u16(2).storeLocal(2); // the rectangle's size
		c.pushInt(160).loadLocal(2).pushInt(0).op(60).pushInt(40).loadLocal(2).pushInt(1).op(60);
		c.loadLocal(1).loadLocal(2).pushInt(0).pushInt(0).pushInt(6).pushInt(0x2040C0).callNative(20755, 6, false);
		c.loadLocal(1).pushInt(text).pushInt(8).pushInt(14).pushInt(0).pushInt(20).callNative(20755, 6, false); // TOP | LEFT
		c.loadLocal(1).callNative(20737, 1, false).retVoid();
		etf.addFunction("init", 3, c.toBytes());
		byte[] nothing = new EtfAssembler.Code().retVoid().toBytes();
		for (int i = 1; i <= 6; i++) {
			etf.addFunction("e" + i, 0, i == 4 ? new EtfAssembler.Code().loadGlobal(0).pushInt(1).op(1).storeGlobal(0).retVoid().toBytes() : nothing);
		}
		return etf;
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

	/** Reads stdin, a command a line. */
	private void readConsole() {
		try {
			BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = console.readLine()) != null) {
				command(line);
			}
		} catch (IOException e) {
			System.out.println("console: " + e);
		}
	}

	/**
	 * "push NAME..." sends those files to every client; "send TYPE VALUE..." sends every client a
	 * message of TYPE whose payload is the values, a number as an int and a word as a string.
	 */
	public void command(String line) throws IOException {
		String[] words = line.trim().split("\\s+");
		if (words.length > 1 && words[0].equals("push")) {
			push(words);
		} else if (words.length > 1 && words[0].equals("send")) {
			for (DataOutputStream out : clients) {
				send(out, Integer.parseInt(words[1]), p -> {
					for (int i = 2; i < words.length; i++) {
						if (words[i].matches("-?[0-9]+")) {
							p.writeInt(Integer.parseInt(words[i]));
						} else {
							p.writeUTF(words[i]);
						}
					}
				});
			}
			System.out.println("sent " + words[1] + " to " + clients.size() + " client(s)");
		} else if (!line.trim().isEmpty()) {
			System.out.println("commands: push NAME... | send TYPE VALUE...");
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

	/** The file's bytes, a script compressed; null when the folder (and, for main.etf, the built-in) lacks it. */
	private byte[] load(String name) throws IOException {
		File file = folder == null ? null : new File(folder, name);
		byte[] data;
		if (file != null && !name.contains("..") && file.isFile()) {
			data = Files.readAllBytes(file.toPath());
		} else if (name.equals("main.etf")) {
			data = startScript().build();
		} else {
			return null;
		}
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
