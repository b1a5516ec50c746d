/*
 * Converts PCM audio in several encodings to 16-bit little-endian samples. convertFormat rejects
 * unlisted encodings and reports a 16-bit output format at the same rate and channel count, or
 * NOT_SET when the input is already 16-bit. convertBuffer sizes the output from the input
 * encoding, rewrites each sample, consumes all input and flips the output for reading.
 */
package unnamed;

import java.nio.ByteBuffer;

final class PcmFormatConverter extends AudioConverter {

    @Override
    public AudioFormatBuilder convertFormat(AudioFormatBuilder format) throws AudioFormatException {
        switch (format.encoding) {
            case 3: // 8-bit
            case 2: // 16-bit
            case 268435456: // 16-bit big endian
            case 536870912: // 24-bit
            case 805306368: // 32-bit
            case 4: // float
                break;
            default:
                throw new AudioFormatException(format);
        }
        return format.encoding != 2
                ? new AudioFormatBuilder(format.sampleRate, format.channelCount, 2)
                : AudioFormatBuilder.NOT_SET;
    }

    private static final int MAX_16_BIT = Short.MAX_VALUE;

    /**
     * Reads by absolute index from position to limit, so the input's position changes only at the
     * end, when it is moved to limit to mark every byte consumed.
     */
    @Override
    public void convertBuffer(ByteBuffer input) {
        int position = input.position();
        int limit = input.limit();
        int size = limit - position;
        int resampledSize;
        switch (format.encoding) {
            case 3: // 8bit: unsigned to signed
                // Each input byte becomes a 2-byte sample, e.g. 100 bytes give 200.
                resampledSize = size * 2;
                break;
            case 4: // Float: clip, rescale and convert to 16bit
                // Four float bytes become two, e.g. 400 bytes give 200.
                resampledSize = size / 2;
                break;
            case 536870912: // 24bit: pack into 16bit
                // Example: 9 bytes are 3 samples, which give 6 output bytes.
                resampledSize = (size / 3) * 2;
                break;
            case 805306368: // 32bit: repack into 16bit
                resampledSize = size / 2;
                break;
            case 268435456: // 16bit big endian: same size
                resampledSize = size;
                break;
            default:
                // 16-bit little-endian input (encoding 2) has no case here and throws.
                throw new IllegalStateException();
        }
        ByteBuffer output = allocate(resampledSize);
        switch (format.encoding) {
            case 3: // 8-bit unsigned to 16bit signed.
                for (int i = position; i < limit; i++) {
                    output.put((byte) 0);
                    // The unsigned byte shifted by -128 becomes the high byte and the low byte is
                    // 0. Example: 0xFF gives 127, written as 00 7F, which is 32512.
                    output.put((byte) ((input.get(i) & 0xFF) - 128));
                }
                break;
            case 4: // Float to 16-bit.
                for (int i = position; i < limit; i += 4) {
                    // The value is clamped to [-1, 1], scaled by 32767 and written low byte first.
                    // Example: 0.5f truncates to 16383 (0x3FFF), written as FF 3F.
                    short value = (short) (BinarySearch.clamp(input.getFloat(i), -1.0f, 1.0f) * MAX_16_BIT);
                    output.put((byte) (value & 0xFF));
                    output.put((byte) ((value >> 8) & 0xFF));
                }
                break;
            case 268435456: // 16-bit big endian to little endian: swap the bytes
                for (int i = position; i < limit; i += 2) {
                    output.put(input.get(i + 1));
                    output.put(input.get(i));
                }
                break;
            case 536870912: // 24-bit to 16bit pick the 2 MSB
                for (int i = position; i < limit; i += 3) {
                    // Keeps bytes 1 and 2 of each little-endian 3-byte sample, its two most
                    // significant bytes, and drops the low byte.
                    output.put(input.get(i + 1));
                    output.put(input.get(i + 2));
                }
                break;
            case 805306368: // 32-bit to 16bit pick the 2 MSB
                for (int i = position; i < limit; i += 4) {
                    // Keeps bytes 2 and 3, the two most significant of each little-endian 4-byte
                    // sample.
                    output.put(input.get(i + 2));
                    output.put(input.get(i + 3));
                }
                break;
            default:
                throw new IllegalStateException();
        }
        input.position(input.limit());
        output.flip();
    }
}
