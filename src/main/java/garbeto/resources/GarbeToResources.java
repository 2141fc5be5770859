/*
 * Groups integer resource identifiers into nested static classes by kind: colours, styles,
 * layouts, integers, animations, dimensions, view ids, drawables and strings. Each field's value
 * equals the hex digits in its name, and within every nested class the values rise strictly from
 * top to bottom. The upper sixteen bits are shared by all fields of one class and differ between
 * classes, for example 0x7f07 for Dimens and 0x7f09 for Ids, so values never collide across
 * groups. The fields are static but not final, so they are not compile-time constants and each
 * read fetches the current field value at run time.
 */
package garbeto.resources;

/**
 * Holds no members of its own besides the nested classes, which are static, so a field is reached
 * as GarbeToResources.Ids.id_7f090041 with no instance of either class.
 */
public final class GarbeToResources {
  /** @suppress */
  public static final class Colors {
    /**
     * Three consecutive colour values, 0x7f060385 through 0x7f060387, all sharing the upper half
     * 0x7f06.
     */
    public static int color_7f060385 = 0x7f060385;

    public static int color_7f060386 = 0x7f060386;

    public static int color_7f060387 = 0x7f060387;
  }

  /** @suppress */
  public static final class Styles {
    /**
     * Twenty-eight consecutive style values run from 0x7f13014b through 0x7f130166: 0x166 minus
     * 0x14b is 0x1b, or 27 steps, plus the first entry.
     */
    public static int style_7f13014b = 0x7f13014b;

    public static int style_7f13014c = 0x7f13014c;

    public static int style_7f13014d = 0x7f13014d;

    public static int style_7f13014e = 0x7f13014e;

    public static int style_7f13014f = 0x7f13014f;

    public static int style_7f130150 = 0x7f130150;

    public static int style_7f130151 = 0x7f130151;

    public static int style_7f130152 = 0x7f130152;

    public static int style_7f130153 = 0x7f130153;

    public static int style_7f130154 = 0x7f130154;

    public static int style_7f130155 = 0x7f130155;

    public static int style_7f130156 = 0x7f130156;

    public static int style_7f130157 = 0x7f130157;

    public static int style_7f130158 = 0x7f130158;

    /**
     * Entry 15 of the styles, at offset 0xe or 14 from 0x7f13014b. Hex continues past 9 into a to
     * f, so the next value is 0x7f13015a, not 0x7f130160.
     */
    public static int style_7f130159 = 0x7f130159;

    public static int style_7f13015a = 0x7f13015a;

    public static int style_7f13015b = 0x7f13015b;

    public static int style_7f13015c = 0x7f13015c;

    public static int style_7f13015d = 0x7f13015d;

    public static int style_7f13015e = 0x7f13015e;

    public static int style_7f13015f = 0x7f13015f;

    /**
     * 0x7f13015f is followed here by 0x7f130160, a carry into the next hex digit, so the run still
     * has no gap; this is entry 22, at offset 0x15 or 21.
     */
    public static int style_7f130160 = 0x7f130160;

    public static int style_7f130161 = 0x7f130161;

    public static int style_7f130162 = 0x7f130162;

    public static int style_7f130163 = 0x7f130163;

    public static int style_7f130164 = 0x7f130164;

    public static int style_7f130165 = 0x7f130165;

    /**
     * Last style, closing the run of 28 at offset 0x1b from the first.
     */
    public static int style_7f130166 = 0x7f130166;
  }

  /** @suppress */
  public static final class Layouts {
    /**
     * Eighty-six consecutive layout values run from 0x7f0c005c through 0x7f0c00b1: 0xb1 minus 0x5c
     * is 0x55, or 85 steps, plus the first entry. Because the run has no gap, any layout's
     * position equals its low byte minus 0x5c, plus one.
     */
    public static int layout_7f0c005c = 0x7f0c005c;

    public static int layout_7f0c005d = 0x7f0c005d;

    public static int layout_7f0c005e = 0x7f0c005e;

    public static int layout_7f0c005f = 0x7f0c005f;

    public static int layout_7f0c0060 = 0x7f0c0060;

    public static int layout_7f0c0061 = 0x7f0c0061;

    public static int layout_7f0c0062 = 0x7f0c0062;

    public static int layout_7f0c0063 = 0x7f0c0063;

    public static int layout_7f0c0064 = 0x7f0c0064;

    public static int layout_7f0c0065 = 0x7f0c0065;

    public static int layout_7f0c0066 = 0x7f0c0066;

    public static int layout_7f0c0067 = 0x7f0c0067;

    public static int layout_7f0c0068 = 0x7f0c0068;

    public static int layout_7f0c0069 = 0x7f0c0069;

    public static int layout_7f0c006a = 0x7f0c006a;

    public static int layout_7f0c006b = 0x7f0c006b;

    public static int layout_7f0c006c = 0x7f0c006c;

    public static int layout_7f0c006d = 0x7f0c006d;

    public static int layout_7f0c006e = 0x7f0c006e;

    public static int layout_7f0c006f = 0x7f0c006f;

    /**
     * 0x7f0c006f above carries into 0x7f0c0070 here, keeping the layout sequence unbroken.
     */
    public static int layout_7f0c0070 = 0x7f0c0070;

    public static int layout_7f0c0071 = 0x7f0c0071;

    public static int layout_7f0c0072 = 0x7f0c0072;

    /**
     * Entry 24 of the layouts: 0x73 minus 0x5c is 0x17, or 23.
     */
    public static int layout_7f0c0073 = 0x7f0c0073;

    public static int layout_7f0c0074 = 0x7f0c0074;

    public static int layout_7f0c0075 = 0x7f0c0075;

    public static int layout_7f0c0076 = 0x7f0c0076;

    public static int layout_7f0c0077 = 0x7f0c0077;

    public static int layout_7f0c0078 = 0x7f0c0078;

    public static int layout_7f0c0079 = 0x7f0c0079;

    public static int layout_7f0c007a = 0x7f0c007a;

    public static int layout_7f0c007b = 0x7f0c007b;

    public static int layout_7f0c007c = 0x7f0c007c;

    public static int layout_7f0c007d = 0x7f0c007d;

    public static int layout_7f0c007e = 0x7f0c007e;

    public static int layout_7f0c007f = 0x7f0c007f;

    public static int layout_7f0c0080 = 0x7f0c0080;

    public static int layout_7f0c0081 = 0x7f0c0081;

    /**
     * Entry 39 of the layouts: 0x82 minus 0x5c is 0x26, or 38.
     */
    public static int layout_7f0c0082 = 0x7f0c0082;

    public static int layout_7f0c0083 = 0x7f0c0083;

    public static int layout_7f0c0084 = 0x7f0c0084;

    public static int layout_7f0c0085 = 0x7f0c0085;

    public static int layout_7f0c0086 = 0x7f0c0086;

    public static int layout_7f0c0087 = 0x7f0c0087;

    public static int layout_7f0c0088 = 0x7f0c0088;

    public static int layout_7f0c0089 = 0x7f0c0089;

    public static int layout_7f0c008a = 0x7f0c008a;

    public static int layout_7f0c008b = 0x7f0c008b;

    public static int layout_7f0c008c = 0x7f0c008c;

    public static int layout_7f0c008d = 0x7f0c008d;

    public static int layout_7f0c008e = 0x7f0c008e;

    public static int layout_7f0c008f = 0x7f0c008f;

    public static int layout_7f0c0090 = 0x7f0c0090;

    /**
     * Entry 54 of the layouts: 0x91 minus 0x5c is 0x35, or 53.
     */
    public static int layout_7f0c0091 = 0x7f0c0091;

    public static int layout_7f0c0092 = 0x7f0c0092;

    public static int layout_7f0c0093 = 0x7f0c0093;

    public static int layout_7f0c0094 = 0x7f0c0094;

    public static int layout_7f0c0095 = 0x7f0c0095;

    public static int layout_7f0c0096 = 0x7f0c0096;

    public static int layout_7f0c0097 = 0x7f0c0097;

    public static int layout_7f0c0098 = 0x7f0c0098;

    public static int layout_7f0c0099 = 0x7f0c0099;

    public static int layout_7f0c009a = 0x7f0c009a;

    public static int layout_7f0c009b = 0x7f0c009b;

    public static int layout_7f0c009c = 0x7f0c009c;

    public static int layout_7f0c009d = 0x7f0c009d;

    public static int layout_7f0c009e = 0x7f0c009e;

    public static int layout_7f0c009f = 0x7f0c009f;

    /**
     * Entry 69 of the layouts: 0xa0 minus 0x5c is 0x44, or 68; the carry from 0x9f leaves the
     * upper half 0x7f0c untouched.
     */
    public static int layout_7f0c00a0 = 0x7f0c00a0;

    public static int layout_7f0c00a1 = 0x7f0c00a1;

    public static int layout_7f0c00a2 = 0x7f0c00a2;

    public static int layout_7f0c00a3 = 0x7f0c00a3;

    public static int layout_7f0c00a4 = 0x7f0c00a4;

    public static int layout_7f0c00a5 = 0x7f0c00a5;

    public static int layout_7f0c00a6 = 0x7f0c00a6;

    public static int layout_7f0c00a7 = 0x7f0c00a7;

    public static int layout_7f0c00a8 = 0x7f0c00a8;

    public static int layout_7f0c00a9 = 0x7f0c00a9;

    public static int layout_7f0c00aa = 0x7f0c00aa;

    public static int layout_7f0c00ab = 0x7f0c00ab;

    public static int layout_7f0c00ac = 0x7f0c00ac;

    public static int layout_7f0c00ad = 0x7f0c00ad;

    public static int layout_7f0c00ae = 0x7f0c00ae;

    public static int layout_7f0c00af = 0x7f0c00af;

    public static int layout_7f0c00b0 = 0x7f0c00b0;

    /**
     * Last layout, entry 86 at offset 0x55 from 0x7f0c005c.
     */
    public static int layout_7f0c00b1 = 0x7f0c00b1;
  }

  /** @suppress */
  public static final class Integers {
    /**
     * Two consecutive integer values, 0x7f0a0035 and 0x7f0a0036. Their upper half 0x7f0a sits
     * between Ids at 0x7f09 and Layouts at 0x7f0c.
     */
    public static int integer_7f0a0035 = 0x7f0a0035;

    public static int integer_7f0a0036 = 0x7f0a0036;
  }

  /** @suppress */
  public static final class Animations {
    /**
     * Two consecutive animation values with upper half 0x7f01, the lowest upper half of any group
     * in this class.
     */
    public static int anim_7f01002d = 0x7f01002d;

    public static int anim_7f01002e = 0x7f01002e;
  }

  /** @suppress */
  public static final class Dimens {
    /**
     * One hundred thirty-six consecutive dimension values run from 0x7f070338 through 0x7f0703bf:
     * 0x3bf minus 0x338 is 0x87, or 135 steps, plus the first entry. This is the largest group in
     * the class.
     */
    public static int dimen_7f070338 = 0x7f070338;

    public static int dimen_7f070339 = 0x7f070339;

    public static int dimen_7f07033a = 0x7f07033a;

    public static int dimen_7f07033b = 0x7f07033b;

    public static int dimen_7f07033c = 0x7f07033c;

    public static int dimen_7f07033d = 0x7f07033d;

    public static int dimen_7f07033e = 0x7f07033e;

    public static int dimen_7f07033f = 0x7f07033f;

    public static int dimen_7f070340 = 0x7f070340;

    public static int dimen_7f070341 = 0x7f070341;

    public static int dimen_7f070342 = 0x7f070342;

    public static int dimen_7f070343 = 0x7f070343;

    public static int dimen_7f070344 = 0x7f070344;

    public static int dimen_7f070345 = 0x7f070345;

    public static int dimen_7f070346 = 0x7f070346;

    public static int dimen_7f070347 = 0x7f070347;

    public static int dimen_7f070348 = 0x7f070348;

    public static int dimen_7f070349 = 0x7f070349;

    public static int dimen_7f07034a = 0x7f07034a;

    public static int dimen_7f07034b = 0x7f07034b;

    public static int dimen_7f07034c = 0x7f07034c;

    public static int dimen_7f07034d = 0x7f07034d;

    public static int dimen_7f07034e = 0x7f07034e;

    public static int dimen_7f07034f = 0x7f07034f;

    /**
     * Entry 25 of the dimensions, at offset 0x18 or 24 from 0x7f070338.
     */
    public static int dimen_7f070350 = 0x7f070350;

    public static int dimen_7f070351 = 0x7f070351;

    public static int dimen_7f070352 = 0x7f070352;

    public static int dimen_7f070353 = 0x7f070353;

    public static int dimen_7f070354 = 0x7f070354;

    public static int dimen_7f070355 = 0x7f070355;

    public static int dimen_7f070356 = 0x7f070356;

    public static int dimen_7f070357 = 0x7f070357;

    public static int dimen_7f070358 = 0x7f070358;

    public static int dimen_7f070359 = 0x7f070359;

    public static int dimen_7f07035a = 0x7f07035a;

    public static int dimen_7f07035b = 0x7f07035b;

    public static int dimen_7f07035c = 0x7f07035c;

    public static int dimen_7f07035d = 0x7f07035d;

    public static int dimen_7f07035e = 0x7f07035e;

    public static int dimen_7f07035f = 0x7f07035f;

    public static int dimen_7f070360 = 0x7f070360;

    public static int dimen_7f070361 = 0x7f070361;

    public static int dimen_7f070362 = 0x7f070362;

    public static int dimen_7f070363 = 0x7f070363;

    public static int dimen_7f070364 = 0x7f070364;

    public static int dimen_7f070365 = 0x7f070365;

    public static int dimen_7f070366 = 0x7f070366;

    public static int dimen_7f070367 = 0x7f070367;

    public static int dimen_7f070368 = 0x7f070368;

    public static int dimen_7f070369 = 0x7f070369;

    public static int dimen_7f07036a = 0x7f07036a;

    public static int dimen_7f07036b = 0x7f07036b;

    public static int dimen_7f07036c = 0x7f07036c;

    public static int dimen_7f07036d = 0x7f07036d;

    /**
     * Entry 55 of the dimensions, at offset 0x36 or 54 from 0x7f070338.
     */
    public static int dimen_7f07036e = 0x7f07036e;

    public static int dimen_7f07036f = 0x7f07036f;

    public static int dimen_7f070370 = 0x7f070370;

    public static int dimen_7f070371 = 0x7f070371;

    public static int dimen_7f070372 = 0x7f070372;

    public static int dimen_7f070373 = 0x7f070373;

    public static int dimen_7f070374 = 0x7f070374;

    public static int dimen_7f070375 = 0x7f070375;

    public static int dimen_7f070376 = 0x7f070376;

    public static int dimen_7f070377 = 0x7f070377;

    public static int dimen_7f070378 = 0x7f070378;

    public static int dimen_7f070379 = 0x7f070379;

    public static int dimen_7f07037a = 0x7f07037a;

    public static int dimen_7f07037b = 0x7f07037b;

    public static int dimen_7f07037c = 0x7f07037c;

    public static int dimen_7f07037d = 0x7f07037d;

    public static int dimen_7f07037e = 0x7f07037e;

    public static int dimen_7f07037f = 0x7f07037f;

    /**
     * 0x7f07037f above carries into 0x7f070380 here with no gap. This is entry 73, at offset 0x48
     * or 72.
     */
    public static int dimen_7f070380 = 0x7f070380;

    public static int dimen_7f070381 = 0x7f070381;

    public static int dimen_7f070382 = 0x7f070382;

    public static int dimen_7f070383 = 0x7f070383;

    public static int dimen_7f070384 = 0x7f070384;

    public static int dimen_7f070385 = 0x7f070385;

    public static int dimen_7f070386 = 0x7f070386;

    public static int dimen_7f070387 = 0x7f070387;

    public static int dimen_7f070388 = 0x7f070388;

    public static int dimen_7f070389 = 0x7f070389;

    public static int dimen_7f07038a = 0x7f07038a;

    public static int dimen_7f07038b = 0x7f07038b;

    public static int dimen_7f07038c = 0x7f07038c;

    public static int dimen_7f07038d = 0x7f07038d;

    public static int dimen_7f07038e = 0x7f07038e;

    public static int dimen_7f07038f = 0x7f07038f;

    public static int dimen_7f070390 = 0x7f070390;

    public static int dimen_7f070391 = 0x7f070391;

    public static int dimen_7f070392 = 0x7f070392;

    public static int dimen_7f070393 = 0x7f070393;

    public static int dimen_7f070394 = 0x7f070394;

    public static int dimen_7f070395 = 0x7f070395;

    public static int dimen_7f070396 = 0x7f070396;

    public static int dimen_7f070397 = 0x7f070397;

    public static int dimen_7f070398 = 0x7f070398;

    public static int dimen_7f070399 = 0x7f070399;

    public static int dimen_7f07039a = 0x7f07039a;

    public static int dimen_7f07039b = 0x7f07039b;

    public static int dimen_7f07039c = 0x7f07039c;

    public static int dimen_7f07039d = 0x7f07039d;

    public static int dimen_7f07039e = 0x7f07039e;

    public static int dimen_7f07039f = 0x7f07039f;

    /**
     * Entry 105 of the dimensions, at offset 0x68 or 104. The carry from 0x7f07039f changes only
     * the low bytes, so the value stays in the 0x7f07 group.
     */
    public static int dimen_7f0703a0 = 0x7f0703a0;

    public static int dimen_7f0703a1 = 0x7f0703a1;

    public static int dimen_7f0703a2 = 0x7f0703a2;

    public static int dimen_7f0703a3 = 0x7f0703a3;

    public static int dimen_7f0703a4 = 0x7f0703a4;

    public static int dimen_7f0703a5 = 0x7f0703a5;

    public static int dimen_7f0703a6 = 0x7f0703a6;

    public static int dimen_7f0703a7 = 0x7f0703a7;

    public static int dimen_7f0703a8 = 0x7f0703a8;

    public static int dimen_7f0703a9 = 0x7f0703a9;

    public static int dimen_7f0703aa = 0x7f0703aa;

    public static int dimen_7f0703ab = 0x7f0703ab;

    public static int dimen_7f0703ac = 0x7f0703ac;

    public static int dimen_7f0703ad = 0x7f0703ad;

    public static int dimen_7f0703ae = 0x7f0703ae;

    public static int dimen_7f0703af = 0x7f0703af;

    public static int dimen_7f0703b0 = 0x7f0703b0;

    public static int dimen_7f0703b1 = 0x7f0703b1;

    public static int dimen_7f0703b2 = 0x7f0703b2;

    public static int dimen_7f0703b3 = 0x7f0703b3;

    public static int dimen_7f0703b4 = 0x7f0703b4;

    public static int dimen_7f0703b5 = 0x7f0703b5;

    public static int dimen_7f0703b6 = 0x7f0703b6;

    public static int dimen_7f0703b7 = 0x7f0703b7;

    public static int dimen_7f0703b8 = 0x7f0703b8;

    public static int dimen_7f0703b9 = 0x7f0703b9;

    public static int dimen_7f0703ba = 0x7f0703ba;

    public static int dimen_7f0703bb = 0x7f0703bb;

    public static int dimen_7f0703bc = 0x7f0703bc;

    public static int dimen_7f0703bd = 0x7f0703bd;

    public static int dimen_7f0703be = 0x7f0703be;

    /**
     * Last dimension, entry 136 at offset 0x87 or 135 from the first.
     */
    public static int dimen_7f0703bf = 0x7f0703bf;
  }

  /** @suppress */
  public static final class Ids {
    /**
     * There are 103 view id values, rising from 0x7f090041 to 0x7f090345 but with gaps. Unlike the
     * other groups, an id here cannot be found by adding an offset to the first one.
     */
    public static int id_7f090041 = 0x7f090041;

    public static int id_7f090042 = 0x7f090042;

    /**
     * The first gap: 0x7f090042 above is followed by 0x7f090075, skipping the 50 values 0x7f090043
     * through 0x7f090074.
     */
    public static int id_7f090075 = 0x7f090075;

    public static int id_7f090076 = 0x7f090076;

    public static int id_7f09007b = 0x7f09007b;

    public static int id_7f09007c = 0x7f09007c;

    /**
     * A run of 16 consecutive ids, 0x7f0900aa through 0x7f0900b9.
     */
    public static int id_7f0900aa = 0x7f0900aa;

    public static int id_7f0900ab = 0x7f0900ab;

    public static int id_7f0900ac = 0x7f0900ac;

    public static int id_7f0900ad = 0x7f0900ad;

    public static int id_7f0900ae = 0x7f0900ae;

    public static int id_7f0900af = 0x7f0900af;

    public static int id_7f0900b0 = 0x7f0900b0;

    public static int id_7f0900b1 = 0x7f0900b1;

    public static int id_7f0900b2 = 0x7f0900b2;

    public static int id_7f0900b3 = 0x7f0900b3;

    public static int id_7f0900b4 = 0x7f0900b4;

    public static int id_7f0900b5 = 0x7f0900b5;

    public static int id_7f0900b6 = 0x7f0900b6;

    public static int id_7f0900b7 = 0x7f0900b7;

    public static int id_7f0900b8 = 0x7f0900b8;

    public static int id_7f0900b9 = 0x7f0900b9;

    /**
     * From here six ids stand apart from one another: 0x7f0900be, 0x7f0900c0, 0x7f0900ca,
     * 0x7f0900d1, 0x7f0900d5 and 0x7f0900db.
     */
    public static int id_7f0900be = 0x7f0900be;

    public static int id_7f0900c0 = 0x7f0900c0;

    public static int id_7f0900ca = 0x7f0900ca;

    public static int id_7f0900d1 = 0x7f0900d1;

    public static int id_7f0900d5 = 0x7f0900d5;

    public static int id_7f0900db = 0x7f0900db;

    public static int id_7f09012a = 0x7f09012a;

    public static int id_7f090157 = 0x7f090157;

    public static int id_7f090158 = 0x7f090158;

    /**
     * The longest run among the ids is 32 consecutive values from 0x7f090164 to 0x7f090183: 0x183
     * minus 0x164 is 0x1f, or 31 steps, plus the first entry.
     */
    public static int id_7f090164 = 0x7f090164;

    public static int id_7f090165 = 0x7f090165;

    public static int id_7f090166 = 0x7f090166;

    public static int id_7f090167 = 0x7f090167;

    public static int id_7f090168 = 0x7f090168;

    public static int id_7f090169 = 0x7f090169;

    public static int id_7f09016a = 0x7f09016a;

    public static int id_7f09016b = 0x7f09016b;

    public static int id_7f09016c = 0x7f09016c;

    public static int id_7f09016d = 0x7f09016d;

    public static int id_7f09016e = 0x7f09016e;

    public static int id_7f09016f = 0x7f09016f;

    public static int id_7f090170 = 0x7f090170;

    public static int id_7f090171 = 0x7f090171;

    public static int id_7f090172 = 0x7f090172;

    public static int id_7f090173 = 0x7f090173;

    public static int id_7f090174 = 0x7f090174;

    public static int id_7f090175 = 0x7f090175;

    public static int id_7f090176 = 0x7f090176;

    public static int id_7f090177 = 0x7f090177;

    public static int id_7f090178 = 0x7f090178;

    public static int id_7f090179 = 0x7f090179;

    public static int id_7f09017a = 0x7f09017a;

    public static int id_7f09017b = 0x7f09017b;

    public static int id_7f09017c = 0x7f09017c;

    public static int id_7f09017d = 0x7f09017d;

    public static int id_7f09017e = 0x7f09017e;

    public static int id_7f09017f = 0x7f09017f;

    public static int id_7f090180 = 0x7f090180;

    public static int id_7f090181 = 0x7f090181;

    public static int id_7f090182 = 0x7f090182;

    public static int id_7f090183 = 0x7f090183;

    public static int id_7f09018e = 0x7f09018e;

    public static int id_7f0901a5 = 0x7f0901a5;

    /**
     * Six consecutive ids, 0x7f0901c4 through 0x7f0901c9.
     */
    public static int id_7f0901c4 = 0x7f0901c4;

    public static int id_7f0901c5 = 0x7f0901c5;

    public static int id_7f0901c6 = 0x7f0901c6;

    public static int id_7f0901c7 = 0x7f0901c7;

    public static int id_7f0901c8 = 0x7f0901c8;

    public static int id_7f0901c9 = 0x7f0901c9;

    public static int id_7f0901e8 = 0x7f0901e8;

    public static int id_7f0901e9 = 0x7f0901e9;

    public static int id_7f0901ec = 0x7f0901ec;

    public static int id_7f0901ed = 0x7f0901ed;

    public static int id_7f0902a0 = 0x7f0902a0;

    public static int id_7f0902a1 = 0x7f0902a1;

    public static int id_7f0902ad = 0x7f0902ad;

    public static int id_7f0902d9 = 0x7f0902d9;

    public static int id_7f0902f1 = 0x7f0902f1;

    public static int id_7f09030a = 0x7f09030a;

    public static int id_7f09030c = 0x7f09030c;

    /**
     * Sixteen consecutive ids, 0x7f090330 through 0x7f09033f.
     */
    public static int id_7f090330 = 0x7f090330;

    public static int id_7f090331 = 0x7f090331;

    public static int id_7f090332 = 0x7f090332;

    public static int id_7f090333 = 0x7f090333;

    public static int id_7f090334 = 0x7f090334;

    public static int id_7f090335 = 0x7f090335;

    public static int id_7f090336 = 0x7f090336;

    public static int id_7f090337 = 0x7f090337;

    public static int id_7f090338 = 0x7f090338;

    public static int id_7f090339 = 0x7f090339;

    public static int id_7f09033a = 0x7f09033a;

    public static int id_7f09033b = 0x7f09033b;

    public static int id_7f09033c = 0x7f09033c;

    public static int id_7f09033d = 0x7f09033d;

    public static int id_7f09033e = 0x7f09033e;

    public static int id_7f09033f = 0x7f09033f;

    /**
     * The value 0x7f090340 does not occur in this class, so the sequence resumes at 0x7f090341 and
     * runs to 0x7f090345, the last five ids.
     */
    public static int id_7f090341 = 0x7f090341;

    public static int id_7f090342 = 0x7f090342;

    public static int id_7f090343 = 0x7f090343;

    public static int id_7f090344 = 0x7f090344;

    public static int id_7f090345 = 0x7f090345;
  }

  /** @suppress */
  public static final class Drawables {
    /**
     * Eleven consecutive drawable values, 0x7f0800e5 through 0x7f0800ef: 0xef minus 0xe5 is 10
     * steps, plus the first entry.
     */
    public static int drawable_7f0800e5 = 0x7f0800e5;

    public static int drawable_7f0800e6 = 0x7f0800e6;

    public static int drawable_7f0800e7 = 0x7f0800e7;

    public static int drawable_7f0800e8 = 0x7f0800e8;

    public static int drawable_7f0800e9 = 0x7f0800e9;

    public static int drawable_7f0800ea = 0x7f0800ea;

    public static int drawable_7f0800eb = 0x7f0800eb;

    public static int drawable_7f0800ec = 0x7f0800ec;

    public static int drawable_7f0800ed = 0x7f0800ed;

    public static int drawable_7f0800ee = 0x7f0800ee;

    /**
     * Last drawable. Its upper half 0x7f08 places Drawables just below Ids at 0x7f09.
     */
    public static int drawable_7f0800ef = 0x7f0800ef;
  }

  /** @suppress */
  public static final class Strings {
    /**
     * The sole string value. Its upper half 0x7f12 sits just below the 0x7f13 shared by all
     * Styles.
     */
    public static int string_7f1200c3 = 0x7f1200c3;
  }
}
