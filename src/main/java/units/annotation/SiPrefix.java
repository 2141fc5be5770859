/*
 * Lists the 21 SI prefixes from the largest factor, yotta, to the smallest, yocto, with one (a
 * factor of 1) at ordinal 10, between deca and deci. allPrefixes builds a new array in that same
 * order on each call, so a caller may change its copy without affecting other callers.
 */
package units.annotation;

/**
 * The SI prefixes, each multiplying a unit by a power of 10.
 */
public enum SiPrefix {
    yotta,  // 1000,000,000,000,000,000,000,000
    zetta,  // 1000,000,000,000,000,000,000
    exa,    // 1000,000,000,000,000,000
    peta,   // 1000,000,000,000,000
    tera,   // 1000,000,000,000
    giga,   // 1000,000,000
    mega,   // 1000,000
    kilo,   // 1,000

    hecto,  // 100
    deca,   // 10

    one,    // 1
    deci,   // 0.1
    centi,  // 0.01
    milli,  // 0.001
    micro,  // 0.000,001
    nano,   // 0.000,000,001
    pico,   // 0.000,000,000,001
    femto,  // 0.000,000,000,000,001
    atto,  // 0.000,000,000,000,000,001
    zepto,  // 0.000,000,000,000,000,000,001
    yocto;  // 0.000,000,000,000,000,000,000,001

    public static SiPrefix[] allPrefixes() {
        return new SiPrefix[]{yotta, zetta, exa, peta, tera, giga, mega, kilo, hecto, deca, one, deci, centi, milli,
                micro, nano, pico, femto, atto, zepto, yocto};
    }
}
