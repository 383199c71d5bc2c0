/*
 * Holds two kinds of public static constants: int positions ranging from 0 to 71, and int arrays
 * of ids. Callers reach them through the class name and need no instance. In every array with two
 * or more entries the ids rise strictly from first to last. All values fall into one of two bands,
 * 16842752 to 16844359 and 2130968578 to 2130969912, so any lower-band ids in an array come first.
 * No declaration ties a position constant to a particular array, and a position is meaningful only
 * against an array long enough to hold it.
 */
package app.resources;

/**
 * Styled attribute id arrays and the index constants used to read values from them.
 */
public abstract class ResourceIds {

    /**
     * Every position here is a compile-time constant, so javac copies its value into each class
     * that reads it. After a number changes, every user must be recompiled or it keeps reading the
     * old slot. For example, code built while attrIndexA was 6 still reads slot 6 after this line
     * is edited, until that code is rebuilt.
     */
    public static final int attrIndexA = 6;
    public static final int attrIndexA0 = 18;
    public static final int attrIndexA2 = 19;
    /**
     * attrIndexA4 through attrIndexI4 run from 1 to 9, so none of them names slot 0. The suffix-4
     * names that hold 0 are attrIndexT4, attrIndexLowerP4, attrIndexLowerV4 and attrIndexLowerZ4.
     */
    public static final int attrIndexA4 = 1;
    /**
     * 49 is the fiftieth slot. As a plain array index it throws ArrayIndexOutOfBoundsException on
     * any array of 49 or fewer entries, which covers most arrays below. Only styleableIdsLowerS,
     * LowerK1, LowerL1, LowerN1, S1 and C5 have 50 or more entries.
     */
    public static final int attrIndexA6 = 49;
    public static final int attrIndexB = 7;
    public static final int attrIndexB0 = 19;
    public static final int attrIndexB2 = 20;
    /**
     * Zero names the first slot. That slot exists only in a non-empty array, and
     * styleableIdsLowerD and styleableIdsLowerN have no slots at all.
     */
    public static final int attrIndexB3 = 0;
    public static final int attrIndexB4 = 2;
    public static final int attrIndexB5 = 0;
    public static final int attrIndexB6 = 50;
    public static final int attrIndexC = 8;
    public static final int attrIndexC0 = 20;
    public static final int attrIndexC2 = 21;
    public static final int attrIndexC3 = 1;
    public static final int attrIndexC4 = 3;
    public static final int attrIndexC6 = 51;
    public static final int attrIndexD0 = 21;
    public static final int attrIndexD4 = 4;
    /**
     * Holds 0, just as attrIndexB5 does, and attrIndexE5 carries on at 1. Both constants name the
     * first slot, yet each is a separate declaration, so editing one leaves the other unchanged.
     */
    public static final int attrIndexD5 = 0;
    public static final int attrIndexD6 = 52;
    public static final int attrIndexE0 = 22;
    /**
     * attrIndexE1, E2 and E3 all hold 0, and F1, F2 and F3 all hold 1. Constants with different
     * suffix digits often share a number, so matching values alone show nothing about which
     * constants go together.
     */
    public static final int attrIndexE1 = 0;
    public static final int attrIndexE2 = 0;
    public static final int attrIndexE3 = 0;
    public static final int attrIndexE4 = 5;
    public static final int attrIndexE5 = 1;
    public static final int attrIndexE6 = 53;
    public static final int attrIndexF0 = 23;
    public static final int attrIndexF1 = 1;
    public static final int attrIndexF2 = 1;
    public static final int attrIndexF3 = 1;
    public static final int attrIndexF4 = 6;
    public static final int attrIndexF5 = 2;
    public static final int attrIndexF6 = 54;
    /**
     * The unsuffixed names rise by one per letter from attrIndexG = 0 through attrIndexZ = 19.
     * attrIndexA, B and C above hold 6, 7 and 8, so they repeat the values of M, N and O.
     */
    public static final int attrIndexG = 0;
    public static final int attrIndexG0 = 24;
    public static final int attrIndexG1 = 2;
    public static final int attrIndexG2 = 2;
    public static final int attrIndexG4 = 7;
    public static final int attrIndexG5 = 3;
    public static final int attrIndexG6 = 55;
    public static final int attrIndexH = 1;
    public static final int attrIndexH0 = 25;
    public static final int attrIndexH2 = 3;
    public static final int attrIndexH4 = 8;
    public static final int attrIndexH5 = 4;
    public static final int attrIndexH6 = 56;
    public static final int attrIndexI = 2;
    public static final int attrIndexI0 = 26;
    public static final int attrIndexI3 = 0;
    public static final int attrIndexI4 = 9;
    public static final int attrIndexI5 = 5;
    public static final int attrIndexI6 = 57;
    public static final int attrIndexJ = 3;
    public static final int attrIndexJ0 = 27;
    public static final int attrIndexJ2 = 1;
    public static final int attrIndexJ3 = 1;
    public static final int attrIndexJ5 = 6;
    public static final int attrIndexJ6 = 58;
    public static final int attrIndexK = 4;
    public static final int attrIndexK0 = 28;
    public static final int attrIndexK2 = 2;
    public static final int attrIndexK3 = 2;
    public static final int attrIndexK5 = 7;
    public static final int attrIndexK6 = 59;
    public static final int attrIndexL = 5;
    public static final int attrIndexL0 = 29;
    public static final int attrIndexL2 = 3;
    public static final int attrIndexL4 = 2;
    public static final int attrIndexL5 = 8;
    /**
     * The suffix-6 values climb from 49 at attrIndexA6 to 59 at attrIndexK6 and then resume at 62
     * here. No suffix-6 constant holds 60 or 61. The run then rises by one per letter up to
     * attrIndexU6 = 71.
     */
    public static final int attrIndexL6 = 62;
    public static final int attrIndexM = 6;
    public static final int attrIndexM0 = 30;
    public static final int attrIndexM2 = 4;
    public static final int attrIndexM3 = 0;
    public static final int attrIndexM4 = 3;
    public static final int attrIndexM5 = 9;
    public static final int attrIndexM6 = 63;
    public static final int attrIndexN = 7;
    public static final int attrIndexN0 = 31;
    /**
     * attrIndexM2 is 4 and this one is 6, so none of J2 through Q2 holds 5. Other suffix-2 names
     * do hold 5, such as attrIndexX2, attrIndexLowerH2 and attrIndexLowerO2.
     */
    public static final int attrIndexN2 = 6;
    public static final int attrIndexN3 = 1;
    public static final int attrIndexN4 = 4;
    public static final int attrIndexN5 = 10;
    public static final int attrIndexN6 = 64;
    public static final int attrIndexO = 8;
    public static final int attrIndexO0 = 32;
    public static final int attrIndexO2 = 7;
    public static final int attrIndexO3 = 2;
    public static final int attrIndexO4 = 5;
    public static final int attrIndexO5 = 11;
    public static final int attrIndexO6 = 65;
    public static final int attrIndexP = 9;
    public static final int attrIndexP0 = 33;
    public static final int attrIndexP2 = 8;
    public static final int attrIndexP4 = 6;
    public static final int attrIndexP5 = 12;
    public static final int attrIndexP6 = 66;
    public static final int attrIndexQ = 10;
    public static final int attrIndexQ0 = 34;
    public static final int attrIndexQ2 = 9;
    public static final int attrIndexQ5 = 13;
    public static final int attrIndexQ6 = 67;
    public static final int attrIndexR = 11;
    public static final int attrIndexR0 = 35;
    public static final int attrIndexR3 = 0;
    public static final int attrIndexR5 = 14;
    public static final int attrIndexR6 = 68;
    public static final int attrIndexS = 12;
    public static final int attrIndexS0 = 36;
    public static final int attrIndexS2 = 0;
    public static final int attrIndexS3 = 1;
    public static final int attrIndexS5 = 15;
    public static final int attrIndexS6 = 69;
    public static final int attrIndexT = 13;
    public static final int attrIndexT0 = 37;
    public static final int attrIndexT2 = 1;
    public static final int attrIndexT3 = 2;
    public static final int attrIndexT4 = 0;
    public static final int attrIndexT5 = 16;
    public static final int attrIndexT6 = 70;
    public static final int attrIndexU = 14;
    /**
     * The suffix-0 values climb by one from attrIndexA0 = 18 to attrIndexT0 = 37, but U0 jumps to
     * 39. No suffix-0 constant names slot 38; V0 and W0 continue at 40 and 41.
     */
    public static final int attrIndexU0 = 39;
    public static final int attrIndexU2 = 2;
    public static final int attrIndexU3 = 3;
    public static final int attrIndexU4 = 1;
    public static final int attrIndexU5 = 17;
    /**
     * 71 is the largest position declared here. As a plain index it needs an array of at least 72
     * entries. styleableIdsC5 has exactly 72, and LowerS, LowerK1, LowerL1, LowerN1 and S1 are
     * longer. Every other array would throw ArrayIndexOutOfBoundsException.
     */
    public static final int attrIndexU6 = 71;
    public static final int attrIndexV = 15;
    public static final int attrIndexV0 = 40;
    public static final int attrIndexV2 = 3;
    public static final int attrIndexV3 = 4;
    public static final int attrIndexV4 = 2;
    public static final int attrIndexV5 = 18;
    public static final int attrIndexW = 16;
    public static final int attrIndexW0 = 41;
    public static final int attrIndexW1 = 0;
    public static final int attrIndexW2 = 4;
    public static final int attrIndexW4 = 3;
    public static final int attrIndexW5 = 19;
    /**
     * The suffix-6 values restart here at 0, 1 and 2 for W6, X6 and Y6, then jump to 23 at
     * attrIndexLowerA6. No suffix-6 name holds anything from 3 to 22.
     */
    public static final int attrIndexW6 = 0;
    public static final int attrIndexX = 17;
    public static final int attrIndexX1 = 1;
    public static final int attrIndexX2 = 5;
    public static final int attrIndexX4 = 4;
    public static final int attrIndexX5 = 20;
    public static final int attrIndexX6 = 1;
    public static final int attrIndexY = 18;
    public static final int attrIndexY2 = 6;
    public static final int attrIndexY4 = 5;
    public static final int attrIndexY5 = 21;
    public static final int attrIndexY6 = 2;
    public static final int attrIndexZ = 19;
    public static final int attrIndexZ2 = 7;
    public static final int attrIndexZ4 = 6;
    public static final int attrIndexZ5 = 22;
    /**
     * Holds 20, like attrIndexC0. In the same way, LowerB0 (21) repeats D0 and LowerC0 (23)
     * repeats F0. Equal values pick the same slot of whatever array they index, but each is still
     * a separate constant to keep in step by hand.
     */
    public static final int attrIndexLowerA0 = 20;
    public static final int attrIndexLowerA1 = 0;
    public static final int attrIndexLowerA3 = 8;
    public static final int attrIndexLowerA5 = 7;
    public static final int attrIndexLowerA6 = 23;
    public static final int attrIndexLowerB0 = 21;
    public static final int attrIndexLowerB1 = 1;
    public static final int attrIndexLowerB3 = 9;
    public static final int attrIndexLowerB5 = 8;
    public static final int attrIndexLowerB6 = 24;
    public static final int attrIndexLowerC0 = 23;
    public static final int attrIndexLowerC2 = 0;
    public static final int attrIndexLowerC5 = 9;
    public static final int attrIndexLowerC6 = 25;
    public static final int attrIndexLowerD1 = 0;
    public static final int attrIndexLowerD2 = 1;
    public static final int attrIndexLowerD3 = 0;
    public static final int attrIndexLowerD6 = 26;
    public static final int attrIndexLowerE1 = 1;
    public static final int attrIndexLowerE2 = 2;
    public static final int attrIndexLowerE3 = 1;
    public static final int attrIndexLowerE6 = 27;
    public static final int attrIndexLowerF1 = 2;
    public static final int attrIndexLowerF2 = 3;
    public static final int attrIndexLowerF3 = 2;
    public static final int attrIndexLowerF6 = 28;
    public static final int attrIndexLowerG0 = 3;
    public static final int attrIndexLowerG2 = 4;
    public static final int attrIndexLowerG3 = 3;
    public static final int attrIndexLowerG6 = 29;
    public static final int attrIndexLowerH2 = 5;
    public static final int attrIndexLowerH3 = 4;
    public static final int attrIndexLowerH6 = 30;
    public static final int attrIndexLowerI3 = 5;
    public static final int attrIndexLowerI6 = 31;
    public static final int attrIndexLowerJ0 = 0;
    public static final int attrIndexLowerJ2 = 0;
    public static final int attrIndexLowerJ3 = 6;
    public static final int attrIndexLowerJ6 = 32;
    public static final int attrIndexLowerK0 = 1;
    public static final int attrIndexLowerK2 = 1;
    public static final int attrIndexLowerK3 = 7;
    public static final int attrIndexLowerK6 = 33;
    /**
     * Holds 3, the same as attrIndexLowerG0. The lower-case suffix-0 names go 0 and 1 (LowerJ0,
     * LowerK0) and then 3, so none of them names slot 2.
     */
    public static final int attrIndexLowerL0 = 3;
    public static final int attrIndexLowerL2 = 2;
    /**
     * After attrIndexLowerK3 = 7 the lower-case suffix-3 values jump to 11 and 12. Values 8, 9 and
     * 10 belong to attrIndexLowerA3, LowerB3 and LowerX3, which are declared elsewhere in the
     * list.
     */
    public static final int attrIndexLowerL3 = 11;
    public static final int attrIndexLowerL6 = 34;
    public static final int attrIndexLowerM0 = 4;
    public static final int attrIndexLowerM2 = 3;
    public static final int attrIndexLowerM3 = 12;
    public static final int attrIndexLowerM6 = 35;
    public static final int attrIndexLowerN0 = 5;
    public static final int attrIndexLowerN2 = 4;
    public static final int attrIndexLowerN5 = 0;
    public static final int attrIndexLowerN6 = 36;
    public static final int attrIndexLowerO0 = 6;
    public static final int attrIndexLowerO2 = 5;
    public static final int attrIndexLowerO3 = 0;
    public static final int attrIndexLowerO5 = 1;
    public static final int attrIndexLowerO6 = 37;
    public static final int attrIndexLowerP0 = 7;
    public static final int attrIndexLowerP2 = 6;
    public static final int attrIndexLowerP3 = 1;
    public static final int attrIndexLowerP4 = 0;
    public static final int attrIndexLowerP5 = 2;
    public static final int attrIndexLowerP6 = 38;
    public static final int attrIndexLowerQ0 = 8;
    public static final int attrIndexLowerQ2 = 7;
    public static final int attrIndexLowerQ3 = 2;
    public static final int attrIndexLowerQ5 = 3;
    public static final int attrIndexLowerQ6 = 39;
    public static final int attrIndexLowerR0 = 9;
    public static final int attrIndexLowerR2 = 8;
    public static final int attrIndexLowerR3 = 3;
    public static final int attrIndexLowerR5 = 4;
    public static final int attrIndexLowerR6 = 40;
    public static final int attrIndexLowerS0 = 10;
    public static final int attrIndexLowerS2 = 9;
    public static final int attrIndexLowerS3 = 4;
    public static final int attrIndexLowerS5 = 5;
    public static final int attrIndexLowerS6 = 41;
    public static final int attrIndexLowerT0 = 11;
    public static final int attrIndexLowerT2 = 10;
    public static final int attrIndexLowerT3 = 6;
    public static final int attrIndexLowerT5 = 6;
    public static final int attrIndexLowerT6 = 42;
    public static final int attrIndexLowerU0 = 12;
    public static final int attrIndexLowerU2 = 11;
    public static final int attrIndexLowerU3 = 7;
    public static final int attrIndexLowerU5 = 7;
    public static final int attrIndexLowerU6 = 43;
    /**
     * attrIndexLowerV through LowerZ hold 1 to 5, so each shares its number with an uppercase
     * unsuffixed name: LowerV with attrIndexH, and so on up to LowerZ with attrIndexL.
     */
    public static final int attrIndexLowerV = 1;
    public static final int attrIndexLowerV0 = 13;
    public static final int attrIndexLowerV1 = 0;
    public static final int attrIndexLowerV2 = 12;
    public static final int attrIndexLowerV3 = 8;
    public static final int attrIndexLowerV4 = 0;
    public static final int attrIndexLowerV5 = 8;
    public static final int attrIndexLowerV6 = 44;
    public static final int attrIndexLowerW = 2;
    public static final int attrIndexLowerW0 = 14;
    public static final int attrIndexLowerW1 = 1;
    public static final int attrIndexLowerW2 = 13;
    public static final int attrIndexLowerW3 = 9;
    public static final int attrIndexLowerW5 = 9;
    public static final int attrIndexLowerW6 = 45;
    public static final int attrIndexLowerX = 3;
    public static final int attrIndexLowerX0 = 15;
    public static final int attrIndexLowerX2 = 14;
    public static final int attrIndexLowerX3 = 10;
    public static final int attrIndexLowerX5 = 10;
    public static final int attrIndexLowerX6 = 46;
    public static final int attrIndexLowerY = 4;
    public static final int attrIndexLowerY0 = 16;
    public static final int attrIndexLowerY2 = 15;
    /**
     * attrIndexLowerX5 is 10, this one is 12 and attrIndexLowerZ5 is 14, so the lower-case
     * suffix-5 names hold neither 11 nor 13. attrIndexO5 and attrIndexQ5 carry 11 and 13 instead.
     */
    public static final int attrIndexLowerY5 = 12;
    public static final int attrIndexLowerY6 = 47;
    public static final int attrIndexLowerZ = 5;
    public static final int attrIndexLowerZ0 = 17;
    public static final int attrIndexLowerZ1 = 0;
    public static final int attrIndexLowerZ2 = 16;
    public static final int attrIndexLowerZ4 = 0;
    public static final int attrIndexLowerZ5 = 14;
    /**
     * Ends the lower-case suffix-6 run, which rises by one from attrIndexLowerA6 = 23 to 48.
     * attrIndexA6 picks up at 49, so the two runs meet without a gap.
     */
    public static final int attrIndexLowerZ6 = 48;

    /**
     * 29 ids, valid positions 0 to 28, rising from 2130968649 to 2130969843. final fixes only the
     * reference, not the contents: any code can overwrite an element. Every reader shares this one
     * array object, so such a write would be seen everywhere.
     */
    public static final int[] styleableIdsLowerA = new int[] {
            2130968649,
            2130968657,
            2130968658,
            2130968891,
            2130968892,
            2130968893,
            2130968894,
            2130968895,
            2130968896,
            2130968946,
            2130968977,
            2130968978,
            2130969009,
            2130969132,
            2130969140,
            2130969146,
            2130969147,
            2130969151,
            2130969171,
            2130969194,
            2130969321,
            2130969470,
            2130969521,
            2130969528,
            2130969529,
            2130969689,
            2130969693,
            2130969829,
            2130969843
    };

    /**
     * Holds a single id, so only position 0 is valid. The same id, 16842931, is also the first
     * entry of styleableIdsLowerP1, U1 and LowerI4.
     */
    public static final int[] styleableIdsLowerB = new int[] {
            16842931
    };

    /**
     * One id, 16843071. It also appears at position 0 of styleableIdsLowerF0, position 3 of C5 and
     * position 4 of LowerA7, so the same id sits at a different slot in each array.
     */
    public static final int[] styleableIdsLowerC = new int[] {
            16843071
    };

    /**
     * Has length zero. Looping over it does nothing, and indexing it at any position, even 0,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableIdsLowerD = new int[] {
    };

    /**
     * Six ids, positions 0 to 5. Five of them also appear in styleableIdsLowerA, but at other
     * slots: 2130969693 is slot 4 here and slot 26 there. A position that is right for one array
     * therefore does not select the same id in the other.
     */
    public static final int[] styleableIdsLowerE = new int[] {
            2130968649,
            2130968657,
            2130968825,
            2130969132,
            2130969693,
            2130969843
    };

    /**
     * Two ids, positions 0 and 1, both in the upper band.
     */
    public static final int[] styleableIdsLowerF = new int[] {
            2130969036,
            2130969177
    };

    /**
     * Eight ids. One lower-band id sits at position 0 and is followed by seven upper-band ids from
     * 2130968717 to 2130969641, so valid positions run 0 to 7.
     */
    public static final int[] styleableIdsLowerG = new int[] {
            16842994,
            2130968717,
            2130968720,
            2130969310,
            2130969311,
            2130969466,
            2130969632,
            2130969641
    };

    /**
     * Six lower-band ids, positions 0 to 5. styleableIdsLowerF5 lists exactly the same six in the
     * same order, but it is a separate array object. The two compare unequal with == and equal
     * with Arrays.equals, and a write to one does not reach the other.
     */
    public static final int[] styleableIdsLowerH = new int[] {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    /**
     * Two ids, 16842960 then 16843161. The second is the sole entry of styleableIdsLowerG5 and the
     * first entry of styleableIdsLowerJ.
     */
    public static final int[] styleableIdsLowerI = new int[] {
            16842960,
            16843161
    };

    /**
     * Four ids. 16843161 at position 0 is followed by the three consecutive values 16843849 to
     * 16843851, so valid positions are 0 to 3.
     */
    public static final int[] styleableIdsLowerJ = new int[] {
            16843161,
            16843849,
            16843850,
            16843851
    };

    /**
     * Nine ids, positions 0 to 8: three in the lower band followed by six in the upper band.
     */
    public static final int[] styleableIdsLowerK = new int[] {
            16842964,
            16843919,
            16844096,
            2130969009,
            2130969037,
            2130969297,
            2130969298,
            2130969299,
            2130969679
    };

    /**
     * Four ids in two adjacent pairs, 2130969670 to 671 and 2130969675 to 676. A new id such as
     * 2130969672, inserted in order, would land at position 2. It would push 675 and 676 from
     * slots 2 and 3 to slots 3 and 4, so any position used for those ids would have to move as
     * well.
     */
    public static final int[] styleableIdsLowerL = new int[] {
            2130969670,
            2130969671,
            2130969675,
            2130969676
    };

    /**
     * Three consecutive ids, 2130969292 to 2130969294, at positions 0 to 2.
     */
    public static final int[] styleableIdsLowerM = new int[] {
            2130969292,
            2130969293,
            2130969294
    };

    /**
     * Empty, like styleableIdsLowerD. It has no valid position at all, so even attrIndexB3 = 0
     * would be out of range here.
     */
    public static final int[] styleableIdsLowerN = new int[] {
    };

    /**
     * Four ids, positions 0 to 3: one lower-band id, then three upper-band ids ending in the pair
     * 2130969826 and 2130969827.
     */
    public static final int[] styleableIdsLowerO = new int[] {
            16843033,
            2130969659,
            2130969826,
            2130969827
    };

    /**
     * Four ids. One lower-band id is followed by the run 2130969821 to 2130969823, so valid
     * positions are 0 to 3.
     */
    public static final int[] styleableIdsLowerP = new int[] {
            16843074,
            2130969821,
            2130969822,
            2130969823
    };

    /**
     * Seven lower-band ids, positions 0 to 6: 16842804, the run 16843117 to 16843120, and the pair
     * 16843666 and 16843667.
     */
    public static final int[] styleableIdsLowerQ = new int[] {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * 22 ids, positions 0 to 21. A single lower-band id, 16842804, comes first, and upper-band ids
     * fill slots 1 to 21. The last four entries, 2130969106, 2130969115, 2130969736 and
     * 2130969793, are also the last four of styleableIdsLowerM5.
     */
    public static final int[] styleableIdsLowerR = new int[] {
            16842804,
            2130968642,
            2130968643,
            2130968644,
            2130968645,
            2130968646,
            2130968990,
            2130968991,
            2130968992,
            2130968993,
            2130968995,
            2130968996,
            2130968997,
            2130968998,
            2130969013,
            2130969070,
            2130969106,
            2130969115,
            2130969221,
            2130969301,
            2130969736,
            2130969793
    };

    /**
     * The longest array here at 127 ids, so valid positions are 0 to 126. Only 16842839 and
     * 16842926 come from the lower band. The remaining 125 ascend from 2130968578 to 2130969909
     * and include long runs of consecutive values, such as 2130968578 to 2130968590 and 2130969900
     * to 2130969909.
     */
    public static final int[] styleableIdsLowerS = new int[] {
            16842839,
            16842926,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968614,
            2130968619,
            2130968620,
            2130968621,
            2130968622,
            2130968640,
            2130968689,
            2130968709,
            2130968710,
            2130968711,
            2130968712,
            2130968713,
            2130968722,
            2130968723,
            2130968749,
            2130968760,
            2130968838,
            2130968839,
            2130968840,
            2130968842,
            2130968843,
            2130968844,
            2130968845,
            2130968864,
            2130968866,
            2130968877,
            2130968906,
            2130968974,
            2130968975,
            2130968976,
            2130968980,
            2130968985,
            2130969002,
            2130969003,
            2130969006,
            2130969007,
            2130969008,
            2130969146,
            2130969165,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317,
            2130969318,
            2130969319,
            2130969320,
            2130969497,
            2130969498,
            2130969499,
            2130969520,
            2130969522,
            2130969537,
            2130969539,
            2130969540,
            2130969541,
            2130969600,
            2130969602,
            2130969603,
            2130969604,
            2130969651,
            2130969652,
            2130969701,
            2130969759,
            2130969761,
            2130969762,
            2130969763,
            2130969765,
            2130969766,
            2130969767,
            2130969768,
            2130969780,
            2130969782,
            2130969846,
            2130969847,
            2130969849,
            2130969850,
            2130969886,
            2130969900,
            2130969901,
            2130969902,
            2130969903,
            2130969904,
            2130969905,
            2130969906,
            2130969907,
            2130969908,
            2130969909
    };

    /**
     * Twelve upper-band ids, positions 0 to 11, from 2130968650 to 2130969885.
     */
    public static final int[] styleableIdsLowerT = new int[] {
            2130968650,
            2130968661,
            2130968662,
            2130968664,
            2130968665,
            2130968666,
            2130969148,
            2130969149,
            2130969398,
            2130969478,
            2130969884,
            2130969885
    };

    /**
     * Nine ids, positions 0 to 8. It shares 2130969858 with styleableIdsQ4, which sits at slot 6
     * here and slot 19 there.
     */
    public static final int[] styleableIdsLowerU = new int[] {
            16843065,
            2130969137,
            2130969172,
            2130969410,
            2130969622,
            2130969625,
            2130969858,
            2130969861,
            2130969866
    };

    /**
     * 17 upper-band ids, positions 0 to 16. Positions 3 to 9 hold the consecutive values
     * 2130969055 to 2130969061.
     */
    public static final int[] styleableIdsD = new int[] {
            2130968618,
            2130968659,
            2130969009,
            2130969055,
            2130969056,
            2130969057,
            2130969058,
            2130969059,
            2130969060,
            2130969061,
            2130969141,
            2130969406,
            2130969469,
            2130969490,
            2130969492,
            2130969493,
            2130969551
    };

    /**
     * Three ids, one lower-band id followed by two upper-band ids, at positions 0 to 2.
     */
    public static final int[] styleableIdsE = new int[] {
            16843072,
            2130968881,
            2130969188
    };

    /**
     * 24 ids, positions 0 to 23. Slots 14 to 20 hold exactly the seven ids of styleableIdsM1 in
     * the same order, so M1 at position i matches this array at position i + 14. Its first five
     * entries are also the first five of styleableIdsK4.
     */
    public static final int[] styleableIdsF = new int[] {
            16843039,
            16843040,
            16843840,
            2130968659,
            2130968673,
            2130968674,
            2130968675,
            2130968676,
            2130968677,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130969123,
            2130969346,
            2130969347,
            2130969348,
            2130969490,
            2130969492,
            2130969493,
            2130969496,
            2130969609,
            2130969617,
            2130969621
    };

    /**
     * A single upper-band id; only position 0 is valid.
     */
    public static final int[] styleableIdsLowerD0 = new int[] {
            2130968623
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerE0 = new int[] {
            2130969535,
            2130969620
    };

    /**
     * 13 ids, positions 0 to 12. Slots 8 to 12 hold 2130968897, 898, 900, 901 and 903.
     * styleableIdsJ4 lists the same values plus 899 and 902, so equal ids fall at different slots
     * in the two arrays.
     */
    public static final int[] styleableIdsLowerF0 = new int[] {
            16843071,
            16843072,
            2130968726,
            2130968727,
            2130968728,
            2130968730,
            2130968731,
            2130968732,
            2130968897,
            2130968898,
            2130968900,
            2130968901,
            2130968903
    };

    /**
     * Four ids. One lower-band id is followed by the run 2130968746 to 2130968748, at positions 0
     * to 3.
     */
    public static final int[] styleableIdsLowerH0 = new int[] {
            16843016,
            2130968746,
            2130968747,
            2130968748
    };

    /**
     * 42 ids, positions 0 to 41. Seven lower-band ids fill slots 0 to 6 and upper-band ids fill
     * the rest. Slots 25 to 31 hold the consecutive values 2130968818 to 2130968824.
     */
    public static final int[] styleableIdsLowerI0 = new int[] {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968752,
            2130968753,
            2130968757,
            2130968758,
            2130968761,
            2130968762,
            2130968763,
            2130968765,
            2130968766,
            2130968767,
            2130968768,
            2130968769,
            2130968770,
            2130968771,
            2130968776,
            2130968777,
            2130968778,
            2130968780,
            2130968818,
            2130968819,
            2130968820,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
            2130969025,
            2130969138,
            2130969152,
            2130969156,
            2130969554,
            2130969609,
            2130969617,
            2130969628,
            2130969783,
            2130969799
    };

    /**
     * Seven upper-band ids, positions 0 to 6. Two of them, 2130969606 and 2130969643, also appear
     * in styleableIdsD2.
     */
    public static final int[] styleableIdsX0 = new int[] {
            2130968751,
            2130968772,
            2130968773,
            2130968774,
            2130969606,
            2130969642,
            2130969643
    };

    /**
     * Three upper-band ids, positions 0 to 2. Each one is absent from styleableIdsV1, whose two
     * ids fall between them.
     */
    public static final int[] styleableIdsY0 = new int[] {
            2130969173,
            2130969175,
            2130969176
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsZ0 = new int[] {
            2130968814,
            2130968817
    };

    /**
     * Three ids. The middle one, 2130969378, is the only entry of styleableIdsLowerO4.
     */
    public static final int[] styleableIdsLowerC1 = new int[] {
            2130968815,
            2130969378,
            2130969607
    };

    /**
     * 24 upper-band ids, positions 0 to 23. Slots 4 to 11 hold the consecutive values 2130969039
     * to 2130969046.
     */
    public static final int[] styleableIdsLowerG1 = new int[] {
            2130968829,
            2130968830,
            2130968831,
            2130968904,
            2130969039,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969054,
            2130969117,
            2130969401,
            2130969575,
            2130969577,
            2130969680,
            2130969829,
            2130969831,
            2130969832,
            2130969839,
            2130969842,
            2130969845
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerH1 = new int[] {
            2130969230,
            2130969231
    };

    /**
     * Five ids, positions 0 to 4. It holds 16844359, the largest lower-band value in the whole
     * class.
     */
    public static final int[] styleableIdsLowerI1 = new int[] {
            16843173,
            16843551,
            16844359,
            2130968624,
            2130969217
    };

    /**
     * Four ids, positions 0 to 3. The first two, 16843015 and 2130968714, also open
     * styleableIdsLowerN3.
     */
    public static final int[] styleableIdsLowerJ1 = new int[] {
            16843015,
            2130968714,
            2130968724,
            2130968725
    };

    /**
     * 124 ids, positions 0 to 123. styleableIdsLowerN1 has 122: it drops 2130969250, 9273, 9530,
     * 9531, 9869 and 9891 and adds 16843189, 16843190, 2130968882 and 2130968973. The ids in the
     * two arrays diverge by slot 13, so shared ids do not keep the same position.
     */
    public static final int[] styleableIdsLowerK1 = new int[] {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968627,
            2130968630,
            2130968668,
            2130968669,
            2130968670,
            2130968745,
            2130968886,
            2130968887,
            2130968989,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969127,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969290,
            2130969295,
            2130969460,
            2130969461,
            2130969505,
            2130969513,
            2130969518,
            2130969530,
            2130969531,
            2130969532,
            2130969869,
            2130969871,
            2130969873,
            2130969891
    };

    /**
     * 115 ids, positions 0 to 114. Like styleableIdsLowerK1 it opens with 16842948 and contains
     * the long upper-band run from 2130969232 upward. Its lower-band part differs, including
     * 16842965 to 16842969 and 16844091 to 16844092.
     */
    public static final int[] styleableIdsLowerL1 = new int[] {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968668,
            2130968669,
            2130968670,
            2130968745,
            2130968803,
            2130968804,
            2130968805,
            2130968806,
            2130968807,
            2130968883,
            2130968886,
            2130968887,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969127,
            2130969224,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969290,
            2130969291,
            2130969295
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerM1 = new int[] {
            2130968889,
            2130969517
    };

    /**
     * 122 ids, positions 0 to 121. The run from 2130969232 skips 2130969250 and 2130969273, which
     * styleableIdsLowerK1 contains, so later ids in that run sit one or two slots lower than they
     * do there.
     */
    public static final int[] styleableIdsLowerN1 = new int[] {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968627,
            2130968630,
            2130968668,
            2130968669,
            2130968670,
            2130968745,
            2130968882,
            2130968886,
            2130968887,
            2130968973,
            2130968989,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969127,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969290,
            2130969295,
            2130969460,
            2130969461,
            2130969505,
            2130969513,
            2130969518,
            2130969532,
            2130969871,
            2130969873
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerO1 = new int[] {
            2130969216,
            2130969678
    };

    /**
     * Seven ids, positions 0 to 6. 2130969278, 9288 and 9289 are exactly the values missing from
     * the 9232–9290 stretch of styleableIdsLowerK1.
     */
    public static final int[] styleableIdsLowerP1 = new int[] {
            16842931,
            2130969227,
            2130969228,
            2130969229,
            2130969278,
            2130969288,
            2130969289
    };

    /**
     * Eleven upper-band ids, positions 0 to 10. 2130968946 is missing from the run 2130968940 to
     * 2130968949.
     */
    public static final int[] styleableIdsLowerQ1 = new int[] {
            2130968638,
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
            2130968945,
            2130968947,
            2130968948,
            2130968949,
            2130969408
    };

    /**
     * Eight upper-band ids, positions 0 to 7.
     */
    public static final int[] styleableIdsLowerR1 = new int[] {
            2130968636,
            2130968637,
            2130968667,
            2130968837,
            2130968994,
            2130969122,
            2130969650,
            2130969806
    };

    /**
     * A single id, 2130969009, which also appears in many other arrays at different slots, for
     * example slot 12 of styleableIdsLowerA.
     */
    public static final int[] styleableIdsLowerS1 = new int[] {
            2130969009
    };

    /**
     * Seven upper-band ids, positions 0 to 6, with 2130969009 at slot 1.
     */
    public static final int[] styleableIdsLowerT1 = new int[] {
            2130968828,
            2130969009,
            2130969047,
            2130969048,
            2130969138,
            2130969628,
            2130969633
    };

    /**
     * Two ids, 2130968671 and 2130968672. styleableIdsLowerY1 holds only the first of them, so
     * position 0 picks the same id in both arrays.
     */
    public static final int[] styleableIdsLowerU1 = new int[] {
            2130968671,
            2130968672
    };

    /**
     * 17 ids, positions 0 to 16. One lower-band id, 16842766, is followed by 16 upper-band ids.
     * Slots 13 and 14 hold 2130969609 and 2130969617, the two ids of styleableIdsD3.
     */
    public static final int[] styleableIdsLowerX1 = new int[] {
            16842766,
            2130968659,
            2130968660,
            2130968688,
            2130969009,
            2130969025,
            2130969062,
            2130969063,
            2130969138,
            2130969150,
            2130969400,
            2130969527,
            2130969554,
            2130969609,
            2130969617,
            2130969628,
            2130969880
    };

    /**
     * One id, equal to position 0 of styleableIdsLowerU1.
     */
    public static final int[] styleableIdsLowerY1 = new int[] {
            2130968671
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsA1 = new int[] {
            2130969205,
            2130969302
    };

    /**
     * Seven consecutive ids, 2130969107 to 2130969113, so position i holds 2130969107 + i for i
     * from 0 to 6.
     */
    public static final int[] styleableIdsB1 = new int[] {
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113
    };

    /**
     * Ten ids, positions 0 to 9. Five lower-band ids come first, then five upper-band ids ending
     * at 2130969878.
     */
    public static final int[] styleableIdsC1 = new int[] {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969105,
            2130969114,
            2130969115,
            2130969116,
            2130969878
    };

    /**
     * Three ids, positions 0 to 2: two lower-band ids, then one upper-band id.
     */
    public static final int[] styleableIdsD1 = new int[] {
            16843017,
            16843264,
            2130969119
    };

    /**
     * Three lower-band ids. styleableIdsI1 holds the first and last of them, so 16842961 is slot 2
     * here but slot 1 there.
     */
    public static final int[] styleableIdsH1 = new int[] {
            16842755,
            16842960,
            16842961
    };

    /**
     * Two ids, a copy of styleableIdsH1 without its middle entry 16842960.
     */
    public static final int[] styleableIdsI1 = new int[] {
            16842755,
            16842961
    };

    /**
     * Twelve lower-band ids, positions 0 to 11. The last four form the run 16844048 to 16844051.
     */
    public static final int[] styleableIdsJ1 = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * Two lower-band ids, positions 0 and 1. The first, 16843173, also opens styleableIdsLowerI1.
     */
    public static final int[] styleableIdsK1 = new int[] {
            16843173,
            16844052
    };

    /**
     * 14 upper-band ids, positions 0 to 13. Slots 5 to 8 hold the run 2130969166 to 2130969169.
     */
    public static final int[] styleableIdsL1 = new int[] {
            2130968626,
            2130968683,
            2130968707,
            2130968905,
            2130968932,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969488,
            2130969556,
            2130969557,
            2130969572,
            2130969893
    };

    /**
     * Seven upper-band ids, identical in order to slots 14 to 20 of styleableIdsF. The same id is
     * therefore found here at position i and in F at position i + 14.
     */
    public static final int[] styleableIdsM1 = new int[] {
            2130969346,
            2130969347,
            2130969348,
            2130969490,
            2130969492,
            2130969493,
            2130969496
    };

    /**
     * 19 ids, positions 0 to 18. Slots 0 to 9 hold the lower-band run 16843551 to 16843560.
     */
    public static final int[] styleableIdsN1 = new int[] {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968939,
            2130969121,
            2130969460,
            2130969462,
            2130969869,
            2130969871,
            2130969873
    };

    /**
     * 21 ids, positions 0 to 20. The first 16 entries match styleableIdsQ1 slot for slot, but the
     * tails differ. Here they are 2130969895 to 899, while Q1 has 894 to 898, so 2130969895 is
     * slot 16 here and slot 17 in Q1.
     */
    public static final int[] styleableIdsO1 = new int[] {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968939,
            2130969121,
            2130969460,
            2130969462,
            2130969871,
            2130969873,
            2130969895,
            2130969896,
            2130969897,
            2130969898,
            2130969899
    };

    /**
     * Twelve upper-band ids, positions 0 to 11, including the run 2130969507 to 2130969510 at
     * slots 6 to 9.
     */
    public static final int[] styleableIdsP1 = new int[] {
            2130968939,
            2130968989,
            2130969121,
            2130969214,
            2130969462,
            2130969505,
            2130969507,
            2130969508,
            2130969509,
            2130969510,
            2130969644,
            2130969871
    };

    /**
     * 21 ids that share slots 0 to 15 with styleableIdsO1. Slots 16 to 20 hold 2130969894 to
     * 2130969898, so a position of 16 or more selects a different id here than in O1.
     */
    public static final int[] styleableIdsQ1 = new int[] {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968939,
            2130969121,
            2130969460,
            2130969462,
            2130969871,
            2130969873,
            2130969894,
            2130969895,
            2130969896,
            2130969897,
            2130969898
    };

    /**
     * 13 upper-band ids, positions 0 to 12, in four short runs of consecutive values.
     */
    public static final int[] styleableIdsR1 = new int[] {
            2130969121,
            2130969462,
            2130969463,
            2130969464,
            2130969480,
            2130969482,
            2130969483,
            2130969875,
            2130969876,
            2130969877,
            2130969888,
            2130969889,
            2130969890
    };

    /**
     * 76 ids, positions 0 to 75. Nine lower-band ids are followed by the upper-band run from
     * 2130969232 to 2130969295, which leaves out 2130969266 and 2130969278. After that come four
     * more ids ending at 2130969413.
     */
    public static final int[] styleableIdsS1 = new int[] {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968668,
            2130968669,
            2130968670,
            2130968745,
            2130968886,
            2130968887,
            2130969127,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969290,
            2130969295,
            2130969399,
            2130969403,
            2130969409,
            2130969413
    };

    /**
     * Nine ids, positions 0 to 8: five lower-band ids, then four upper-band ids.
     */
    public static final int[] styleableIdsT1 = new int[] {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968978,
            2130968983,
            2130969404,
            2130969626
    };

    /**
     * Four lower-band ids, positions 0 to 3, opening with 16842931, which is the sole entry of
     * styleableIdsLowerB.
     */
    public static final int[] styleableIdsU1 = new int[] {
            16842931,
            16842996,
            16842997,
            16843137
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsV1 = new int[] {
            2130969170,
            2130969174
    };

    /**
     * Two consecutive lower-band ids, 16843436 and 16843437.
     */
    public static final int[] styleableIdsY1 = new int[] {
            16843436,
            16843437
    };

    /**
     * Four consecutive ids, 2130968652 to 2130968655, so position i holds 2130968652 + i.
     */
    public static final int[] styleableIdsZ1 = new int[] {
            2130968652,
            2130968653,
            2130968654,
            2130968655
    };

    /**
     * Six consecutive ids, 2130969350 to 2130969355, so position i holds 2130969350 + i for i from
     * 0 to 5.
     */
    public static final int[] styleableIdsLowerA2 = new int[] {
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355
    };

    /**
     * Six ids, positions 0 to 5: two lower-band ids, then the run 2130969637 to 2130969640.
     */
    public static final int[] styleableIdsLowerB2 = new int[] {
            16843296,
            16843916,
            2130969637,
            2130969638,
            2130969639,
            2130969640
    };

    /**
     * 22 ids, positions 0 to 21. Slots 1 to 4 hold 16843191 to 16843194, which are also slots 0 to
     * 3 of styleableIdsR2.
     */
    public static final int[] styleableIdsLowerI2 = new int[] {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968659,
            2130968660,
            2130968914,
            2130969009,
            2130969151,
            2130969153,
            2130969154,
            2130969155,
            2130969157,
            2130969158,
            2130969554,
            2130969609,
            2130969617,
            2130969681,
            2130969682,
            2130969844
    };

    /**
     * Four ids, positions 0 to 3: one lower-band id and three upper-band ids, two of them shared
     * with styleableIdsX0.
     */
    public static final int[] styleableIdsD2 = new int[] {
            16842766,
            2130968750,
            2130969606,
            2130969643
    };

    /**
     * Ten ids, positions 0 to 9, ending with the run 2130969910 to 2130969912. 2130969912 is the
     * largest value in the class.
     */
    public static final int[] styleableIdsI2 = new int[] {
            16843277,
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130969477,
            2130969538,
            2130969910,
            2130969911,
            2130969912
    };

    /**
     * Ten ids, positions 0 to 9. The four lower-band ids at slots 0 to 3 sit one slot lower in
     * styleableIdsLowerI2.
     */
    public static final int[] styleableIdsR2 = new int[] {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969186,
            2130969198,
            2130969199,
            2130969206,
            2130969207,
            2130969211
    };

    /**
     * 13 ids, positions 0 to 12, with 2130969609 and 2130969617 side by side at slots 8 and 9.
     */
    public static final int[] styleableIdsLowerC3 = new int[] {
            16843237,
            2130968729,
            2130968752,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130969554,
            2130969609,
            2130969617,
            2130969672,
            2130969681,
            2130969682
    };

    /**
     * Eleven ids, positions 0 to 10. It contains both ids of styleableIdsA3, at slots 5 and 10.
     */
    public static final int[] styleableIdsLowerN3 = new int[] {
            16843015,
            2130968714,
            2130968716,
            2130968718,
            2130968719,
            2130968724,
            2130968744,
            2130968759,
            2130969026,
            2130969033,
            2130969882
    };

    /**
     * Two consecutive upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerY3 = new int[] {
            2130969673,
            2130969674
    };

    /**
     * Five upper-band ids, positions 0 to 4.
     */
    public static final int[] styleableIdsLowerZ3 = new int[] {
            2130968979,
            2130968981,
            2130968982,
            2130968984,
            2130969222
    };

    /**
     * Two ids, also found at slots 5 and 10 of styleableIdsLowerN3. The second, 2130969882, is the
     * only entry of styleableIdsLowerJ5.
     */
    public static final int[] styleableIdsA3 = new int[] {
            2130968724,
            2130969882
    };

    /**
     * Two ids, 2130969609 and 2130969617. The same pair, adjacent and in this order, appears
     * inside styleableIdsF, LowerI0, LowerX1, LowerI2, LowerC3, LowerI4, J4, K4, S4 and C5.
     */
    public static final int[] styleableIdsD3 = new int[] {
            2130969609,
            2130969617
    };

    /**
     * Six upper-band ids in two runs of three: 2130969809 to 811 at positions 0 to 2, and
     * 2130969862 to 864 at positions 3 to 5.
     */
    public static final int[] styleableIdsG3 = new int[] {
            2130969809,
            2130969810,
            2130969811,
            2130969862,
            2130969863,
            2130969864
    };

    /**
     * Three ids. Slots 1 and 2 match styleableIdsL3 and only slot 0 differs, so position 0 is the
     * one place the two arrays disagree.
     */
    public static final int[] styleableIdsH3 = new int[] {
            16843958,
            16844159,
            2130969301
    };

    /**
     * Three ids matching styleableIdsH3 except at position 0, which holds 16842804 here.
     */
    public static final int[] styleableIdsL3 = new int[] {
            16842804,
            16844159,
            2130969301
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsP3 = new int[] {
            2130968816,
            2130969215
    };

    /**
     * Five upper-band ids, positions 0 to 4.
     */
    public static final int[] styleableIdsQ3 = new int[] {
            2130969322,
            2130969324,
            2130969469,
            2130969690,
            2130969830
    };

    /**
     * Six lower-band ids, positions 0 to 5. The last three, 16843230 to 16843232, are consecutive.
     */
    public static final int[] styleableIdsW3 = new int[] {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    /**
     * 23 ids, positions 0 to 22. Thirteen lower-band ids fill slots 0 to 12 and ten upper-band ids
     * fill slots 13 to 22.
     */
    public static final int[] styleableIdsX3 = new int[] {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968591,
            2130968611,
            2130968613,
            2130968625,
            2130968890,
            2130969157,
            2130969158,
            2130969479,
            2130969623,
            2130969852
    };

    /**
     * Nine ids, positions 0 to 8. Slots 1 to 6 hold the run 16843052 to 16843057.
     */
    public static final int[] styleableIdsY3 = new int[] {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969526,
            2130969683
    };

    /**
     * Six consecutive ids, 2130969414 to 2130969419, so position i holds 2130969414 + i.
     */
    public static final int[] styleableIdsZ3 = new int[] {
            2130969414,
            2130969415,
            2130969416,
            2130969417,
            2130969418,
            2130969419
    };

    /**
     * Ten upper-band ids, positions 0 to 9, ending with the run 2130969530 to 2130969532 and then
     * 2130969871.
     */
    public static final int[] styleableIdsLowerA4 = new int[] {
            2130968627,
            2130968630,
            2130968989,
            2130969459,
            2130969461,
            2130969505,
            2130969530,
            2130969531,
            2130969532,
            2130969871
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerB4 = new int[] {
            2130969481,
            2130969484
    };

    /**
     * Six upper-band ids, positions 0 to 5.
     */
    public static final int[] styleableIdsLowerC4 = new int[] {
            2130968634,
            2130968938,
            2130969224,
            2130969420,
            2130969460,
            2130969629
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerD4 = new int[] {
            2130968966,
            2130969225
    };

    /**
     * Three consecutive ids, 2130969733 to 2130969735.
     */
    public static final int[] styleableIdsLowerE4 = new int[] {
            2130969733,
            2130969734,
            2130969735
    };

    /**
     * Five ids, positions 0 to 4. The last one, 2130969609, appears without its usual neighbour
     * 2130969617.
     */
    public static final int[] styleableIdsLowerF4 = new int[] {
            16843093,
            16843097,
            16843173,
            2130969345,
            2130969609
    };

    /**
     * 14 upper-band ids, positions 0 to 13, opening with 2130968659 and 2130969009.
     */
    public static final int[] styleableIdsLowerG4 = new int[] {
            2130968659,
            2130969009,
            2130969184,
            2130969185,
            2130969190,
            2130969191,
            2130969195,
            2130969196,
            2130969197,
            2130969209,
            2130969210,
            2130969211,
            2130969220,
            2130969405
    };

    /**
     * Five upper-band ids, positions 0 to 4.
     */
    public static final int[] styleableIdsLowerH4 = new int[] {
            2130969131,
            2130969193,
            2130969407,
            2130969490,
            2130969496
    };

    /**
     * 35 ids, positions 0 to 34. Four lower-band ids fill slots 0 to 3. Slots 17 to 23 hold the
     * consecutive run 2130969198 to 2130969204.
     */
    public static final int[] styleableIdsLowerI4 = new int[] {
            16842931,
            16842964,
            16842973,
            16843039,
            2130968691,
            2130968981,
            2130968982,
            2130969000,
            2130969009,
            2130969131,
            2130969185,
            2130969187,
            2130969189,
            2130969190,
            2130969191,
            2130969192,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969201,
            2130969202,
            2130969203,
            2130969204,
            2130969208,
            2130969211,
            2130969212,
            2130969405,
            2130969609,
            2130969617,
            2130969684,
            2130969685,
            2130969686,
            2130969687,
            2130969853
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerJ4 = new int[] {
            2130968813,
            2130969732
    };

    /**
     * 19 upper-band ids, positions 0 to 18, with runs at slots 11 to 15 (2130969654 to 658) and
     * slots 16 to 18 (2130969854 to 856).
     */
    public static final int[] styleableIdsLowerK4 = new int[] {
            2130968639,
            2130968986,
            2130968987,
            2130968988,
            2130969300,
            2130969395,
            2130969402,
            2130969465,
            2130969475,
            2130969486,
            2130969555,
            2130969654,
            2130969655,
            2130969656,
            2130969657,
            2130969658,
            2130969854,
            2130969855,
            2130969856
    };

    /**
     * Three ids, positions 0 to 2: two lower-band ids, then 2130969487.
     */
    public static final int[] styleableIdsLowerL4 = new int[] {
            16843126,
            16843465,
            2130969487
    };

    /**
     * A single upper-band id; only position 0 is valid.
     */
    public static final int[] styleableIdsLowerM4 = new int[] {
            2130969669
    };

    /**
     * Five ids, positions 0 to 4: two lower-band ids and three upper-band ids.
     */
    public static final int[] styleableIdsLowerN4 = new int[] {
            16842972,
            16843551,
            2130969266,
            2130969460,
            2130969891
    };

    /**
     * One id, 2130969378, which is also slot 1 of styleableIdsLowerC1.
     */
    public static final int[] styleableIdsLowerO4 = new int[] {
            2130969378
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerQ4 = new int[] {
            2130969411,
            2130969883
    };

    /**
     * Two upper-band ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerR4 = new int[] {
            2130969489,
            2130969495
    };

    /**
     * Twelve ids, positions 0 to 11. Three lower-band ids are followed by the run 2130969064 to
     * 2130969068 at slots 3 to 7.
     */
    public static final int[] styleableIdsLowerS4 = new int[] {
            16842948,
            16842987,
            16842993,
            2130969064,
            2130969065,
            2130969066,
            2130969067,
            2130969068,
            2130969226,
            2130969552,
            2130969649,
            2130969660
    };

    /**
     * A single upper-band id.
     */
    public static final int[] styleableIdsLowerT4 = new int[] {
            2130969179
    };

    /**
     * A single upper-band id.
     */
    public static final int[] styleableIdsLowerU4 = new int[] {
            2130968678
    };

    /**
     * Twelve ids, positions 0 to 11. It shares 16842804, 16843087, 16843088 and 2130969139 with
     * styleableIdsLowerX4, but not at the same slots.
     */
    public static final int[] styleableIdsLowerW4 = new int[] {
            16842804,
            16843087,
            16843088,
            2130968967,
            2130968969,
            2130969009,
            2130969118,
            2130969139,
            2130969469,
            2130969681,
            2130969682,
            2130969828
    };

    /**
     * 27 ids, positions 0 to 26: seven lower-band ids, then twenty upper-band ids ending at
     * 2130969892.
     */
    public static final int[] styleableIdsLowerX4 = new int[] {
            16842804,
            16842970,
            16843039,
            16843087,
            16843088,
            16843296,
            16843364,
            2130968628,
            2130968629,
            2130968641,
            2130968818,
            2130968880,
            2130968968,
            2130969124,
            2130969131,
            2130969139,
            2130969159,
            2130969223,
            2130969533,
            2130969534,
            2130969597,
            2130969598,
            2130969599,
            2130969688,
            2130969697,
            2130969881,
            2130969892
    };

    /**
     * Ten ids from 2130968909 to 2130968919. Only 2130968914 is absent, so slots 0 to 4 hold 909
     * to 913 and slots 5 to 9 hold 915 to 919.
     */
    public static final int[] styleableIdsLowerY4 = new int[] {
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968915,
            2130968916,
            2130968917,
            2130968918,
            2130968919
    };

    /**
     * Eleven upper-band ids, positions 0 to 10. Slots 0 to 6 hold the full run 2130968897 to
     * 2130968903.
     */
    public static final int[] styleableIdsJ4 = new int[] {
            2130968897,
            2130968898,
            2130968899,
            2130968900,
            2130968901,
            2130968902,
            2130968903,
            2130969609,
            2130969617,
            2130969681,
            2130969682
    };

    /**
     * Eight ids, positions 0 to 7. The first five equal the first five of styleableIdsF, and the
     * last two are the pair from styleableIdsD3.
     */
    public static final int[] styleableIdsK4 = new int[] {
            16843039,
            16843040,
            16843840,
            2130968659,
            2130968673,
            2130968908,
            2130969609,
            2130969617
    };

    /**
     * 23 ids, positions 0 to 22: five lower-band ids, then eighteen upper-band ids.
     */
    public static final int[] styleableIdsQ4 = new int[] {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969128,
            2130969129,
            2130969218,
            2130969219,
            2130969412,
            2130969807,
            2130969808,
            2130969812,
            2130969813,
            2130969814,
            2130969818,
            2130969819,
            2130969820,
            2130969824,
            2130969858,
            2130969859,
            2130969860,
            2130969865
    };

    /**
     * Three consecutive ids, 2130969646 to 2130969648.
     */
    public static final int[] styleableIdsR4 = new int[] {
            2130969646,
            2130969647,
            2130969648
    };

    /**
     * Ten ids, positions 0 to 9: one lower-band id, then nine upper-band ids ending with the
     * 2130969609 and 2130969617 pair.
     */
    public static final int[] styleableIdsS4 = new int[] {
            16843039,
            2130968612,
            2130968631,
            2130968656,
            2130968659,
            2130968660,
            2130969009,
            2130969396,
            2130969609,
            2130969617
    };

    /**
     * Five ids, positions 0 to 4: four lower-band ids, then 2130969521.
     */
    public static final int[] styleableIdsLowerD5 = new int[] {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969521
    };

    /**
     * Two ids. The second, 2130968888, also opens styleableIdsLowerD7.
     */
    public static final int[] styleableIdsLowerE5 = new int[] {
            16842960,
            2130968888
    };

    /**
     * Six ids, element for element the same as styleableIdsLowerH. It is still a distinct array,
     * so changing an entry in either leaves the other as it was.
     */
    public static final int[] styleableIdsLowerF5 = new int[] {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    /**
     * A single id, 16843161, which also appears at slot 1 of styleableIdsLowerI and slot 0 of
     * styleableIdsLowerJ.
     */
    public static final int[] styleableIdsLowerG5 = new int[] {
            16843161
    };

    /**
     * A single upper-band id.
     */
    public static final int[] styleableIdsLowerH5 = new int[] {
            2130968970
    };

    /**
     * 14 ids, positions 0 to 13: three lower-band ids, then eleven upper-band ids.
     */
    public static final int[] styleableIdsLowerI5 = new int[] {
            16843044,
            16843045,
            16843074,
            2130969631,
            2130969653,
            2130969699,
            2130969700,
            2130969702,
            2130969815,
            2130969816,
            2130969817,
            2130969857,
            2130969867,
            2130969868
    };

    /**
     * A single id, the second entry of styleableIdsA3.
     */
    public static final int[] styleableIdsLowerJ5 = new int[] {
            2130969882
    };

    /**
     * Three lower-band ids, positions 0 to 2.
     */
    public static final int[] styleableIdsLowerK5 = new int[] {
            16842754,
            16842994,
            16843087
    };

    /**
     * 27 ids covering 2130969703 to 2130969731, with 2130969725 and 2130969728 left out. Slot i
     * equals 2130969703 + i only for i up to 21; from slot 22 the values are shifted by the gaps.
     */
    public static final int[] styleableIdsLowerL5 = new int[] {
            2130969703,
            2130969704,
            2130969705,
            2130969706,
            2130969707,
            2130969708,
            2130969709,
            2130969710,
            2130969711,
            2130969712,
            2130969713,
            2130969714,
            2130969715,
            2130969716,
            2130969717,
            2130969718,
            2130969719,
            2130969720,
            2130969721,
            2130969722,
            2130969723,
            2130969724,
            2130969726,
            2130969727,
            2130969729,
            2130969730,
            2130969731
    };

    /**
     * 16 ids, positions 0 to 15. Twelve lower-band ids come first, then the same four upper-band
     * ids that end styleableIdsLowerR.
     */
    public static final int[] styleableIdsLowerM5 = new int[] {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969106,
            2130969115,
            2130969736,
            2130969793
    };

    /**
     * A single upper-band id.
     */
    public static final int[] styleableIdsA5 = new int[] {
            2130969788
    };

    /**
     * 72 ids, positions 0 to 71, which is exactly the range of the position constants declared
     * above. Seven lower-band ids are followed by many short upper-band runs, for example
     * 2130968696 to 2130968706 at slots 7 to 17.
     */
    public static final int[] styleableIdsC5 = new int[] {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968696,
            2130968697,
            2130968698,
            2130968699,
            2130968700,
            2130968701,
            2130968702,
            2130968703,
            2130968704,
            2130968705,
            2130968706,
            2130968920,
            2130968921,
            2130968922,
            2130968923,
            2130968924,
            2130968925,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019,
            2130969020,
            2130969021,
            2130969022,
            2130969027,
            2130969028,
            2130969029,
            2130969030,
            2130969031,
            2130969032,
            2130969034,
            2130969035,
            2130969038,
            2130969133,
            2130969134,
            2130969135,
            2130969136,
            2130969142,
            2130969143,
            2130969144,
            2130969145,
            2130969500,
            2130969501,
            2130969502,
            2130969503,
            2130969504,
            2130969514,
            2130969515,
            2130969516,
            2130969523,
            2130969524,
            2130969525,
            2130969609,
            2130969617,
            2130969662,
            2130969663,
            2130969664,
            2130969665,
            2130969666,
            2130969667,
            2130969668,
            2130969694,
            2130969695,
            2130969696
    };

    /**
     * Three ids, positions 0 to 2: 16842804 followed by the pair 2130969023 and 2130969024.
     */
    public static final int[] styleableIdsV6 = new int[] {
            16842804,
            2130969023,
            2130969024
    };

    /**
     * 30 ids, positions 0 to 29. The run 2130968891 to 2130968896 sits at slots 5 to 10 here but
     * at slots 3 to 8 of styleableIdsLowerA.
     */
    public static final int[] styleableIdsZ6 = new int[] {
            16842927,
            16843072,
            2130968715,
            2130968826,
            2130968827,
            2130968891,
            2130968892,
            2130968893,
            2130968894,
            2130968895,
            2130968896,
            2130969321,
            2130969323,
            2130969397,
            2130969405,
            2130969467,
            2130969468,
            2130969521,
            2130969689,
            2130969691,
            2130969692,
            2130969829,
            2130969833,
            2130969834,
            2130969835,
            2130969836,
            2130969837,
            2130969838,
            2130969840,
            2130969841
    };

    /**
     * Eight ids, positions 0 to 7. Seven lower-band ids are followed by 2130968659.
     */
    public static final int[] styleableIdsLowerA7 = new int[] {
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968659
    };

    /**
     * Twelve ids, positions 0 to 11. Slots 0 to 8 hold the run 16843552 to 16843560, followed by
     * 16843770, 16843840 and 2130969869.
     */
    public static final int[] styleableIdsLowerB7 = new int[] {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130969869
    };

    /**
     * Eleven ids, positions 0 to 10: one lower-band id, then ten upper-band ids.
     */
    public static final int[] styleableIdsLowerC7 = new int[] {
            16842960,
            2130968647,
            2130968884,
            2130968885,
            2130969004,
            2130969225,
            2130969457,
            2130969505,
            2130969661,
            2130969870,
            2130969872
    };

    /**
     * Five upper-band ids. 2130968888 at slot 0 is followed by the run 2130969547 to 2130969550.
     */
    public static final int[] styleableIdsLowerD7 = new int[] {
            2130968888,
            2130969547,
            2130969548,
            2130969549,
            2130969550
    };

    /**
     * Five ids, positions 0 to 4. Slot 0 holds 16842752, the smallest value anywhere in the class.
     */
    public static final int[] styleableIdsLowerE7 = new int[] {
            16842752,
            16842970,
            2130969491,
            2130969494,
            2130969805
    };

    /**
     * Three ids, positions 0 to 2: one lower-band id and the consecutive pair 2130968659 and
     * 2130968660.
     */
    public static final int[] styleableIdsLowerF7 = new int[] {
            16842964,
            2130968659,
            2130968660
    };

    /**
     * One id, 16842948, which is also the first entry of styleableIdsLowerK1, LowerL1, LowerN1, S1
     * and LowerS4.
     */
    public static final int[] styleableIdsLowerG7 = new int[] {
            16842948
    };

    /**
     * Three lower-band ids, positions 0 to 2, with the last two, 16842994 and 16842995,
     * consecutive.
     */
    public static final int[] styleableIdsLowerH7 = new int[] {
            16842960,
            16842994,
            16842995
    };
}
