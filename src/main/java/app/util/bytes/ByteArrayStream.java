/*
 * An OutputStream that collects bytes into GrowableByteStream's block chain, holding the instance
 * lock for each write and for the final copy. The no-argument constructor starts with a 1024-byte
 * block. The array write validates its bounds before taking the lock and returns early when the
 * length is zero.
 */
package app.util.bytes;

public class ByteArrayStream extends GrowableByteStream {
    public ByteArrayStream() {
        this(1024);
    }

    @Override
    public synchronized byte[] toByteArray() {
        return copyBytes();
    }

    @Override
    public synchronized void write(int value) {
        writeByte(value);
    }

    public ByteArrayStream(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Negative initial size: " + initialCapacity);
        }
        synchronized (this) {
            // The first block must exist before any write, since the base class writes straight
            // into the current block.
            allocateBlock(initialCapacity);
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        if (offset < 0 || offset > data.length || length < 0) {
            throw new IndexOutOfBoundsException();
        }
        int end = offset + length;
        // end < 0 catches offset + length overflowing int, e.g. offset 10 with length
        // Integer.MAX_VALUE.
        if (end > data.length || end < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return;
        }
        synchronized (this) {
            writeBytes(data, offset, length);
        }
    }
}
