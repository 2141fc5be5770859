/*
 * Holds integer identifiers in nine nested holder classes, each a flat set of public static int
 * fields with no methods, so callers read a value directly through its path, such as
 * ResourceIds.ResourceGroup1.resLowerA, which yields 2131099677. No calls, shared objects or call
 * order are involved. Each group's values fall in a numeric band of its own, and the bands rise
 * with the group number, so no value is repeated between groups. Within each group every value is
 * distinct as well.
 */
package com.example.sbi_capital_securities;

/**
 * Resource ID constants, grouped by resource type.
 */
public final class ResourceIds {

    /**
     * Values rise with the letter, from 2131099677 at resLowerA to 2131100671 at resLowerO, but
     * the gaps between neighbours vary widely, as in the jump from 2131099772 at resLowerJ to
     * 2131100607 at resLowerK. In every group the fields are not final, so Java treats them as
     * ordinary static variables: any code can reassign them, later readers see whatever value was
     * stored last, and they are not constant expressions, so they cannot be used as switch case
     * labels.
     */
    public static final class ResourceGroup1 {
        public static int resLowerA = 2131099677;
        public static int resLowerB = 2131099683;
        public static int resLowerC = 2131099684;
        public static int resLowerD = 2131099698;
        public static int resLowerE = 2131099701;
        public static int resLowerF = 2131099761;
        public static int resLowerG = 2131099766;
        public static int resLowerH = 2131099767;
        public static int resLowerI = 2131099768;
        public static int resLowerJ = 2131099772;
        public static int resLowerK = 2131100607;
        public static int resLowerL = 2131100608;
        public static int resLowerM = 2131100652;
        public static int resLowerN = 2131100670;
        public static int resLowerO = 2131100671;
    }

    /**
     * Five ascending values forming two consecutive pairs and a single value: resLowerA and
     * resLowerB differ by one (2131165272, 2131165273), resLowerC and resLowerD differ by one, and
     * resLowerE sits 23 above resLowerD.
     */
    public static final class ResourceGroup2 {
        public static int resLowerA = 2131165272;
        public static int resLowerB = 2131165273;
        public static int resLowerC = 2131166345;
        public static int resLowerD = 2131166346;
        public static int resLowerE = 2131166369;
    }

    /**
     * Twenty-five fields, resLowerA through resLowerY, all ascending; the run resLowerN through
     * resLowerS holds six consecutive values, 2131231050 to 2131231055, while most other
     * neighbours are further apart.
     */
    public static final class ResourceGroup3 {
        public static int resLowerA = 2131230851;
        public static int resLowerB = 2131230852;
        public static int resLowerC = 2131230853;
        public static int resLowerD = 2131230854;
        public static int resLowerE = 2131230879;
        public static int resLowerF = 2131230893;
        public static int resLowerG = 2131230920;
        public static int resLowerH = 2131230921;
        public static int resLowerI = 2131230923;
        public static int resLowerJ = 2131230924;
        public static int resLowerK = 2131230925;
        public static int resLowerL = 2131230968;
        public static int resLowerM = 2131231020;
        public static int resLowerN = 2131231050;
        public static int resLowerO = 2131231051;
        public static int resLowerP = 2131231052;
        public static int resLowerQ = 2131231053;
        public static int resLowerR = 2131231054;
        public static int resLowerS = 2131231055;
        public static int resLowerT = 2131231059;
        public static int resLowerU = 2131231060;
        public static int resLowerV = 2131231061;
        public static int resLowerW = 2131231063;
        public static int resLowerX = 2131231067;
        public static int resLowerY = 2131231069;
    }

    /**
     * Here value order differs from name order: the lowercase series resLowerA to resLowerZ holds
     * the lowest values and ends at 2131296700, the uppercase series resA to resZ continues from
     * 2131296701 up to 2131297040, and the Digit0 fields come last, from 2131297042 to 2131297110.
     */
    public static final class ResourceGroup4 {
        public static int resA = 2131296701;
        public static int resB = 2131296705;
        public static int resC = 2131296758;
        public static int resD = 2131296831;
        public static int resE = 2131296842;
        public static int resF = 2131296858;
        public static int resG = 2131296881;
        public static int resH = 2131296892;
        public static int resI = 2131296893;
        public static int resJ = 2131296904;
        public static int resK = 2131296927;
        public static int resL = 2131296938;
        public static int resM = 2131296950;
        public static int resN = 2131296981;
        public static int resO = 2131296988;
        public static int resP = 2131297015;
        public static int resQ = 2131297016;
        public static int resR = 2131297017;
        public static int resS = 2131297018;
        public static int resT = 2131297019;
        public static int resU = 2131297020;
        public static int resV = 2131297034;
        public static int resW = 2131297035;
        public static int resX = 2131297036;
        public static int resY = 2131297039;
        public static int resZ = 2131297040;
        public static int resLowerA = 2131296356;
        /**
         * Each Digit0 field is its own constant and not an offset of its plain counterpart:
         * resLowerA is 2131296356 while resLowerADigit0 is 2131297042, a difference of 686, and
         * that difference is not the same for other pairs, so code must use the exact field name
         * it needs.
         */
        public static int resLowerADigit0 = 2131297042;
        public static int resLowerB = 2131296357;
        public static int resLowerBDigit0 = 2131297043;
        public static int resLowerC = 2131296375;
        public static int resLowerCDigit0 = 2131297047;
        public static int resLowerD = 2131296392;
        public static int resLowerDDigit0 = 2131297049;
        public static int resLowerE = 2131296399;
        public static int resLowerEDigit0 = 2131297050;
        public static int resLowerF = 2131296405;
        public static int resLowerFDigit0 = 2131297094;
        public static int resLowerG = 2131296418;
        public static int resLowerGDigit0 = 2131297109;
        public static int resLowerH = 2131296454;
        public static int resLowerHDigit0 = 2131297110;
        public static int resLowerI = 2131296473;
        public static int resLowerJ = 2131296484;
        public static int resLowerK = 2131296485;
        public static int resLowerL = 2131296500;
        public static int resLowerM = 2131296516;
        public static int resLowerN = 2131296519;
        public static int resLowerO = 2131296547;
        public static int resLowerP = 2131296549;
        public static int resLowerQ = 2131296551;
        public static int resLowerR = 2131296655;
        public static int resLowerS = 2131296656;
        public static int resLowerT = 2131296663;
        public static int resLowerU = 2131296664;
        public static int resLowerV = 2131296665;
        public static int resLowerW = 2131296666;
        public static int resLowerX = 2131296669;
        public static int resLowerY = 2131296699;
        public static int resLowerZ = 2131296700;
    }

    /**
     * Ten ascending values, with a wide gap of 177 between resLowerG (2131492955) and resLowerH
     * (2131493132).
     */
    public static final class ResourceGroup5 {
        public static int resLowerA = 2131492897;
        public static int resLowerB = 2131492902;
        public static int resLowerC = 2131492903;
        public static int resLowerD = 2131492904;
        public static int resLowerE = 2131492931;
        public static int resLowerF = 2131492939;
        public static int resLowerG = 2131492955;
        public static int resLowerH = 2131493132;
        public static int resLowerI = 2131493133;
        public static int resLowerJ = 2131493137;
    }

    /**
     * Only two fields, holding consecutive values 2131689472 and 2131689473.
     */
    public static final class ResourceGroup6 {
        public static int resLowerA = 2131689472;
        public static int resLowerB = 2131689473;
    }

    /**
     * Twenty-two ascending fields, resLowerA through resLowerV; the largest gap, 136, lies between
     * resLowerO (2131886208) and resLowerP (2131886344).
     */
    public static final class ResourceGroup7 {
        public static int resLowerA = 2131886081;
        public static int resLowerB = 2131886082;
        public static int resLowerC = 2131886136;
        public static int resLowerD = 2131886137;
        public static int resLowerE = 2131886166;
        public static int resLowerF = 2131886168;
        public static int resLowerG = 2131886194;
        public static int resLowerH = 2131886198;
        public static int resLowerI = 2131886199;
        public static int resLowerJ = 2131886200;
        public static int resLowerK = 2131886201;
        public static int resLowerL = 2131886204;
        public static int resLowerM = 2131886205;
        public static int resLowerN = 2131886207;
        public static int resLowerO = 2131886208;
        public static int resLowerP = 2131886344;
        public static int resLowerQ = 2131886345;
        public static int resLowerR = 2131886352;
        public static int resLowerS = 2131886354;
        public static int resLowerT = 2131886359;
        public static int resLowerU = 2131886364;
        public static int resLowerV = 2131886365;
    }

    /**
     * Seven ascending values in three clusters: resLowerA to resLowerD are consecutive (2131951628
     * to 2131951631), resLowerE and resLowerF are consecutive, and resLowerG stands three above
     * resLowerF.
     */
    public static final class ResourceGroup8 {
        public static int resLowerA = 2131951628;
        public static int resLowerB = 2131951629;
        public static int resLowerC = 2131951630;
        public static int resLowerD = 2131951631;
        public static int resLowerE = 2131951917;
        public static int resLowerF = 2131951918;
        public static int resLowerG = 2131951921;
    }

    /**
     * Two fields with consecutive values, 2132082701 and 2132082702, the highest values in the
     * file.
     */
    public static final class ResourceGroup9 {
        public static int resLowerA = 2132082701;
        public static int resLowerB = 2132082702;
    }
}
