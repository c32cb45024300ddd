package io.belriza;

class VersionImpl implements Version {

    /*
     * This class uses a single long to represent the version: the major version is kept
     * in the upper 32 bits and the minor version in the lower 32 bits.
     */

    private final long version;

    VersionImpl(int major, int minor) {
        // Masking the minor stops a negative int from sign-extending into the major bits. For
        // example, 2 and 33 give (2 << 32) | 33 = 8589934625.
        this(((long) major << 32) | ((long) minor & 0xffffffffL));
    }

    VersionImpl(long version) {
        this.version = version;
    }

    static Version currentSdkVersion() {
        return new VersionImpl(2, 33);
    }

    @Override
    public int getMajor() {
        // The int cast keeps the major's sign, so a negative major round-trips.
        return (int) ((version & 0xffffffff00000000L) >> 32);
    }

    @Override
    public int getMinor() {
        return (int) (version & 0x00000000ffffffffL);
    }
}
