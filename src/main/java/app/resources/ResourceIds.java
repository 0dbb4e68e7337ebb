/*
 * Holds integer resource ids as named compile-time constants: a pair for each suffix A to Z in the
 * resIdUpper series and the resIdLower series (such as resIdUpperA and resIdUpperA0), plus a third
 * constant ending in 1 for resIdLowerA through resIdLowerM, 117 in all. Because each is static
 * final and set from a literal, javac copies the value into every class that reads it, so an
 * edited number only takes effect in those classes once they are recompiled.
 */
package app.resources;

/** Resource ids.
 */
public final class ResourceIds
{
	/**
	 * All 117 values are distinct: each of the five series strictly increases from suffix A to Z,
	 * and the series sit in ranges that do not overlap.
	 */
	public static final int resIdUpperA = 2131165388;
	public static final int resIdUpperA0 = 2131165703;
	public static final int resIdUpperB = 2131165389;
	public static final int resIdUpperB0 = 2131165704;
	public static final int resIdUpperC = 2131165390;
	public static final int resIdUpperC0 = 2131165710;
	public static final int resIdUpperD = 2131165407;
	public static final int resIdUpperD0 = 2131165715;
	public static final int resIdUpperE = 2131165408;
	public static final int resIdUpperE0 = 2131165718;
	public static final int resIdUpperF = 2131165409;
	public static final int resIdUpperF0 = 2131165733;
	public static final int resIdUpperG = 2131165410;
	public static final int resIdUpperG0 = 2131165759;
	public static final int resIdUpperH = 2131165416;
	public static final int resIdUpperH0 = 2131165760;
	public static final int resIdUpperI = 2131165419;
	public static final int resIdUpperI0 = 2131165770;
	public static final int resIdUpperJ = 2131165453;
	public static final int resIdUpperJ0 = 2131165771;
	public static final int resIdUpperK = 2131165454;
	public static final int resIdUpperK0 = 2131165774;
	public static final int resIdUpperL = 2131165459;
	public static final int resIdUpperL0 = 2131165775;
	public static final int resIdUpperM = 2131165460;
	public static final int resIdUpperM0 = 2131165776;
	public static final int resIdUpperN = 2131165467;
	public static final int resIdUpperN0 = 2131165777;
	public static final int resIdUpperO = 2131165468;
	public static final int resIdUpperO0 = 2131165787;
	public static final int resIdUpperP = 2131165498;
	public static final int resIdUpperP0 = 2131165792;
	public static final int resIdUpperQ = 2131165499;
	public static final int resIdUpperQ0 = 2131165802;
	public static final int resIdUpperR = 2131165500;
	public static final int resIdUpperR0 = 2131165803;
	public static final int resIdUpperS = 2131165501;
	public static final int resIdUpperS0 = 2131165804;
	public static final int resIdUpperT = 2131165503;
	public static final int resIdUpperT0 = 2131165805;
	public static final int resIdUpperU = 2131165518;
	public static final int resIdUpperU0 = 2131165830;
	public static final int resIdUpperV = 2131165519;
	public static final int resIdUpperV0 = 2131165832;
	public static final int resIdUpperW = 2131165520;
	public static final int resIdUpperW0 = 2131165835;
	public static final int resIdUpperX = 2131165568;
	public static final int resIdUpperX0 = 2131165836;
	public static final int resIdUpperY = 2131165599;
	public static final int resIdUpperY0 = 2131165846;
	public static final int resIdUpperZ = 2131165601;
	/**
	 * resIdUpperZ0 is the highest value outside the resIdLower series ending in 1, one below
	 * resIdLowerA1.
	 */
	public static final int resIdUpperZ0 = 2131165864;
	/**
	 * The resIdLower series without a digit holds the lowest values in the class; its top,
	 * resIdLowerZ, is below resIdUpperA.
	 */
	public static final int resIdLowerA = 2131165323;
	public static final int resIdLowerA0 = 2131165607;
	/**
	 * The series ending in 1 exists only for resIdLowerA through resIdLowerM; the names from
	 * resIdLowerN on have no such constant.
	 */
	public static final int resIdLowerA1 = 2131165865;
	public static final int resIdLowerB = 2131165330;
	public static final int resIdLowerB0 = 2131165609;
	public static final int resIdLowerB1 = 2131165866;
	public static final int resIdLowerC = 2131165331;
	public static final int resIdLowerC0 = 2131165610;
	public static final int resIdLowerC1 = 2131165867;
	public static final int resIdLowerD = 2131165332;
	public static final int resIdLowerD0 = 2131165611;
	public static final int resIdLowerD1 = 2131165868;
	public static final int resIdLowerE = 2131165333;
	public static final int resIdLowerE0 = 2131165612;
	public static final int resIdLowerE1 = 2131165869;
	public static final int resIdLowerF = 2131165334;
	public static final int resIdLowerF0 = 2131165613;
	public static final int resIdLowerF1 = 2131165872;
	public static final int resIdLowerG = 2131165337;
	public static final int resIdLowerG0 = 2131165614;
	public static final int resIdLowerG1 = 2131165886;
	public static final int resIdLowerH = 2131165338;
	public static final int resIdLowerH0 = 2131165615;
	public static final int resIdLowerH1 = 2131165895;
	public static final int resIdLowerI = 2131165339;
	public static final int resIdLowerI0 = 2131165616;
	public static final int resIdLowerI1 = 2131165897;
	public static final int resIdLowerJ = 2131165340;
	public static final int resIdLowerJ0 = 2131165618;
	public static final int resIdLowerJ1 = 2131165905;
	public static final int resIdLowerK = 2131165341;
	public static final int resIdLowerK0 = 2131165619;
	public static final int resIdLowerK1 = 2131165910;
	public static final int resIdLowerL = 2131165342;
	public static final int resIdLowerL0 = 2131165631;
	public static final int resIdLowerL1 = 2131165911;
	public static final int resIdLowerM = 2131165343;
	public static final int resIdLowerM0 = 2131165637;
	public static final int resIdLowerM1 = 2131165923;
	/**
	 * From here to resIdLowerZ each suffix has only the plain and 0 constants.
	 */
	public static final int resIdLowerN = 2131165345;
	public static final int resIdLowerN0 = 2131165638;
	public static final int resIdLowerO = 2131165347;
	public static final int resIdLowerO0 = 2131165639;
	public static final int resIdLowerP = 2131165348;
	public static final int resIdLowerP0 = 2131165640;
	public static final int resIdLowerQ = 2131165350;
	public static final int resIdLowerQ0 = 2131165641;
	public static final int resIdLowerR = 2131165351;
	public static final int resIdLowerR0 = 2131165642;
	public static final int resIdLowerS = 2131165354;
	public static final int resIdLowerS0 = 2131165678;
	public static final int resIdLowerT = 2131165356;
	public static final int resIdLowerT0 = 2131165679;
	public static final int resIdLowerU = 2131165357;
	public static final int resIdLowerU0 = 2131165688;
	public static final int resIdLowerV = 2131165367;
	public static final int resIdLowerV0 = 2131165689;
	public static final int resIdLowerW = 2131165376;
	public static final int resIdLowerW0 = 2131165693;
	public static final int resIdLowerX = 2131165377;
	public static final int resIdLowerX0 = 2131165699;
	public static final int resIdLowerY = 2131165379;
	public static final int resIdLowerY0 = 2131165701;
	public static final int resIdLowerZ = 2131165380;
	/**
	 * resIdLowerZ0 tops the 0-suffixed resIdLower series and is exactly one below resIdUpperA0,
	 * where the resIdUpper 0 series begins.
	 */
	public static final int resIdLowerZ0 = 2131165702;

}
