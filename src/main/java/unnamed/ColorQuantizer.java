/*
 * Reduces a byte array of three-byte pixels to a 256-entry color map, using a self-organizing
 * network of 256 color neurons. quantize runs the steps in a fixed order. learn moves neurons
 * toward sampled pixels, and normalizeNetwork scales them back to 0–255 and numbers them.
 * buildIndex then sorts them by the middle channel and builds a lookup table, and getColormap
 * writes the colors in neuron-number order. searchIndex looks up the entry nearest a color and
 * relies on buildIndex having run.
 */
package unnamed;

class ColorQuantizer {
    protected byte[] pixels;
    protected int byteCount;
    protected int alterSampling;
    protected int sampleFactor;
    /**
     * One row per neuron: three channels in the pixels' own byte order, scaled by 16 during
     * learning, plus the neuron's number in slot 3 once normalizeNetwork has run.
     */
    protected int[][] network;
    /**
     * For each middle-channel value, the position in the sorted network where searchIndex starts.
     */
    protected int[] netIndex = new int[256];
    /**
     * bias and freq are per-neuron win statistics that contest uses to keep a few neurons from
     * winning every sample.
     */
    protected int[] bias = new int[256];
    protected int[] freq = new int[256];
    /**
     * Neighbour learning rates by distance from the winner, rebuilt each time the radius shrinks.
     */
    protected int[] radPower = new int[32];

    public ColorQuantizer(byte[] pixels, int byteCount, int sampleFactor) {
        // create parameter fields
        this.pixels = pixels;
        this.byteCount = byteCount;
        this.sampleFactor = sampleFactor;
        // prepare network bias and frequency
        this.network = new int[256][];
        for (int i = 0; i < 256; i++) {
            this.network[i] = new int[4];
            // Starts the neurons on the grey diagonal. Neuron i gets (i<<12)/256 = 16*i in every
            // channel, so neuron 255 gets 4080, the same scale as pixel bytes shifted left by 4.
            int b = (i << 12) / 256;
            this.network[i][2] = b;
            this.network[i][1] = b;
            this.network[i][0] = b;
            this.freq[i] = 256;
            this.bias[i] = 0;
        }
    }

    /**
     * Pulls neurons within radius of winner i toward the color, walking outward in both directions
     * at once; the m-th step out uses radPower[m], so farther neurons move less. Example: with
     * alpha 1024 and radius 32, radPower[1] = 1024 * (1023*256/1024) = 1024*255 = 261120. An
     * adjacent neuron therefore moves 261120/262144, about 255/256, of the way.
     */
    protected void alterNeighbours(int radius, int i, int b, int g, int r) {
        int lo = i - radius;
        if (lo < -1) lo = -1;
        int hi = i + radius;
        if (hi > 256) hi = 256;
        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while ((j < hi) || (k > lo)) {
            int a = this.radPower[m++];
            if (j < hi) {
                int[] p = this.network[j++];
                try {
                    p[0] -= a * (p[0] - b) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - r) / 262144;
                } catch (Exception e) {
                }
            }
            if (k > lo) {
                int[] p = this.network[k--];
                try {
                    p[0] -= a * (p[0] - b) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - r) / 262144;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Moves neuron i toward the color by alpha/1024 of the gap in each channel; at the starting
     * alpha of 1024 it lands exactly on the color.
     */
    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = this.network[i];
        n[0] -= (alpha * (n[0] - b)) / 1024;
        n[1] -= (alpha * (n[1] - g)) / 1024;
        n[2] -= (alpha * (n[2] - r)) / 1024;
    }

    /**
     * Writes 256 three-byte entries ordered by neuron number, using slot 3 to undo the reordering
     * from buildIndex. It needs normalizeNetwork to have set slot 3 and scaled the values to fit a
     * byte.
     */
    public byte[] getColormap() {
        byte[] map = new byte[3 * 256];
        int[] index = new int[256];
        for (int i = 0; i < 256; i++)
            index[this.network[i][3]] = i;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            int j = index[i];
            map[k++] = (byte) (this.network[j][0]);
            map[k++] = (byte) (this.network[j][1]);
            map[k++] = (byte) (this.network[j][2]);
        }
        return map;
    }

    /**
     * Finds a winner by the sum of absolute channel differences and tracks two winners. The plain
     * nearest neuron gets freq raised by 64 and bias lowered by 65536. The nearest after
     * subtracting bias>>12 is the one returned. A bias of -65536 adds 16 to that neuron's biased
     * distance, so frequent winners lose ground. Every neuron's freq also drops by freq>>10, and
     * that amount, shifted left by 10, is added to its bias.
     */
    protected int contest(int b, int g, int r) {
        int bestd = ~(1 << 31);
        int bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;
        for (int i = 0; i < 256; i++) {
            int[] n = this.network[i];
            int dist = n[0] - b;
            if (dist < 0)
                dist = -dist;
            int a = n[1] - g;
            if (a < 0)
                a = -a;
            dist += a;
            a = n[2] - r;
            if (a < 0)
                a = -a;
            dist += a;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            int biasdist = dist - (this.bias[i] >> 12);
            if (biasdist < bestbiasd) {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }
            int betafreq = (this.freq[i] >> 10);
            this.freq[i] -= betafreq;
            this.bias[i] += (betafreq << 10);
        }
        this.freq[bestpos] += 64;
        this.bias[bestpos] -= 65536;
        return (bestbiaspos);
    }

    /**
     * Selection-sorts the network by the middle channel, swapping whole rows so slot 3 stays with
     * its colors. It then fills netIndex: each middle value present points at the midpoint of its
     * run of neurons. Values skipped between runs point at the start of the next run, and values
     * above the largest point at 255.
     */
    public void buildIndex() {
        int previouscol = 0;
        int startpos = 0;
        for (int i = 0; i < 256; i++) {
            int[] p = this.network[i];
            int smallpos = i;
            int smallval = p[1];
            for (int j = i + 1; j < 256; j++) {
                int[] q = this.network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1];
                }
            }
            int[] q = this.network[smallpos];
            if (i != smallpos) {
                int j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            if (smallval != previouscol) {
                this.netIndex[previouscol] = (startpos + i) >> 1;
                for (int j = previouscol + 1; j < smallval; j++)
                    this.netIndex[j] = i;
                previouscol = smallval;
                startpos = i;
            }
        }
        this.netIndex[previouscol] = (startpos + 255) >> 1;
        for (int j = previouscol + 1; j < 256; j++) this.netIndex[j] = 255;
    }

    /**
     * Trains on sampleDelay = byteCount / (3 * sampleFactor) pixels, read every skip bytes with
     * wrap-around. Every refreshFreq samples (a hundredth of the total, at least one) alpha
     * shrinks by 1/alterSampling, the radius shrinks by about 1/30, and radPower is rebuilt.
     * Example: 30000 bytes with sampleFactor 10 give 1000 samples, refreshFreq 10 and
     * alterSampling 33, so alpha falls from 1024 to 993 after the first ten samples.
     */
    public void learn() {
        int j, b, g, r;
        // Inputs under 1509 bytes are sampled in full.
        if (this.byteCount < 1509) this.sampleFactor = 1;
        this.alterSampling = 30 + (this.sampleFactor - 1) / 3;
        int p = 0;
        int sampleDelay = this.byteCount / (3 * this.sampleFactor);
        int refreshFreq = sampleDelay / 100;
        int alpha = 1024;
        int radDistance = 2048;
        int radius = 32;
        for (j = 0; j < 32; j++)
            this.radPower[j] = alpha * (((32 * 32 - j * j) * 256) / (32 * 32));
        // Each skip is a multiple of three, so p moves by whole three-byte pixels. Small inputs
        // use 3 and read every pixel in order. Otherwise 1497, 1473 and 1461 are three times 499,
        // 491 and 487, and the first one whose prime does not divide byteCount is used; 1509 stays
        // when all three do.
        int skip = 1509;
        if (this.byteCount < 1509) {
            skip = 3;
        } else if (this.byteCount % 499 != 0) {
            skip = 1497;
        } else if (this.byteCount % 491 != 0) {
            skip = 1473;
        } else if (this.byteCount % 487 != 0) {
            skip = 1461;
        }
        int i = 0;
        while (i < sampleDelay) {
            b = (this.pixels[p + 0] & 255) << 4;
            g = (this.pixels[p + 1] & 255) << 4;
            r = (this.pixels[p + 2] & 255) << 4;
            j = contest(b, g, r);
            alterSingle(alpha, j, b, g, r);
            if (radius != 0)
                alterNeighbours(radius, j, b, g, r);
            p += skip;
            if (p >= this.byteCount)
                p -= this.byteCount;
            i++;
            if (refreshFreq == 0) refreshFreq = 1;
            if (i % refreshFreq == 0) {
                alpha -= alpha / this.alterSampling;
                radDistance -= radDistance / 30;
                // radDistance carries six fraction bits: 2048 gives radius 32, and after one decay
                // 1980 gives 30. At 1 or below, neighbour updates stop.
                radius = radDistance >> 6;
                if (radius <= 1)
                    radius = 0;
                for (j = 0; j < radius; j++)
                    this.radPower[j] = alpha * (((radius * radius - j * j) * 256) / (radius * radius));
            }
        }
    }

    /**
     * Returns the slot-3 number of the neuron nearest the color, for channel values 0–255. It
     * starts at netIndex[g] and walks up and down the sorted network, dropping a direction once
     * the middle-channel gap alone reaches the best distance. The best distance starts at 1000,
     * above the largest possible sum of 3*255 = 765, so the first neuron examined always sets a
     * result.
     */
    public int searchIndex(int b, int g, int r) {
        int bestd = 1000;
        int best = -1;
        int i = this.netIndex[g];
        int j = i - 1;
        while ((i < 256) || (j >= 0)) {
            if (i < 256) {
                int[] p = this.network[i];
                int dist = p[1] - g;
                if (dist >= bestd)
                    i = 256;
                else {
                    i++;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - b;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - r;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = this.network[j];
                int dist = g - p[1];
                if (dist >= bestd)
                    j = -1;
                else {
                    j--;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - b;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - r;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return (best);
    }

    public byte[] quantize() {
        learn();
        normalizeNetwork();
        buildIndex();
        return getColormap();
    }

    /**
     * Drops the four fraction bits added during learning, so 4080 becomes 255, and records each
     * neuron's current position as its number in slot 3.
     */
    public void normalizeNetwork() {
        for (int i = 0; i < 256; i++) {
            int[] e = this.network[i];
            e[0] >>= 4;
            e[1] >>= 4;
            e[2] >>= 4;
            e[3] = i;
        }
    }
}
