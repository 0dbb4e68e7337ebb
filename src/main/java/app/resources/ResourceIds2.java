/*
 * Holds int constants that give code elsewhere a name for each id; every value lies between
 * 2131623977 and 2131624756 and shares the upper 16 bits 0x7f0e.
 */
package app.resources;

/** Resource identifiers, each named after its hexadecimal id. */
public final class ResourceIds2 {
  /**
   * The value is the hexadecimal number in the name written in decimal. 0x7f0e0000 is 2131623936,
   * and adding the trailing 0x29 (41) gives 2131623977. The same rule holds for every constant
   * below, so subtracting 2131623936 from a value gives the trailing hex digits of its name.
   */
  public static final int res_7f0e0029 = 2131623977;

  /**
   * Each field is static final with a literal initializer, so javac treats it as a constant and
   * copies the number into every class that reads it. A value changed here reaches those classes
   * only after they are recompiled as well.
   */
  public static final int res_7f0e002a = 2131623978;

  /**
   * All values in this class are distinct compile-time constants, so any of them can serve as a
   * case label in a switch without causing a duplicate-label compile error. Giving two constants
   * the same value would break any switch that lists both.
   */
  public static final int res_7f0e002b = 2131623979;

  public static final int res_7f0e002c = 2131623980;

  public static final int res_7f0e002d = 2131623981;

  public static final int res_7f0e002e = 2131623982;

  public static final int res_7f0e002f = 2131623983;

  /**
   * The value steps by two here, from 2131623983 to 2131623985 (0x2f is 47, 0x31 is 49).
   * Neighbouring constants are therefore not consecutive numbers, and code must not derive one id
   * by adding an offset to another.
   */
  public static final int res_7f0e0031 = 2131623985;

  public static final int res_7f0e0032 = 2131623986;

  public static final int res_7f0e0033 = 2131623987;

  public static final int res_7f0e0034 = 2131623988;

  public static final int res_7f0e0035 = 2131623989;

  public static final int res_7f0e0036 = 2131623990;

  public static final int res_7f0e0037 = 2131623991;

  public static final int res_7f0e0038 = 2131623992;

  public static final int res_7f0e0039 = 2131623993;

  public static final int res_7f0e003a = 2131623994;

  public static final int res_7f0e003b = 2131623995;

  public static final int res_7f0e003c = 2131623996;

  public static final int res_7f0e003d = 2131623997;

  public static final int res_7f0e003f = 2131623999;

  /**
   * This is the change from 0x3f (63, value 2131623999) to 0x40 (64, value 2131624000). The
   * decimal values stay in step with the hex names across the digit carry.
   */
  public static final int res_7f0e0040 = 2131624000;

  public static final int res_7f0e0041 = 2131624001;

  public static final int res_7f0e0042 = 2131624002;

  public static final int res_7f0e0043 = 2131624003;

  public static final int res_7f0e0044 = 2131624004;

  public static final int res_7f0e0045 = 2131624005;

  public static final int res_7f0e0046 = 2131624006;

  public static final int res_7f0e0047 = 2131624007;

  public static final int res_7f0e0048 = 2131624008;

  /**
   * The gap widens to four: 0x48 is 72, giving 2131624008, and 0x4c is 76, giving 2131624012.
   * Loops that walk the range by increments of one would visit numbers that have no constant in
   * this class.
   */
  public static final int res_7f0e004c = 2131624012;

  public static final int res_7f0e0054 = 2131624020;

  public static final int res_7f0e0056 = 2131624022;

  public static final int res_7f0e0058 = 2131624024;

  public static final int res_7f0e0059 = 2131624025;

  public static final int res_7f0e005b = 2131624027;

  public static final int res_7f0e005e = 2131624030;

  public static final int res_7f0e0061 = 2131624033;

  /**
   * This jumps from 0x61 (97, value 2131624033) to 0x75 (117, value 2131624053), a step of twenty.
   * Any table indexed by these values minus the base needs room for the skipped positions.
   */
  public static final int res_7f0e0075 = 2131624053;

  public static final int res_7f0e0078 = 2131624056;

  /**
   * This is a step of forty-five, from 0x78 (120, value 2131624056) to 0xa5 (165, value
   * 2131624101), and the largest gap so far.
   */
  public static final int res_7f0e00a5 = 2131624101;

  public static final int res_7f0e00a8 = 2131624104;

  public static final int res_7f0e00aa = 2131624106;

  public static final int res_7f0e00ab = 2131624107;

  public static final int res_7f0e00b4 = 2131624116;

  public static final int res_7f0e00b7 = 2131624119;

  public static final int res_7f0e00be = 2131624126;

  public static final int res_7f0e00bf = 2131624127;

  public static final int res_7f0e00c0 = 2131624128;

  public static final int res_7f0e00c2 = 2131624130;

  public static final int res_7f0e00c3 = 2131624131;

  public static final int res_7f0e00c4 = 2131624132;

  public static final int res_7f0e00c5 = 2131624133;

  public static final int res_7f0e00c6 = 2131624134;

  public static final int res_7f0e00c7 = 2131624135;

  public static final int res_7f0e00c8 = 2131624136;

  public static final int res_7f0e00c9 = 2131624137;

  public static final int res_7f0e00ca = 2131624138;

  public static final int res_7f0e00cb = 2131624139;

  public static final int res_7f0e00cd = 2131624141;

  public static final int res_7f0e00ce = 2131624142;

  public static final int res_7f0e00cf = 2131624143;

  public static final int res_7f0e00d2 = 2131624146;

  public static final int res_7f0e00d4 = 2131624148;

  public static final int res_7f0e00d5 = 2131624149;

  public static final int res_7f0e00d7 = 2131624151;

  public static final int res_7f0e00d9 = 2131624153;

  public static final int res_7f0e00da = 2131624154;

  public static final int res_7f0e00de = 2131624158;

  public static final int res_7f0e00df = 2131624159;

  public static final int res_7f0e00e2 = 2131624162;

  public static final int res_7f0e00e6 = 2131624166;

  public static final int res_7f0e00e7 = 2131624167;

  public static final int res_7f0e00e8 = 2131624168;

  public static final int res_7f0e00e9 = 2131624169;

  public static final int res_7f0e00ea = 2131624170;

  public static final int res_7f0e00eb = 2131624171;

  /**
   * Worked check: 0xed is 14 × 16 + 13 = 237, and 2131623936 + 237 = 2131624173, which matches the
   * initializer.
   */
  public static final int res_7f0e00ed = 2131624173;

  public static final int res_7f0e00ef = 2131624175;

  public static final int res_7f0e00f0 = 2131624176;

  public static final int res_7f0e00f3 = 2131624179;

  public static final int res_7f0e00f4 = 2131624180;

  public static final int res_7f0e00f7 = 2131624183;

  public static final int res_7f0e00f8 = 2131624184;

  public static final int res_7f0e00f9 = 2131624185;

  public static final int res_7f0e00fa = 2131624186;

  public static final int res_7f0e00fb = 2131624187;

  public static final int res_7f0e00fc = 2131624188;

  public static final int res_7f0e00fd = 2131624189;

  public static final int res_7f0e00fe = 2131624190;

  public static final int res_7f0e00ff = 2131624191;

  /**
   * The low part reaches three hex digits here: 0xff (255, value 2131624191) is followed by 0x100
   * (256, value 2131624192). The name keeps eight hex digits, so it stays the same length.
   */
  public static final int res_7f0e0100 = 2131624192;

  public static final int res_7f0e0101 = 2131624193;

  public static final int res_7f0e0102 = 2131624194;

  public static final int res_7f0e0106 = 2131624198;

  public static final int res_7f0e0108 = 2131624200;

  public static final int res_7f0e010d = 2131624205;

  public static final int res_7f0e010e = 2131624206;

  public static final int res_7f0e0117 = 2131624215;

  public static final int res_7f0e0118 = 2131624216;

  public static final int res_7f0e0119 = 2131624217;

  public static final int res_7f0e0125 = 2131624229;

  public static final int res_7f0e0126 = 2131624230;

  public static final int res_7f0e012a = 2131624234;

  public static final int res_7f0e012c = 2131624236;

  public static final int res_7f0e012e = 2131624238;

  public static final int res_7f0e0131 = 2131624241;

  public static final int res_7f0e013c = 2131624252;

  public static final int res_7f0e013d = 2131624253;

  public static final int res_7f0e013f = 2131624255;

  public static final int res_7f0e0147 = 2131624263;

  public static final int res_7f0e0148 = 2131624264;

  public static final int res_7f0e014f = 2131624271;

  public static final int res_7f0e0159 = 2131624281;

  public static final int res_7f0e015a = 2131624282;

  public static final int res_7f0e015b = 2131624283;

  public static final int res_7f0e015d = 2131624285;

  /**
   * The step is three, from 0x15d (349, value 2131624285) to 0x160 (352, value 2131624288).
   */
  public static final int res_7f0e0160 = 2131624288;

  public static final int res_7f0e0161 = 2131624289;

  public static final int res_7f0e0162 = 2131624290;

  public static final int res_7f0e0163 = 2131624291;

  public static final int res_7f0e0164 = 2131624292;

  public static final int res_7f0e0165 = 2131624293;

  public static final int res_7f0e0166 = 2131624294;

  public static final int res_7f0e0167 = 2131624295;

  public static final int res_7f0e0168 = 2131624296;

  public static final int res_7f0e0169 = 2131624297;

  public static final int res_7f0e016a = 2131624298;

  public static final int res_7f0e016b = 2131624299;

  public static final int res_7f0e016c = 2131624300;

  public static final int res_7f0e016e = 2131624302;

  public static final int res_7f0e0170 = 2131624304;

  public static final int res_7f0e0171 = 2131624305;

  public static final int res_7f0e0175 = 2131624309;

  public static final int res_7f0e0176 = 2131624310;

  public static final int res_7f0e017a = 2131624314;

  public static final int res_7f0e017b = 2131624315;

  public static final int res_7f0e017c = 2131624316;

  public static final int res_7f0e017d = 2131624317;

  public static final int res_7f0e017e = 2131624318;

  public static final int res_7f0e0183 = 2131624323;

  public static final int res_7f0e0184 = 2131624324;

  public static final int res_7f0e018d = 2131624333;

  public static final int res_7f0e018f = 2131624335;

  public static final int res_7f0e0190 = 2131624336;

  public static final int res_7f0e0191 = 2131624337;

  public static final int res_7f0e0193 = 2131624339;

  /**
   * Splitting a value recovers both halves of its name. 2131624340 >>> 16 gives 32526, which is
   * 0x7f0e, and 2131624340 & 0xFFFF gives 404, which is 0x194.
   */
  public static final int res_7f0e0194 = 2131624340;

  public static final int res_7f0e0195 = 2131624341;

  public static final int res_7f0e0196 = 2131624342;

  public static final int res_7f0e0199 = 2131624345;

  public static final int res_7f0e019a = 2131624346;

  public static final int res_7f0e019b = 2131624347;

  public static final int res_7f0e019c = 2131624348;

  public static final int res_7f0e019d = 2131624349;

  public static final int res_7f0e019e = 2131624350;

  public static final int res_7f0e019f = 2131624351;

  public static final int res_7f0e01ac = 2131624364;

  public static final int res_7f0e01ad = 2131624365;

  public static final int res_7f0e01ae = 2131624366;

  public static final int res_7f0e01af = 2131624367;

  public static final int res_7f0e01b0 = 2131624368;

  public static final int res_7f0e01b7 = 2131624375;

  /**
   * This is a step of twenty-six, from 0x1b7 (439, value 2131624375) to 0x1d1 (465, value
   * 2131624401). The constants are declared in ascending order of value, so the order of
   * declaration matches numeric order.
   */
  public static final int res_7f0e01d1 = 2131624401;

  public static final int res_7f0e01d2 = 2131624402;

  public static final int res_7f0e01d3 = 2131624403;

  public static final int res_7f0e01d4 = 2131624404;

  public static final int res_7f0e01d5 = 2131624405;

  public static final int res_7f0e01d6 = 2131624406;

  public static final int res_7f0e01d7 = 2131624407;

  public static final int res_7f0e01dd = 2131624413;

  public static final int res_7f0e01de = 2131624414;

  public static final int res_7f0e01e0 = 2131624416;

  public static final int res_7f0e01e2 = 2131624418;

  public static final int res_7f0e01e4 = 2131624420;

  public static final int res_7f0e01f1 = 2131624433;

  public static final int res_7f0e01f2 = 2131624434;

  public static final int res_7f0e01f3 = 2131624435;

  public static final int res_7f0e01f4 = 2131624436;

  public static final int res_7f0e01f5 = 2131624437;

  public static final int res_7f0e01f6 = 2131624438;

  public static final int res_7f0e01f7 = 2131624439;

  public static final int res_7f0e01f8 = 2131624440;

  public static final int res_7f0e01f9 = 2131624441;

  public static final int res_7f0e01fa = 2131624442;

  public static final int res_7f0e01fb = 2131624443;

  public static final int res_7f0e01fc = 2131624444;

  public static final int res_7f0e01fd = 2131624445;

  public static final int res_7f0e01fe = 2131624446;

  public static final int res_7f0e01ff = 2131624447;

  /**
   * 0x200 is 512, so this value is exactly 2131623936 + 512 = 2131624448. The constant just before
   * it, 0x1ff, is one less.
   */
  public static final int res_7f0e0200 = 2131624448;

  public static final int res_7f0e0201 = 2131624449;

  public static final int res_7f0e0203 = 2131624451;

  public static final int res_7f0e0204 = 2131624452;

  public static final int res_7f0e0205 = 2131624453;

  public static final int res_7f0e0207 = 2131624455;

  public static final int res_7f0e0208 = 2131624456;

  public static final int res_7f0e0209 = 2131624457;

  public static final int res_7f0e020a = 2131624458;

  public static final int res_7f0e020c = 2131624460;

  public static final int res_7f0e020e = 2131624462;

  public static final int res_7f0e020f = 2131624463;

  public static final int res_7f0e0210 = 2131624464;

  public static final int res_7f0e0211 = 2131624465;

  public static final int res_7f0e0213 = 2131624467;

  public static final int res_7f0e0214 = 2131624468;

  public static final int res_7f0e0215 = 2131624469;

  public static final int res_7f0e0217 = 2131624471;

  public static final int res_7f0e0218 = 2131624472;

  public static final int res_7f0e021a = 2131624474;

  public static final int res_7f0e021b = 2131624475;

  public static final int res_7f0e021c = 2131624476;

  public static final int res_7f0e021d = 2131624477;

  public static final int res_7f0e021e = 2131624478;

  public static final int res_7f0e021f = 2131624479;

  public static final int res_7f0e0220 = 2131624480;

  public static final int res_7f0e0221 = 2131624481;

  public static final int res_7f0e0223 = 2131624483;

  public static final int res_7f0e0224 = 2131624484;

  public static final int res_7f0e0225 = 2131624485;

  public static final int res_7f0e022a = 2131624490;

  public static final int res_7f0e022f = 2131624495;

  /**
   * The step is two, from 0x22f (559, value 2131624495) to 0x231 (561, value 2131624497).
   */
  public static final int res_7f0e0231 = 2131624497;

  public static final int res_7f0e0232 = 2131624498;

  public static final int res_7f0e0233 = 2131624499;

  public static final int res_7f0e0234 = 2131624500;

  public static final int res_7f0e0235 = 2131624501;

  public static final int res_7f0e0236 = 2131624502;

  public static final int res_7f0e023b = 2131624507;

  public static final int res_7f0e0240 = 2131624512;

  public static final int res_7f0e0241 = 2131624513;

  public static final int res_7f0e0242 = 2131624514;

  public static final int res_7f0e0243 = 2131624515;

  public static final int res_7f0e0244 = 2131624516;

  public static final int res_7f0e0245 = 2131624517;

  public static final int res_7f0e0246 = 2131624518;

  public static final int res_7f0e0247 = 2131624519;

  public static final int res_7f0e0248 = 2131624520;

  public static final int res_7f0e0249 = 2131624521;

  public static final int res_7f0e024a = 2131624522;

  public static final int res_7f0e024b = 2131624523;

  public static final int res_7f0e024c = 2131624524;

  public static final int res_7f0e024d = 2131624525;

  public static final int res_7f0e024e = 2131624526;

  public static final int res_7f0e024f = 2131624527;

  public static final int res_7f0e0255 = 2131624533;

  public static final int res_7f0e0256 = 2131624534;

  public static final int res_7f0e0257 = 2131624535;

  public static final int res_7f0e0258 = 2131624536;

  public static final int res_7f0e0259 = 2131624537;

  public static final int res_7f0e025a = 2131624538;

  public static final int res_7f0e025b = 2131624539;

  public static final int res_7f0e025c = 2131624540;

  public static final int res_7f0e025e = 2131624542;

  public static final int res_7f0e0261 = 2131624545;

  public static final int res_7f0e0262 = 2131624546;

  public static final int res_7f0e0264 = 2131624548;

  public static final int res_7f0e0265 = 2131624549;

  /**
   * This is a step of fourteen, from 0x265 (613, value 2131624549) to 0x273 (627, value
   * 2131624563).
   */
  public static final int res_7f0e0273 = 2131624563;

  public static final int res_7f0e027b = 2131624571;

  public static final int res_7f0e027e = 2131624574;

  public static final int res_7f0e0284 = 2131624580;

  public static final int res_7f0e028d = 2131624589;

  public static final int res_7f0e0292 = 2131624594;

  public static final int res_7f0e0293 = 2131624595;

  public static final int res_7f0e0294 = 2131624596;

  public static final int res_7f0e0295 = 2131624597;

  public static final int res_7f0e0296 = 2131624598;

  public static final int res_7f0e0297 = 2131624599;

  public static final int res_7f0e0298 = 2131624600;

  public static final int res_7f0e0299 = 2131624601;

  public static final int res_7f0e029a = 2131624602;

  public static final int res_7f0e029b = 2131624603;

  public static final int res_7f0e029c = 2131624604;

  public static final int res_7f0e029d = 2131624605;

  public static final int res_7f0e029e = 2131624606;

  public static final int res_7f0e029f = 2131624607;

  /**
   * 0x2a0 is 2 × 256 + 10 × 16 = 672, and 2131623936 + 672 = 2131624608, matching the literal.
   */
  public static final int res_7f0e02a0 = 2131624608;

  public static final int res_7f0e02a1 = 2131624609;

  public static final int res_7f0e02a2 = 2131624610;

  public static final int res_7f0e02a3 = 2131624611;

  public static final int res_7f0e02a4 = 2131624612;

  public static final int res_7f0e02a5 = 2131624613;

  public static final int res_7f0e02a6 = 2131624614;

  public static final int res_7f0e02a7 = 2131624615;

  public static final int res_7f0e02a8 = 2131624616;

  public static final int res_7f0e02a9 = 2131624617;

  public static final int res_7f0e02aa = 2131624618;

  public static final int res_7f0e02ae = 2131624622;

  public static final int res_7f0e02b0 = 2131624624;

  public static final int res_7f0e02bd = 2131624637;

  public static final int res_7f0e02be = 2131624638;

  /**
   * This is a step of seven, from 0x2be (702, value 2131624638) to 0x2c5 (709, value 2131624645).
   */
  public static final int res_7f0e02c5 = 2131624645;

  public static final int res_7f0e02c8 = 2131624648;

  public static final int res_7f0e02c9 = 2131624649;

  public static final int res_7f0e02d1 = 2131624657;

  public static final int res_7f0e02da = 2131624666;

  public static final int res_7f0e02db = 2131624667;

  public static final int res_7f0e02df = 2131624671;

  public static final int res_7f0e02e0 = 2131624672;

  public static final int res_7f0e02e1 = 2131624673;

  public static final int res_7f0e02e2 = 2131624674;

  public static final int res_7f0e02e6 = 2131624678;

  public static final int res_7f0e02e8 = 2131624680;

  public static final int res_7f0e02ec = 2131624684;

  public static final int res_7f0e02ed = 2131624685;

  public static final int res_7f0e02ee = 2131624686;

  public static final int res_7f0e02f3 = 2131624691;

  public static final int res_7f0e02f7 = 2131624695;

  public static final int res_7f0e02f8 = 2131624696;

  public static final int res_7f0e02f9 = 2131624697;

  public static final int res_7f0e02fc = 2131624700;

  public static final int res_7f0e02fe = 2131624702;

  public static final int res_7f0e02ff = 2131624703;

  /**
   * This is a step of eight across the next hundreds digit, from 0x2ff (767, value 2131624703) to
   * 0x307 (775, value 2131624711).
   */
  public static final int res_7f0e0307 = 2131624711;

  public static final int res_7f0e0309 = 2131624713;

  public static final int res_7f0e030a = 2131624714;

  public static final int res_7f0e030b = 2131624715;

  public static final int res_7f0e030e = 2131624718;

  public static final int res_7f0e030f = 2131624719;

  public static final int res_7f0e0311 = 2131624721;

  public static final int res_7f0e0313 = 2131624723;

  public static final int res_7f0e0314 = 2131624724;

  public static final int res_7f0e0315 = 2131624725;

  public static final int res_7f0e0319 = 2131624729;

  public static final int res_7f0e0321 = 2131624737;

  public static final int res_7f0e0322 = 2131624738;

  public static final int res_7f0e0324 = 2131624740;

  public static final int res_7f0e0327 = 2131624743;

  public static final int res_7f0e0328 = 2131624744;

  public static final int res_7f0e032c = 2131624748;

  public static final int res_7f0e0330 = 2131624752;

  public static final int res_7f0e0331 = 2131624753;

  public static final int res_7f0e0332 = 2131624754;

  /**
   * This is the largest value in the class: 0x334 is 820, giving 2131624756. It is still well
   * below Integer.MAX_VALUE (2147483647), so every constant here is a positive int and no value
   * overflows into the negative range.
   */
  public static final int res_7f0e0334 = 2131624756;
}
