/*
 * Buffers the whole stream, then walks the GIF blocks: image descriptors become frames, graphic
 * control extensions set disposal, transparency and delay for the next image, and other extensions
 * are skipped. Every frame is drawn onto one shared canvas of the logical screen size, so each
 * GifFrame holds a whole picture, not a patch. The canvas, a saved copy for disposal 3 and the
 * previous frame's rectangle carry state from frame to frame. getFrame stays null until the first
 * image is read.
 */
package gallery.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF on its own thread into a linked list of full-size GifFrames. After each frame it
 * calls parseOk(true, frames so far); at the end parseOk(true, -1), or parseOk(false, -1) when the
 * data is not a GIF.
 */
public class GifDecoder extends Thread {
	/**
	 * LZW codes are at most 12 bits, so the prefix and suffix tables hold 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private InputStream in;
	private GifAction action;
	private byte[] data;
	/**
	 * Cursor into data; read returns 0 past the end, so a truncated file stops parsing without an
	 * exception.
	 */
	private int pos;

	private int width;
	private int height;
	private int[] gct;
	private int[] image;
	private int[] saved;
	private int frameCount;
	private GifFrame gifFrame;
	private GifFrame lastFrame;

	private int dispose;
	private int lastDispose;
	private boolean transparency;
	private int transIndex;
	private int delay;
	private int lastX, lastY, lastW, lastH;

	public GifDecoder(InputStream in, GifAction action) {
		this.in = in;
		this.action = action;
	}

	/**
	 * The first frame; frames that follow are reached through nextFrame.
	 */
	public GifFrame getFrame() {
		return gifFrame;
	}

	@Override
	public void run() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			// With empty data readHeader fails, and the caller gets parseOk(false, -1).
			data = new byte[0];
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (!readHeader()) {
			action.parseOk(false, -1);
			return;
		}
		// 0x2C starts an image and 0x21 starts an extension; any other byte, the trailer included,
		// ends the loop.
		while (pos < data.length) {
			int code = read();
			if (code == 0x2C) {
				readImage();
				action.parseOk(true, frameCount);
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					readGraphicControl();
				} else {
					readBlocks();
				}
			} else {
				break;
			}
		}
		// This is reached both at the end of the data and after the break, so the finish is
		// reported exactly once.
		action.parseOk(true, -1);
	}

	private boolean readHeader() {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		// Skips the six signature and version bytes; the pos += 2 below skips the background index
		// and aspect byte.
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		pos += 2;
		if ((packed & 0x80) != 0) {
			// The table size is 2 << n: low bits 7 give 256 entries, 0 gives 2.
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
		// A zero width or height counts as not a GIF.
		return width > 0 && height > 0;
	}

	private void readGraphicControl() {
		read();
		int packed = read();
		// The delay is given in hundredths of a second: 5 becomes 50 ms.
		dispose = (packed >> 2) & 7;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read();
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		// A local colour table overrides the global one for this image only.
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		byte[] pixels = decodePixels(iw * ih);

		// Undo the previous frame as its disposal asks: 2 clears its area, 3 restores what was
		// there before it.
		if (lastDispose == 2) {
			for (int y = lastY; y < lastY + lastH && y < height; y++) {
				for (int x = lastX; x < lastX + lastW && x < width; x++) {
					image[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && saved != null) {
			System.arraycopy(saved, 0, image, 0, image.length);
		}
		if (dispose == 3) {
			// The copy is taken before this frame draws, so disposal 3 later restores the canvas
			// as it was beforehand.
			saved = image.clone();
		}

		// For interlaced data, source rows map to passes starting at 0, 4, 2 and 1 with steps 8,
		// 8, 4 and 2; with ih 10, i = 0..9 gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 0, inc = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				while (line >= ih) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					inc = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height || act == null) {
				continue;
			}
			for (int j = 0; j < iw && ix + j < width; j++) {
				int index = pixels[i * iw + j] & 0xff;
				// A transparent index leaves the earlier canvas pixel showing; an index past the
				// table is skipped.
				if ((!transparency || index != transIndex) && index < act.length) {
					image[y * width + ix + j] = act[index];
				}
			}
		}

		// createBitmap copies the colour array, so later frames drawing into image do not change
		// this bitmap.
		GifFrame frame = new GifFrame(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888), delay);
		if (gifFrame == null) {
			gifFrame = frame;
		} else {
			lastFrame.nextFrame = frame;
		}
		lastFrame = frame;
		frameCount++;

		// Control values reset here, so an image without its own control block gets delay 0 and no
		// transparency.
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * LZW decoding of one image's data sub-blocks into colour indexes; missing data leaves index 0.
	 */
	private byte[] decodePixels(int count) {
		int dataSize = read();
		byte[] block = readBlocks();
		byte[] pixels = new byte[count];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// With dataSize 8, clear is 256, end is 257, the first free code is 258 and codes start at
		// 9 bits.
		int clear = 1 << dataSize;
		int end = clear + 1;
		for (int code = 0; code < clear && code < MAX_CODES; code++) {
			suffix[code] = (byte) code;
		}
		int codeSize = dataSize + 1;
		int mask = (1 << codeSize) - 1;
		int available = clear + 2;
		int old = -1;
		int first = 0;
		int top = 0;
		int datum = 0;
		int bits = 0;
		int bi = 0;
		int pi = 0;
		while (pi < count) {
			if (top == 0) {
				while (bits < codeSize && bi < block.length) {
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
				}
				if (bits < codeSize) {
					break;
				}
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = dataSize + 1;
					mask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				// An invalid code stops decoding; pixels not reached stay at index 0.
				if (code == end || code > available) {
					break;
				}
				// The first code after a clear is a single root, so it is sent out as is.
				if (old == -1) {
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code not yet in the table stands for the previous string plus that string's
				// first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = old;
				}
				// Walking the prefix chain pushes bytes in reverse, so popping the stack gives
				// them in order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < MAX_CODES) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					// When available reaches a power of two the width grows: at 512, codeSize goes
					// 9 to 10 and mask goes 511 to 1023, up to 12 bits.
					if ((available & mask) == 0 && available < MAX_CODES) {
						codeSize++;
						mask += available;
					}
				}
				old = inCode;
			}
			// Each pass sends out one pixel; a new code is read only when the stack is empty.
			pixels[pi++] = stack[--top];
		}
		return pixels;
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each RGB triple becomes an opaque ARGB colour.
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	private byte[] readBlocks() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int n = read();
		while (n > 0) {
			// Clamped so that a sub-block longer than the data left copies only what exists.
			n = Math.min(n, data.length - pos);
			bos.write(data, pos, n);
			pos += n;
			n = read();
		}
		return bos.toByteArray();
	}

	private int read() {
		return pos < data.length ? data[pos++] & 0xff : 0;
	}

	private int readShort() {
		// Little-endian: the low byte comes first.
		return read() | (read() << 8);
	}
}
