/*
 * Decodes an animated GIF from a DataInputStream into full-canvas frame images with delays in
 * milliseconds. read resets state; readHeader checks the signature and reads the canvas size and
 * global colour table. readContents walks the blocks: control extensions set disposal,
 * transparency and delay, and each image is LZW-decoded into pixelIndices and then composited by
 * renderFrame onto the earlier frame. Frames go into the frames vector, read back by index. status
 * 0 means success, 1 means bad or truncated data, 2 means null input, and any nonzero status stops
 * parsing. The two frame images are static, shared by all instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    private DataInputStream input;
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalTable;
    private int globalTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    private int[] activeColorTable;
    private int backgroundIndex;
    /**
     * This is the colour at backgroundIndex in the global table. restoreColor copies it as each
     * frame is stored, for use by disposal 2.
     */
    private int backgroundColor;
    private int restoreColor;
    private boolean hasLocalTable;
    private boolean interlaced;
    private int localTableSize;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private int prevX;
    private int prevY;
    private int prevWidth;
    private int prevHeight;
    /**
     * currentFrame is the frame being built and previousFrame the base for the next frame's
     * disposal; being static, they are shared across decoders.
     */
    private static Image currentFrame;
    private static Image previousFrame;
    /**
     * 256 bytes hold any sub-block, because its size byte is at most 255.
     */
    private byte[] blockBuffer;
    private int blockSize;
    private int disposal;
    private int prevDisposal;
    private boolean hasTransparency;
    private int frameDelay;
    private int transparentIndex;
    /**
     * LZW dictionary: entry n is the string for prefixTable[n] followed by the byte
     * suffixTable[n]. The 4096 entries cover 12-bit codes.
     */
    private short[] prefixTable;
    private byte[] suffixTable;
    /**
     * Decoded strings are pushed last byte first, then popped into pixelIndices in the right
     * order.
     */
    private byte[] stackBuffer;
    /**
     * Colour indices for one image, frameWidth*frameHeight long; the array is reused when it is
     * already big enough.
     */
    private byte[] pixelIndices;
    private int[] pixels;
    private int[] previousPixels;
    private Vector frames;
    private int frameCount;

    GifDecoder() {
        this.blockBuffer = new byte[256];
        this.blockSize = 0;
        this.disposal = 0;
        this.prevDisposal = 0;
        this.hasTransparency = false;
        this.frameDelay = 0;
    }

    /**
     * Delays are in milliseconds; an out-of-range index gives -1.
     */
    public final int getFrameDelay(final int index) {
        this.frameDelay = -1;
        if (index >= 0 && index < this.frameCount) {
            this.frameDelay = ((Frame) this.frames.elementAt(index)).delay;
        }
        return this.frameDelay;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Returns null when no frame was decoded.
     */
    public final Image getFirstFrame() {
        return this.getFrameImage(0);
    }

    private void renderFrame() {
        // This method draws the next frame in an image.
        // First draw previous frame.
        try {
            // pixels starts as the contents of the blank image readContents just created. Without
            // a disposal step below, the frame lands on that blank canvas; the first frame always
            // does, because prevDisposal is 0 then.
            this.pixels = new int[this.width * this.height];
            GifDecoder.currentFrame.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        } catch (Exception ex) {
        }

        // Determine how to treat previous frame.
        if (this.prevDisposal > 0) {
            // Disposal 1 reuses previousFrame, the last stored frame, while 3 reaches one frame
            // further back. frameCount already counts this frame, so rendering the third frame
            // gives lastIndex 1 and base frame 0; for the second frame lastIndex is 0 and no base
            // is used.
            if (this.prevDisposal == 3) {
                // Restore to previous.
                final int lastIndex;
                if ((lastIndex = this.frameCount - 2) > 0) {
                    GifDecoder.previousFrame = this.getFrameImage(lastIndex - 1);
                } else {
                    GifDecoder.previousFrame = null;
                }
            }

            if (GifDecoder.previousFrame != null) {
                try {
                    this.previousPixels = new int[this.width * this.height];
                    GifDecoder.previousFrame.getRGB(this.previousPixels, 0, this.width, 0, 0, this.width, this.height);
                } catch (Exception ex) {
                }
                // Copy pixels.
                System.arraycopy(this.previousPixels, 0, this.pixels, 0, this.width * this.height);
                // Set background color if required.
                if (this.prevDisposal == 2) {
                    // Restore to background color.
                    int fillColor = 0;
                    // When this frame has transparency, the area is cleared to 0; otherwise it
                    // takes the background colour that was in force when the last frame was
                    // stored.
                    if (!this.hasTransparency) {
                        fillColor = this.restoreColor;
                    }
                    // Only the rectangle covered by the previous frame is filled: rows prevY
                    // onward, columns prevX to prevX+prevWidth-1.
                    for (int i = 0; i < this.prevHeight; ++i) {
                        final int rowStart;
                        final int rowEnd = (rowStart = (this.prevY + i) * this.width + this.prevX) + this.prevWidth;
                        for (int j = rowStart; j < rowEnd; ++j) {
                            this.pixels[j] = fillColor;
                        }
                    }
                }
            }
        }

        // Draw pixels for this frame (interlaced rows in GIF pass order).
        int pass = 1;
        // Interlaced rows come in four passes; for frameHeight 10, the rows are written in the
        // order 0,8,4,2,6,1,3,5,7,9.
        int step = 8;
        int nextLine = 0;
        int line;
        for (int k = 0; k < this.frameHeight; ++k) {
            line = k;
            if (this.interlaced) {
                if (nextLine >= this.frameHeight) {
                    switch (++pass) {
                        case 2: {
                            nextLine = 4;
                            break;
                        }
                        case 3: {
                            nextLine = 2;
                            step = 4;
                            break;
                        }
                        case 4: {
                            nextLine = 1;
                            step = 2;
                            break;
                        }
                    }
                }
                line = nextLine;
                nextLine += step;
            }

            // Map pixel to image.
            final int row;
            // Rows below the canvas are dropped, and each row is cut at the right edge. With width
            // 100, frameX 90 and frameWidth 20, only 10 pixels are drawn, while source still
            // starts at k*frameWidth so the rows stay aligned.
            if ((row = line + this.frameY) < this.height) {
                final int rowOffset;
                int dest = (rowOffset = row * this.width) + this.frameX;
                final int frameEnd = dest + this.frameWidth;
                final int destEnd = (rowOffset + this.width < frameEnd ? (rowOffset + this.width) : frameEnd);
                int source = k * this.frameWidth;
                for (; dest < destEnd; ++dest) {
                    final int index = this.pixelIndices[source++] & 0xFF;
                    final int color;
                    // A colour of 0 is the zeroed transparent index or an unused table entry, so
                    // the pixel underneath is kept. Real colours carry alpha 0xFF and are never 0.
                    if ((color = this.activeColorTable[index]) != 0) {
                        this.pixels[dest] = color;
                    }
                }
            }
        }

        // With processAlpha false, the alpha bytes are ignored in the stored image.
        GifDecoder.currentFrame = Image.createRGBImage(this.pixels, this.width, this.height, false);
    }

    /**
     * Returns null for an index outside 0 to frameCount-1.
     */
    public final Image getFrameImage(final int index) {
        Image image = null;
        if (index >= 0 && index < this.frameCount) {
            image = ((Frame) this.frames.elementAt(index)).image;
        }
        return image;
    }

    /**
     * Frames decoded before an error are kept and can still be fetched.
     */
    public final int read(final DataInputStream input) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.globalColorTable = null;
        this.localColorTable = null;
        // Nothing of an earlier GIF carries over: no disposal, transparency, delay or background.
        this.disposal = 0;
        this.prevDisposal = 0;
        this.hasTransparency = false;
        this.frameDelay = 0;
        this.backgroundColor = 0;
        if (input != null) {
            this.input = input;
            this.readHeader();
            if (!this.hasError()) {
                this.readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }
        // The stream is closed whatever the outcome, and a failure to close is ignored.
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
            }
        }
        return this.status;
    }

    private boolean hasError() {
        if (this.status != 0) {
            return true;
        }
        return false;
    }

    /**
     * At end of stream this returns -1 without setting status, and readContents then treats -1 as
     * an unknown block and sets status 1. An IOException sets status 1 and returns 0.
     */
    private int readByte() {
        int read = 0;
        try {
            read = this.input.read();
        } catch (IOException ex) {
            this.status = 1;
        }
        return read;
    }

    /**
     * Reads a size byte, then that many bytes into blockBuffer, looping because read may return
     * fewer. A short block sets status 1. A zero size returns 0, which ends a sub-block chain.
     */
    private int readBlock() {
        this.blockSize = this.readByte();
        int n = 0;
        if (this.blockSize > 0) {
            try {
                int read;
                while (n < this.blockSize && (read = this.input.read(this.blockBuffer, n, this.blockSize - n)) != -1) {
                    n += read;
                }
            } catch (IOException ex) {
            }
            if (n < this.blockSize) {
                this.status = 1;
            }
        }
        return n;
    }

    /**
     * The table always has 256 entries, so any byte index is in range, and entries past colorCount
     * stay 0. Each colour is opaque ARGB; for example, bytes 255,0,0 give 0xFFFF0000. An
     * EOFException leaves i short, so the method returns null with status 1.
     */
    private int[] readColorTable(final int colorCount) {
        final int byteCount = colorCount * 3;
        int[] table = null;
        final byte[] bytes = new byte[byteCount];
        int i = 0;
        try {
            for (i = 0; i < byteCount; i++) {
                bytes[i] = this.input.readByte();
            }
        } catch (IOException ex) {
        }
        if (i < byteCount) {
            this.status = 1;
        } else {
            table = new int[256];
            int color = 0;
            int offset = 0;
            while (color < colorCount) {
                final int red = bytes[offset++] & 0xFF;
                final int green = bytes[offset++] & 0xFF;
                final int blue = bytes[offset++] & 0xFF;
                table[color++] = (0xFF000000 | red << 16 | green << 8 | blue);
            }
        }
        return table;
    }

    /**
     * Loops over top-level blocks until the trailer or an error: 44 is an image descriptor, 33 an
     * extension, 59 the trailer, 0 is ignored, and anything else sets status 1.
     */
    private void readContents() {
        boolean done = false;
        while (!done && !this.hasError()) {
            switch (this.readByte()) {
                case 44: {
                    // Image separator.
                    this.frameX = this.readShort();
                    this.frameY = this.readShort();
                    this.frameWidth = this.readShort();
                    this.frameHeight = this.readShort();
                    // packed fields: lct flag
                    final int packed;
                    this.hasLocalTable = ((packed = this.readByte()) & 0x80) != 0x0;
                    // interlace flag
                    this.interlaced = ((packed & 0x40) != 0x0);
                    // 3 bits: lct size
                    this.localTableSize = 2 << (packed & 0x7);
                    // read: lct
                    if (this.hasLocalTable) {
                        this.localColorTable = this.readColorTable(this.localTableSize);
                        // A local table applies to this image only and is dropped after it.
                        this.activeColorTable = this.localColorTable;
                    } else {
                        this.activeColorTable = this.globalColorTable;
                        // transparent background
                        if (this.backgroundIndex == this.transparentIndex) {
                            this.backgroundColor = 0;
                        }
                    }
                    int savedColor = 0;
                    // The transparent entry is zeroed only while this image is rendered and is
                    // restored afterwards, because the table may be the global one that later
                    // images use.
                    if (this.hasTransparency && this.activeColorTable != null) {
                        savedColor = this.activeColorTable[this.transparentIndex];
                        this.activeColorTable[this.transparentIndex] = 0;
                    }
                    // No color table?
                    if (this.activeColorTable == null) {
                        this.status = 1;
                    }
                    // Error?
                    if (this.hasError()) {
                        break;
                    }
                    final int pixelTotal = this.frameWidth * this.frameHeight;
                    // init pixel array
                    if (this.pixelIndices == null || this.pixelIndices.length < pixelTotal) {
                        this.pixelIndices = new byte[pixelTotal];
                    }
                    // allocate hash table and stacks
                    if (this.prefixTable == null) {
                        this.prefixTable = new short[4096];
                    }
                    if (this.suffixTable == null) {
                        this.suffixTable = new byte[4096];
                    }
                    if (this.stackBuffer == null) {
                        this.stackBuffer = new byte[4097];
                    }
                    // Start decoding a new image.
                    final int dataSize = this.readByte();
                    // clear node
                    int clear = 1 << dataSize;
                    // For example, a minimum code size of 2 gives clear code 4, end code 5, first
                    // free code 6, and codes starting 3 bits wide with mask 7.
                    final int endOfInformation = clear + 1;
                    // starting node
                    int available = clear + 2;
                    int oldCode = -1;
                    int codeSize = dataSize + 1;
                    int codeMask = (1 << codeSize) - 1;
                    // Codes below clear are roots that stand for their own byte.
                    for (int code = 0; code < clear; ++code) {
                        this.prefixTable[code] = 0;
                        this.suffixTable[code] = (byte) code;
                    }
                    int blockIndex = 0;
                    int pixelIndex = 0;
                    int top = 0;
                    int bits = 0;
                    int count = 0;
                    int datum = 0;
                    int first = 0;
                    // Each turn pops one pixel, pulls one data byte into datum, or consumes one
                    // code; the loop ends when the image is full or decoding stops.
                    while (pixelIndex < pixelTotal) {
                        if (top == 0) {
                            if (bits < codeSize) {
                                if (count == 0) {
                                    // A zero-size block means the data ran out early, and the
                                    // missing pixels are zero-filled below.
                                    if ((count = this.readBlock()) > 0) {
                                        blockIndex = 0;
                                    } else {
                                        break;
                                    }
                                }
                                // Codes are packed least significant bit first, so each new byte
                                // goes above the bits already held.
                                datum += (this.blockBuffer[blockIndex] & 0xFF) << bits;
                                bits += 8;
                                ++blockIndex;
                                --count;
                            } else {
                                // get the next node
                                int code = datum & codeMask;
                                datum >>= codeSize;
                                bits -= codeSize;
                                // End of Information?
                                if (code <= available && code != endOfInformation) {
                                    // Reset decoder?
                                    if (code == clear) {
                                        // A clear code resets the code width and the next free
                                        // slot; entries above clear are simply overwritten later.
                                        codeSize = dataSize + 1;
                                        codeMask = (1 << codeSize) - 1;
                                        available = clear + 2;
                                        oldCode = -1;
                                    } else {
                                        // Start of decoding?
                                        if (oldCode == -1) {
                                            // The first code after a clear is a root and is output
                                            // directly.
                                            this.stackBuffer[top++] = this.suffixTable[code];
                                            oldCode = code;
                                            first = code;
                                        } else {
                                            // add a new node string
                                            final int inCode = code;
                                            // A code not yet in the table is the previous string
                                            // plus its own first byte, so that byte is pushed now
                                            // and oldCode is expanded.
                                            if (code == available) {
                                                this.stackBuffer[top++] = (byte) first;
                                                code = oldCode;
                                            }
                                            // get then push connected string
                                            while (code > clear) {
                                                // The prefix chain is walked back to a root while
                                                // suffixes are pushed, so the string sits reversed
                                                // on the stack.
                                                this.stackBuffer[top++] = this.suffixTable[code];
                                                code = this.prefixTable[code];
                                            }
                                            first = (this.suffixTable[code] & 0xFF);
                                            // >= 4096? error
                                            if (available >= 4096) {
                                                // A full 4096-entry table ends decoding of this
                                                // image.
                                                break;
                                            }
                                            this.stackBuffer[top++] = (byte) first;
                                            // The new entry is the previous string followed by the
                                            // first byte of the current one.
                                            this.prefixTable[available] = (short) oldCode;
                                            this.suffixTable[available] = (byte) first;
                                            ++available;
                                            if ((available & codeMask) == 0x0 && available < 4096) {
                                                // The width grows when available reaches the next
                                                // power of two: with mask 7 and available 8,
                                                // codeSize becomes 4 and codeMask 15.
                                                ++codeSize;
                                                codeMask += available;
                                            }
                                            oldCode = inCode;
                                        }
                                    }
                                } else {
                                    // A code past the next free slot, or the end code, stops
                                    // decoding; the pixels not yet decoded are zero-filled below.
                                    break;
                                }
                            }
                        } else {
                            --top;
                            // Popping reverses the push order, giving the pixels left to right.
                            this.pixelIndices[pixelIndex++] = this.stackBuffer[top];
                        }
                    }
                    // Missing pixels get index 0, which is drawn unless that entry is the
                    // transparent one.
                    for (int j = pixelIndex; j < pixelTotal; ++j) {
                        this.pixelIndices[j] = 0;
                    }
                    // Consumes any sub-blocks left in the image data, up to the zero terminator.
                    this.skipBlocks();
                    if (this.hasError()) {
                        break;
                    }
                    // The count is raised before rendering because renderFrame's disposal-3 case
                    // reads frameCount.
                    ++this.frameCount;
                    // Create the image.
                    GifDecoder.currentFrame = Image.createImage(this.width, this.height);
                    // Render what we have.
                    this.renderFrame();
                    this.frames.addElement(new Frame(GifDecoder.currentFrame, this.frameDelay));
                    if (this.hasTransparency) {
                        this.activeColorTable[this.transparentIndex] = savedColor;
                    }
                    // This image's geometry and disposal become the previous values that the next
                    // frame's renderFrame applies.
                    this.prevDisposal = this.disposal;
                    this.prevX = this.frameX;
                    this.prevY = this.frameY;
                    this.prevWidth = this.frameWidth;
                    this.prevHeight = this.frameHeight;
                    GifDecoder.previousFrame = GifDecoder.currentFrame;
                    this.restoreColor = this.backgroundColor;
                    this.localColorTable = null;
                    break;
                }
                case 59: {
                    done = true;
                    break;
                }
                case 33: {
                    switch (this.readByte()) {
                        case 249: {
                            // block size
                            this.readByte();
                            final int packed = this.readByte();
                            // 3 bits: disposal code
                            this.disposal = ((packed & 0x1C) >> 2);
                            // unspecified disposal is treated as 1
                            if (this.disposal == 0) {
                                this.disposal = 1;
                            }
                            // tr color flag
                            this.hasTransparency = ((packed & 0x1) != 0x0);
                            // GIF delays are in hundredths of a second, so 5 becomes 50 ms.
                            // Disposal, transparency and delay stay in force for later images
                            // until another control extension replaces them.
                            this.frameDelay = this.readShort() * 10;
                            // transparent color index
                            this.transparentIndex = this.readByte();
                            // block terminator
                            this.readByte();
                            break;
                        }
                        case 255: {
                            // Reads the application identifier block, whose first 11 bytes are
                            // compared.
                            this.readBlock();
                            String s = "";
                            for (int j = 0; j < 11; ++j) {
                                s = new StringBuffer().append(s).append((char) this.blockBuffer[j]).toString();
                            }
                            // Either branch reads sub-blocks until one of zero size, so the
                            // identifier does not change how much is consumed.
                            if (!s.equals("NETSCAPE2.0")) {
                                this.skipBlocks();
                            } else {
                                this.skipSubBlocks();
                            }
                            break;
                        }
                        default: {
                            // Other extensions are skipped by reading their sub-blocks.
                            this.skipBlocks();
                            break;
                        }
                    }
                    break;
                }
                case 0: {
                    break;
                }
                default: {
                    // Also reached by -1 at end of stream.
                    this.status = 1;
                    break;
                }
            }
        }
    }

    /**
     * Reads the six-byte signature and version, checking only the GIF prefix, then the logical
     * screen descriptor.
     */
    private void readHeader() {
        String concatenatedString = "";
        for (int i = 0; i < 6; ++i) {
            concatenatedString = new StringBuffer().append(concatenatedString).append((char) this.readByte()).toString();
        }
        if (!concatenatedString.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        this.width = this.readShort();
        this.height = this.readShort();
        // packed fields: gct flag and size
        final int packed;
        this.hasGlobalTable = ((packed = this.readByte()) & 0x80) != 0x0;
        this.globalTableSize = 2 << (packed & 0x7);
        this.backgroundIndex = this.readByte();
        // pixel aspect ratio
        this.readByte();
        // global color table
        if (this.hasGlobalTable && !this.hasError()) {
            this.globalColorTable = this.readColorTable(this.globalTableSize);
            // A table cut short is null, with status 1 set.
            if (this.globalColorTable != null) {
                // backgroundIndex is one byte, so it always falls inside the 256-entry table.
                this.backgroundColor = this.globalColorTable[this.backgroundIndex];
            }
        }
    }

    private void skipSubBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }

    /**
     * Little-endian: the left readByte runs first and gives the low byte, so bytes 0x40 then 0x01
     * give 320.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }

    private void skipBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
}
