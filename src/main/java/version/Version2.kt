/*
 * Immutable version that packs major, minor and patch, each 0..255, into one Int used for
 * equality, ordering and hashing.
 */
package version

class Version2(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version2> {
    private val packed: Int = pack(major, minor, patch)

    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Example: 1.3.50 packs to 65536 + 768 + 50 = 66354.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = other as? Version2 ?: return false
        return this.packed == otherVersion.packed
    }

    /**
     * Packed values are at most 16777215, so the difference cannot overflow.
     */
    override fun compareTo(other: Version2) = this.packed - other.packed

    override fun hashCode() = packed

    override fun toString() = "$major.$minor.$patch"

    companion object {
        @JvmField
        val DEFAULT_VERSION = Version2(1, 3, 50)
    }
}
