/*
 * Each node masks one character of the number's decimal string. digits rebuilds the string by
 * unmasking every node in turn, and intValue parses it back.
 */
package app.events;

/**
 * Keeps an int as XOR-masked digit characters, one linked node per digit;
 * the mask is renewed after every write.
 */
public class EncodedCounter {
    private long value;
    private long key;
    private EncodedCounter next;

    public EncodedCounter() {
        this(0, 0);
    }

    private EncodedCounter(int number, int sIndex) {
        this.value = 0L;
        this.key = 0L;
        this.setAt(number, sIndex);
    }

    public static String decodeChars(long... codePoints) {
        StringBuilder result = new StringBuilder(codePoints.length);
        long[] codes = codePoints;
        int count = codePoints.length;

        for(int i = 0; i < count; ++i) {
            long code = codes[i];
            result.append(Character.toChars((int)code));
        }

        return result.toString();
    }

    public EncodedCounter(int initialValue) {
        this(initialValue, 0);
    }

    private void rotateKey() {
        int newKey = (int)(Math.random() * 2.147483647E9D);
        // XORing with both the old and the new key keeps value ^ key, the stored character,
        // unchanged while the mask changes.
        this.value ^= this.key ^ (long)newKey;
        this.key = (long)newKey;
    }

    /**
     * Decodes, adds and re-encodes the whole chain; the sum wraps on int overflow.
     */
    public void add(int amount) {
        this.setAt(this.intValue() + amount, 0);
    }

    public int intValue() {
        return Integer.parseInt(this.digits());
    }

    public String digits() {
        String numberChars = decodeChars(this.value ^ this.key);
        return this.next != null ? numberChars + this.next.digits() : numberChars;
    }

    public void set(int value) {
        this.setAt(value, 0);
    }

    /**
     * Stores the character at sIndex and builds fresh nodes for the rest. 42 gives a head holding
     * '4' and one next node holding '2', while -7 stores '-' then '7', which parseInt accepts.
     */
    public void setAt(int number, int sIndex) {
        String numberStr = String.valueOf(number);
        int nextIndex = sIndex + 1;
        char numberChar = numberStr.charAt(sIndex);
        this.value = (long)numberChar ^ this.key;
        if (nextIndex < numberStr.length()) {
            this.next = new EncodedCounter(number, nextIndex);
        } else {
            this.next = null;
        }

        this.rotateKey();
    }
}
