/*
 * Enumerates four error correction levels, each carrying a two-bit code that does not follow
 * declaration order: M is 0, L is 1, H is 2 and Q is 3.
 */
package app.qr2;

public enum ErrorCorrectionLevel {

    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    // Levels indexed by their bits value
    private static final ErrorCorrectionLevel[] ALL = {M, L, H, Q};

    private final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
