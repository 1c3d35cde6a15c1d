/*
 * Runs a stack-based bytecode interpreter for script modules. parseModule reads a binary module
 * into a string table, a function table and one code array, and load then resets the registers and
 * sets up the heap. Modules are linked by name through a static registry, and runFunction,
 * callFunction or callExport build an entry frame and drive runInterpreter, which runs one opcode
 * per step and advances pc and stackTop from the opSizes and opStackEffects tables. Arrays and
 * host objects live in a static heap shared by all instances and are addressed by packed int
 * references carrying slot, type, a per-slot tag and flag bits. A stop request makes the loop save
 * its registers and stack so resume can continue later, and subclasses supply callNative.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class ScriptVm {
    /**
     * Byte length of each opcode including its operands, indexed by opcode. After a handler that
     * does not jump, runInterpreter adds this to pc, so opcode 51 with its 4-byte constant moves
     * pc by 5. Opcodes 44 and 45 have 0 because their handlers move pc themselves.
     */
    public static final byte[] opSizes = {
        0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 6,
        6, 0, 0, 1, 1,
        1, 2, 2, 2, 2,
        5, 6, 6, 5, 5,
        2, 0, 0, 0, 3,
        3, 3, 4, 1, 1,
        5, 2, 2, 2, 2,
        0, 0, 2, 0, 0,
        1, 1,
        5,
        3, 2, 1, 1, 2,
        1, 3, 1, 1,
        5, 5, 3, 0, 13,
        9, 3, 6, 6, 9,
        6, 7, 5, 5
    };
    /**
     * Net change to stackTop for each opcode, applied after its handler. Binary operators write
     * stack[stackTop - 1] and then drop by one, while pushes write stack[stackTop + 1] and then
     * grow by one. Calls, returns and taken jumps adjust stackTop themselves and skip this step
     * through continue, so a handler and its entry here must be changed together.
     */
    public static final byte[] opStackEffects = {
        0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1,
        1, 0, 0, -1, -1,
        -1, 0, 0, 0, 0,
        0, 1, 1, 1, -1,
        1, 0, 0, 0, 0,
        -1, -1, 0, 0, 0,
        0, 0, -2, 0, -2,
        -1, -1, 0, 0, 0,
        0, -2, 1, 1,
        1,
        -1, -3, 0, -1, 1,
        -1, -3, 1, -1, 1,
        0, 3,
        2, 2, 2, 2, 0, 1, 2,
        -1, 0
    };
    /**
     * Set from the low byte of the header magic; a value of 1 or more makes parseModule read the
     * export and import tables.
     */
    public byte version = 0;
    public String scriptName;
    public Object owner;
    /**
     * Read from the module header. When it is 0, parseModule allocates the operand stack and adds
     * the export count to slotCount instead of replacing it.
     */
    public short mode;
    /**
     * dereference compares this with the table number carried in a string reference to find the
     * module whose strings the reference points into.
     */
    public short moduleId;
    public int[] globals;
    public int[] stack;
    /**
     * Index of the top value on the operand stack; -1 means the stack is empty.
     */
    public int stackTop;
    /**
     * Stack index of the current frame's first argument. Arguments and then locals are addressed
     * as framePointer plus their number.
     */
    public int framePointer;
    /**
     * Index into modules of the module whose code is running now; calls and returns save and
     * restore it in the frame.
     */
    public int moduleIndex;
    /**
     * Number of nested script calls; a return executed at depth 0 ends runInterpreter instead of
     * popping a frame.
     */
    public int callDepth;
    public int pc;
    public int funcIndex;
    /**
     * Shared by every instance. Slots below heapReserve form a small ring used by storeObject; the
     * rest are handed out from the free list kept in freeLinks.
     */
    public static Object[] heap;
    /**
     * Next-slot link for each heap slot. The free slots form a ring from freeHead to freeTail, and
     * allocHeapSlot sets a handed-out slot's link to 0, which releaseIfUnused uses to tell live
     * slots from free ones.
     */
    public static short[] freeLinks;
    /**
     * freeHead is the slot whose link names the next slot to hand out, freeTail is the last free
     * slot, and nextSlot is the ring position storeObject writes next. heapReserve must stay a
     * power of two because storeObject wraps with a mask.
     */
    public static int freeHead, freeTail, nextSlot, heapReserve;
    /**
     * A per-slot byte counter bumped by nextRefTag on each new reference. Its value is stored in
     * bits 21-28 of the reference, so releaseIfUnused can tell a current reference from an older
     * one to the same slot.
     */
    public static byte[] refCounts;
    public String[] strings;
    public byte[] code;
    /**
     * Three ints per function: packed name length and local count, start offset in code, and end
     * offset in code.
     */
    public int[] funcTable;
    /**
     * Maps an exported name to its function index within this module; it is only built for modules
     * of version 1 or later.
     */
    public Hashtable exportTable;
    public String[] importNames;
    /**
     * Built by linkModules with this VM at index 0 and the imports after it in import order. An
     * import name with no registered module leaves a null entry.
     */
    public ScriptVm[] modules;
    /**
     * Starts at 5. parseModule adds the export count to it in mode 0 and sets it to the export
     * count otherwise.
     */
    public int slotCount = 5;
    public boolean stopRequested;
    /**
     * Registers and stack captured when a stop interrupted the loop, in the layout written by
     * saveState; resume clears it before running again.
     */
    public int[] savedState;
    public int funcOffset;
    /**
     * Set by resumeWith. The next runFunction(3) then resumes the saved run instead of starting a
     * fresh call.
     */
    public boolean suspendPending;
    /**
     * Set while runFunction holds control, so a second entry returns at once unless callFunction
     * clears it first.
     */
    public boolean running;
    /**
     * Shared buffer for native call arguments, so a native call may take at most 20. Entries past
     * the current argument count keep values from earlier calls.
     */
    public int[] args = new int[20];
    /**
     * Static map from scriptName to VM, filled by registerModule and read by linkModules.
     */
    private static Hashtable registry = new Hashtable();
    public static Object lock = new Object();
    /**
     * Set to 2 when the owner is a ScriptHost. In that mode, writes to globals are also sent
     * through DownloadManager.sendVariable to the host's syncTarget.
     */
    public byte debugMode;
    /**
     * Bitset with one bit per heap slot, set by pinValue when keep is true. release frees every
     * slot whose bit is set.
     */
    public byte[] pinned;

    /**
     * Only a ScriptHost owner turns on variable syncing; other owners leave debugMode at 0.
     */
    public ScriptVm(Object owner) {
        this.owner = owner;
        if (owner instanceof ScriptHost) {
            this.debugMode = 2;
        }
    }

    /**
     * Parses first, so a bad module throws before any register is reset. initHeap does nothing
     * once the shared heap exists, so later loads reuse it.
     */
    public final void load(byte[] data) throws IOException {
        parseModule(data);
        this.stackTop = -1;
        this.framePointer = -1;
        this.pc = 0;
        this.funcIndex = 0;
        initHeap();
    }

    /**
     * Builds the 128-slot heap the first time only. The free list becomes the ring 31, 32, ...,
     * 127 and back to 31, with 31 as head and 127 as tail, so the first allocation returns 32.
     * Slots 0 to 30 stay out of the list for storeObject.
     */
    private static void initHeap() {
        if (heap == null) {
            heapReserve = 32;
            heap = new Object[128];
            freeLinks = new short[128];
            for (int i = heapReserve - 1; i < 127; i++) {
                freeLinks[i] = (short)(i + 1);
            }
            // Closing the ring back to the head lets freeSlot append after the tail without
            // special cases.
            freeLinks[127] = (short)(heapReserve - 1);
            freeHead = heapReserve - 1;
            freeTail = 127;
            refCounts = new byte[128];
        }
    }

    /**
     * Only sets the flag. runInterpreter checks it before each instruction, unless it was started
     * with untilReturn, and then saves its state and returns.
     */
    public final void requestStop() {
        stopRequested = true;
    }

    /**
     * The last entry of savedState is the saved top of stack, so a stopped run continues with v on
     * top. suspendPending makes the next runFunction(3) resume instead of starting a new call.
     */
    public final void resumeWith(int v) {
        suspendPending = true;
        if (savedState != null) {
            savedState[savedState.length - 1] = v;
        }
    }

    /**
     * Layout: s[0..4] hold framePointer, moduleIndex, pc, funcIndex and callDepth, and s[5..] hold
     * stack[0..stackTop]. With stackTop 2 the array has 8 entries; with an empty stack it has 5.
     */
    public final int[] saveState() {
        int[] s = new int[stackTop + 6];
        s[0] = framePointer;
        s[1] = moduleIndex;
        s[2] = pc;
        s[3] = funcIndex;
        s[4] = callDepth;
        if (stackTop >= 0) {
            System.arraycopy(stack, 0, s, 5, stackTop + 1);
        }
        return s;
    }

    /**
     * Reverses saveState and rebuilds stackTop from the length, so an array of 5 gives stackTop -1
     * and copies nothing. funcOffset is recomputed because saveState does not store it.
     */
    public final void restoreState(int[] s) {
        framePointer = s[0];
        moduleIndex = s[1];
        pc = s[2];
        funcIndex = s[3];
        callDepth = s[4];
        funcOffset = funcIndex * 3;
        stackTop = s.length - 6;
        if (stackTop >= 0) {
            System.arraycopy(s, 5, stack, 0, stackTop + 1);
        }
    }

    /**
     * Only does work when a stop left saved state. Exceptions are reported, not thrown.
     */
    public final void resume() {
        stopRequested = false;
        if (savedState != null) {
            int[] saved = savedState;
            // Clearing savedState before running lets a new stop during this run store a fresh
            // snapshot. runInterpreter(false) keeps stop requests active.
            savedState = null;
            restoreState(saved);
            try {
                runInterpreter(false);
            } catch (Exception e) {
                report(e);
            }
        }
    }

    /**
     * Runs once per VM and has to come after every imported module has been registered, because a
     * missing name is stored as null. Index i + 1 holds import i, which matches the module numbers
     * used in references and calls.
     */
    public final void linkModules() {
        if (modules == null) {
            modules = new ScriptVm[importNames.length + 1];
            modules[0] = this;
            for (int i = 0; i < importNames.length; i++) {
                modules[i + 1] = (ScriptVm) registry.get(importNames[i]);
            }
        }
    }

    /**
     * Later registrations under the same scriptName replace earlier ones.
     */
    public static final void registerModule(ScriptVm vm) {
        registry.put(vm.scriptName, vm);
    }

    public static final void clearRegistry() {
        registry.clear();
    }

    /**
     * Reads in order: a header magic, mode, moduleId, counts for globals and stack, an optional
     * string section, a required function section and, for version 1 or later, export and import
     * sections. Each section states its byte size, and the parser counts that size down per entry,
     * failing with IOException unless it reaches exactly 0.
     */
    public final void parseModule(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        int magic;
        // Only two header values are accepted. The low byte of the value that matched becomes
        // version.
        if ((magic = dis.readInt()) == 1162300418 || magic == 1162300419) {
            version = (byte)(magic & 0xff);
            mode = dis.readShort();
            moduleId = dis.readShort();
            // The four skipped bytes, the two strings and the int after the counts are read only
            // to move past them; none is kept.
            dis.skip(4L);
            short varCount = dis.readShort();
            short paramCount = dis.readShort();
            DataStreams.readString(dis);
            DataStreams.readString(dis);
            dis.readInt();
            String[] strings;
            short mark;
            // The string section is optional. If the first short is not its marker, that same
            // short is tested as the function section marker below.
            if ((mark = dis.readShort()) == 21332) {
                int count;
                if ((count = dis.readShort()) <= 0) {
                    throw new IOException("Invalid ETF file!");
                }
                strings = new String[count];
                count = 0;
                // byte size of the string table, counted down as entries are read
                short remaining = dis.readShort();
                while (remaining > 0) {
                    if (count >= strings.length) {
                        throw new IOException("Invalid ETF file!");
                    }
                    String s;
                    // The counter deducts a length prefix of 1 byte for strings under 128
                    // characters, 2 otherwise, plus 2 bytes per character. For example, "abc"
                    // deducts 1 + 6 = 7.
                    if ((s = DataStreams.readString(dis)).length() < 128) {
                        remaining -= 1 + 2 * s.length();
                    } else {
                        remaining -= 2 + 2 * s.length();
                    }
                    strings[count++] = s;
                }
                // Both the declared byte size and the declared count have to match what was read.
                if (remaining != 0 || count != strings.length) {
                    throw new IOException("Invalid ETF file!");
                }
                mark = dis.readShort();
            } else {
                strings = new String[0];
            }
            // The function section is required; any other marker ends in the IOException below.
            if (mark == 17236) {
                short funcCount;
                if ((funcCount = dis.readShort()) <= 0) {
                    throw new IOException("Invalid ETF file!");
                }
                int[] funcTable = new int[funcCount * 3];
                int remaining;
                if ((remaining = dis.readInt()) < 0) {
                    throw new IOException("Invalid ETF file!");
                }
                byte[] bytecode = new byte[remaining];
                int codePos = 0;
                int entry = 0;
                // The int read before this loop is the byte size of all function records. Every
                // name-length byte, name, local count, size field and code body is deducted from
                // it, and the code bodies are packed one after another into bytecode.
                for (int i = 0; i < funcCount; i++) {
                    int nameLen = dis.readByte() & 0xff;
                    remaining--;
                    dis.skip(nameLen);
                    remaining -= nameLen;
                    int localCount = dis.readShort() & 0xffff;
                    remaining -= 2;
                    int size = dis.readInt();
                    remaining -= 4;
                    // Keeps readFully inside the bytecode array, so a record cannot claim more
                    // code than the section has left.
                    if (size < 0 || size > bytecode.length - codePos) {
                        throw new IOException("Invalid ETF file!");
                    }
                    // each entry: (nameLen << 16 | localCount), code start, code end
                    funcTable[entry] = nameLen << 16 | localCount;
                    funcTable[entry + 1] = codePos;
                    dis.readFully(bytecode, codePos, size);
                    funcTable[entry + 2] = codePos + size;
                    codePos += size;
                    remaining -= size;
                    entry += 3;
                }
                // Any bytes in the declared section size that no record used make the file
                // invalid.
                if (remaining != 0) {
                    throw new IOException("Invalid ETF file!");
                }
                // The export table pairs each name with a 2-byte function index. The count check
                // uses the same string-size rule plus 2 bytes per index.
                if (version >= 1) {
                    short tag;
                    int count;
                    if ((tag = dis.readShort()) != 17218) {
                        throw new IOException("Invalid ETF file!");
                    }
                    if ((count = dis.readShort()) < 0) {
                        throw new IOException("Invalid ETF file!");
                    }
                    exportTable = new Hashtable();
                    remaining = dis.readShort();
                    for (int i = 0; i < count; i++) {
                        String name;
                        if ((name = DataStreams.readString(dis)).length() < 128) {
                            remaining = (short) (remaining - (1 + 2 * name.length()));
                        } else {
                            remaining = (short) (remaining - (2 + 2 * name.length()));
                        }
                        remaining = (short) (remaining - 2);
                        exportTable.put(name, new Short(dis.readShort()));
                    }
                    if (remaining != 0) {
                        throw new IOException("Invalid ETF file!");
                    }
                    // slotCount is only changed here, so version 0 modules keep the default of 5.
                    if (mode == 0) {
                        slotCount += exportTable.size();
                    } else {
                        slotCount = exportTable.size();
                    }
                    if ((tag = dis.readShort()) != 19522) {
                        throw new IOException("Invalid ETF file!");
                    }
                    if ((count = dis.readShort()) < 0) {
                        throw new IOException("Invalid ETF file!");
                    }
                    importNames = new String[count];
                    remaining = dis.readShort();
                    for (int i = 0; i < count; i++) {
                        importNames[i] = DataStreams.readString(dis);
                        if (importNames[i].length() < 128) {
                            remaining = (short) (remaining - (1 + 2 * importNames[i].length()));
                        } else {
                            remaining = (short) (remaining - (2 + 2 * importNames[i].length()));
                        }
                    }
                    if (remaining != 0) {
                        throw new IOException("Invalid ETF file!");
                    }
                }
                // The counts are masked to read them as unsigned, so a count above 32767 does not
                // become negative. The operand stack is only created in mode 0.
                globals = new int[varCount & 0xffff];
                if (mode == 0) {
                    stack = new int[paramCount & 0xffff];
                }
                // The string table, function table and code are stored only after every check has
                // passed.
                this.strings = strings;
                this.funcTable = funcTable;
                code = bytecode;
                return;
            }
            throw new IOException("Invalid ETF file!");
        }
        throw new IOException("Invalid ETF file! Head Code miss match.");
    }

    /**
     * Drops this VM's tables and frees each heap slot it pinned. Bit j of pinned[i] stands for
     * slot i * 8 + j, so pinned[2] with bits 0 and 2 set frees slots 16 and 18.
     */
    public final void release() {
        globals = null;
        stack = null;
        strings = null;
        funcTable = null;
        if (pinned != null) {
            for (int i = 0; i < pinned.length; i++) {
                int bits;
                if ((bits = pinned[i] & 0xff) != 0) {
                    for (int j = 0; j < 8; j++) {
                        int slot;
                        // Bits past the end of the heap have no slot and are skipped.
                        if ((slot = i << 3 | j) >= heap.length) break;
                        if ((bits & 1 << j) != 0) {
                            freeSlot(slot);
                        }
                    }
                }
            }
            pinned = null;
        }
    }

    /**
     * Takes the slot after freeHead out of the ring. When that slot is the tail, the heap first
     * grows by half. All three parallel arrays are replaced together under lock.
     */
    private static int allocHeapSlot() {
        int slot;
        synchronized (lock) {
            // The tail is never handed out. Growth happens while one free slot is still left, so
            // the ring always has an entry to link new slots to.
            if (freeLinks[freeHead] == freeTail) {
                int grow;
                // For example, 128 slots grow to 192: new slots 128..191 are chained in order, 191
                // links back to freeHead, and the old tail links to 128.
                Object[] newHeap = new Object[heap.length + (grow = heap.length / 2)];
                short[] newLinks = new short[heap.length + grow];
                byte[] newRefs = new byte[heap.length + grow];
                System.arraycopy(heap, 0, newHeap, 0, heap.length);
                System.arraycopy(freeLinks, 0, newLinks, 0, heap.length);
                for (int i = heap.length; i < newLinks.length; ++i) {
                    newLinks[i] = (short) (i + 1);
                }
                newLinks[newLinks.length - 1] = (short) freeHead;
                newLinks[freeTail] = (short) heap.length;
                System.arraycopy(refCounts, 0, newRefs, 0, heap.length);
                heap = newHeap;
                freeLinks = newLinks;
                freeTail = newLinks.length - 1;
                refCounts = newRefs;
            }
            // Links are shorts, so they are masked to read as unsigned. Setting the taken slot's
            // link to 0 marks it as in use.
            slot = freeLinks[freeHead] & 0xFFFF;
            freeLinks[freeHead] = freeLinks[slot];
            freeLinks[slot] = 0;
        }
        return slot;
    }

    public final int allocSlot() {
        return allocHeapSlot();
    }

    /**
     * Appends the slot after the tail. With tail 127 linking to head 31, freeing 40 makes 127 link
     * to 40, 40 link to 31, and the tail becomes 40. The slot's object is dropped so it can be
     * collected.
     */
    public static final void freeSlot(int slot) {
        synchronized (lock) {
            heap[slot] = null;
            int used = freeLinks[freeTail];
            freeLinks[freeTail] = (short) slot;
            freeLinks[slot] = (short) used;
            freeTail = slot;
        }
    }

    /**
     * Clears the slot's pinned bit before freeing, so release will not free it a second time.
     */
    public final void unpinSlot(int slot) {
        if (pinned != null) {
            int index = slot >> 3;
            int bit = slot & 7;
            if (index < pinned.length) {
                pinned[index] = (byte)(pinned[index] & ~(1 << bit));
            }
        }
        freeSlot(slot);
    }

    /**
     * Variable reference layout: bit 31 marks a local, read at framePointer plus the low 26 bits.
     * Otherwise bits 26-29 give the module index, where 0 means this VM's globals. For example, (2
     * << 26) | 5 reads modules[2].globals[5].
     */
    public final int loadVar(int v) {
        if ((v & 0x80000000) == 0) {
            int mi;
            if ((mi = v >> 26 & 15) == 0) {
                return globals[v & 67108863];
            }
            return modules[mi].globals[v & 67108863];
        }
        return stack[framePointer + (v & 67108863)];
    }

    /**
     * Uses the same reference layout as loadVar. With debugMode 2, each write to a global sends
     * the raw reference and the new value; writes to locals are not sent.
     */
    public final void storeVar(int v, int val) {
        if ((v & 0x80000000) == 0) {
            int mi;
            if ((mi = v >> 26 & 15) == 0) {
                globals[v & 1073741823] = val;
            } else {
                modules[mi].globals[v & 67108863] = val;
            }
            if (debugMode == 2) {
                DownloadManager.sendVariable(((ScriptHost) owner).syncTarget, v, val);
            }
        } else {
            stack[framePointer + (v & 1073741823)] = val;
        }
    }

    /**
     * Reference layout: the low 16 bits are the heap slot and bits 16-19 the element type (0
     * boolean, 1 byte, 2 short, 3 int). An unknown type reads as 0, and a boolean reads as 1 or 0.
     */
    public final int readArrayElement(int ref, int idx) {
        int r = ref;
        // For object arrays, no value is read. An element reference is built instead: the slot is
        // kept, idx goes into bits 16 and up, and bit 29 is set. Reference 0x40000025 with index 3
        // gives 0x60030025, which dereference later resolves to the array element.
        if ((ref & 1073741824) != 0) {
            return r & 0x4000ffff | (idx << 16) | 536870912;
        }
        Object target = heap[r & 65535];
        switch (r >> 16 & 15) {
            case 0: {
                if (((boolean[])target)[idx]) {
                    return 1;
                }
                return 0;
            }
            case 1: {
                return ((byte[])target)[idx];
            }
            case 2: {
                return ((short[])target)[idx];
            }
            case 3: {
                return ((int[])target)[idx];
            }
        }
        return 0;
    }

    /**
     * Primitive writes narrow the int value, so 300 stored into a byte array becomes 44.
     */
    public final void writeArrayElement(int ref, int idx, int val) {
        int r = ref;
        Object target = heap[r & 65535];
        // Object arrays hold Java objects, so the value is first turned from a reference into its
        // object; a string constant reference becomes its String.
        if ((r & 1073741824) != 0) {
            ((Object[])target)[idx] = dereference(val);
        } else {
            switch (r >> 16 & 15) {
                case 0: {
                    ((boolean[])target)[idx] = (val != 0);
                    break;
                }
                case 1: {
                    ((byte[])target)[idx] = (byte)val;
                    break;
                }
                case 2: {
                    ((short[])target)[idx] = (short)val;
                    break;
                }
                case 3: {
                    ((int[])target)[idx] = val;
                    break;
                }
            }
        }
    }

    /**
     * Turns a packed reference into a Java object. 0 gives null, bit 31 selects a string constant,
     * and any other value selects a heap slot.
     */
    public final Object dereference(int ref) {
        if (ref == 0) {
            return null;
        }
        // Bits 16-30 give a string table number. Number 0 means this VM's own strings. Otherwise
        // the running module is checked first, then modules 1 and up; a number that matches no
        // module gives null.
        if ((ref & 0x80000000) != 0) {
            short tbl;
            if ((tbl = (short)(ref >> 16 & 32767)) == 0) {
                return this.strings[ref & 65535];
            }
            if (tbl == this.modules[this.moduleIndex].moduleId) {
                return this.modules[this.moduleIndex].strings[ref & 65535];
            }
            for (int i = 1; i < this.modules.length; i++) {
                if (tbl == this.modules[i].moduleId) {
                    return this.modules[i].strings[ref & 65535];
                }
            }
            return null;
        }
        // Bit 30 marks an object array. With bit 29 also set, bits 16-28 hold an element index and
        // that element is returned.
        Object obj = heap[ref & 65535];
        if ((ref & 1073741824) != 0) {
            Object[] arr = (Object[])obj;
            if ((ref & 536870912) != 0) {
                return arr[ref >> 16 & 8191];
            }
            return arr;
        }
        return obj;
    }

    /**
     * Type codes 0-3 make primitive arrays, 11 makes a String array, and any other code makes an
     * Object array. Only primitive types are encoded in bits 16-19; the rest get bit 30.
     */
    public final int newArray(byte type, int size) {
        int slot = allocSlot();
        switch (type) {
            case 0: {
                heap[slot] = new boolean[size];
                break;
            }
            case 1: {
                heap[slot] = new byte[size];
                break;
            }
            case 2: {
                heap[slot] = new short[size];
                break;
            }
            case 3: {
                heap[slot] = new int[size];
                break;
            }
            case 11: {
                heap[slot] = new String[size];
                break;
            }
            default: {
                heap[slot] = new Object[size];
                break;
            }
        }
        // If refCounts[40] was 0, an int array in slot 40 gets reference 40 | 0x30000 | 1 << 21 =
        // 0x230028.
        int tag = nextRefTag(slot);
        if (type < 4) {
            return slot | (type << 16) | tag;
        }
        return slot | 0x40000000 | tag;
    }

    /**
     * Frees a slot only when ref is its current reference. Ring slots, string constants,
     * out-of-range slots, element references, slots already in the free list and references with
     * an outdated tag all return without freeing.
     */
    public final void releaseIfUnused(int ref) {
        if ((ref & 0xFFFF) < heapReserve) {
            return;
        }
        if ((ref & 0x80000000) != 0) {
            return;
        }
        if ((ref & 0xFFFF) >= heap.length) {
            return;
        }
        // An element reference points into an array owned by another reference, so freeing it here
        // would drop the whole array.
        if ((ref & 0x20000000) == 536870912) {
            return;
        }
        // A free slot has a positive link, while a slot in use has link 0 from allocHeapSlot.
        if (freeLinks[ref & 0xFFFF] > 0) {
            return;
        }
        // The tag in bits 21-28 has to equal the slot's current counter. A reference made before
        // the slot was reused therefore cannot free the new object.
        if ((ref >> 21 & 255) != (refCounts[ref & 0xFFFF] & 255)) {
            return;
        }
        unpinSlot(ref & 0xFFFF);
    }

    /**
     * Uses the same type codes as newArray: any Object[] subtype, String[] included, gets bit 30,
     * and a non-array object gets type 4 in bits 16-19.
     */
    public static final int encodeRef(Object obj, int slot) {
        if (obj instanceof boolean[]) {
            return slot;
        }
        if (obj instanceof byte[]) {
            return slot | 0x10000;
        }
        if (obj instanceof short[]) {
            return slot | 0x20000;
        }
        if (obj instanceof int[]) {
            return slot | 0x30000;
        }
        if (obj instanceof Object[]) {
            return slot | 0x40000000;
        }
        return slot | 0x40000;
    }

    /**
     * The counter is a byte, so it cycles through 256 values: after 127 the stored byte wraps to
     * -128, and masking gives 128.
     */
    public static final int nextRefTag(int slot) {
        refCounts[slot]++;
        return (refCounts[slot] & 255) << 21;
    }

    /**
     * Writes into the reserve ring without using the free list, so a later call can overwrite a
     * slot that an older reference still names. pinValue moves a value from the ring into a
     * free-list slot.
     */
    public static final int storeObject(Object obj) {
        synchronized (lock) {
            if (obj == null) {
                return 0;
            }
            heap[nextSlot] = obj;
            int slot = nextSlot;
            // The mask wraps 31 back to 0 because heapReserve is 32.
            nextSlot = nextSlot + 1 & heapReserve - 1;
            int tag = nextRefTag(slot);
            return encodeRef(obj, slot) | tag;
        }
    }

    /**
     * Binary search over n entries starting at start. Each entry is a key of keySize bytes
     * followed by a 2-byte offset, and keys have to be in ascending order. It returns the matching
     * offset, or -1 when no key matches.
     */
    public final int searchTable(byte[] b, int start, int n, int keySize, int key) {
        int lo;
        int hi;
        for (lo = 0, hi = n - 1; lo <= hi; ) {
            int mid = lo + hi >> 1;
            int entry;
            // A keySize of 1 reads a signed byte, 2 a short, and any other size a 4-byte int.
            entry = start + mid * (keySize + 2);
            int k;
            if (keySize == 1) {
                k = b[entry];
            } else if (keySize == 2) {
                k = BytecodeReader.readShort(b, entry);
            } else {
                k = BytecodeReader.readInt(b, entry);
            }
            if (k == key) {
                return BytecodeReader.readShort(b, entry + keySize);
            }
            if (k < key) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return -1;
    }

    /**
     * Executes the current function until pc reaches its end, a return runs at callDepth 0, or,
     * when untilReturn is false, a stop request arrives. Calls and returns swap the cached tables
     * and funcEnd.
     */
    public final void runInterpreter(boolean untilReturn) {
        // Cached in locals for speed. Every handler that changes module has to refresh them, and a
        // call into another module replaces them before reading the callee's entry.
        int[] funcTable = modules[moduleIndex].funcTable;
        byte[] code = modules[moduleIndex].code;
        int funcEnd = funcTable[funcOffset + 2];
        // Running past the end of the function's code also ends the loop, even inside a nested
        // call.
        while (pc < funcEnd) {
            // Saves state before the next instruction runs, so resume starts again at that same
            // instruction.
            if (!untilReturn && stopRequested) {
                savedState = saveState();
                return;
            }
            byte opIndex;
            switch (opIndex = code[pc]) {
                // Opcodes 1-11 combine the value below the top with the top value and leave the
                // result below; the table effect of -1 then pops the top.
                case 1:
                    stack[stackTop - 1] += stack[stackTop];
                    break;
                case 2:
                    stack[stackTop - 1] -= stack[stackTop];
                    break;
                case 3:
                    stack[stackTop - 1] *= stack[stackTop];
                    break;
                case 4:
                    // Division or remainder by zero throws ArithmeticException, which runFunction
                    // catches and reports.
                    stack[stackTop - 1] /= stack[stackTop];
                    break;
                case 5:
                    stack[stackTop - 1] %= stack[stackTop];
                    break;
                // Opcodes 6 and 7 are logical and/or: they treat any nonzero value as true and
                // store 1 or 0.
                case 6:
                    stack[stackTop - 1] = ((stack[stackTop - 1] != 0 && stack[stackTop] != 0) ? 1 : 0);
                    break;
                case 7:
                    stack[stackTop - 1] = ((stack[stackTop - 1] == 0 && stack[stackTop] == 0) ? 0 : 1);
                    break;
                case 8:
                    stack[stackTop - 1] &= stack[stackTop];
                    break;
                case 9:
                    stack[stackTop - 1] |= stack[stackTop];
                    break;
                case 10:
                    stack[stackTop - 1] <<= stack[stackTop];
                    break;
                case 11:
                    stack[stackTop - 1] >>= stack[stackTop];
                    break;
                // Increments a global named by the 4-byte operand. Bits 2-5 of its first byte,
                // which are bits 26-29 of the int, choose an entry in the running module's own
                // import list, and 0 means that module's own globals.
                case 12:
                    if ((code[pc + 1] & 0x3C) == 0) {
                        modules[moduleIndex].globals[BytecodeReader.readInt(code, pc + 1)]++;
                    } else {
                        modules[moduleIndex].modules[code[pc + 1] >> 2 & 0xF].globals[BytecodeReader.readInt(code, pc + 1) & 0x3FFFFFF]++;
                    }
                    if (debugMode == 2) {
                        if ((code[pc + 1] & 0x3C) == 0) {
                            DownloadManager.sendVariable(((ScriptHost) owner).syncTarget, BytecodeReader.readInt(code, pc + 1),
                                    modules[moduleIndex].globals[BytecodeReader.readInt(code, pc + 1)]);
                            break;
                        }
                        DownloadManager.sendVariable(((ScriptHost) owner).syncTarget, BytecodeReader.readInt(code, pc + 1),
                                modules[moduleIndex].modules[code[pc + 1] >> 2 & 0xF].globals[BytecodeReader.readInt(code, pc + 1) & 0x3FFFFFF]);
                    }
                    break;
                // Opcodes 13 and 14 push a global plus or minus the signed byte at pc + 5, using
                // the same module selection as opcode 12.
                case 13:
                    if ((code[pc + 1] & 0x3C) == 0) {
                        stack[stackTop + 1] = modules[moduleIndex].globals[BytecodeReader.readInt(code, pc + 1)] + code[pc + 5];
                        break;
                    }
                    stack[stackTop + 1] = modules[moduleIndex].modules[code[pc + 1] >> 2 & 0xF].globals[BytecodeReader.readInt(code, pc + 1) & 0x3FFFFFF]
                            + code[pc + 5];
                    break;
                case 14:
                    if ((code[pc + 1] & 0x3C) == 0) {
                        stack[stackTop + 1] = modules[moduleIndex].globals[BytecodeReader.readInt(code, pc + 1)] - code[pc + 5];
                        break;
                    }
                    stack[stackTop + 1] = modules[moduleIndex].modules[code[pc + 1] >> 2 & 0xF].globals[BytecodeReader.readInt(code, pc + 1) & 0x3FFFFFF]
                            - code[pc + 5];
                    break;
                case 17:
                    stack[stackTop - 1] = (stack[stackTop - 1] == stack[stackTop]) ? 1 : 0;
                    break;
                case 18:
                    stack[stackTop - 1] = (stack[stackTop - 1] > stack[stackTop]) ? 1 : 0;
                    break;
                case 19:
                    stack[stackTop - 1] = (stack[stackTop - 1] < stack[stackTop]) ? 1 : 0;
                    break;
                // Opcodes 20-23 compare the top with a signed byte operand and replace it in place
                // with 1 or 0; opcode 23 is not-equal.
                case 20:
                    stack[stackTop] = (stack[stackTop] == code[pc + 1]) ? 1 : 0;
                    break;
                case 21:
                    stack[stackTop] = (stack[stackTop] > code[pc + 1]) ? 1 : 0;
                    break;
                case 22:
                    stack[stackTop] = (stack[stackTop] < code[pc + 1]) ? 1 : 0;
                    break;
                case 23:
                    stack[stackTop] = (stack[stackTop] == code[pc + 1]) ? 0 : 1;
                    break;
                // Opcodes 24-28 work on the local at framePointer plus the 4-byte operand. Opcode
                // 28 copies the top into the local and the table then pops it.
                case 24:
                    stack[framePointer + BytecodeReader.readInt(code, pc + 1)]++;
                    break;
                case 25:
                    stack[stackTop + 1] = stack[framePointer + BytecodeReader.readInt(code, pc + 1)] + code[pc + 5];
                    break;
                case 26:
                    stack[stackTop + 1] = stack[framePointer + BytecodeReader.readInt(code, pc + 1)] - code[pc + 5];
                    break;
                case 27:
                    stack[stackTop + 1] = stack[framePointer + BytecodeReader.readInt(code, pc + 1)];
                    break;
                case 28:
                    stack[framePointer + BytecodeReader.readInt(code, pc + 1)] = stack[stackTop];
                    break;
                // Pushes a copy of the value that many slots below the top, so an operand of 0
                // duplicates the top.
                case 29:
                    stack[stackTop + 1] = stack[stackTop - code[pc + 1]];
                    break;
                // Jump targets are the function's code start plus an unsigned 16-bit offset.
                // continue skips the table update so pc is not advanced again.
                case 33:
                    pc = funcTable[funcOffset + 1] + (BytecodeReader.readShort(code, pc + 1) & 0xFFFF);
                    continue;
                // Opcodes 34 and 35 pop the condition by hand when the jump is taken, because
                // continue skips the table's -1. When the jump is not taken, the table pops it.
                case 34:
                    if (stack[stackTop] != 0) {
                        pc = funcTable[funcOffset + 1] + (BytecodeReader.readShort(code, pc + 1) & 0xFFFF);
                        --stackTop;
                        continue;
                    }
                    break;
                case 35:
                    if (stack[stackTop] == 0) {
                        pc = funcTable[funcOffset + 1] + (BytecodeReader.readShort(code, pc + 1) & 0xFFFF);
                        --stackTop;
                        continue;
                    }
                    break;
                // Opcode 36 takes the callee from its operand and returns to pc + 4. Opcode 46
                // pops a function reference from the stack and returns to pc + 2. Bits 12-15 of
                // the callee give a module number and the low 12 bits the function.
                case 36:
                case 46: {
                    int argCount = code[pc + 1] & 0xFF;
                    int callee;
                    if (opIndex == 36) {
                        callee = BytecodeReader.readShort(code, pc + 2) & 0xFFFF;
                    } else {
                        callee = stack[stackTop] & 0xFFFF;
                        --stackTop;
                    }
                    int mi;
                    // Inside an imported module, an opcode 36 module number counts entries in that
                    // module's own import list, so it is mapped to this VM's index by comparing
                    // module objects.
                    if ((callee & 0xF000) != 0) {
                        mi = (callee & 0xF000) >> 12;
                        if (moduleIndex != 0 && opIndex == 36) {
                            ScriptVm m = modules[moduleIndex].modules[mi];
                            for (int i = 0; i < modules.length; i++) {
                                if (m == modules[i]) {
                                    mi = i;
                                    break;
                                }
                            }
                        }
                        funcTable = modules[mi].funcTable;
                        code = modules[mi].code;
                        callee &= 0xFFF;
                    } else if (opIndex == 36) {
                        mi = moduleIndex;
                    } else {
                        mi = 0;
                        funcTable = modules[0].funcTable;
                        code = modules[0].code;
                    }
                    // For example, with stackTop 9, 2 arguments and 3 locals: the frame starts at
                    // 8, locals 10-12 are zeroed, the four frame words fill 13-16, and stackTop
                    // ends at 16.
                    int newFramePtr = stackTop - argCount + 1;
                    int localCount = funcTable[callee * 3] & 0xFFFF;
                    for (int i = stackTop + 1; i <= stackTop + localCount; i++) {
                        stack[i] = 0;
                    }
                    stackTop += localCount;
                    // call frame: caller's frame pointer, module, function and return address
                    stack[stackTop + 1] = framePointer;
                    stack[stackTop + 2] = moduleIndex;
                    stack[stackTop + 3] = funcIndex;
                    if (opIndex == 36) {
                        stack[stackTop + 4] = pc + 4;
                    } else {
                        stack[stackTop + 4] = pc + 2;
                    }
                    stackTop += 4;
                    framePointer = newFramePtr;
                    moduleIndex = mi;
                    callDepth++;
                    funcIndex = callee;
                    funcOffset = funcIndex * 3;
                    pc = funcTable[funcOffset + 1];
                    funcEnd = funcTable[funcOffset + 2];
                    continue;
                }
                // Return without value: the four frame words are the top four entries. stackTop
                // drops to just below the old frame, which removes the arguments, locals and frame
                // together.
                case 37: {
                    if (callDepth == 0) {
                        return;
                    }
                    pc = stack[stackTop];
                    funcIndex = stack[stackTop - 1];
                    moduleIndex = stack[stackTop - 2];
                    funcTable = modules[moduleIndex].funcTable;
                    code = modules[moduleIndex].code;
                    int oldFrame = framePointer;
                    framePointer = stack[stackTop - 3];
                    callDepth--;
                    stackTop = oldFrame - 1;
                    funcOffset = funcIndex * 3;
                    funcEnd = funcTable[funcOffset + 2];
                    continue;
                }
                // Return with value: the value sits above the frame words and replaces the first
                // argument slot, so a frame at 8 leaves the result in stack[8] with stackTop 8. At
                // depth 0 the value stays on top for callFunction to read.
                case 38: {
                    if (callDepth == 0) {
                        return;
                    }
                    int ret = stack[stackTop];
                    pc = stack[stackTop - 1];
                    funcIndex = stack[stackTop - 2];
                    moduleIndex = stack[stackTop - 3];
                    funcTable = modules[moduleIndex].funcTable;
                    code = modules[moduleIndex].code;
                    int oldFrame = framePointer;
                    framePointer = stack[stackTop - 4];
                    callDepth--;
                    stackTop = oldFrame;
                    stack[stackTop] = ret;
                    funcOffset = funcIndex * 3;
                    funcEnd = funcTable[funcOffset + 2];
                    continue;
                }
                // Operands: a native id at pc + 1, the argument count at pc + 3, and a has-result
                // flag at pc + 4. Opcode 70 stores the result into the local named at pc + 5
                // instead of pushing it.
                case 39:
                case 70: {
                    short nativeFuncId = BytecodeReader.readShort(code, pc + 1);
                    int argCount = code[pc + 3] & 0xFF;
                    int hasRet = code[pc + 4] == 1 ? 1 : 0;
                    // Arguments are copied in order, with the first argument at args[0], and
                    // popped before the call.
                    System.arraycopy(stack, stackTop - argCount + 1, args, 0, argCount);
                    stackTop -= argCount;
                    int ret;
                    try {
                        ret = callNative(nativeFuncId, this.args);
                    } catch (Throwable t) {
                        ret = 0;
                    }
                    // Any Throwable from callNative turns into result 0, so a failing native call
                    // does not stop the script.
                    if (hasRet != 0) {
                        if (opIndex == 70) {
                            stack[framePointer + BytecodeReader.readInt(code, pc + 5)] = ret;
                            break;
                        }
                        stack[stackTop + 1] = ret;
                        stackTop++;
                    }
                    break;
                }
                // Opcodes 40 and 41 take the array index from a signed byte operand. 41 writes the
                // value below the array reference and then pops both.
                case 40:
                    stack[stackTop] = readArrayElement(stack[stackTop], code[pc + 1]);
                    break;
                case 41:
                    writeArrayElement(stack[stackTop], code[pc + 1], stack[stackTop - 1]);
                    break;
                case 42: {
                    stack[stackTop] = ((int[]) dereference(stack[stackTop]))[code[pc + 1]];
                    break;
                }
                // Opcodes 42 and 43 dereference the top as an int array, without using the type
                // bits, and use an immediate index.
                case 43:
                    ((int[]) dereference(stack[stackTop]))[code[pc + 1] & 0x3FFFFFFF] = stack[stackTop - 1];
                    break;
                // Table switch. Operands: a default offset at pc + 1, low and high bounds at pc +
                // 3 and pc + 7, then one 2-byte offset per key from pc + 11. Offsets count from
                // the end of the table. With low 1 and high 3 the table is 17 bytes, and key 2
                // reads its offset at pc + 13.
                case 44: {
                    int low = BytecodeReader.readInt(code, pc + 3);
                    int high = BytecodeReader.readInt(code, pc + 7);
                    int key = stack[stackTop];
                    int tableSize = 11 + 2 * (high - low + 1);
                    if (key >= low && key <= high) {
                        int offset;
                        // An entry of 65535 in the table means the key uses the default offset.
                        if ((offset = BytecodeReader.readShort(code, pc + 11 + (key - low) * 2) & 0xFFFF) == 65535) {
                            pc += (BytecodeReader.readShort(code, pc + 1) & 0xFFFF);
                        } else {
                            pc += offset;
                        }
                    } else {
                        pc += (BytecodeReader.readShort(code, pc + 1) & 0xFFFF);
                    }
                    // pc ends at table end plus offset; opSizes has 0 for this opcode, and the
                    // table pops the key.
                    pc += tableSize;
                    break;
                }
                // Lookup switch. Operands: a default offset at pc + 1, the entry count at pc + 3,
                // the key size at pc + 5, and sorted entries from pc + 6, searched by searchTable.
                // As with opcode 44, offsets count from the end of the table.
                case 45: {
                    short count = BytecodeReader.readShort(code, pc + 3);
                    byte keySize = code[pc + 5];
                    int key = stack[stackTop];
                    int tableSize = 6 + count * (keySize + 2);
                    int offset;
                    if ((offset = searchTable(code, pc + 6, count, keySize, key)) >= 0) {
                        pc += offset;
                    } else {
                        pc += (BytecodeReader.readShort(code, pc + 1) & 0xFFFF);
                    }
                    pc += tableSize;
                    break;
                }
                // Opcodes 49 and 50 use an encoded variable reference taken from the stack. 50
                // stores the value below that reference and pops both.
                case 49:
                    stack[stackTop] = loadVar(stack[stackTop]);
                    break;
                case 50:
                    storeVar(stack[stackTop], stack[stackTop - 1]);
                    break;
                case 51:
                    stack[stackTop + 1] = BytecodeReader.readInt(code, pc + 1);
                    break;
                case 52:
                    stack[stackTop + 1] = BytecodeReader.readShort(code, pc + 1);
                    break;
                case 53:
                    stack[stackTop + 1] = code[pc + 1];
                    break;
                // Opcodes 54 and 55 take the index from the stack instead of an operand. For 55
                // the stack holds value, then array reference, then index on top.
                case 54:
                    stack[stackTop - 1] = readArrayElement(stack[stackTop - 1], stack[stackTop]);
                    break;
                case 55:
                    writeArrayElement(stack[stackTop - 1], stack[stackTop], stack[stackTop - 2]);
                    break;
                case 56:
                    stack[stackTop] = newArray(code[pc + 1], stack[stackTop]);
                    break;
                // Frees the array only if the reference on top is still current. The slot is
                // cleared before the table pops it.
                case 57:
                    releaseIfUnused(stack[stackTop]);
                    stack[stackTop] = 0;
                    break;
                // The new int array goes into the reserve ring through storeObject, not into a
                // free-list slot.
                case 58:
                    stack[stackTop + 1] = storeObject(new int[BytecodeReader.readShort(code, pc + 1)]);
                    break;
                case 59: {
                    stack[stackTop - 1] = ((int[]) dereference(stack[stackTop - 1]))[stack[stackTop] & 0x3FFFFFFF];
                    break;
                }
                case 60:
                    ((int[]) dereference(stack[stackTop - 1]))[stack[stackTop] & 0x3FFFFFFF] = stack[stackTop - 2];
                    break;
                // Opcodes 61 and 62 load and store a global named by the operand, choosing the
                // module as opcode 12 does. 62 sends the raw operand and the value when syncing,
                // and the table then pops the value.
                case 61:
                    if ((code[pc + 1] & 0x3C) == 0) {
                        stack[stackTop + 1] = modules[moduleIndex].globals[BytecodeReader.readInt(code, pc + 1)];
                        break;
                    }
                    stack[stackTop + 1] = modules[moduleIndex].modules[code[pc + 1] >> 2 & 0xF].globals[BytecodeReader.readInt(code, pc + 1) & 0x3FFFFFF];
                    break;
                case 62:
                    if ((code[pc + 1] & 0x3C) == 0) {
                        modules[moduleIndex].globals[BytecodeReader.readInt(code, pc + 1)] = stack[stackTop];
                    } else {
                        modules[moduleIndex].modules[code[pc + 1] >> 2 & 0xF].globals[BytecodeReader.readInt(code, pc + 1) & 0x3FFFFFF] = stack[stackTop];
                    }
                    if (debugMode == 2) {
                        DownloadManager.sendVariable(((ScriptHost) owner).syncTarget, BytecodeReader.readInt(code, pc + 1), stack[stackTop]);
                    }
                    break;
                // Pushes a function reference for opcode 46. Inside an imported module, the module
                // number is rewritten to this VM's index, so the later call runs in the right
                // module.
                case 63: {
                    short funcRef = BytecodeReader.readShort(code, pc + 1);
                    if (moduleIndex != 0) {
                        int mi = (funcRef & 0xF000) >> 12;
                        ScriptVm m = modules[moduleIndex].modules[mi];
                        for (int i = 0; i < modules.length; ++i) {
                            if (m == modules[i]) {
                                mi = i;
                                break;
                            }
                        }
                        funcRef = (short) (funcRef & 0xFFF | (mi << 12));
                    }
                    stack[stackTop + 1] = funcRef;
                    break;
                }
                // Opcodes 65-69, 71 and 72 push two or three values at once from locals, byte
                // operands or int array elements. The table adds their count in one step.
                case 65:
                    stack[stackTop + 1] = stack[framePointer + BytecodeReader.readInt(code, pc + 1)];
                    stack[stackTop + 2] = stack[framePointer + BytecodeReader.readInt(code, pc + 5)];
                    stack[stackTop + 3] = stack[framePointer + BytecodeReader.readInt(code, pc + 9)];
                    break;
                case 66:
                    stack[stackTop + 1] = stack[framePointer + BytecodeReader.readInt(code, pc + 1)];
                    stack[stackTop + 2] = stack[framePointer + BytecodeReader.readInt(code, pc + 5)];
                    break;
                case 67:
                    stack[stackTop + 1] = code[pc + 1];
                    stack[stackTop + 2] = code[pc + 2];
                    break;
                case 68:
                    stack[stackTop + 1] = code[pc + 1];
                    stack[stackTop + 2] = stack[framePointer + BytecodeReader.readInt(code, pc + 2)];
                    break;
                case 69:
                    stack[stackTop + 1] = stack[framePointer + BytecodeReader.readInt(code, pc + 1)];
                    stack[stackTop + 2] = code[pc + 5];
                    break;
                case 71: {
                    stack[stackTop + 1] = ((int[]) dereference(stack[framePointer + BytecodeReader.readInt(code, pc + 1)]))[code[pc + 5]];
                    break;
                }
                case 72: {
                    stack[stackTop + 1] = code[pc + 1];
                    stack[stackTop + 2] = ((int[]) dereference(stack[framePointer + BytecodeReader.readInt(code, pc + 2)]))[code[pc + 6]];
                    break;
                }
                // Opcodes 73 and 74 take the index from a local, with 73 adding the top value to
                // it. 73 reads from the array reference below the top and pops the index.
                case 73: {
                    int index = stack[stackTop] + stack[framePointer + BytecodeReader.readInt(code, pc + 1)];
                    stack[stackTop - 1] = readArrayElement(stack[stackTop - 1], index);
                    break;
                }
                case 74: {
                    int index = stack[framePointer + BytecodeReader.readInt(code, pc + 1)];
                    stack[stackTop] = readArrayElement(stack[stackTop], index);
                    break;
                }
                // Opcodes with no handler change nothing except pc and stackTop, as given by the
                // tables.
                default:
                    break;
            }
            // Opcodes are signed bytes, so they are masked before use as table indexes.
            stackTop += opStackEffects[opIndex & 0xff];
            pc += opSizes[opIndex & 0xff];
        }
    }

    /**
     * Runs a function with no arguments, which makes the locals start at stack[0].
     */
    public final synchronized void invoke(int funcRef) {
        runFunction(funcRef, null);
    }

    /**
     * Holds both this VM's monitor and the shared lock, so one call of this method runs at a time
     * across all VMs. funcRef packs the module index in bits 12-15 and the function in the low 12
     * bits.
     */
    public final synchronized void runFunction(int funcRef, int[] initialArgs) {
        synchronized(lock) {
            // A call arriving while this VM is running is dropped. callFunction clears running
            // first when it needs a nested call.
            if (running) return;
            try {
                running = true;
                // funcRef 3 has special handling: it resumes a suspended run when resumeWith was
                // called, and it is skipped while a stop is still requested.
                if (suspendPending && funcRef == 3) {
                    suspendPending = false;
                    resume();
                } else {
                    if (!stopRequested || funcRef != 3) {
                        moduleIndex = funcRef >> 12 & 0xF;
                        funcIndex = funcRef & 4095;
                        funcOffset = funcIndex * 3;
                        int argCount = 0;
                        if(initialArgs != null) {
                            System.arraycopy(initialArgs, 0, stack, 0, initialArgs.length);
                            argCount = initialArgs.length;
                        }
                        int localCount = modules[moduleIndex].funcTable[funcOffset] & 0xFFFF;
                        // The arguments fill stack[0..argCount - 1] and the zeroed locals follow
                        // them. With arguments 7 and 9 and 2 locals, the stack is 7, 9, 0, 0 and
                        // stackTop is 3.
                        stackTop = -1 + localCount + argCount;
                        framePointer = 0;
                        callDepth = 0;
                        for(int i = 0; i < localCount; i++) {
                            stack[i + argCount] = 0;
                        }

                        pc = modules[moduleIndex].funcTable[funcOffset + 1];
                        // Passing stopRequested as untilReturn means that a stop requested before
                        // this call cannot interrupt it.
                        runInterpreter(stopRequested);
                    }
                }
            } catch(Exception e) {
                // A failed function leaves no result.
                stackTop = -1;
                report(e);
            } finally {
                running = false;
            }
        }
    }

    /** Prints which script failed and where. */
    private void report(Exception e) {
        // The failing module index and pc are only printed for a ScriptInstance owner.
        if (this.owner instanceof ScriptInstance) {
            System.out.println("脚本执行异常：" + ((ScriptInstance) this.owner).name
                    + ", currentVM = " + this.moduleIndex + ", EIP = " + this.pc);
        }
        e.printStackTrace();
    }

    /**
     * Looks up the name in every linked module and skips null entries. A later module overrides an
     * earlier one. The found index becomes funcRef (module << 12) + index, so export 5 in
     * modules[2] gives 8197. An unknown name returns 0 without running anything.
     */
    public final synchronized int callExport(String name, int[] args) {
        Short index;
        int funcRef = -1;
        for(int i = 0; i < modules.length; i++) {
            if(modules[i] == null) continue;
            if((index = (Short)modules[i].exportTable.get(name)) != null) {
                funcRef = (i << 12) + index.shortValue();
            }
        }
        if(funcRef != -1) {
            return callFunction(funcRef, args);
        } else {
            return 0;
        }
    }

    /**
     * Returns the top of stack after the call, which holds the value left by a return at depth 0,
     * or 0 when the stack is empty or the call failed.
     */
    public final synchronized int callFunction(int funcRef, int[] args) {
        try {
            if(!running) {
                runFunction(funcRef, args);
                if(stackTop < 0) return 0;
                else return stack[stackTop];
            } else {
                // When this VM is already running, for example when called from a native function,
                // its whole state is saved. running is then cleared so runFunction accepts the
                // call, and the saved state is restored afterwards, because the nested call
                // overwrites the stack from index 0.
                int saved[] = saveState();
                running = false;
                runFunction(funcRef, args);
                int ret = 0;
                if(stackTop >= 0) {
                    ret = stack[stackTop];
                }
                restoreState(saved);
                running = true;
                return ret;
            }
        } catch(Exception e) {
            report(e);
        }
        return 0;
    }

    /**
     * Copies the referenced value into a new slot without pinning it.
     */
    public final int evaluate(int ref) {
        return pinValue(ref, false);
    }

    /**
     * Moves the referenced object into a new free-list slot and returns a fresh reference with a
     * new tag. A null object gives 0. With keep set, the slot is marked in pinned so release frees
     * it later.
     */
    public final int pinValue(int ref, boolean keep) {
        Object value;
        if ((value = dereference(ref)) == null) {
            return 0;
        }
        int temporary;
        // A plain heap reference, with bits 31 and 29 clear, into the reserve ring has its ring
        // slot cleared, because the value now lives in the new slot.
        if ((temporary = (ref & 0xA0000000) == 0 && (ref & 0xFFFF) < heapReserve ? 1 : 0) != 0) {
            heap[ref & 0xFFFF] = null;
        }
        int newSlot = allocSlot();
        heap[newSlot] = value;
        if (keep) {
            // The bitset is sized to cover the whole heap, so a 192-slot heap needs 24 bytes.
            // Existing bits are copied when it grows.
            int numBytes = (heap.length + 7) / 8;
            if (pinned == null) {
                pinned = new byte[numBytes];
            } else if (pinned.length < numBytes) {
                byte[] grown = new byte[numBytes];
                System.arraycopy(pinned, 0, grown, 0, pinned.length);
                pinned = grown;
            }
            pinned[newSlot >> 3] |= 1 << (newSlot & 7);
        }
        int tag = nextRefTag(newSlot);
        // An element reference has no type bits of its own, so it is encoded again from the
        // element's object. Any other reference keeps bit 30 and bits 16-19 of the original.
        if ((ref & 0xA0000000) == 536870912) {
            return encodeRef(value, newSlot) | tag;
        }
        return (ref & 0x400F0000) | newSlot | tag;
    }

    /**
     * Can be called before any module is loaded, since it creates the heap if needed. The slot
     * comes from the free list whether or not a VM is given.
     */
    public static final int allocateIn(ScriptVm vm, Object value) {
        initHeap();
        int slot;
        if (vm == null) {
            slot = allocHeapSlot();
        } else {
            slot = vm.allocSlot();
        }
        heap[slot] = value;
        int tag = nextRefTag(slot);
        return encodeRef(value, slot) | tag;
    }

    /**
     * Receives the shared args buffer, in which only the first argument-count entries belong to
     * this call. A Throwable thrown here becomes result 0 in the interpreter.
     */
    public abstract int callNative(short id, int[] args);
}
