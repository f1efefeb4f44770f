/*
 * Stores written bytes in a list of byte arrays, so growth appends a new block instead of copying
 * existing data. count is the total number of bytes written, and bytesBeforeCurrent is the total
 * capacity of the blocks before currentBlock. Subtracting one from the other gives the write
 * position inside the current block. Subclasses must call allocateBlock once before writing,
 * because writeByte and writeBytes dereference currentBlock. copyBytes flattens the blocks into
 * one array of exactly count bytes.
 */
package app.util.bytes;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class GrowableByteStream extends OutputStream {
    private static final byte[] EMPTY_BUFFER = new byte[0];
    private final List blocks = new ArrayList();
    private int currentIndex;
    private byte[] currentBlock;
    private int bytesBeforeCurrent;
    protected int count;
    private boolean open = true;

    // Moves to the next cached block, or appends a new one at least twice the size of the current block.
    protected void allocateBlock(int minimumCapacity) {
        if (currentIndex < blocks.size() - 1) {
            bytesBeforeCurrent += currentBlock.length;
            currentIndex++;
            currentBlock = (byte[]) blocks.get(currentIndex);
        } else {
            int previousCapacity;
            if (currentBlock == null) {
                previousCapacity = 0;
            } else {
                previousCapacity = currentBlock.length;
                // With a full 1024-byte first block, writeByte asks for 1025, giving max(2048,
                // 1025 - 0) = 2048 for the new block; bytesBeforeCurrent then becomes 1024.
                minimumCapacity = Math.max(previousCapacity << 1, minimumCapacity - bytesBeforeCurrent);
                bytesBeforeCurrent += previousCapacity;
            }
            currentIndex++;
            currentBlock = new byte[minimumCapacity];
            blocks.add(currentBlock);
        }
    }

    /**
     * Closing does nothing; writes and toByteArray still work afterwards.
     */
    public void close() {
    }

    protected byte[] copyBytes() {
        int remaining = count;
        // An empty stream returns one shared zero-length array instead of allocating.
        if (remaining == 0) {
            return EMPTY_BUFFER;
        }
        byte[] output = new byte[remaining];
        int destinationPosition = 0;
        for (byte[] block : (List<byte[]>) blocks) {
            // The last block holding data may be only partly filled, so each copy is capped at the
            // bytes still owed.
            int copyLength = Math.min(block.length, remaining);
            System.arraycopy(block, 0, output, destinationPosition, copyLength);
            destinationPosition += copyLength;
            remaining -= copyLength;
            if (remaining == 0) {
                break;
            }
        }
        return output;
    }

    public abstract byte[] toByteArray();

    /**
     * Decodes with the platform default charset, so the same bytes may read differently on another
     * device.
     */
    public String toString() {
        return new String(toByteArray(), Charset.defaultCharset());
    }

    protected void writeByte(int value) {
        int offset = count - bytesBeforeCurrent;
        // An offset equal to the block length means the current block is full.
        if (offset == currentBlock.length) {
            allocateBlock(count + 1);
            offset = 0;
        }
        currentBlock[offset] = (byte) value;
        count++;
    }

    protected void writeBytes(byte[] source, int offset, int length) {
        int destinationOffset = count;
        int newCount = destinationOffset + length;
        int destinationPosition = destinationOffset - bytesBeforeCurrent;
        int remaining = length;
        while (remaining > 0) {
            int copyLength = Math.min(remaining, currentBlock.length - destinationPosition);
            // Source index of the first byte not yet copied: with offset 0, length 10 and 4 left,
            // copying resumes at index 6.
            System.arraycopy(source, (offset + length) - remaining, currentBlock, destinationPosition, copyLength);
            remaining -= copyLength;
            if (remaining > 0) {
                // Requesting newCount makes the new block big enough for every remaining byte,
                // because the request still counts the current block's capacity.
                allocateBlock(newCount);
                destinationPosition = 0;
            }
        }
        count = newCount;
    }
}
