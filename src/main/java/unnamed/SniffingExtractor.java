/*
 * Extractor that chooses a FlacExtractor, OggExtractor or WavExtractor by peeking at the input,
 * then forwards reads and seeks to it. probe reads a BitstreamHeader, requires bit value 2 in its
 * headerType, peeks up to 8 body bytes and tries each verifier in turn on that buffer. init must
 * run before read. The first read probes, resets the peek position, creates a single track, ends
 * tracks and initializes the delegate once. sniff runs the same probe but turns a
 * TrackLoadException into false.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public class SniffingExtractor implements Extractor {
    public static final ExtractorsFactory FACTORY = new DefaultExtractorsFactory2();

    public static Extractor[] getExtractors() {
        return createExtractors();
    }

    private static Extractor[] createExtractors() {
        return new Extractor[]{new SniffingExtractor()};
    }

    /**
     * Each verifier may move the buffer position, so the buffer is set back to byte 0 before each
     * check.
     */
    private static AudioFormat rewind(AudioFormat data) {
        data.setPosition(0);
        return data;
    }

    
    private ExtractorOutput extractorOutput;
    private ProbedExtractor delegate;
    private boolean outputInitialized;

    // Peeks at the first bytes of the stream and picks a matching delegate.
    private boolean probe(ExtractorInput input) throws EOFException, InterruptedIOException, ChunkParser.ChunkParseException, FrameReader.FrameException, TrackLoadException, ParseState.SampleReadException, TagParser.TagParseException, ScriptReader.ScriptDataException, ContainerParser.ContainerParseException {
        BitstreamHeader header = new BitstreamHeader();
        if (!header.populate(input, true) || (header.headerType & 2) != 2) {
            return false;
        }
        // At most 8 bytes are peeked: a bodySize of 30 peeks 8, a bodySize of 5 peeks 5.
        int n = Math.min(header.bodySize, 8);
        AudioFormat parsableByteArray = new AudioFormat(n);
        input.peekFully(parsableByteArray.getData(), 0, n);
        // The order decides ties: the first verifier that accepts the bytes chooses the delegate.
        if (FlacExtractor.verifyBitstreamType(SniffingExtractor.rewind(parsableByteArray))) {
            this.delegate = new FlacExtractor();
        } else if (OggExtractor.verifyBitstreamType(SniffingExtractor.rewind(parsableByteArray))) {
            this.delegate = new OggExtractor();
        } else if (WavExtractor.verifyBitstreamType(SniffingExtractor.rewind(parsableByteArray))) {
            this.delegate = new WavExtractor();
        } else {
            return false;
        }
        return true;
    }

    // Extractor implementation.

    @Override
    public void seek(long position, long timeUs) {
        // Seeks before a delegate is chosen are ignored.
        ProbedExtractor delegate = this.delegate;
        if (delegate != null) {
            delegate.seek(position, timeUs);
        }
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // Throws if init has not supplied an output.
        Assertions.checkNotNull(extractorOutput);
        if (delegate == null) {
            if (!probe(input)) {
                throw TrackLoadException.createRetryable("Failed to determine bitstream type", null);
            }
            // probe only peeked, so the peek position is reset to let the delegate read the stream
            // from its start.
            input.resetPeekPosition();
        }
        // The flag limits track creation and delegate init to the first read, even after seeks.
        if (!outputInitialized) {
            TrackOutput output = extractorOutput.track(0, 1);
            extractorOutput.endTracks();
            delegate.init(extractorOutput, output);
            outputInitialized = true;
        }
        return delegate.read(input, seekPosition);
    }

    @Override
    public void release() {
        // Do nothing.
    }

    @Override
    public boolean sniff(ExtractorInput input) throws EOFException, InterruptedIOException, ChunkParser.ChunkParseException, FrameReader.FrameException, ParseState.SampleReadException, TagParser.TagParseException, ScriptReader.ScriptDataException, ContainerParser.ContainerParseException {
        try {
            // A successful sniff also sets the delegate, so a later read skips probing.
            return probe(input);
        } catch (TrackLoadException e) {
            return false;
        }
    }

    @Override
    public void init(ExtractorOutput output) {
        extractorOutput = output;
    }

}
