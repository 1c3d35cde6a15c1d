package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * Stands in for the game's script compiler (which is not rebuilt here): assembles a script module
 * in the layout ScriptVm.parseModule reads and compresses it as Inflater expects (zlib).
 * Depends on nothing but the JDK.
 *
 * Layout: magic, mode, moduleId, 4 skipped bytes, varCount, stack size, two strings, an int;
 * "ST" string table (count, byte size, strings), "CT" functions (count, byte size, per function:
 * name length byte, name bytes, local count short, code size int, code), "CB" exports (count,
 * byte size, name + function index short), "LB" imports (count, byte size, names).
 * A string is a length (one byte below 128, else two bytes with the top bit set) and 16-bit chars.
 */
public final class EtfAssembler {
	public static final int MAGIC = 1162300419;

	private final int mode, moduleId, varCount, stackSize;
	private final Vector strings = new Vector();
	private final Vector functions = new Vector(); // Object[] { name, Integer locals, byte[] code }
	private final Vector exports = new Vector(); // Object[] { name, Integer function }
	private final Vector imports = new Vector();

	/** stackSize is the VM's stack length (used by mode 0 modules). */
	public EtfAssembler(int mode, int moduleId, int varCount, int stackSize) {
		this.mode = mode;
		this.moduleId = moduleId;
		this.varCount = varCount;
		this.stackSize = stackSize;
	}

	/** Adds a string constant; returns its index (push stringRef(index) to use it). */
	public int addString(String s) {
		strings.addElement(s);
		return strings.size() - 1;
	}

	/** The script value of string constant index of this module (ScriptVm.dereference gives the String). */
	public int stringRef(int index) {
		return 0x80000000 | (moduleId & 0x7FFF) << 16 | index;
	}

	/** Adds a function; locals are the slots after its arguments. Returns its index (entry points 0..6 first). */
	public int addFunction(String name, int locals, byte[] code) {
		functions.addElement(new Object[] { name, new Integer(locals), code });
		return functions.size() - 1;
	}

	public void export(String name, int function) {
		exports.addElement(new Object[] { name, new Integer(function) });
	}

	public void importModule(String name) {
		imports.addElement(name);
	}

	/** The module bytes as parseModule reads them (after inflating). */
	public byte[] build() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MAGIC);
			out.writeShort(mode);
			out.writeShort(moduleId);
			out.writeInt(0);
			out.writeShort(varCount);
			out.writeShort(stackSize);
			writeString(out, "");
			writeString(out, "");
			out.writeInt(0);
			if (strings.size() > 0) {
				out.writeShort(21332);
				out.writeShort(strings.size());
				int size = 0;
				for (int i = 0; i < strings.size(); i++) {
					size += stringSize((String) strings.elementAt(i));
				}
				out.writeShort(size);
				for (int i = 0; i < strings.size(); i++) {
					writeString(out, (String) strings.elementAt(i));
				}
			}
			out.writeShort(17236);
			out.writeShort(functions.size());
			int size = 0;
			for (int i = 0; i < functions.size(); i++) {
				Object[] f = (Object[]) functions.elementAt(i);
				size += 1 + ((String) f[0]).getBytes("UTF-8").length + 2 + 4 + ((byte[]) f[2]).length;
			}
			out.writeInt(size);
			for (int i = 0; i < functions.size(); i++) {
				Object[] f = (Object[]) functions.elementAt(i);
				byte[] name = ((String) f[0]).getBytes("UTF-8");
				byte[] code = (byte[]) f[2];
				out.writeByte(name.length);
				out.write(name);
				out.writeShort(((Integer) f[1]).intValue());
				out.writeInt(code.length);
				out.write(code);
			}
			out.writeShort(17218);
			out.writeShort(exports.size());
			size = 0;
			for (int i = 0; i < exports.size(); i++) {
				size += stringSize((String) ((Object[]) exports.elementAt(i))[0]) + 2;
			}
			out.writeShort(size);
			for (int i = 0; i < exports.size(); i++) {
				Object[] e = (Object[]) exports.elementAt(i);
				writeString(out, (String) e[0]);
				out.writeShort(((Integer) e[1]).intValue());
			}
			out.writeShort(19522);
			out.writeShort(imports.size());
			size = 0;
			for (int i = 0; i < imports.size(); i++) {
				size += stringSize((String) imports.elementAt(i));
			}
			out.writeShort(size);
			for (int i = 0; i < imports.size(); i++) {
				writeString(out, (String) imports.elementAt(i));
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** build(), zlib-compressed: the bytes of a NAME.etf file. */
	public byte[] compressed() {
		byte[] raw = build();
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	private static int stringSize(String s) {
		return (s.length() < 128 ? 1 : 2) + 2 * s.length();
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		if (s.length() < 128) {
			out.writeByte(s.length());
		} else {
			out.writeShort(0x8000 | s.length());
		}
		out.writeChars(s);
	}

	/**
	 * Emits one function's bytecode (ScriptVm.runInterpreter). Jump targets are offsets from the
	 * function's start, i.e. here(). A called function must end in ret() or retVoid() with only
	 * its result (or nothing) left on its operand stack. Locals: arguments first, then the locals.
	 */
	public static final class Code {
		private byte[] buf = new byte[64];
		private int size;

		/** Emits an op code; its operands follow through u8/u16/u32. */
		public Code op(int op) {
			return u8(op);
		}

		public Code u8(int v) {
			if (size == buf.length) {
				byte[] grown = new byte[size * 2];
				System.arraycopy(buf, 0, grown, 0, size);
				buf = grown;
			}
			buf[size++] = (byte) v;
			return this;
		}

		public Code u16(int v) {
			return u8(v >> 8).u8(v);
		}

		public Code u32(int v) {
			return u16(v >> 16).u16(v);
		}

		/** The current offset from the function start (a jump target). */
		public int here() {
			return size;
		}

		/** 51: push an int. */
		public Code pushInt(int v) {
			return op(51).u32(v);
		}

		/** 27: push local slot (arguments first, then locals). */
		public Code loadLocal(int slot) {
			return op(27).u32(slot);
		}

		/** 28: pop into local slot. */
		public Code storeLocal(int slot) {
			return op(28).u32(slot);
		}

		/** 61: push global index of this module. */
		public Code loadGlobal(int index) {
			return op(61).u32(index);
		}

		/** 62: pop into global index of this module. */
		public Code storeGlobal(int index) {
			return op(62).u32(index);
		}

		/** 36: call function of this module with argc arguments from the stack; leaves its result. */
		public Code call(int function, int argc) {
			return op(36).u8(argc).u16(function);
		}

		/** 39: native call with argc arguments from the stack; hasRet pushes its result. */
		public Code callNative(int id, int argc, boolean hasRet) {
			return op(39).u16(id).u8(argc).u8(hasRet ? 1 : 0);
		}

		/** 33 goto, 34 pop and jump if non-zero, 35 pop and jump if zero; returns the operand's position for patch. */
		public int jump(int op, int target) {
			op(op);
			int at = size;
			u16(target);
			return at;
		}

		/** Sets the target of a jump emitted earlier (at is what jump returned). */
		public void patch(int at, int target) {
			buf[at] = (byte) (target >> 8);
			buf[at + 1] = (byte) target;
		}

		/** 38: return the top of the stack. */
		public Code ret() {
			return op(38);
		}

		/** 37: return nothing. */
		public Code retVoid() {
			return op(37);
		}

		public byte[] toBytes() {
			byte[] b = new byte[size];
			System.arraycopy(buf, 0, b, 0, size);
			return b;
		}
	}
}
