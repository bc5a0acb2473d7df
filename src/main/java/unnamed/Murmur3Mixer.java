package unnamed;

public abstract class Murmur3Mixer {

    private static final int C1 = 0xcc9e2d51;

    private static final int C2 = 0x1b873593;

    /**
     * Mixes a single 32-bit block: multiply, rotate left by 15, multiply.
     *
     * @param hash block to mix
     * @return the mixed block
     */
    public static int mixK1(int hash) {
        int k1 = hash;

        k1 *= C1;
        k1 = Integer.rotateLeft(k1, 15);
        k1 *= C2;
        return k1;
    }

}
