/*
 * Holds two lettered series of int fields with literal values, idUpper… and idLower…, followed by
 * a block of named int fields whose values are read from R.id when the class is initialized. There
 * are no methods, so the class is only a place for shared static state that other code reads by
 * field name. Every field is public, static and not final, so any code in the program can
 * overwrite one, and every later reader sees the new value. Reads need no call order: the first
 * access to any field initializes the whole class, running these assignments top to bottom.
 */
package com.app.mobichikitsa;

/**
 * Declared abstract with no abstract methods and no explicit constructor, so nothing can write new
 * ResourceIds2() directly, and the fields are meant to be reached as ResourceIds2.name. Because
 * none of the fields is final, none is a constant expression. A switch case label therefore can't
 * name one, and a match against these values has to be written with if/else comparisons.
 */
public abstract class ResourceIds2 {
    /**
     * The first upper block runs from 2131361926 at idUpperA to 2131361974 at idUpperZ, with gaps
     * between neighbours. For example, idUpperA + 1 gives 2131361927, and no field in the file
     * holds that value. Code must therefore never step from one field to the next by adding to a
     * value; it has to name each field.
     */
    public static int idUpperA = 2131361926;
    public static int idUpperB = 2131361932;
    public static int idUpperC = 2131361934;
    public static int idUpperD = 2131361937;
    public static int idUpperE = 2131361938;
    public static int idUpperF = 2131361939;
    public static int idUpperG = 2131361940;
    public static int idUpperH = 2131361941;
    public static int idUpperI = 2131361943;
    public static int idUpperJ = 2131361944;
    public static int idUpperK = 2131361945;
    public static int idUpperL = 2131361948;
    public static int idUpperM = 2131361951;
    public static int idUpperN = 2131361953;
    public static int idUpperO = 2131361955;
    public static int idUpperP = 2131361956;
    public static int idUpperQ = 2131361957;
    public static int idUpperR = 2131361958;
    public static int idUpperS = 2131361959;
    public static int idUpperT = 2131361964;
    public static int idUpperU = 2131361965;
    public static int idUpperV = 2131361967;
    public static int idUpperW = 2131361968;
    public static int idUpperX = 2131361969;
    public static int idUpperY = 2131361971;
    /**
     * The next value after 2131361974 in the whole file is idLowerA0 at 2131361975, not an upper
     * field. The two series take turns block by block, so a field's place in numeric order can't
     * be read from its letter and suffix alone.
     */
    public static int idUpperZ = 2131361974;

    /**
     * The block with suffix 0 spans 2131362014 at idUpperA0 to 2131362062 at idUpperZ0. The step
     * from idUpperY0 at 2131362052 to idUpperZ0 is 10, the widest in this block. The block starts
     * one above idLowerZ0 at 2131362013.
     */
    public static int idUpperA0 = 2131362014;
    public static int idUpperB0 = 2131362018;
    public static int idUpperC0 = 2131362019;
    public static int idUpperD0 = 2131362021;
    public static int idUpperE0 = 2131362022;
    public static int idUpperF0 = 2131362023;
    public static int idUpperG0 = 2131362026;
    public static int idUpperH0 = 2131362030;
    public static int idUpperI0 = 2131362031;
    public static int idUpperJ0 = 2131362032;
    public static int idUpperK0 = 2131362033;
    public static int idUpperL0 = 2131362034;
    public static int idUpperM0 = 2131362035;
    public static int idUpperN0 = 2131362036;
    public static int idUpperO0 = 2131362037;
    public static int idUpperP0 = 2131362038;
    public static int idUpperQ0 = 2131362039;
    public static int idUpperR0 = 2131362041;
    public static int idUpperS0 = 2131362042;
    public static int idUpperT0 = 2131362044;
    public static int idUpperU0 = 2131362045;
    public static int idUpperV0 = 2131362046;
    public static int idUpperW0 = 2131362048;
    public static int idUpperX0 = 2131362049;
    public static int idUpperY0 = 2131362052;
    public static int idUpperZ0 = 2131362062;

    /**
     * The block with suffix 1 spans 2131362105 to 2131362153. It starts 10 above idLowerZ1 at
     * 2131362095, so here the two series are not back to back. The lower block with suffix 2
     * begins right after idUpperZ1, at 2131362154.
     */
    public static int idUpperA1 = 2131362105;
    public static int idUpperB1 = 2131362108;
    public static int idUpperC1 = 2131362109;
    public static int idUpperD1 = 2131362110;
    public static int idUpperE1 = 2131362120;
    public static int idUpperF1 = 2131362121;
    public static int idUpperG1 = 2131362122;
    public static int idUpperH1 = 2131362123;
    public static int idUpperI1 = 2131362126;
    public static int idUpperJ1 = 2131362127;
    public static int idUpperK1 = 2131362129;
    public static int idUpperL1 = 2131362130;
    public static int idUpperM1 = 2131362131;
    public static int idUpperN1 = 2131362134;
    public static int idUpperO1 = 2131362135;
    public static int idUpperP1 = 2131362136;
    public static int idUpperQ1 = 2131362137;
    public static int idUpperR1 = 2131362138;
    public static int idUpperS1 = 2131362139;
    public static int idUpperT1 = 2131362140;
    public static int idUpperU1 = 2131362141;
    public static int idUpperV1 = 2131362142;
    public static int idUpperW1 = 2131362143;
    public static int idUpperX1 = 2131362145;
    public static int idUpperY1 = 2131362152;
    public static int idUpperZ1 = 2131362153;

    /**
     * The block with suffix 2 spans 2131362191 to 2131362239. idUpperA2 through idUpperD2 hold
     * four consecutive values, 2131362191 to 2131362194, followed by a jump of 4 to idUpperE2 at
     * 2131362198.
     */
    public static int idUpperA2 = 2131362191;
    public static int idUpperB2 = 2131362192;
    public static int idUpperC2 = 2131362193;
    public static int idUpperD2 = 2131362194;
    public static int idUpperE2 = 2131362198;
    public static int idUpperF2 = 2131362199;
    public static int idUpperG2 = 2131362200;
    public static int idUpperH2 = 2131362201;
    public static int idUpperI2 = 2131362203;
    public static int idUpperJ2 = 2131362204;
    public static int idUpperK2 = 2131362210;
    public static int idUpperL2 = 2131362211;
    public static int idUpperM2 = 2131362214;
    public static int idUpperN2 = 2131362217;
    public static int idUpperO2 = 2131362221;
    public static int idUpperP2 = 2131362224;
    public static int idUpperQ2 = 2131362227;
    public static int idUpperR2 = 2131362230;
    public static int idUpperS2 = 2131362231;
    public static int idUpperT2 = 2131362233;
    public static int idUpperU2 = 2131362234;
    public static int idUpperV2 = 2131362235;
    public static int idUpperW2 = 2131362236;
    public static int idUpperX2 = 2131362237;
    public static int idUpperY2 = 2131362238;
    public static int idUpperZ2 = 2131362239;

    /**
     * The block with suffix 3 spans 2131362293 to 2131362348. It has a jump of 12 from idUpperN3
     * at 2131362315 to idUpperO3 at 2131362327. That is the largest step inside this block.
     */
    public static int idUpperA3 = 2131362293;
    public static int idUpperB3 = 2131362295;
    public static int idUpperC3 = 2131362296;
    public static int idUpperD3 = 2131362297;
    public static int idUpperE3 = 2131362298;
    public static int idUpperF3 = 2131362299;
    public static int idUpperG3 = 2131362303;
    public static int idUpperH3 = 2131362305;
    public static int idUpperI3 = 2131362307;
    public static int idUpperJ3 = 2131362308;
    public static int idUpperK3 = 2131362310;
    public static int idUpperL3 = 2131362313;
    public static int idUpperM3 = 2131362314;
    public static int idUpperN3 = 2131362315;
    public static int idUpperO3 = 2131362327;
    public static int idUpperP3 = 2131362328;
    public static int idUpperQ3 = 2131362329;
    public static int idUpperR3 = 2131362330;
    public static int idUpperS3 = 2131362334;
    public static int idUpperT3 = 2131362335;
    public static int idUpperU3 = 2131362336;
    public static int idUpperV3 = 2131362343;
    public static int idUpperW3 = 2131362344;
    public static int idUpperX3 = 2131362345;
    public static int idUpperY3 = 2131362346;
    public static int idUpperZ3 = 2131362348;

    /**
     * The block with suffix 4 spans 2131362395 at idUpperA4 to 2131362446 at idUpperZ4. It begins
     * one above idLowerZ4 at 2131362394, and idLowerA5 follows at 2131362447, one above idUpperZ4.
     */
    public static int idUpperA4 = 2131362395;
    public static int idUpperB4 = 2131362396;
    public static int idUpperC4 = 2131362397;
    public static int idUpperD4 = 2131362403;
    public static int idUpperE4 = 2131362405;
    public static int idUpperF4 = 2131362406;
    public static int idUpperG4 = 2131362407;
    public static int idUpperH4 = 2131362410;
    public static int idUpperI4 = 2131362415;
    public static int idUpperJ4 = 2131362416;
    public static int idUpperK4 = 2131362417;
    public static int idUpperL4 = 2131362418;
    public static int idUpperM4 = 2131362419;
    public static int idUpperN4 = 2131362420;
    public static int idUpperO4 = 2131362422;
    public static int idUpperP4 = 2131362424;
    public static int idUpperQ4 = 2131362426;
    public static int idUpperR4 = 2131362429;
    public static int idUpperS4 = 2131362431;
    public static int idUpperT4 = 2131362433;
    public static int idUpperU4 = 2131362434;
    public static int idUpperV4 = 2131362435;
    public static int idUpperW4 = 2131362438;
    public static int idUpperX4 = 2131362440;
    public static int idUpperY4 = 2131362443;
    public static int idUpperZ4 = 2131362446;

    /**
     * The block with suffix 5 spans 2131362492 to 2131362552. The steps widen in its middle:
     * idUpperN5 is 2131362514, idUpperO5 2131362521, idUpperP5 2131362532 and idUpperQ5
     * 2131362539. These are steps of 7, 11 and 7.
     */
    public static int idUpperA5 = 2131362492;
    public static int idUpperB5 = 2131362494;
    public static int idUpperC5 = 2131362497;
    public static int idUpperD5 = 2131362502;
    public static int idUpperE5 = 2131362503;
    public static int idUpperF5 = 2131362505;
    public static int idUpperG5 = 2131362506;
    public static int idUpperH5 = 2131362507;
    public static int idUpperI5 = 2131362508;
    public static int idUpperJ5 = 2131362509;
    public static int idUpperK5 = 2131362510;
    public static int idUpperL5 = 2131362512;
    public static int idUpperM5 = 2131362513;
    public static int idUpperN5 = 2131362514;
    public static int idUpperO5 = 2131362521;
    public static int idUpperP5 = 2131362532;
    public static int idUpperQ5 = 2131362539;
    public static int idUpperR5 = 2131362543;
    public static int idUpperS5 = 2131362544;
    public static int idUpperT5 = 2131362545;
    public static int idUpperU5 = 2131362546;
    public static int idUpperV5 = 2131362547;
    public static int idUpperW5 = 2131362548;
    public static int idUpperX5 = 2131362550;
    public static int idUpperY5 = 2131362551;
    public static int idUpperZ5 = 2131362552;

    /**
     * The block with suffix 6 spans 2131362616 to 2131362665. idUpperR6 through idUpperZ6 are nine
     * consecutive values, 2131362657 to 2131362665, reached after a jump of 12 from idUpperQ6 at
     * 2131362645.
     */
    public static int idUpperA6 = 2131362616;
    public static int idUpperB6 = 2131362617;
    public static int idUpperC6 = 2131362618;
    public static int idUpperD6 = 2131362619;
    public static int idUpperE6 = 2131362621;
    public static int idUpperF6 = 2131362623;
    public static int idUpperG6 = 2131362627;
    public static int idUpperH6 = 2131362628;
    public static int idUpperI6 = 2131362629;
    public static int idUpperJ6 = 2131362632;
    public static int idUpperK6 = 2131362633;
    public static int idUpperL6 = 2131362634;
    public static int idUpperM6 = 2131362636;
    public static int idUpperN6 = 2131362637;
    public static int idUpperO6 = 2131362638;
    public static int idUpperP6 = 2131362642;
    public static int idUpperQ6 = 2131362645;
    public static int idUpperR6 = 2131362657;
    public static int idUpperS6 = 2131362658;
    public static int idUpperT6 = 2131362659;
    public static int idUpperU6 = 2131362660;
    public static int idUpperV6 = 2131362661;
    public static int idUpperW6 = 2131362662;
    public static int idUpperX6 = 2131362663;
    public static int idUpperY6 = 2131362664;
    public static int idUpperZ6 = 2131362665;

    /**
     * The block with suffix 7 spans 2131362717 to 2131362750. idUpperA7 through idUpperI7 hold
     * nine consecutive values, 2131362717 to 2131362725, and the block starts one above idLowerZ7
     * at 2131362716.
     */
    public static int idUpperA7 = 2131362717;
    public static int idUpperB7 = 2131362718;
    public static int idUpperC7 = 2131362719;
    public static int idUpperD7 = 2131362720;
    public static int idUpperE7 = 2131362721;
    public static int idUpperF7 = 2131362722;
    public static int idUpperG7 = 2131362723;
    public static int idUpperH7 = 2131362724;
    public static int idUpperI7 = 2131362725;
    public static int idUpperJ7 = 2131362727;
    public static int idUpperK7 = 2131362728;
    public static int idUpperL7 = 2131362729;
    public static int idUpperM7 = 2131362730;
    public static int idUpperN7 = 2131362731;
    public static int idUpperO7 = 2131362732;
    public static int idUpperP7 = 2131362733;
    public static int idUpperQ7 = 2131362736;
    public static int idUpperR7 = 2131362739;
    public static int idUpperS7 = 2131362740;
    public static int idUpperT7 = 2131362741;
    public static int idUpperU7 = 2131362742;
    public static int idUpperV7 = 2131362744;
    public static int idUpperW7 = 2131362746;
    public static int idUpperX7 = 2131362747;
    public static int idUpperY7 = 2131362748;
    public static int idUpperZ7 = 2131362750;

    /**
     * The block with suffix 8 spans 2131362799 to 2131362830. idUpperA8 through idUpperK8 are
     * eleven consecutive values, 2131362799 to 2131362809. The block is bracketed tightly:
     * idLowerZ8 is 2131362798 and idLowerA9 is 2131362831.
     */
    public static int idUpperA8 = 2131362799;
    public static int idUpperB8 = 2131362800;
    public static int idUpperC8 = 2131362801;
    public static int idUpperD8 = 2131362802;
    public static int idUpperE8 = 2131362803;
    public static int idUpperF8 = 2131362804;
    public static int idUpperG8 = 2131362805;
    public static int idUpperH8 = 2131362806;
    public static int idUpperI8 = 2131362807;
    public static int idUpperJ8 = 2131362808;
    public static int idUpperK8 = 2131362809;
    public static int idUpperL8 = 2131362811;
    public static int idUpperM8 = 2131362812;
    public static int idUpperN8 = 2131362813;
    public static int idUpperO8 = 2131362814;
    public static int idUpperP8 = 2131362816;
    public static int idUpperQ8 = 2131362818;
    public static int idUpperR8 = 2131362822;
    public static int idUpperS8 = 2131362823;
    public static int idUpperT8 = 2131362824;
    public static int idUpperU8 = 2131362825;
    public static int idUpperV8 = 2131362826;
    public static int idUpperW8 = 2131362827;
    public static int idUpperX8 = 2131362828;
    public static int idUpperY8 = 2131362829;
    public static int idUpperZ8 = 2131362830;

    /**
     * The block with suffix 9 spans 2131362929 to 2131362996. The step from idUpperW9 at
     * 2131362969 to idUpperX9 at 2131362993 is 24, so neighbouring letters can lie far apart in
     * value.
     */
    public static int idUpperA9 = 2131362929;
    public static int idUpperB9 = 2131362930;
    public static int idUpperC9 = 2131362931;
    public static int idUpperD9 = 2131362932;
    public static int idUpperE9 = 2131362934;
    public static int idUpperF9 = 2131362935;
    public static int idUpperG9 = 2131362936;
    public static int idUpperH9 = 2131362938;
    public static int idUpperI9 = 2131362939;
    public static int idUpperJ9 = 2131362940;
    public static int idUpperK9 = 2131362941;
    public static int idUpperL9 = 2131362942;
    public static int idUpperM9 = 2131362943;
    public static int idUpperN9 = 2131362944;
    public static int idUpperO9 = 2131362945;
    public static int idUpperP9 = 2131362953;
    public static int idUpperQ9 = 2131362954;
    public static int idUpperR9 = 2131362956;
    public static int idUpperS9 = 2131362960;
    public static int idUpperT9 = 2131362961;
    public static int idUpperU9 = 2131362966;
    public static int idUpperV9 = 2131362968;
    public static int idUpperW9 = 2131362969;
    public static int idUpperX9 = 2131362993;
    public static int idUpperY9 = 2131362994;
    public static int idUpperZ9 = 2131362996;

    /**
     * The block with suffix a spans 2131363048 to 2131363114, starting one above idLowerZa at
     * 2131363047. idUpperHa at 2131363059 and idUpperIa at 2131363074 differ by 15.
     */
    public static int idUpperAa = 2131363048;
    public static int idUpperBa = 2131363049;
    public static int idUpperCa = 2131363050;
    public static int idUpperDa = 2131363051;
    public static int idUpperEa = 2131363053;
    public static int idUpperFa = 2131363056;
    public static int idUpperGa = 2131363058;
    public static int idUpperHa = 2131363059;
    public static int idUpperIa = 2131363074;
    public static int idUpperJa = 2131363076;
    public static int idUpperKa = 2131363077;
    public static int idUpperLa = 2131363086;
    public static int idUpperMa = 2131363087;
    public static int idUpperNa = 2131363088;
    public static int idUpperOa = 2131363093;
    public static int idUpperPa = 2131363094;
    public static int idUpperQa = 2131363098;
    public static int idUpperRa = 2131363099;
    public static int idUpperSa = 2131363100;
    public static int idUpperTa = 2131363104;
    public static int idUpperUa = 2131363107;
    public static int idUpperVa = 2131363108;
    public static int idUpperWa = 2131363111;
    public static int idUpperXa = 2131363112;
    public static int idUpperYa = 2131363113;
    public static int idUpperZa = 2131363114;

    /**
     * The block with suffix b spans 2131363174 to 2131363213. idUpperEb through idUpperPb form the
     * longest run of consecutive values in this block, twelve fields from 2131363182 to
     * 2131363193.
     */
    public static int idUpperAb = 2131363174;
    public static int idUpperBb = 2131363177;
    public static int idUpperCb = 2131363179;
    public static int idUpperDb = 2131363180;
    public static int idUpperEb = 2131363182;
    public static int idUpperFb = 2131363183;
    public static int idUpperGb = 2131363184;
    public static int idUpperHb = 2131363185;
    public static int idUpperIb = 2131363186;
    public static int idUpperJb = 2131363187;
    public static int idUpperKb = 2131363188;
    public static int idUpperLb = 2131363189;
    public static int idUpperMb = 2131363190;
    public static int idUpperNb = 2131363191;
    public static int idUpperOb = 2131363192;
    public static int idUpperPb = 2131363193;
    public static int idUpperQb = 2131363197;
    public static int idUpperRb = 2131363201;
    public static int idUpperSb = 2131363202;
    public static int idUpperTb = 2131363204;
    public static int idUpperUb = 2131363207;
    public static int idUpperVb = 2131363208;
    public static int idUpperWb = 2131363209;
    public static int idUpperXb = 2131363210;
    public static int idUpperYb = 2131363211;
    public static int idUpperZb = 2131363213;

    /**
     * The block with suffix c spans 2131363262 to 2131363296. idUpperAc through idUpperKc are
     * eleven consecutive values ending at 2131363272. idUpperZc at 2131363296 sits one below
     * idLowerAd at 2131363297.
     */
    public static int idUpperAc = 2131363262;
    public static int idUpperBc = 2131363263;
    public static int idUpperCc = 2131363264;
    public static int idUpperDc = 2131363265;
    public static int idUpperEc = 2131363266;
    public static int idUpperFc = 2131363267;
    public static int idUpperGc = 2131363268;
    public static int idUpperHc = 2131363269;
    public static int idUpperIc = 2131363270;
    public static int idUpperJc = 2131363271;
    public static int idUpperKc = 2131363272;
    public static int idUpperLc = 2131363274;
    public static int idUpperMc = 2131363275;
    public static int idUpperNc = 2131363276;
    public static int idUpperOc = 2131363282;
    public static int idUpperPc = 2131363284;
    public static int idUpperQc = 2131363285;
    public static int idUpperRc = 2131363286;
    public static int idUpperSc = 2131363289;
    public static int idUpperTc = 2131363290;
    public static int idUpperUc = 2131363291;
    public static int idUpperVc = 2131363292;
    public static int idUpperWc = 2131363293;
    public static int idUpperXc = 2131363294;
    public static int idUpperYc = 2131363295;
    public static int idUpperZc = 2131363296;

    /**
     * The block with suffix d spans 2131363342 to 2131363394, opening one above idLowerZd at
     * 2131363341. It has a step of 10 from idUpperQd at 2131363375 to idUpperRd at 2131363385.
     */
    public static int idUpperAd = 2131363342;
    public static int idUpperBd = 2131363344;
    public static int idUpperCd = 2131363345;
    public static int idUpperDd = 2131363346;
    public static int idUpperEd = 2131363348;
    public static int idUpperFd = 2131363349;
    public static int idUpperGd = 2131363350;
    public static int idUpperHd = 2131363351;
    public static int idUpperId = 2131363352;
    public static int idUpperJd = 2131363355;
    public static int idUpperKd = 2131363359;
    public static int idUpperLd = 2131363364;
    public static int idUpperMd = 2131363366;
    public static int idUpperNd = 2131363368;
    public static int idUpperOd = 2131363372;
    public static int idUpperPd = 2131363373;
    public static int idUpperQd = 2131363375;
    public static int idUpperRd = 2131363385;
    public static int idUpperSd = 2131363386;
    public static int idUpperTd = 2131363387;
    public static int idUpperUd = 2131363388;
    public static int idUpperVd = 2131363390;
    public static int idUpperWd = 2131363391;
    public static int idUpperXd = 2131363392;
    public static int idUpperYd = 2131363393;
    public static int idUpperZd = 2131363394;

    /**
     * The block with suffix e spans 2131363459 to 2131363525. The largest step in it is 14, from
     * idUpperSe at 2131363492 to idUpperTe at 2131363506.
     */
    public static int idUpperAe = 2131363459;
    public static int idUpperBe = 2131363460;
    public static int idUpperCe = 2131363461;
    public static int idUpperDe = 2131363470;
    public static int idUpperEe = 2131363471;
    public static int idUpperFe = 2131363472;
    public static int idUpperGe = 2131363478;
    public static int idUpperHe = 2131363479;
    public static int idUpperIe = 2131363480;
    public static int idUpperJe = 2131363481;
    public static int idUpperKe = 2131363484;
    public static int idUpperLe = 2131363485;
    public static int idUpperMe = 2131363486;
    public static int idUpperNe = 2131363487;
    public static int idUpperOe = 2131363488;
    public static int idUpperPe = 2131363489;
    public static int idUpperQe = 2131363490;
    public static int idUpperRe = 2131363491;
    public static int idUpperSe = 2131363492;
    public static int idUpperTe = 2131363506;
    public static int idUpperUe = 2131363508;
    public static int idUpperVe = 2131363514;
    public static int idUpperWe = 2131363519;
    public static int idUpperXe = 2131363523;
    public static int idUpperYe = 2131363524;
    public static int idUpperZe = 2131363525;

    /**
     * The block with suffix f spans 2131363582 to 2131363614. After idUpperAf, the fields
     * idUpperCf through idUpperXf are 22 consecutive values, 2131363590 to 2131363611. idLowerAg
     * at 2131363615 continues right after idUpperZf.
     */
    public static int idUpperAf = 2131363582;
    public static int idUpperBf = 2131363589;
    public static int idUpperCf = 2131363590;
    public static int idUpperDf = 2131363591;
    public static int idUpperEf = 2131363592;
    public static int idUpperFf = 2131363593;
    public static int idUpperGf = 2131363594;
    public static int idUpperHf = 2131363595;
    public static int idUpperIf = 2131363596;
    public static int idUpperJf = 2131363597;
    public static int idUpperKf = 2131363598;
    public static int idUpperLf = 2131363599;
    public static int idUpperMf = 2131363600;
    public static int idUpperNf = 2131363601;
    public static int idUpperOf = 2131363602;
    public static int idUpperPf = 2131363603;
    public static int idUpperQf = 2131363604;
    public static int idUpperRf = 2131363605;
    public static int idUpperSf = 2131363606;
    public static int idUpperTf = 2131363607;
    public static int idUpperUf = 2131363608;
    public static int idUpperVf = 2131363609;
    public static int idUpperWf = 2131363610;
    public static int idUpperXf = 2131363611;
    public static int idUpperYf = 2131363613;
    public static int idUpperZf = 2131363614;

    /**
     * The block with suffix g spans 2131363670 to 2131363715. It has a step of 17 from idUpperEg
     * at 2131363675 to idUpperFg at 2131363692, and idLowerAh continues one past idUpperZg, at
     * 2131363716.
     */
    public static int idUpperAg = 2131363670;
    public static int idUpperBg = 2131363671;
    public static int idUpperCg = 2131363672;
    public static int idUpperDg = 2131363674;
    public static int idUpperEg = 2131363675;
    public static int idUpperFg = 2131363692;
    public static int idUpperGg = 2131363693;
    public static int idUpperHg = 2131363694;
    public static int idUpperIg = 2131363696;
    public static int idUpperJg = 2131363697;
    public static int idUpperKg = 2131363699;
    public static int idUpperLg = 2131363700;
    public static int idUpperMg = 2131363702;
    public static int idUpperNg = 2131363703;
    public static int idUpperOg = 2131363704;
    public static int idUpperPg = 2131363705;
    public static int idUpperQg = 2131363706;
    public static int idUpperRg = 2131363707;
    public static int idUpperSg = 2131363708;
    public static int idUpperTg = 2131363709;
    public static int idUpperUg = 2131363710;
    public static int idUpperVg = 2131363711;
    public static int idUpperWg = 2131363712;
    public static int idUpperXg = 2131363713;
    public static int idUpperYg = 2131363714;
    public static int idUpperZg = 2131363715;

    /**
     * The block with suffix h spans 2131363746 to 2131363772. idUpperAh through idUpperYh are 25
     * consecutive values, ending at 2131363770. idUpperZh then skips one, to 2131363772.
     */
    public static int idUpperAh = 2131363746;
    public static int idUpperBh = 2131363747;
    public static int idUpperCh = 2131363748;
    public static int idUpperDh = 2131363749;
    public static int idUpperEh = 2131363750;
    public static int idUpperFh = 2131363751;
    public static int idUpperGh = 2131363752;
    public static int idUpperHh = 2131363753;
    public static int idUpperIh = 2131363754;
    public static int idUpperJh = 2131363755;
    public static int idUpperKh = 2131363756;
    public static int idUpperLh = 2131363757;
    public static int idUpperMh = 2131363758;
    public static int idUpperNh = 2131363759;
    public static int idUpperOh = 2131363760;
    public static int idUpperPh = 2131363761;
    public static int idUpperQh = 2131363762;
    public static int idUpperRh = 2131363763;
    public static int idUpperSh = 2131363764;
    public static int idUpperTh = 2131363765;
    public static int idUpperUh = 2131363766;
    public static int idUpperVh = 2131363767;
    public static int idUpperWh = 2131363768;
    public static int idUpperXh = 2131363769;
    public static int idUpperYh = 2131363770;
    public static int idUpperZh = 2131363772;

    /**
     * The block with suffix i is the last upper block, spanning 2131363822 to 2131363870.
     * idUpperZi, at 2131363870, is the highest upper value, but it is not the highest in the file:
     * idLowerAj and idLowerBj lie above it.
     */
    public static int idUpperAi = 2131363822;
    public static int idUpperBi = 2131363824;
    public static int idUpperCi = 2131363825;
    public static int idUpperDi = 2131363826;
    public static int idUpperEi = 2131363827;
    public static int idUpperFi = 2131363828;
    public static int idUpperGi = 2131363829;
    public static int idUpperHi = 2131363830;
    public static int idUpperIi = 2131363831;
    public static int idUpperJi = 2131363832;
    public static int idUpperKi = 2131363833;
    public static int idUpperLi = 2131363834;
    public static int idUpperMi = 2131363835;
    public static int idUpperNi = 2131363838;
    public static int idUpperOi = 2131363839;
    public static int idUpperPi = 2131363845;
    public static int idUpperQi = 2131363848;
    public static int idUpperRi = 2131363850;
    public static int idUpperSi = 2131363851;
    public static int idUpperTi = 2131363853;
    public static int idUpperUi = 2131363854;
    public static int idUpperVi = 2131363855;
    public static int idUpperWi = 2131363856;
    public static int idUpperXi = 2131363864;
    public static int idUpperYi = 2131363865;
    public static int idUpperZi = 2131363870;

    /**
     * The lower series starts here, and idLowerA at 2131361802 is the smallest value in the file.
     * This block ends at 2131361922, just below idUpperA at 2131361926. It has the widest step of
     * any block: idLowerN at 2131361826 to idLowerO at 2131361908, a step of 82.
     */
    public static int idLowerA = 2131361802;
    public static int idLowerB = 2131361803;
    public static int idLowerC = 2131361812;
    public static int idLowerD = 2131361813;
    public static int idLowerE = 2131361814;
    public static int idLowerF = 2131361815;
    public static int idLowerG = 2131361816;
    public static int idLowerH = 2131361817;
    public static int idLowerI = 2131361818;
    public static int idLowerJ = 2131361820;
    public static int idLowerK = 2131361821;
    public static int idLowerL = 2131361822;
    public static int idLowerM = 2131361825;
    public static int idLowerN = 2131361826;
    public static int idLowerO = 2131361908;
    public static int idLowerP = 2131361909;
    public static int idLowerQ = 2131361912;
    public static int idLowerR = 2131361913;
    public static int idLowerS = 2131361915;
    public static int idLowerT = 2131361916;
    public static int idLowerU = 2131361917;
    public static int idLowerV = 2131361918;
    public static int idLowerW = 2131361919;
    public static int idLowerX = 2131361920;
    public static int idLowerY = 2131361921;
    public static int idLowerZ = 2131361922;

    /**
     * The block with suffix 0 spans 2131361975 to 2131362013. It fills the range between idUpperZ
     * at 2131361974 and idUpperA0 at 2131362014 with no value to spare at either end.
     */
    public static int idLowerA0 = 2131361975;
    public static int idLowerB0 = 2131361976;
    public static int idLowerC0 = 2131361984;
    public static int idLowerD0 = 2131361985;
    public static int idLowerE0 = 2131361986;
    public static int idLowerF0 = 2131361987;
    public static int idLowerG0 = 2131361988;
    public static int idLowerH0 = 2131361989;
    public static int idLowerI0 = 2131361991;
    public static int idLowerJ0 = 2131361992;
    public static int idLowerK0 = 2131361993;
    public static int idLowerL0 = 2131361996;
    public static int idLowerM0 = 2131361998;
    public static int idLowerN0 = 2131361999;
    public static int idLowerO0 = 2131362001;
    public static int idLowerP0 = 2131362003;
    public static int idLowerQ0 = 2131362004;
    public static int idLowerR0 = 2131362005;
    public static int idLowerS0 = 2131362006;
    public static int idLowerT0 = 2131362007;
    public static int idLowerU0 = 2131362008;
    public static int idLowerV0 = 2131362009;
    public static int idLowerW0 = 2131362010;
    public static int idLowerX0 = 2131362011;
    public static int idLowerY0 = 2131362012;
    public static int idLowerZ0 = 2131362013;

    /**
     * The block with suffix 1 spans 2131362063 to 2131362095. It starts one above idUpperZ0 at
     * 2131362062, and the upper block with suffix 1 starts 10 above its end.
     */
    public static int idLowerA1 = 2131362063;
    public static int idLowerB1 = 2131362064;
    public static int idLowerC1 = 2131362065;
    public static int idLowerD1 = 2131362066;
    public static int idLowerE1 = 2131362067;
    public static int idLowerF1 = 2131362068;
    public static int idLowerG1 = 2131362069;
    public static int idLowerH1 = 2131362072;
    public static int idLowerI1 = 2131362075;
    public static int idLowerJ1 = 2131362076;
    public static int idLowerK1 = 2131362077;
    public static int idLowerL1 = 2131362078;
    public static int idLowerM1 = 2131362080;
    public static int idLowerN1 = 2131362081;
    public static int idLowerO1 = 2131362082;
    public static int idLowerP1 = 2131362083;
    public static int idLowerQ1 = 2131362084;
    public static int idLowerR1 = 2131362085;
    public static int idLowerS1 = 2131362086;
    public static int idLowerT1 = 2131362087;
    public static int idLowerU1 = 2131362088;
    public static int idLowerV1 = 2131362089;
    public static int idLowerW1 = 2131362090;
    public static int idLowerX1 = 2131362093;
    public static int idLowerY1 = 2131362094;
    public static int idLowerZ1 = 2131362095;

    /**
     * The block with suffix 2 spans 2131362154 to 2131362190. It follows idUpperZ1 at 2131362153
     * directly, and idUpperA2 at 2131362191 follows it directly.
     */
    public static int idLowerA2 = 2131362154;
    public static int idLowerB2 = 2131362155;
    public static int idLowerC2 = 2131362156;
    public static int idLowerD2 = 2131362157;
    public static int idLowerE2 = 2131362161;
    public static int idLowerF2 = 2131362162;
    public static int idLowerG2 = 2131362163;
    public static int idLowerH2 = 2131362165;
    public static int idLowerI2 = 2131362166;
    public static int idLowerJ2 = 2131362167;
    public static int idLowerK2 = 2131362170;
    public static int idLowerL2 = 2131362171;
    public static int idLowerM2 = 2131362173;
    public static int idLowerN2 = 2131362176;
    public static int idLowerO2 = 2131362177;
    public static int idLowerP2 = 2131362180;
    public static int idLowerQ2 = 2131362181;
    public static int idLowerR2 = 2131362182;
    public static int idLowerS2 = 2131362183;
    public static int idLowerT2 = 2131362184;
    public static int idLowerU2 = 2131362185;
    public static int idLowerV2 = 2131362186;
    public static int idLowerW2 = 2131362187;
    public static int idLowerX2 = 2131362188;
    public static int idLowerY2 = 2131362189;
    public static int idLowerZ2 = 2131362190;

    /**
     * The block with suffix 3 spans 2131362240 to 2131362291. It opens one above idUpperZ2 at
     * 2131362239. It has a step of 8 from idLowerM3 at 2131362261 to idLowerN3 at 2131362269.
     */
    public static int idLowerA3 = 2131362240;
    public static int idLowerB3 = 2131362241;
    public static int idLowerC3 = 2131362242;
    public static int idLowerD3 = 2131362243;
    public static int idLowerE3 = 2131362245;
    public static int idLowerF3 = 2131362247;
    public static int idLowerG3 = 2131362248;
    public static int idLowerH3 = 2131362249;
    public static int idLowerI3 = 2131362251;
    public static int idLowerJ3 = 2131362253;
    public static int idLowerK3 = 2131362256;
    public static int idLowerL3 = 2131362259;
    public static int idLowerM3 = 2131362261;
    public static int idLowerN3 = 2131362269;
    public static int idLowerO3 = 2131362270;
    public static int idLowerP3 = 2131362272;
    public static int idLowerQ3 = 2131362273;
    public static int idLowerR3 = 2131362274;
    public static int idLowerS3 = 2131362276;
    public static int idLowerT3 = 2131362283;
    public static int idLowerU3 = 2131362284;
    public static int idLowerV3 = 2131362287;
    public static int idLowerW3 = 2131362288;
    public static int idLowerX3 = 2131362289;
    public static int idLowerY3 = 2131362290;
    public static int idLowerZ3 = 2131362291;

    /**
     * The block with suffix 4 spans 2131362349 to 2131362394. idLowerA4 through idLowerO4 are
     * fifteen consecutive values, 2131362349 to 2131362363, and then idLowerR4 jumps to
     * 2131362384.
     */
    public static int idLowerA4 = 2131362349;
    public static int idLowerB4 = 2131362350;
    public static int idLowerC4 = 2131362351;
    public static int idLowerD4 = 2131362352;
    public static int idLowerE4 = 2131362353;
    public static int idLowerF4 = 2131362354;
    public static int idLowerG4 = 2131362355;
    public static int idLowerH4 = 2131362356;
    public static int idLowerI4 = 2131362357;
    public static int idLowerJ4 = 2131362358;
    public static int idLowerK4 = 2131362359;
    public static int idLowerL4 = 2131362360;
    public static int idLowerM4 = 2131362361;
    public static int idLowerN4 = 2131362362;
    public static int idLowerO4 = 2131362363;
    public static int idLowerP4 = 2131362365;
    public static int idLowerQ4 = 2131362371;
    public static int idLowerR4 = 2131362384;
    public static int idLowerS4 = 2131362386;
    public static int idLowerT4 = 2131362387;
    public static int idLowerU4 = 2131362388;
    public static int idLowerV4 = 2131362389;
    public static int idLowerW4 = 2131362390;
    public static int idLowerX4 = 2131362392;
    public static int idLowerY4 = 2131362393;
    public static int idLowerZ4 = 2131362394;

    /**
     * The block with suffix 5 spans 2131362447 to 2131362489. idLowerB5 through idLowerS5 are
     * eighteen consecutive values, 2131362452 to 2131362469.
     */
    public static int idLowerA5 = 2131362447;
    public static int idLowerB5 = 2131362452;
    public static int idLowerC5 = 2131362453;
    public static int idLowerD5 = 2131362454;
    public static int idLowerE5 = 2131362455;
    public static int idLowerF5 = 2131362456;
    public static int idLowerG5 = 2131362457;
    public static int idLowerH5 = 2131362458;
    public static int idLowerI5 = 2131362459;
    public static int idLowerJ5 = 2131362460;
    public static int idLowerK5 = 2131362461;
    public static int idLowerL5 = 2131362462;
    public static int idLowerM5 = 2131362463;
    public static int idLowerN5 = 2131362464;
    public static int idLowerO5 = 2131362465;
    public static int idLowerP5 = 2131362466;
    public static int idLowerQ5 = 2131362467;
    public static int idLowerR5 = 2131362468;
    public static int idLowerS5 = 2131362469;
    public static int idLowerT5 = 2131362473;
    public static int idLowerU5 = 2131362474;
    public static int idLowerV5 = 2131362477;
    public static int idLowerW5 = 2131362478;
    public static int idLowerX5 = 2131362479;
    public static int idLowerY5 = 2131362488;
    public static int idLowerZ5 = 2131362489;

    /**
     * The block with suffix 6 spans 2131362553 to 2131362615, starting one above idUpperZ5 at
     * 2131362552. It has a step of 15 from idLowerG6 at 2131362560 to idLowerH6 at 2131362575.
     */
    public static int idLowerA6 = 2131362553;
    public static int idLowerB6 = 2131362554;
    public static int idLowerC6 = 2131362556;
    public static int idLowerD6 = 2131362557;
    public static int idLowerE6 = 2131362558;
    public static int idLowerF6 = 2131362559;
    public static int idLowerG6 = 2131362560;
    public static int idLowerH6 = 2131362575;
    public static int idLowerI6 = 2131362576;
    public static int idLowerJ6 = 2131362579;
    public static int idLowerK6 = 2131362580;
    public static int idLowerL6 = 2131362581;
    public static int idLowerM6 = 2131362582;
    public static int idLowerN6 = 2131362583;
    public static int idLowerO6 = 2131362587;
    public static int idLowerP6 = 2131362588;
    public static int idLowerQ6 = 2131362592;
    public static int idLowerR6 = 2131362593;
    public static int idLowerS6 = 2131362596;
    public static int idLowerT6 = 2131362602;
    public static int idLowerU6 = 2131362603;
    public static int idLowerV6 = 2131362604;
    public static int idLowerW6 = 2131362605;
    public static int idLowerX6 = 2131362606;
    public static int idLowerY6 = 2131362611;
    public static int idLowerZ6 = 2131362615;

    /**
     * The block with suffix 7 spans 2131362671 to 2131362716. It ends one below idUpperA7 at
     * 2131362717, but it starts 6 above idUpperZ6 at 2131362665.
     */
    public static int idLowerA7 = 2131362671;
    public static int idLowerB7 = 2131362672;
    public static int idLowerC7 = 2131362673;
    public static int idLowerD7 = 2131362674;
    public static int idLowerE7 = 2131362675;
    public static int idLowerF7 = 2131362676;
    public static int idLowerG7 = 2131362678;
    public static int idLowerH7 = 2131362679;
    public static int idLowerI7 = 2131362680;
    public static int idLowerJ7 = 2131362681;
    public static int idLowerK7 = 2131362686;
    public static int idLowerL7 = 2131362687;
    public static int idLowerM7 = 2131362688;
    public static int idLowerN7 = 2131362689;
    public static int idLowerO7 = 2131362691;
    public static int idLowerP7 = 2131362692;
    public static int idLowerQ7 = 2131362693;
    public static int idLowerR7 = 2131362694;
    public static int idLowerS7 = 2131362698;
    public static int idLowerT7 = 2131362703;
    public static int idLowerU7 = 2131362706;
    public static int idLowerV7 = 2131362711;
    public static int idLowerW7 = 2131362712;
    public static int idLowerX7 = 2131362714;
    public static int idLowerY7 = 2131362715;
    public static int idLowerZ7 = 2131362716;

    /**
     * The block with suffix 8 spans 2131362752 to 2131362798. It ends one below idUpperA8 at
     * 2131362799. idLowerQ8 through idLowerZ8 are ten consecutive values from 2131362789.
     */
    public static int idLowerA8 = 2131362752;
    public static int idLowerB8 = 2131362753;
    public static int idLowerC8 = 2131362758;
    public static int idLowerD8 = 2131362759;
    public static int idLowerE8 = 2131362770;
    public static int idLowerF8 = 2131362771;
    public static int idLowerG8 = 2131362772;
    public static int idLowerH8 = 2131362773;
    public static int idLowerI8 = 2131362774;
    public static int idLowerJ8 = 2131362779;
    public static int idLowerK8 = 2131362780;
    public static int idLowerL8 = 2131362782;
    public static int idLowerM8 = 2131362783;
    public static int idLowerN8 = 2131362784;
    public static int idLowerO8 = 2131362785;
    public static int idLowerP8 = 2131362786;
    public static int idLowerQ8 = 2131362789;
    public static int idLowerR8 = 2131362790;
    public static int idLowerS8 = 2131362791;
    public static int idLowerT8 = 2131362792;
    public static int idLowerU8 = 2131362793;
    public static int idLowerV8 = 2131362794;
    public static int idLowerW8 = 2131362795;
    public static int idLowerX8 = 2131362796;
    public static int idLowerY8 = 2131362797;
    public static int idLowerZ8 = 2131362798;

    /**
     * The block with suffix 9 spans 2131362831 to 2131362927, the widest range of any block at 96.
     * Two steps add most of it: 26 from idLowerP9 to idLowerQ9, and 32 from idLowerS9 at
     * 2131362886 to idLowerT9 at 2131362918.
     */
    public static int idLowerA9 = 2131362831;
    public static int idLowerB9 = 2131362833;
    public static int idLowerC9 = 2131362834;
    public static int idLowerD9 = 2131362840;
    public static int idLowerE9 = 2131362842;
    public static int idLowerF9 = 2131362843;
    public static int idLowerG9 = 2131362846;
    public static int idLowerH9 = 2131362848;
    public static int idLowerI9 = 2131362849;
    public static int idLowerJ9 = 2131362851;
    public static int idLowerK9 = 2131362852;
    public static int idLowerL9 = 2131362854;
    public static int idLowerM9 = 2131362855;
    public static int idLowerN9 = 2131362856;
    public static int idLowerO9 = 2131362857;
    public static int idLowerP9 = 2131362858;
    public static int idLowerQ9 = 2131362884;
    public static int idLowerR9 = 2131362885;
    public static int idLowerS9 = 2131362886;
    public static int idLowerT9 = 2131362918;
    public static int idLowerU9 = 2131362919;
    public static int idLowerV9 = 2131362920;
    public static int idLowerW9 = 2131362924;
    public static int idLowerX9 = 2131362925;
    public static int idLowerY9 = 2131362926;
    public static int idLowerZ9 = 2131362927;

    /**
     * The block with suffix a spans 2131362997 to 2131363047. It opens one above idUpperZ9 at
     * 2131362996 and ends one below idUpperAa at 2131363048.
     */
    public static int idLowerAa = 2131362997;
    public static int idLowerBa = 2131362998;
    public static int idLowerCa = 2131363008;
    public static int idLowerDa = 2131363009;
    public static int idLowerEa = 2131363013;
    public static int idLowerFa = 2131363014;
    public static int idLowerGa = 2131363015;
    public static int idLowerHa = 2131363016;
    public static int idLowerIa = 2131363017;
    public static int idLowerJa = 2131363018;
    public static int idLowerKa = 2131363019;
    public static int idLowerLa = 2131363020;
    public static int idLowerMa = 2131363021;
    public static int idLowerNa = 2131363022;
    public static int idLowerOa = 2131363026;
    public static int idLowerPa = 2131363027;
    public static int idLowerQa = 2131363030;
    public static int idLowerRa = 2131363031;
    public static int idLowerSa = 2131363032;
    public static int idLowerTa = 2131363033;
    public static int idLowerUa = 2131363035;
    public static int idLowerVa = 2131363036;
    public static int idLowerWa = 2131363038;
    public static int idLowerXa = 2131363039;
    public static int idLowerYa = 2131363043;
    public static int idLowerZa = 2131363047;

    /**
     * The block with suffix b spans 2131363115 to 2131363170, opening one above idUpperZa at
     * 2131363114. It has a step of 8 from idLowerCb at 2131363119 to idLowerDb at 2131363127.
     */
    public static int idLowerAb = 2131363115;
    public static int idLowerBb = 2131363118;
    public static int idLowerCb = 2131363119;
    public static int idLowerDb = 2131363127;
    public static int idLowerEb = 2131363128;
    public static int idLowerFb = 2131363129;
    public static int idLowerGb = 2131363131;
    public static int idLowerHb = 2131363134;
    public static int idLowerIb = 2131363138;
    public static int idLowerJb = 2131363139;
    public static int idLowerKb = 2131363140;
    public static int idLowerLb = 2131363143;
    public static int idLowerMb = 2131363144;
    public static int idLowerNb = 2131363146;
    public static int idLowerOb = 2131363147;
    public static int idLowerPb = 2131363148;
    public static int idLowerQb = 2131363157;
    public static int idLowerRb = 2131363158;
    public static int idLowerSb = 2131363159;
    public static int idLowerTb = 2131363164;
    public static int idLowerUb = 2131363165;
    public static int idLowerVb = 2131363166;
    public static int idLowerWb = 2131363167;
    public static int idLowerXb = 2131363168;
    public static int idLowerYb = 2131363169;
    public static int idLowerZb = 2131363170;

    /**
     * The block with suffix c spans 2131363214 to 2131363261. It opens one above idUpperZb at
     * 2131363213 and ends one below idUpperAc at 2131363262.
     */
    public static int idLowerAc = 2131363214;
    public static int idLowerBc = 2131363215;
    public static int idLowerCc = 2131363216;
    public static int idLowerDc = 2131363218;
    public static int idLowerEc = 2131363219;
    public static int idLowerFc = 2131363220;
    public static int idLowerGc = 2131363221;
    public static int idLowerHc = 2131363225;
    public static int idLowerIc = 2131363226;
    public static int idLowerJc = 2131363227;
    public static int idLowerKc = 2131363231;
    public static int idLowerLc = 2131363232;
    public static int idLowerMc = 2131363233;
    public static int idLowerNc = 2131363234;
    public static int idLowerOc = 2131363235;
    public static int idLowerPc = 2131363237;
    public static int idLowerQc = 2131363238;
    public static int idLowerRc = 2131363239;
    public static int idLowerSc = 2131363240;
    public static int idLowerTc = 2131363252;
    public static int idLowerUc = 2131363255;
    public static int idLowerVc = 2131363256;
    public static int idLowerWc = 2131363258;
    public static int idLowerXc = 2131363259;
    public static int idLowerYc = 2131363260;
    public static int idLowerZc = 2131363261;

    /**
     * The block with suffix d spans 2131363297 to 2131363341. idLowerAd through idLowerId are nine
     * consecutive values, 2131363297 to 2131363305, and then idLowerJd jumps by 10.
     */
    public static int idLowerAd = 2131363297;
    public static int idLowerBd = 2131363298;
    public static int idLowerCd = 2131363299;
    public static int idLowerDd = 2131363300;
    public static int idLowerEd = 2131363301;
    public static int idLowerFd = 2131363302;
    public static int idLowerGd = 2131363303;
    public static int idLowerHd = 2131363304;
    public static int idLowerId = 2131363305;
    public static int idLowerJd = 2131363315;
    public static int idLowerKd = 2131363316;
    public static int idLowerLd = 2131363318;
    public static int idLowerMd = 2131363319;
    public static int idLowerNd = 2131363320;
    public static int idLowerOd = 2131363321;
    public static int idLowerPd = 2131363325;
    public static int idLowerQd = 2131363332;
    public static int idLowerRd = 2131363333;
    public static int idLowerSd = 2131363334;
    public static int idLowerTd = 2131363335;
    public static int idLowerUd = 2131363336;
    public static int idLowerVd = 2131363337;
    public static int idLowerWd = 2131363338;
    public static int idLowerXd = 2131363339;
    public static int idLowerYd = 2131363340;
    public static int idLowerZd = 2131363341;

    /**
     * The block with suffix e spans 2131363395 to 2131363457, opening one above idUpperZd at
     * 2131363394. It has a step of 9 from idLowerBe at 2131363396 to idLowerCe at 2131363405.
     */
    public static int idLowerAe = 2131363395;
    public static int idLowerBe = 2131363396;
    public static int idLowerCe = 2131363405;
    public static int idLowerDe = 2131363406;
    public static int idLowerEe = 2131363412;
    public static int idLowerFe = 2131363417;
    public static int idLowerGe = 2131363418;
    public static int idLowerHe = 2131363419;
    public static int idLowerIe = 2131363420;
    public static int idLowerJe = 2131363421;
    public static int idLowerKe = 2131363430;
    public static int idLowerLe = 2131363432;
    public static int idLowerMe = 2131363433;
    public static int idLowerNe = 2131363435;
    public static int idLowerOe = 2131363436;
    public static int idLowerPe = 2131363437;
    public static int idLowerQe = 2131363438;
    public static int idLowerRe = 2131363439;
    public static int idLowerSe = 2131363440;
    public static int idLowerTe = 2131363442;
    public static int idLowerUe = 2131363443;
    public static int idLowerVe = 2131363444;
    public static int idLowerWe = 2131363446;
    public static int idLowerXe = 2131363447;
    public static int idLowerYe = 2131363448;
    public static int idLowerZe = 2131363457;

    /**
     * The block with suffix f spans 2131363530 to 2131363580. Its largest step is 16, from
     * idLowerPf at 2131363553 to idLowerQf at 2131363569.
     */
    public static int idLowerAf = 2131363530;
    public static int idLowerBf = 2131363532;
    public static int idLowerCf = 2131363534;
    public static int idLowerDf = 2131363537;
    public static int idLowerEf = 2131363539;
    public static int idLowerFf = 2131363540;
    public static int idLowerGf = 2131363541;
    public static int idLowerHf = 2131363543;
    public static int idLowerIf = 2131363544;
    public static int idLowerJf = 2131363545;
    public static int idLowerKf = 2131363546;
    public static int idLowerLf = 2131363547;
    public static int idLowerMf = 2131363548;
    public static int idLowerNf = 2131363550;
    public static int idLowerOf = 2131363551;
    public static int idLowerPf = 2131363553;
    public static int idLowerQf = 2131363569;
    public static int idLowerRf = 2131363570;
    public static int idLowerSf = 2131363572;
    public static int idLowerTf = 2131363573;
    public static int idLowerUf = 2131363574;
    public static int idLowerVf = 2131363575;
    public static int idLowerWf = 2131363576;
    public static int idLowerXf = 2131363577;
    public static int idLowerYf = 2131363579;
    public static int idLowerZf = 2131363580;

    /**
     * The block with suffix g spans 2131363615 to 2131363669. It starts one above idUpperZf at
     * 2131363614 and ends one below idUpperAg at 2131363670.
     */
    public static int idLowerAg = 2131363615;
    public static int idLowerBg = 2131363616;
    public static int idLowerCg = 2131363620;
    public static int idLowerDg = 2131363630;
    public static int idLowerEg = 2131363632;
    public static int idLowerFg = 2131363633;
    public static int idLowerGg = 2131363634;
    public static int idLowerHg = 2131363638;
    public static int idLowerIg = 2131363639;
    public static int idLowerJg = 2131363640;
    public static int idLowerKg = 2131363642;
    public static int idLowerLg = 2131363643;
    public static int idLowerMg = 2131363646;
    public static int idLowerNg = 2131363648;
    public static int idLowerOg = 2131363649;
    public static int idLowerPg = 2131363650;
    public static int idLowerQg = 2131363652;
    public static int idLowerRg = 2131363653;
    public static int idLowerSg = 2131363654;
    public static int idLowerTg = 2131363655;
    public static int idLowerUg = 2131363658;
    public static int idLowerVg = 2131363664;
    public static int idLowerWg = 2131363665;
    public static int idLowerXg = 2131363666;
    public static int idLowerYg = 2131363668;
    public static int idLowerZg = 2131363669;

    /**
     * The block with suffix h spans 2131363716 to 2131363745. It opens one above idUpperZg at
     * 2131363715 and ends one below idUpperAh at 2131363746.
     */
    public static int idLowerAh = 2131363716;
    public static int idLowerBh = 2131363717;
    public static int idLowerCh = 2131363718;
    public static int idLowerDh = 2131363719;
    public static int idLowerEh = 2131363721;
    public static int idLowerFh = 2131363722;
    public static int idLowerGh = 2131363724;
    public static int idLowerHh = 2131363725;
    public static int idLowerIh = 2131363727;
    public static int idLowerJh = 2131363728;
    public static int idLowerKh = 2131363729;
    public static int idLowerLh = 2131363730;
    public static int idLowerMh = 2131363731;
    public static int idLowerNh = 2131363732;
    public static int idLowerOh = 2131363733;
    public static int idLowerPh = 2131363734;
    public static int idLowerQh = 2131363735;
    public static int idLowerRh = 2131363736;
    public static int idLowerSh = 2131363737;
    public static int idLowerTh = 2131363738;
    public static int idLowerUh = 2131363739;
    public static int idLowerVh = 2131363740;
    public static int idLowerWh = 2131363741;
    public static int idLowerXh = 2131363743;
    public static int idLowerYh = 2131363744;
    public static int idLowerZh = 2131363745;

    /**
     * The block with suffix i spans 2131363774 to 2131363821, ending one below idUpperAi at
     * 2131363822. It has a step of 8 from idLowerFi at 2131363779 to idLowerGi at 2131363787.
     */
    public static int idLowerAi = 2131363774;
    public static int idLowerBi = 2131363775;
    public static int idLowerCi = 2131363776;
    public static int idLowerDi = 2131363777;
    public static int idLowerEi = 2131363778;
    public static int idLowerFi = 2131363779;
    public static int idLowerGi = 2131363787;
    public static int idLowerHi = 2131363788;
    public static int idLowerIi = 2131363789;
    public static int idLowerJi = 2131363790;
    public static int idLowerKi = 2131363791;
    public static int idLowerLi = 2131363792;
    public static int idLowerMi = 2131363794;
    public static int idLowerNi = 2131363799;
    public static int idLowerOi = 2131363803;
    public static int idLowerPi = 2131363804;
    public static int idLowerQi = 2131363806;
    public static int idLowerRi = 2131363808;
    public static int idLowerSi = 2131363809;
    public static int idLowerTi = 2131363810;
    public static int idLowerUi = 2131363813;
    public static int idLowerVi = 2131363814;
    public static int idLowerWi = 2131363816;
    public static int idLowerXi = 2131363818;
    public static int idLowerYi = 2131363820;
    public static int idLowerZi = 2131363821;

    /**
     * Only A and B exist with suffix j, and only in the lower series. idLowerAj at 2131363879 and
     * idLowerBj at 2131363884 are the two highest values in the file, above idUpperZi at
     * 2131363870.
     */
    public static int idLowerAj = 2131363879;
    public static int idLowerBj = 2131363884;

    /** Read by the screens by name; each is the resource of the same name. */
    public static int addMemberButton = R.id.addMemberButton;
    /**
     * The named fields below are kept in case-sensitive ASCII order of name. A field added out of
     * place still compiles, but it breaks that order. Each value is copied when this class is
     * initialized, and assigning a new int here later leaves R.id itself unchanged.
     */
    public static int approvalPendingLayout = R.id.approvalPendingLayout;
    public static int arrowIcon = R.id.arrowIcon;
    public static int backButton = R.id.backButton;
    /**
     * bannerIcon and bannerImage are separate R.id entries, so they hold different values. A
     * lookup made with one won't match a view tagged with the other.
     */
    public static int bannerIcon = R.id.bannerIcon;
    public static int bannerImage = R.id.bannerImage;
    public static int bookingCountText = R.id.bookingCountText;
    public static int calendarButton = R.id.calendarButton;
    public static int calendarLayout = R.id.calendarLayout;
    public static int cardView = R.id.cardView;
    public static int contentLayout = R.id.contentLayout;
    public static int countText = R.id.countText;
    /**
     * dashboardRecycler, messageRecyclerView and recyclerView name three separate R.id entries.
     * Code that switches a screen from one of these fields to another changes which view it refers
     * to.
     */
    public static int dashboardRecycler = R.id.dashboardRecycler;
    public static int dashboardScrollView = R.id.dashboardScrollView;
    public static int dateButton = R.id.dateButton;
    public static int delinkProfileButton = R.id.delinkProfileButton;
    public static int earningText = R.id.earningText;
    public static int editProfileButton = R.id.editProfileButton;
    public static int emailStatusIcon = R.id.emailStatusIcon;
    /**
     * emptyLayout, noDataLayout and placeholderLayout are three distinct R.id entries with
     * distinct values, despite the similar names.
     */
    public static int emptyLayout = R.id.emptyLayout;
    public static int emptyText = R.id.emptyText;
    public static int filterButton = R.id.filterButton;
    public static int headerCount = R.id.headerCount;
    public static int headerLayout = R.id.headerLayout;
    /**
     * headerText, headerTitle, titleText and toolbarTitle each copy their own R.id entry, so these
     * four fields are never aliases of one another.
     */
    public static int headerText = R.id.headerText;
    public static int headerTitle = R.id.headerTitle;
    public static int helpLayout = R.id.helpLayout;
    public static int hintText = R.id.hintText;
    public static int iconView = R.id.iconView;
    public static int infoText = R.id.infoText;
    public static int inviteLayout = R.id.inviteLayout;
    public static int itemDelete = R.id.itemDelete;
    public static int itemName = R.id.itemName;
    /**
     * listSpaceLayout sorts before listingCard because the order is by character code, and capital
     * S (83) comes before lowercase i (105).
     */
    public static int listSpaceLayout = R.id.listSpaceLayout;
    public static int listingCard = R.id.listingCard;
    public static int listingImage = R.id.listingImage;
    public static int listingName = R.id.listingName;
    public static int listingPrice = R.id.listingPrice;
    public static int listingType = R.id.listingType;
    /**
     * loadingAnimation, loadingLayout and progressLayout copy three separate R.id values.
     */
    public static int loadingAnimation = R.id.loadingAnimation;
    public static int loadingLayout = R.id.loadingLayout;
    public static int mapIcon = R.id.mapIcon;
    public static int messageRecyclerView = R.id.messageRecyclerView;
    public static int monthText = R.id.monthText;
    public static int nameText = R.id.nameText;
    public static int noDataLayout = R.id.noDataLayout;
    public static int notificationsLayout = R.id.notificationsLayout;
    public static int phoneStatusIcon = R.id.phoneStatusIcon;
    public static int placeholderLayout = R.id.placeholderLayout;
    /**
     * profileImage, profileLayout and profilePicture each take a separate R.id entry, so
     * profileImage and profilePicture do not share a value.
     */
    public static int profileImage = R.id.profileImage;
    public static int profileLayout = R.id.profileLayout;
    public static int profilePicture = R.id.profilePicture;
    public static int progressLayout = R.id.progressLayout;
    public static int puidText = R.id.puidText;
    public static int ratingBar = R.id.ratingBar;
    public static int ratingLayout = R.id.ratingLayout;
    public static int ratingText = R.id.ratingText;
    public static int recyclerView = R.id.recyclerView;
    public static int relationText = R.id.relationText;
    public static int resultList = R.id.resultList;
    public static int reviewCount = R.id.reviewCount;
    public static int roleText = R.id.roleText;
    /**
     * The ASCII ordering puts roomTypeThree… before roomTypeTwo…, because "Th" sorts before "Tw".
     * The fields therefore don't appear in One, Two, Three order.
     */
    public static int roomTypeContent = R.id.roomTypeContent;
    public static int roomTypeOneImage = R.id.roomTypeOneImage;
    public static int roomTypeOneName = R.id.roomTypeOneName;
    public static int roomTypeThreeImage = R.id.roomTypeThreeImage;
    public static int roomTypeThreeName = R.id.roomTypeThreeName;
    public static int roomTypeTwoImage = R.id.roomTypeTwoImage;
    public static int roomTypeTwoName = R.id.roomTypeTwoName;
    public static int searchCard = R.id.searchCard;
    public static int settingsLayout = R.id.settingsLayout;
    public static int setupPromptLayout = R.id.setupPromptLayout;
    public static int shareLayout = R.id.shareLayout;
    public static int statusText = R.id.statusText;
    public static int summaryCard = R.id.summaryCard;
    /**
     * swipeRefresh and swipeRefreshLayout copy two different R.id entries, so they hold different
     * values.
     */
    public static int swipeRefresh = R.id.swipeRefresh;
    public static int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static int titleText = R.id.titleText;
    public static int toolbarTitle = R.id.toolbarTitle;
    public static int transactionsLink = R.id.transactionsLink;
    public static int unapproveButton = R.id.unapproveButton;
    /**
     * wishlistIcon is the last name in the ordering. A name that sorts after it goes below this
     * line, and one that sorts before it goes into its place among the fields above.
     */
    public static int wishlistIcon = R.id.wishlistIcon;
}
