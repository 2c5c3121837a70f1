/*
 * Supplies fixed integer tables for lookups made elsewhere. Each STYLEABLE_n array is a list of
 * ids, and each STYLEABLE_n_INDEX_i constant is a position inside the array whose number it
 * carries. The class runs no logic; it is abstract and every member is static, so values are read
 * through the class name. Name is the only tie between a position constant and its array, so a
 * constant stays right only while that array keeps the same order and length. Position constants
 * are compile-time ints that the compiler copies into reading code, while each array is one shared
 * object built when the class initializes.
 */
package app.resources;

/**
 * Attribute id arrays (STYLEABLE_n) and the positions of single attributes
 * within them (STYLEABLE_n_INDEX_i is position i in STYLEABLE_n).
 */
public abstract class ResourceIds {
    /**
     * Used with STYLEABLE_24, this selects the third entry, because Java arrays start at 0:
     * STYLEABLE_24[2] is 16843840. The constants are not grouped by array, and their order makes
     * no difference. Each is a constant expression that refers to no other field. Reading one is
     * inlined by the compiler and does not cause this class to initialize.
     */
    public static final int STYLEABLE_24_INDEX_2 = 2;
    /**
     * With STYLEABLE_29, which has 42 entries, position 26 yields 2130968787. Inserting an id
     * anywhere before that slot would make this constant pick the entry that used to sit at 25,
     * with no error raised. An edit to an array therefore has to be matched by shifting every
     * later position constant for that array.
     */
    public static final int STYLEABLE_29_INDEX_26 = 26;
    /**
     * STYLEABLE_34 has 24 entries, and this class defines a position constant for every one of
     * them, 0 through 23. At 17 the value read is 2130969586.
     */
    public static final int STYLEABLE_34_INDEX_17 = 17;
    /**
     * STYLEABLE_74[15] is 2130969113. The STYLEABLE_74 constants jump from 16 straight to 19
     * because positions 17 and 18 of that 22-entry array have no constant. Those two slots hold
     * 2130969504 and 2130969512, a pair that also goes unnamed in several other arrays below.
     */
    public static final int STYLEABLE_74_INDEX_15 = 15;
    /**
     * Position 1 of the 14-entry STYLEABLE_99, which reads 2130968966. Constants 0 through 13
     * together cover every slot of that array.
     */
    public static final int STYLEABLE_99_INDEX_1 = 1;
    /**
     * The last valid position of STYLEABLE_101, which holds 35 ids, so it reads 2130969802. A
     * value of 35 or more would throw ArrayIndexOutOfBoundsException on that array instead of
     * returning anything.
     */
    public static final int STYLEABLE_101_INDEX_34 = 34;
    /**
     * STYLEABLE_130[14] is 2130969700. Only some positions of that 16-entry array are named: 0
     * through 10, then 12 and 14. Positions 11, 13 and 15 are reachable only by a literal index.
     */
    public static final int STYLEABLE_130_INDEX_14 = 14;
    /**
     * STYLEABLE_132[48] is 2130969100. The number itself carries no link to its array. Passing
     * this 48 to STYLEABLE_29, which has only 42 entries, would throw
     * ArrayIndexOutOfBoundsException rather than return a related id.
     */
    public static final int STYLEABLE_132_INDEX_48 = 48;
    public static final int STYLEABLE_24_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_27 = 27;
    public static final int STYLEABLE_34_INDEX_18 = 18;
    public static final int STYLEABLE_74_INDEX_16 = 16;
    public static final int STYLEABLE_99_INDEX_2 = 2;
    /**
     * The first slot of STYLEABLE_116, value 2130968877. That array's constants cover 0 to 6 and
     * then 9 and 10. The unnamed slots 7 and 8 hold 2130969504 and 2130969512.
     */
    public static final int STYLEABLE_116_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_49 = 49;
    public static final int STYLEABLE_24_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_28 = 28;
    public static final int STYLEABLE_34_INDEX_19 = 19;
    /**
     * Has the same number as STYLEABLE_34_INDEX_19 but is unrelated to it. With STYLEABLE_74 it
     * reads 2130969588, while position 19 of STYLEABLE_34 reads 2130969780. Equal values across
     * different arrays are common here and mean nothing on their own.
     */
    public static final int STYLEABLE_74_INDEX_19 = 19;
    public static final int STYLEABLE_81_INDEX_0 = 0;
    public static final int STYLEABLE_99_INDEX_3 = 3;
    public static final int STYLEABLE_116_INDEX_1 = 1;
    public static final int STYLEABLE_131_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_50 = 50;
    public static final int STYLEABLE_24_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_29 = 29;
    public static final int STYLEABLE_34_INDEX_20 = 20;
    public static final int STYLEABLE_54_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_20 = 20;
    public static final int STYLEABLE_81_INDEX_1 = 1;
    public static final int STYLEABLE_99_INDEX_4 = 4;
    public static final int STYLEABLE_116_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_51 = 51;
    public static final int STYLEABLE_24_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_30 = 30;
    public static final int STYLEABLE_34_INDEX_21 = 21;
    public static final int STYLEABLE_54_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_21 = 21;
    public static final int STYLEABLE_81_INDEX_2 = 2;
    public static final int STYLEABLE_99_INDEX_5 = 5;
    public static final int STYLEABLE_116_INDEX_3 = 3;
    /**
     * Position 0 of STYLEABLE_132, which reads 16842766. This constant and STYLEABLE_132_INDEX_71
     * mark the two ends of that 72-entry array.
     */
    public static final int STYLEABLE_132_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_52 = 52;
    public static final int STYLEABLE_24_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_31 = 31;
    public static final int STYLEABLE_34_INDEX_22 = 22;
    public static final int STYLEABLE_54_INDEX_2 = 2;
    public static final int STYLEABLE_81_INDEX_3 = 3;
    public static final int STYLEABLE_99_INDEX_6 = 6;
    public static final int STYLEABLE_116_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_53 = 53;
    /**
     * STYLEABLE_20 holds 12 ids and has a constant for each position 0 through 11, so any entry
     * can be reached by name. Here STYLEABLE_20[0] is 2130968644.
     */
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_32 = 32;
    public static final int STYLEABLE_34_INDEX_23 = 23;
    public static final int STYLEABLE_75_INDEX_0 = 0;
    public static final int STYLEABLE_81_INDEX_4 = 4;
    public static final int STYLEABLE_99_INDEX_7 = 7;
    public static final int STYLEABLE_116_INDEX_5 = 5;
    /**
     * STYLEABLE_127 holds a single id, 2130969837, so 0 is its only valid position and any other
     * value throws when used on it.
     */
    public static final int STYLEABLE_127_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_54 = 54;
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_33 = 33;
    public static final int STYLEABLE_75_INDEX_1 = 1;
    public static final int STYLEABLE_99_INDEX_8 = 8;
    /**
     * STYLEABLE_107 is also one entry long, and this 0 reads 2130969300. The same id sits at index
     * 1 of STYLEABLE_33, so where an id is found depends on the array it is looked up in.
     */
    public static final int STYLEABLE_107_INDEX_0 = 0;
    public static final int STYLEABLE_116_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_55 = 55;
    public static final int STYLEABLE_20_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_10 = 10;
    public static final int STYLEABLE_29_INDEX_34 = 34;
    public static final int STYLEABLE_35_INDEX_0 = 0;
    public static final int STYLEABLE_75_INDEX_2 = 2;
    /**
     * STYLEABLE_82 holds 2130968713 and 2130969837, the ids found at positions 5 and 10 of
     * STYLEABLE_79. This constant reads the first of the pair.
     */
    public static final int STYLEABLE_82_INDEX_0 = 0;
    public static final int STYLEABLE_99_INDEX_9 = 9;
    public static final int STYLEABLE_116_INDEX_9 = 9;
    public static final int STYLEABLE_128_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_56 = 56;
    public static final int STYLEABLE_20_INDEX_3 = 3;
    public static final int STYLEABLE_24_INDEX_11 = 11;
    public static final int STYLEABLE_29_INDEX_35 = 35;
    public static final int STYLEABLE_35_INDEX_1 = 1;
    public static final int STYLEABLE_75_INDEX_3 = 3;
    public static final int STYLEABLE_82_INDEX_1 = 1;
    public static final int STYLEABLE_99_INDEX_10 = 10;
    /**
     * STYLEABLE_108 has two entries, and this constant and STYLEABLE_108_INDEX_1 name both of
     * them. Here 0 reads 2130969352.
     */
    public static final int STYLEABLE_108_INDEX_0 = 0;
    public static final int STYLEABLE_116_INDEX_10 = 10;
    public static final int STYLEABLE_128_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_57 = 57;
    public static final int STYLEABLE_20_INDEX_4 = 4;
    public static final int STYLEABLE_24_INDEX_12 = 12;
    public static final int STYLEABLE_29_INDEX_36 = 36;
    public static final int STYLEABLE_99_INDEX_11 = 11;
    public static final int STYLEABLE_108_INDEX_1 = 1;
    public static final int STYLEABLE_128_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_58 = 58;
    public static final int STYLEABLE_20_INDEX_5 = 5;
    public static final int STYLEABLE_24_INDEX_13 = 13;
    public static final int STYLEABLE_29_INDEX_37 = 37;
    /**
     * STYLEABLE_76 has 10 entries, and its constants name positions 1 to 4 and 6 to 9. Index 0
     * (16843277) and index 5 (2130969408) have no constant. Position 1 reads 2130968918.
     */
    public static final int STYLEABLE_76_INDEX_1 = 1;
    public static final int STYLEABLE_83_INDEX_0 = 0;
    public static final int STYLEABLE_99_INDEX_12 = 12;
    /**
     * STYLEABLE_117 begins with the same five ids as STYLEABLE_24, so this constant and
     * STYLEABLE_24_INDEX_2 both read 16843840. Only positions 2 through 6 of the 8-entry
     * STYLEABLE_117 are named.
     */
    public static final int STYLEABLE_117_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_59 = 59;
    public static final int STYLEABLE_20_INDEX_6 = 6;
    public static final int STYLEABLE_24_INDEX_14 = 14;
    /**
     * STYLEABLE_29[39] is 2130969525. STYLEABLE_29 has no constant for position 38, which holds
     * 2130969512, or for position 2, which holds 16842904. The named run skips both.
     */
    public static final int STYLEABLE_29_INDEX_39 = 39;
    /**
     * STYLEABLE_60 repeats positions 14 to 20 of STYLEABLE_24 in the same order. This position 3
     * therefore reads 2130969420, the same id as STYLEABLE_24[17]. Only positions 3, 4 and 5 of
     * STYLEABLE_60 have constants.
     */
    public static final int STYLEABLE_60_INDEX_3 = 3;
    public static final int STYLEABLE_76_INDEX_2 = 2;
    public static final int STYLEABLE_83_INDEX_1 = 1;
    public static final int STYLEABLE_99_INDEX_13 = 13;
    public static final int STYLEABLE_117_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_8 = 8;
    /**
     * STYLEABLE_132[62] is 2130969568. The named positions of that array jump from 59 to 62, and
     * the two skipped slots hold 2130969504 and 2130969512.
     */
    public static final int STYLEABLE_132_INDEX_62 = 62;
    public static final int STYLEABLE_20_INDEX_7 = 7;
    public static final int STYLEABLE_24_INDEX_15 = 15;
    public static final int STYLEABLE_29_INDEX_40 = 40;
    public static final int STYLEABLE_60_INDEX_4 = 4;
    public static final int STYLEABLE_76_INDEX_3 = 3;
    public static final int STYLEABLE_117_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_63 = 63;
    public static final int STYLEABLE_20_INDEX_8 = 8;
    public static final int STYLEABLE_24_INDEX_16 = 16;
    public static final int STYLEABLE_29_INDEX_41 = 41;
    public static final int STYLEABLE_60_INDEX_5 = 5;
    public static final int STYLEABLE_76_INDEX_4 = 4;
    /**
     * STYLEABLE_84 has six entries, all named by constants 0 to 5. Here position 0 reads
     * 2130969759.
     */
    public static final int STYLEABLE_84_INDEX_0 = 0;
    public static final int STYLEABLE_100_INDEX_0 = 0;
    public static final int STYLEABLE_111_INDEX_0 = 0;
    public static final int STYLEABLE_117_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_64 = 64;
    public static final int STYLEABLE_20_INDEX_9 = 9;
    public static final int STYLEABLE_24_INDEX_17 = 17;
    public static final int STYLEABLE_76_INDEX_6 = 6;
    public static final int STYLEABLE_84_INDEX_1 = 1;
    public static final int STYLEABLE_100_INDEX_1 = 1;
    public static final int STYLEABLE_117_INDEX_6 = 6;
    public static final int STYLEABLE_129_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_11 = 11;
    public static final int STYLEABLE_132_INDEX_65 = 65;
    public static final int STYLEABLE_20_INDEX_10 = 10;
    public static final int STYLEABLE_24_INDEX_18 = 18;
    /**
     * STYLEABLE_30 has seven entries, all named by constants 0 through 6. Position 0 reads
     * 2130968739.
     */
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_76_INDEX_7 = 7;
    public static final int STYLEABLE_84_INDEX_2 = 2;
    public static final int STYLEABLE_100_INDEX_2 = 2;
    public static final int STYLEABLE_112_INDEX_0 = 0;
    public static final int STYLEABLE_129_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_66 = 66;
    public static final int STYLEABLE_20_INDEX_11 = 11;
    public static final int STYLEABLE_24_INDEX_19 = 19;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_76_INDEX_8 = 8;
    public static final int STYLEABLE_84_INDEX_3 = 3;
    public static final int STYLEABLE_100_INDEX_3 = 3;
    /**
     * STYLEABLE_118 has 23 entries, and its constants name 0 and 2 through 22. Position 1, which
     * holds 16842788, has none. Position 0 reads 16842766, the same id that opens STYLEABLE_132
     * and STYLEABLE_49.
     */
    public static final int STYLEABLE_118_INDEX_0 = 0;
    public static final int STYLEABLE_129_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_67 = 67;
    public static final int STYLEABLE_24_INDEX_20 = 20;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_76_INDEX_9 = 9;
    public static final int STYLEABLE_84_INDEX_4 = 4;
    public static final int STYLEABLE_100_INDEX_4 = 4;
    public static final int STYLEABLE_113_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_2 = 2;
    public static final int STYLEABLE_129_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_68 = 68;
    /**
     * STYLEABLE_21 is named from position 1 to 8. Its first entry, 16843065, has no constant, and
     * this one reads 2130969092.
     */
    public static final int STYLEABLE_21_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_21 = 21;
    public static final int STYLEABLE_30_INDEX_3 = 3;
    public static final int STYLEABLE_84_INDEX_5 = 5;
    public static final int STYLEABLE_113_INDEX_1 = 1;
    public static final int STYLEABLE_118_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_69 = 69;
    public static final int STYLEABLE_21_INDEX_2 = 2;
    /**
     * STYLEABLE_24[23] is 2130969516, the last of its 24 ids. The skipped position 22 holds
     * 2130969512. Any id appended after this one would need a new constant of 24.
     */
    public static final int STYLEABLE_24_INDEX_23 = 23;
    public static final int STYLEABLE_30_INDEX_4 = 4;
    public static final int STYLEABLE_77_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_0 = 0;
    public static final int STYLEABLE_113_INDEX_2 = 2;
    public static final int STYLEABLE_118_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_70 = 70;
    public static final int STYLEABLE_21_INDEX_3 = 3;
    public static final int STYLEABLE_30_INDEX_5 = 5;
    public static final int STYLEABLE_77_INDEX_1 = 1;
    public static final int STYLEABLE_85_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_1 = 1;
    public static final int STYLEABLE_113_INDEX_3 = 3;
    public static final int STYLEABLE_118_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_71 = 71;
    public static final int STYLEABLE_21_INDEX_4 = 4;
    public static final int STYLEABLE_30_INDEX_6 = 6;
    /**
     * STYLEABLE_47[0] is 2130968796. Position 1 of that array has no constant, and it holds
     * 2130968966, the single id that makes up all of STYLEABLE_46.
     */
    public static final int STYLEABLE_47_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_2 = 2;
    public static final int STYLEABLE_85_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_2 = 2;
    public static final int STYLEABLE_113_INDEX_4 = 4;
    public static final int STYLEABLE_118_INDEX_6 = 6;
    public static final int STYLEABLE_129_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_18 = 18;
    public static final int STYLEABLE_21_INDEX_5 = 5;
    public static final int STYLEABLE_47_INDEX_2 = 2;
    public static final int STYLEABLE_77_INDEX_3 = 3;
    public static final int STYLEABLE_85_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_3 = 3;
    public static final int STYLEABLE_113_INDEX_5 = 5;
    public static final int STYLEABLE_118_INDEX_7 = 7;
    public static final int STYLEABLE_129_INDEX_11 = 11;
    public static final int STYLEABLE_132_INDEX_19 = 19;
    public static final int STYLEABLE_133_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_6 = 6;
    /**
     * STYLEABLE_27 has 13 entries, and this is the only position constant defined for it. It reads
     * 2130968726.
     */
    public static final int STYLEABLE_27_INDEX_3 = 3;
    public static final int STYLEABLE_31_INDEX_0 = 0;
    public static final int STYLEABLE_47_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_4 = 4;
    public static final int STYLEABLE_113_INDEX_6 = 6;
    public static final int STYLEABLE_118_INDEX_8 = 8;
    public static final int STYLEABLE_129_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_20 = 20;
    public static final int STYLEABLE_133_INDEX_1 = 1;
    public static final int STYLEABLE_21_INDEX_7 = 7;
    public static final int STYLEABLE_31_INDEX_1 = 1;
    public static final int STYLEABLE_47_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_1 = 1;
    public static final int STYLEABLE_77_INDEX_5 = 5;
    public static final int STYLEABLE_86_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_5 = 5;
    public static final int STYLEABLE_113_INDEX_7 = 7;
    public static final int STYLEABLE_118_INDEX_9 = 9;
    public static final int STYLEABLE_129_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_21 = 21;
    public static final int STYLEABLE_133_INDEX_2 = 2;
    public static final int STYLEABLE_21_INDEX_8 = 8;
    public static final int STYLEABLE_31_INDEX_2 = 2;
    public static final int STYLEABLE_47_INDEX_5 = 5;
    public static final int STYLEABLE_77_INDEX_6 = 6;
    public static final int STYLEABLE_86_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_6 = 6;
    public static final int STYLEABLE_113_INDEX_8 = 8;
    public static final int STYLEABLE_118_INDEX_10 = 10;
    public static final int STYLEABLE_129_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_22 = 22;
    /**
     * STYLEABLE_29[0] is 16842804. That id also opens STYLEABLE_17, STYLEABLE_18, STYLEABLE_86,
     * STYLEABLE_113, STYLEABLE_114, STYLEABLE_133 and STYLEABLE_135. In each of those arrays it is
     * found at position 0.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_47_INDEX_6 = 6;
    public static final int STYLEABLE_77_INDEX_7 = 7;
    public static final int STYLEABLE_86_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_7 = 7;
    public static final int STYLEABLE_113_INDEX_9 = 9;
    public static final int STYLEABLE_118_INDEX_11 = 11;
    public static final int STYLEABLE_129_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_23 = 23;
    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_8 = 8;
    public static final int STYLEABLE_101_INDEX_8 = 8;
    public static final int STYLEABLE_113_INDEX_10 = 10;
    public static final int STYLEABLE_118_INDEX_12 = 12;
    public static final int STYLEABLE_129_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_24 = 24;
    /**
     * STYLEABLE_135 has eight entries, all named by constants 0 to 7. Position 0 reads 16842804.
     */
    public static final int STYLEABLE_135_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_3 = 3;
    public static final int STYLEABLE_32_INDEX_1 = 1;
    public static final int STYLEABLE_48_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_9 = 9;
    public static final int STYLEABLE_101_INDEX_9 = 9;
    public static final int STYLEABLE_113_INDEX_11 = 11;
    public static final int STYLEABLE_118_INDEX_13 = 13;
    public static final int STYLEABLE_129_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_25 = 25;
    public static final int STYLEABLE_135_INDEX_1 = 1;
    public static final int STYLEABLE_22_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_4 = 4;
    public static final int STYLEABLE_48_INDEX_1 = 1;
    public static final int STYLEABLE_73_INDEX_0 = 0;
    public static final int STYLEABLE_88_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_10 = 10;
    public static final int STYLEABLE_118_INDEX_14 = 14;
    public static final int STYLEABLE_129_INDEX_18 = 18;
    public static final int STYLEABLE_132_INDEX_26 = 26;
    public static final int STYLEABLE_135_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_73_INDEX_1 = 1;
    public static final int STYLEABLE_78_INDEX_0 = 0;
    public static final int STYLEABLE_88_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_11 = 11;
    /**
     * STYLEABLE_114 holds 27 ids, but only positions 0, 3, 4, 7, 8, 9, 14, 15, 22 and 25 have
     * constants. Position 0 reads 16842804.
     */
    public static final int STYLEABLE_114_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_15 = 15;
    public static final int STYLEABLE_129_INDEX_19 = 19;
    public static final int STYLEABLE_132_INDEX_27 = 27;
    public static final int STYLEABLE_135_INDEX_3 = 3;
    public static final int STYLEABLE_22_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_0 = 0;
    public static final int STYLEABLE_73_INDEX_2 = 2;
    public static final int STYLEABLE_78_INDEX_1 = 1;
    public static final int STYLEABLE_88_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_12 = 12;
    public static final int STYLEABLE_114_INDEX_3 = 3;
    public static final int STYLEABLE_118_INDEX_16 = 16;
    public static final int STYLEABLE_129_INDEX_20 = 20;
    public static final int STYLEABLE_132_INDEX_28 = 28;
    public static final int STYLEABLE_135_INDEX_4 = 4;
    public static final int STYLEABLE_22_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_7 = 7;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    public static final int STYLEABLE_49_INDEX_1 = 1;
    public static final int STYLEABLE_73_INDEX_3 = 3;
    public static final int STYLEABLE_78_INDEX_2 = 2;
    public static final int STYLEABLE_88_INDEX_3 = 3;
    public static final int STYLEABLE_101_INDEX_13 = 13;
    public static final int STYLEABLE_114_INDEX_4 = 4;
    public static final int STYLEABLE_118_INDEX_17 = 17;
    public static final int STYLEABLE_129_INDEX_21 = 21;
    public static final int STYLEABLE_132_INDEX_29 = 29;
    public static final int STYLEABLE_135_INDEX_5 = 5;
    public static final int STYLEABLE_22_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_8 = 8;
    public static final int STYLEABLE_49_INDEX_2 = 2;
    public static final int STYLEABLE_73_INDEX_4 = 4;
    public static final int STYLEABLE_78_INDEX_3 = 3;
    public static final int STYLEABLE_88_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_14 = 14;
    public static final int STYLEABLE_114_INDEX_7 = 7;
    public static final int STYLEABLE_118_INDEX_18 = 18;
    public static final int STYLEABLE_129_INDEX_22 = 22;
    public static final int STYLEABLE_132_INDEX_30 = 30;
    public static final int STYLEABLE_135_INDEX_6 = 6;
    public static final int STYLEABLE_22_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_9 = 9;
    public static final int STYLEABLE_34_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_3 = 3;
    public static final int STYLEABLE_73_INDEX_5 = 5;
    public static final int STYLEABLE_78_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_15 = 15;
    public static final int STYLEABLE_114_INDEX_8 = 8;
    public static final int STYLEABLE_118_INDEX_19 = 19;
    public static final int STYLEABLE_129_INDEX_23 = 23;
    public static final int STYLEABLE_132_INDEX_31 = 31;
    public static final int STYLEABLE_135_INDEX_7 = 7;
    public static final int STYLEABLE_22_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_10 = 10;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_4 = 4;
    public static final int STYLEABLE_78_INDEX_5 = 5;
    public static final int STYLEABLE_101_INDEX_16 = 16;
    public static final int STYLEABLE_114_INDEX_9 = 9;
    public static final int STYLEABLE_118_INDEX_20 = 20;
    public static final int STYLEABLE_129_INDEX_24 = 24;
    public static final int STYLEABLE_132_INDEX_32 = 32;
    /**
     * STYLEABLE_11 has nine entries, and constants 0 to 8 name every one. Position 0 reads
     * 16842964.
     */
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_11 = 11;
    public static final int STYLEABLE_34_INDEX_2 = 2;
    public static final int STYLEABLE_49_INDEX_5 = 5;
    public static final int STYLEABLE_74_INDEX_0 = 0;
    public static final int STYLEABLE_78_INDEX_6 = 6;
    public static final int STYLEABLE_101_INDEX_17 = 17;
    public static final int STYLEABLE_114_INDEX_14 = 14;
    public static final int STYLEABLE_118_INDEX_21 = 21;
    public static final int STYLEABLE_129_INDEX_25 = 25;
    public static final int STYLEABLE_132_INDEX_33 = 33;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_22_INDEX_10 = 10;
    public static final int STYLEABLE_29_INDEX_12 = 12;
    public static final int STYLEABLE_34_INDEX_3 = 3;
    public static final int STYLEABLE_49_INDEX_6 = 6;
    public static final int STYLEABLE_74_INDEX_1 = 1;
    public static final int STYLEABLE_78_INDEX_7 = 7;
    public static final int STYLEABLE_101_INDEX_18 = 18;
    public static final int STYLEABLE_114_INDEX_15 = 15;
    public static final int STYLEABLE_118_INDEX_22 = 22;
    public static final int STYLEABLE_129_INDEX_26 = 26;
    public static final int STYLEABLE_132_INDEX_34 = 34;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_11 = 11;
    public static final int STYLEABLE_29_INDEX_13 = 13;
    public static final int STYLEABLE_34_INDEX_4 = 4;
    public static final int STYLEABLE_49_INDEX_7 = 7;
    public static final int STYLEABLE_74_INDEX_2 = 2;
    /**
     * STYLEABLE_78[11] is 2130969588. The named positions jump from 7 to 11, leaving 8, 9 and 10
     * unnamed. Those slots hold 2130969504, 2130969512 and 2130969578.
     */
    public static final int STYLEABLE_78_INDEX_11 = 11;
    public static final int STYLEABLE_101_INDEX_19 = 19;
    public static final int STYLEABLE_114_INDEX_22 = 22;
    public static final int STYLEABLE_132_INDEX_35 = 35;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_22_INDEX_12 = 12;
    public static final int STYLEABLE_29_INDEX_14 = 14;
    public static final int STYLEABLE_34_INDEX_5 = 5;
    public static final int STYLEABLE_49_INDEX_8 = 8;
    public static final int STYLEABLE_74_INDEX_3 = 3;
    public static final int STYLEABLE_78_INDEX_12 = 12;
    public static final int STYLEABLE_101_INDEX_20 = 20;
    public static final int STYLEABLE_114_INDEX_25 = 25;
    /**
     * STYLEABLE_130[0] is 16842901. The same id is at position 1 of STYLEABLE_29, which shows
     * again that an id's position differs from array to array.
     */
    public static final int STYLEABLE_130_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_36 = 36;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    public static final int STYLEABLE_22_INDEX_13 = 13;
    public static final int STYLEABLE_29_INDEX_15 = 15;
    public static final int STYLEABLE_34_INDEX_6 = 6;
    public static final int STYLEABLE_49_INDEX_9 = 9;
    public static final int STYLEABLE_74_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_21 = 21;
    /**
     * STYLEABLE_120 has ten entries, all named by 0 to 9. Unlike several arrays here, it names the
     * slots holding 2130969504 and 2130969512, at 8 and 9.
     */
    public static final int STYLEABLE_120_INDEX_0 = 0;
    public static final int STYLEABLE_130_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_37 = 37;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_22_INDEX_14 = 14;
    public static final int STYLEABLE_29_INDEX_16 = 16;
    public static final int STYLEABLE_34_INDEX_7 = 7;
    public static final int STYLEABLE_49_INDEX_10 = 10;
    public static final int STYLEABLE_74_INDEX_5 = 5;
    /**
     * STYLEABLE_79 has 11 entries. Every position except 5 has a constant. Position 0 reads
     * 16843015, which also opens STYLEABLE_37.
     */
    public static final int STYLEABLE_79_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_22 = 22;
    public static final int STYLEABLE_115_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_1 = 1;
    public static final int STYLEABLE_130_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_38 = 38;
    public static final int STYLEABLE_11_INDEX_6 = 6;
    public static final int STYLEABLE_22_INDEX_15 = 15;
    public static final int STYLEABLE_29_INDEX_17 = 17;
    public static final int STYLEABLE_34_INDEX_8 = 8;
    public static final int STYLEABLE_49_INDEX_11 = 11;
    public static final int STYLEABLE_74_INDEX_6 = 6;
    public static final int STYLEABLE_79_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_23 = 23;
    public static final int STYLEABLE_115_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_2 = 2;
    public static final int STYLEABLE_130_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_39 = 39;
    public static final int STYLEABLE_11_INDEX_7 = 7;
    public static final int STYLEABLE_22_INDEX_16 = 16;
    public static final int STYLEABLE_29_INDEX_18 = 18;
    public static final int STYLEABLE_34_INDEX_9 = 9;
    public static final int STYLEABLE_49_INDEX_12 = 12;
    public static final int STYLEABLE_74_INDEX_7 = 7;
    public static final int STYLEABLE_79_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_24 = 24;
    public static final int STYLEABLE_115_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_3 = 3;
    public static final int STYLEABLE_130_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_40 = 40;
    public static final int STYLEABLE_11_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_19 = 19;
    public static final int STYLEABLE_34_INDEX_10 = 10;
    /**
     * STYLEABLE_49[15] is 2130969525. Positions 13 and 14 have no constant, and they hold
     * 2130969504 and 2130969512.
     */
    public static final int STYLEABLE_49_INDEX_15 = 15;
    public static final int STYLEABLE_74_INDEX_8 = 8;
    public static final int STYLEABLE_79_INDEX_3 = 3;
    public static final int STYLEABLE_98_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_25 = 25;
    public static final int STYLEABLE_115_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_4 = 4;
    public static final int STYLEABLE_130_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_41 = 41;
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_20 = 20;
    public static final int STYLEABLE_34_INDEX_11 = 11;
    public static final int STYLEABLE_49_INDEX_16 = 16;
    public static final int STYLEABLE_74_INDEX_9 = 9;
    public static final int STYLEABLE_79_INDEX_4 = 4;
    public static final int STYLEABLE_98_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_26 = 26;
    public static final int STYLEABLE_115_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_5 = 5;
    public static final int STYLEABLE_130_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_42 = 42;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_21 = 21;
    public static final int STYLEABLE_34_INDEX_12 = 12;
    public static final int STYLEABLE_74_INDEX_10 = 10;
    /**
     * STYLEABLE_79[6] is 2130968732. The unnamed position 5 just before it holds 2130968713, the
     * id that also opens STYLEABLE_82.
     */
    public static final int STYLEABLE_79_INDEX_6 = 6;
    public static final int STYLEABLE_98_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_27 = 27;
    public static final int STYLEABLE_115_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_6 = 6;
    public static final int STYLEABLE_130_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_43 = 43;
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_22 = 22;
    public static final int STYLEABLE_34_INDEX_13 = 13;
    /**
     * STYLEABLE_50 holds only 2130968664, which is also STYLEABLE_48[0]. Here 0 is the only valid
     * position.
     */
    public static final int STYLEABLE_50_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_11 = 11;
    public static final int STYLEABLE_79_INDEX_7 = 7;
    public static final int STYLEABLE_98_INDEX_3 = 3;
    /**
     * STYLEABLE_101[30] is 2130969591. Positions 28 and 29 have no constant, and they hold
     * 2130969504 and 2130969512.
     */
    public static final int STYLEABLE_101_INDEX_30 = 30;
    public static final int STYLEABLE_115_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_7 = 7;
    public static final int STYLEABLE_130_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_44 = 44;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_23 = 23;
    public static final int STYLEABLE_34_INDEX_14 = 14;
    public static final int STYLEABLE_74_INDEX_12 = 12;
    public static final int STYLEABLE_79_INDEX_8 = 8;
    public static final int STYLEABLE_98_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_31 = 31;
    public static final int STYLEABLE_115_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_8 = 8;
    public static final int STYLEABLE_130_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_45 = 45;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_24 = 24;
    public static final int STYLEABLE_34_INDEX_15 = 15;
    public static final int STYLEABLE_51_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_13 = 13;
    public static final int STYLEABLE_79_INDEX_9 = 9;
    public static final int STYLEABLE_101_INDEX_32 = 32;
    public static final int STYLEABLE_115_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_9 = 9;
    public static final int STYLEABLE_130_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_46 = 46;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_25 = 25;
    public static final int STYLEABLE_34_INDEX_16 = 16;
    public static final int STYLEABLE_51_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_14 = 14;
    public static final int STYLEABLE_79_INDEX_10 = 10;
    /**
     * STYLEABLE_99[0] is 2130968652. That id is also at position 3 of STYLEABLE_24 and at position
     * 1 of STYLEABLE_49.
     */
    public static final int STYLEABLE_99_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_33 = 33;
    public static final int STYLEABLE_115_INDEX_9 = 9;
    public static final int STYLEABLE_130_INDEX_12 = 12;
    /**
     * The last position constant before the arrays. STYLEABLE_132[47] is 2130969099. With it, the
     * STYLEABLE_132 constants cover positions 0 to 59 and 62 to 71.
     */
    public static final int STYLEABLE_132_INDEX_47 = 47;
    /**
     * Has 29 ids in ascending order, and no position constant in this class names STYLEABLE_1. The
     * final keyword fixes only the array reference. An element written through it would be seen by
     * every reader of the field. The array is built when the class initializes.
     */
    public static final int[] STYLEABLE_1 = {
            2130968643, 2130968650, 2130968651, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875,
            2130968876, 2130968915, 2130968933, 2130968934, 2130968966, 2130969087, 2130969095, 2130969101,
            2130969102, 2130969106, 2130969119, 2130969141, 2130969263, 2130969403, 2130969449, 2130969456,
            2130969457, 2130969596, 2130969600, 2130969778, 2130969792
    };
    /**
     * A single id, 16842931. The same value is at position 0 of STYLEABLE_43, STYLEABLE_68 and
     * STYLEABLE_101.
     */
    public static final int[] STYLEABLE_2 = {
            16842931
    };
    public static final int[] STYLEABLE_3 = {
            16843071
    };
    /**
     * Has length 0. Any index read from it throws ArrayIndexOutOfBoundsException, and a loop over
     * it runs zero times. No position constant refers to it.
     */
    public static final int[] STYLEABLE_4 = {
    };
    public static final int[] STYLEABLE_5 = {
            2130968643, 2130968650, 2130968793, 2130969087, 2130969600, 2130969792
    };
    public static final int[] STYLEABLE_6 = {
            2130968997, 2130969125
    };
    public static final int[] STYLEABLE_7 = {
            16842994, 2130968706, 2130968709, 2130969251, 2130969252, 2130969399, 2130969529, 2130969537
    };
    /**
     * Holds the same six ids in the same order as STYLEABLE_123. The two initializers still create
     * two distinct arrays, so == between them is false while Arrays.equals returns true.
     */
    public static final int[] STYLEABLE_8 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * Its second entry, 16843161, is also the first entry of STYLEABLE_10 and the only entry of
     * STYLEABLE_124.
     */
    public static final int[] STYLEABLE_9 = {
            16842960, 16843161
    };
    public static final int[] STYLEABLE_10 = {
            16843161, 16843849, 16843850, 16843851
    };
    /**
     * Has nine ids, and STYLEABLE_11_INDEX_0 through STYLEABLE_11_INDEX_8 name every one. An edit
     * here has to be matched in all nine constants above.
     */
    public static final int[] STYLEABLE_11 = {
            16842964, 16843919, 16844096, 2130968966, 2130968998, 2130969240, 2130969241, 2130969242,
            2130969585
    };
    public static final int[] STYLEABLE_12 = {
            2130969576, 2130969577, 2130969581, 2130969582
    };
    public static final int[] STYLEABLE_13 = {
            2130969237, 2130969238, 2130969239
    };
    /**
     * Also has length 0. Every index throws on it, and iterating over it does nothing.
     */
    public static final int[] STYLEABLE_14 = {
    };
    public static final int[] STYLEABLE_15 = {
            16843033, 2130969565, 2130969775, 2130969776
    };
    public static final int[] STYLEABLE_16 = {
            16843074, 2130969771, 2130969772, 2130969773
    };
    public static final int[] STYLEABLE_17 = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static final int[] STYLEABLE_18 = {
            16842804, 2130968637, 2130968638, 2130968639, 2130968640, 2130968641, 2130968947, 2130968948,
            2130968949, 2130968950, 2130968952, 2130968953, 2130968954, 2130968955, 2130968970, 2130969030,
            2130969066, 2130969075, 2130969168, 2130969244, 2130969700, 2130969751
    };
    /**
     * A long table of ascending ids with no position constants, so any entry can only be reached
     * through a literal index or a search. Inserting an entry shifts every later position.
     */
    public static final int[] STYLEABLE_19 = {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968633,
            2130968679, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968711, 2130968712,
            2130968737, 2130968748, 2130968806, 2130968807, 2130968808, 2130968810, 2130968811, 2130968812,
            2130968813, 2130968832, 2130968834, 2130968845, 2130968886, 2130968930, 2130968931, 2130968932,
            2130968936, 2130968941, 2130968959, 2130968960, 2130968963, 2130968964, 2130968965, 2130969101,
            2130969117, 2130969247, 2130969248, 2130969249, 2130969250, 2130969253, 2130969254, 2130969255,
            2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969427, 2130969428,
            2130969429, 2130969448, 2130969450, 2130969461, 2130969464, 2130969465, 2130969466, 2130969489,
            2130969496, 2130969498, 2130969499, 2130969562, 2130969563, 2130969665, 2130969723, 2130969725,
            2130969726, 2130969727, 2130969729, 2130969730, 2130969731, 2130969732, 2130969738, 2130969740,
            2130969795, 2130969796, 2130969798, 2130969799, 2130969842, 2130969851, 2130969852, 2130969853,
            2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860
    };
    public static final int[] STYLEABLE_20 = {
            2130968644, 2130968654, 2130968655, 2130968657, 2130968658, 2130968659, 2130969103, 2130969104,
            2130969320, 2130969409, 2130969840, 2130969841
    };
    public static final int[] STYLEABLE_21 = {
            16843065, 2130969092, 2130969120, 2130969351, 2130969517, 2130969520, 2130969807, 2130969810,
            2130969815
    };
    public static final int[] STYLEABLE_22 = {
            2130968613, 2130968652, 2130968966, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
            2130969021, 2130969022, 2130969096, 2130969348, 2130969402, 2130969420, 2130969422, 2130969423,
            2130969472
    };
    public static final int[] STYLEABLE_23 = {
            16843072, 2130968863, 2130969135
    };
    /**
     * Has 24 ids. It is named at 0 to 21 and at 23, and position 22 is left out. Entries 14 to 20
     * reappear, in order, as the whole of STYLEABLE_60.
     */
    public static final int[] STYLEABLE_24 = {
            16843039, 16843040, 16843840, 2130968652, 2130968666, 2130968667, 2130968668, 2130968669,
            2130968670, 2130968672, 2130968673, 2130968674, 2130968675, 2130969082, 2130969269, 2130969270,
            2130969271, 2130969420, 2130969422, 2130969423, 2130969426, 2130969504, 2130969512, 2130969516
    };
    public static final int[] STYLEABLE_25 = {
            2130968618
    };
    public static final int[] STYLEABLE_26 = {
            2130969460, 2130969515
    };
    public static final int[] STYLEABLE_27 = {
            16843071, 16843072, 2130968724, 2130968725, 2130968726, 2130968728, 2130968729, 2130968730,
            2130968877, 2130968878, 2130968880, 2130968881, 2130968883
    };
    public static final int[] STYLEABLE_28 = {
            16843016, 2130968734, 2130968735, 2130968736
    };
    /**
     * Has 42 ids: seven values beginning 1684 followed by 35 beginning 2130. The constants for it
     * name every position except 2 and 38.
     */
    public static final int[] STYLEABLE_29 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968740, 2130968741,
            2130968745, 2130968746, 2130968749, 2130968750, 2130968751, 2130968753, 2130968754, 2130968755,
            2130968756, 2130968757, 2130968758, 2130968759, 2130968764, 2130968765, 2130968766, 2130968768,
            2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968982,
            2130969093, 2130969107, 2130969111, 2130969474, 2130969504, 2130969512, 2130969525, 2130969742,
            2130969754
    };
    public static final int[] STYLEABLE_30 = {
            2130968739, 2130968760, 2130968761, 2130968762, 2130969502, 2130969538, 2130969539
    };
    public static final int[] STYLEABLE_31 = {
            2130969121, 2130969123, 2130969124
    };
    public static final int[] STYLEABLE_32 = {
            2130968782, 2130968785
    };
    public static final int[] STYLEABLE_33 = {
            2130968783, 2130969300, 2130969503
    };
    /**
     * Has 24 ids, named without gaps by STYLEABLE_34_INDEX_0 through STYLEABLE_34_INDEX_23.
     */
    public static final int[] STYLEABLE_34 = {
            2130968797, 2130968798, 2130968799, 2130968884, 2130969000, 2130969001, 2130969002, 2130969003,
            2130969004, 2130969005, 2130969006, 2130969007, 2130969015, 2130969077, 2130969323, 2130969483,
            2130969485, 2130969586, 2130969778, 2130969780, 2130969781, 2130969788, 2130969791, 2130969794
    };
    public static final int[] STYLEABLE_35 = {
            2130969181, 2130969182
    };
    public static final int[] STYLEABLE_36 = {
            16843173, 16843551, 16844359, 2130968619, 2130969164
    };
    public static final int[] STYLEABLE_37 = {
            16843015, 2130968703, 2130968713, 2130968714
    };
    /**
     * A long ascending table with no position constants. It shares a large run of consecutive ids
     * with STYLEABLE_39, STYLEABLE_41 and STYLEABLE_66, but each of those places the run at
     * different offsets.
     */
    public static final int[] STYLEABLE_38 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968661,
            2130968662, 2130968663, 2130968733, 2130968867, 2130968946, 2130969046, 2130969047, 2130969048,
            2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056,
            2130969057, 2130969058, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
            2130969233, 2130969393, 2130969394, 2130969435, 2130969442, 2130969819, 2130969821, 2130969843
    };
    public static final int[] STYLEABLE_39 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968661, 2130968662, 2130968663, 2130968733,
            2130968864, 2130968867, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051,
            2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969175, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969226,
            2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969236
    };
    public static final int[] STYLEABLE_40 = {
            2130968869, 2130969446
    };
    public static final int[] STYLEABLE_41 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968625, 2130968661, 2130968662, 2130968663, 2130968733, 2130968867, 2130968929, 2130968946,
            2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053,
            2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060, 2130969061, 2130969062,
            2130969063, 2130969064, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
            2130969221, 2130969222, 2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969230, 2130969231, 2130969232, 2130969233, 2130969393, 2130969394, 2130969435, 2130969442,
            2130969819, 2130969821
    };
    public static final int[] STYLEABLE_42 = {
            2130969163, 2130969584
    };
    public static final int[] STYLEABLE_43 = {
            16842931, 2130969178, 2130969179, 2130969180, 2130969225, 2130969234, 2130969235
    };
    public static final int[] STYLEABLE_44 = {
            2130968632, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968916,
            2130968917
    };
    public static final int[] STYLEABLE_45 = {
            2130968630, 2130968631, 2130968660, 2130968805, 2130968951, 2130969081, 2130969561, 2130969756
    };
    /**
     * A single id, 2130968966. In STYLEABLE_47 the same id sits at position 1, which has no
     * constant.
     */
    public static final int[] STYLEABLE_46 = {
            2130968966
    };
    public static final int[] STYLEABLE_47 = {
            2130968796, 2130968966, 2130969008, 2130969009, 2130969093, 2130969525, 2130969530
    };
    public static final int[] STYLEABLE_48 = {
            2130968664, 2130968665
    };
    public static final int[] STYLEABLE_49 = {
            16842766, 2130968652, 2130968653, 2130968678, 2130968966, 2130968982, 2130969023, 2130969024,
            2130969093, 2130969105, 2130969322, 2130969455, 2130969474, 2130969504, 2130969512, 2130969525,
            2130969835
    };
    public static final int[] STYLEABLE_50 = {
            2130968664
    };
    public static final int[] STYLEABLE_51 = {
            2130969152, 2130969245
    };
    public static final int[] STYLEABLE_52 = {
            2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073
    };
    public static final int[] STYLEABLE_53 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969065, 2130969074, 2130969075, 2130969076,
            2130969826
    };
    public static final int[] STYLEABLE_54 = {
            16843017, 16843264, 2130969079
    };
    public static final int[] STYLEABLE_55 = {
            16842755, 16842960, 16842961
    };
    /**
     * Matches STYLEABLE_55 with its middle entry, 16842960, removed. That removal moves 16842961
     * from position 2 there to position 1 here.
     */
    public static final int[] STYLEABLE_56 = {
            16842755, 16842961
    };
    public static final int[] STYLEABLE_57 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int[] STYLEABLE_58 = {
            16843173, 16844052
    };
    public static final int[] STYLEABLE_59 = {
            2130968621, 2130968697, 2130968885, 2130968906, 2130969418, 2130969475, 2130969476, 2130969477,
            2130969845
    };
    public static final int[] STYLEABLE_60 = {
            2130969269, 2130969270, 2130969271, 2130969420, 2130969422, 2130969423, 2130969426
    };
    public static final int[] STYLEABLE_61 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968908, 2130969080, 2130969393, 2130969395, 2130969819, 2130969821
    };
    /**
     * Has 20 ids, and its first 16 match STYLEABLE_64. Its tail runs 2130969847 to 2130969850, so
     * 2130969847 sits here at position 16.
     */
    public static final int[] STYLEABLE_62 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968908, 2130969080, 2130969393, 2130969395, 2130969819, 2130969821, 2130969847,
            2130969848, 2130969849, 2130969850
    };
    public static final int[] STYLEABLE_63 = {
            2130968908, 2130968946, 2130969080, 2130969161, 2130969395, 2130969435, 2130969437, 2130969438,
            2130969439, 2130969440, 2130969540, 2130969819
    };
    /**
     * Has the same first 16 ids as STYLEABLE_62, but its tail starts one lower at 2130969846. That
     * pushes 2130969847 to position 17, so an index taken from one of these two arrays cannot be
     * reused on the other.
     */
    public static final int[] STYLEABLE_64 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968908, 2130969080, 2130969393, 2130969395, 2130969819, 2130969821, 2130969846,
            2130969847, 2130969848, 2130969849
    };
    public static final int[] STYLEABLE_65 = {
            2130969080, 2130969395, 2130969396, 2130969397, 2130969411, 2130969413, 2130969414, 2130969823,
            2130969824, 2130969825
    };
    public static final int[] STYLEABLE_66 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968661, 2130968662, 2130968663, 2130968733, 2130968867, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969226, 2130969227,
            2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969321, 2130969325,
            2130969350, 2130969354
    };
    public static final int[] STYLEABLE_67 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968934, 2130968939, 2130969344, 2130969521
    };
    public static final int[] STYLEABLE_68 = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int[] STYLEABLE_69 = {
            2130969118, 2130969122
    };
    public static final int[] STYLEABLE_70 = {
            16843436, 16843437
    };
    public static final int[] STYLEABLE_71 = {
            2130968645, 2130968646, 2130968647, 2130968648
    };
    public static final int[] STYLEABLE_72 = {
            2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277
    };
    public static final int[] STYLEABLE_73 = {
            16843296, 16843916, 2130969533, 2130969534, 2130969535, 2130969536
    };
    /**
     * Has 22 ids, named at 0 to 16 and at 19 to 21. The unnamed 17 and 18 hold 2130969504 and
     * 2130969512.
     */
    public static final int[] STYLEABLE_74 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968652, 2130968653, 2130968894,
            2130968966, 2130969106, 2130969108, 2130969109, 2130969110, 2130969112, 2130969113, 2130969474,
            2130969504, 2130969512, 2130969588, 2130969589, 2130969793
    };
    public static final int[] STYLEABLE_75 = {
            16842766, 2130968738, 2130969502, 2130969539
    };
    public static final int[] STYLEABLE_76 = {
            16843277, 2130968918, 2130968919, 2130968920, 2130968921, 2130969408, 2130969463, 2130969861,
            2130969862, 2130969863
    };
    public static final int[] STYLEABLE_77 = {
            16843191, 16843192, 16843193, 16843194, 2130969133, 2130969145, 2130969146, 2130969153,
            2130969154, 2130969158
    };
    public static final int[] STYLEABLE_78 = {
            16843237, 2130968727, 2130968740, 2130968742, 2130968743, 2130968744, 2130968745, 2130969474,
            2130969504, 2130969512, 2130969578, 2130969588, 2130969589
    };
    public static final int[] STYLEABLE_79 = {
            16843015, 2130968703, 2130968705, 2130968707, 2130968708, 2130968713, 2130968732, 2130968747,
            2130968983, 2130968990, 2130969837
    };
    public static final int[] STYLEABLE_80 = {
            2130969579, 2130969580
    };
    public static final int[] STYLEABLE_81 = {
            2130968935, 2130968937, 2130968938, 2130968940, 2130969169
    };
    public static final int[] STYLEABLE_82 = {
            2130968713, 2130969837
    };
    public static final int[] STYLEABLE_83 = {
            2130969504, 2130969512
    };
    public static final int[] STYLEABLE_84 = {
            2130969759, 2130969760, 2130969761, 2130969811, 2130969812, 2130969813
    };
    public static final int[] STYLEABLE_85 = {
            16843958, 16844159, 2130969244
    };
    public static final int[] STYLEABLE_86 = {
            16842804, 16844159, 2130969244
    };
    public static final int[] STYLEABLE_87 = {
            2130968784, 2130969162
    };
    public static final int[] STYLEABLE_88 = {
            2130969264, 2130969266, 2130969402, 2130969597, 2130969779
    };
    public static final int[] STYLEABLE_89 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] STYLEABLE_90 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968620, 2130968870,
            2130969112, 2130969113, 2130969410, 2130969518, 2130969801
    };
    public static final int[] STYLEABLE_91 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969454, 2130969590
    };
    public static final int[] STYLEABLE_92 = {
            2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360
    };
    public static final int[] STYLEABLE_93 = {
            2130968625, 2130968946, 2130969392, 2130969394, 2130969435, 2130969819
    };
    public static final int[] STYLEABLE_94 = {
            2130969412, 2130969415
    };
    public static final int[] STYLEABLE_95 = {
            2130968628, 2130968907, 2130969175, 2130969361, 2130969393, 2130969526
    };
    public static final int[] STYLEABLE_96 = {
            2130968922, 2130969176
    };
    public static final int[] STYLEABLE_97 = {
            2130969697, 2130969698, 2130969699
    };
    public static final int[] STYLEABLE_98 = {
            16843093, 16843097, 16843173, 2130969268, 2130969504
    };
    /**
     * Has 14 ids, each reachable through STYLEABLE_99_INDEX_0 to STYLEABLE_99_INDEX_13.
     */
    public static final int[] STYLEABLE_99 = {
            2130968652, 2130968966, 2130969131, 2130969132, 2130969137, 2130969138, 2130969142, 2130969143,
            2130969144, 2130969156, 2130969157, 2130969158, 2130969167, 2130969347
    };
    public static final int[] STYLEABLE_100 = {
            2130969086, 2130969140, 2130969349, 2130969420, 2130969426
    };
    /**
     * Has 35 ids, named at 0 to 27 and at 30 to 34. It begins with 16842931, the only id in
     * STYLEABLE_2.
     */
    public static final int[] STYLEABLE_101 = {
            16842931, 16842964, 16842973, 16843039, 2130968681, 2130968937, 2130968938, 2130968957,
            2130968966, 2130969086, 2130969132, 2130969134, 2130969136, 2130969137, 2130969138, 2130969139,
            2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151,
            2130969155, 2130969158, 2130969159, 2130969347, 2130969504, 2130969512, 2130969591, 2130969592,
            2130969593, 2130969594, 2130969802
    };
    public static final int[] STYLEABLE_102 = {
            2130968781, 2130969696
    };
    public static final int[] STYLEABLE_103 = {
            2130968943, 2130968944, 2130968945, 2130969243, 2130969317, 2130969324, 2130969398, 2130969406,
            2130969416, 2130969803, 2130969804, 2130969805
    };
    public static final int[] STYLEABLE_104 = {
            16843126, 16843465, 2130969417
    };
    public static final int[] STYLEABLE_105 = {
            2130969575
    };
    public static final int[] STYLEABLE_106 = {
            16842972, 16843551, 2130969214, 2130969393, 2130969843
    };
    public static final int[] STYLEABLE_107 = {
            2130969300
    };
    public static final int[] STYLEABLE_108 = {
            2130969352, 2130969839
    };
    public static final int[] STYLEABLE_109 = {
            2130969419, 2130969425
    };
    public static final int[] STYLEABLE_110 = {
            16842948, 16842987, 16842993, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029,
            2130969177, 2130969473, 2130969550, 2130969566
    };
    public static final int[] STYLEABLE_111 = {
            2130969126
    };
    public static final int[] STYLEABLE_112 = {
            2130968671
    };
    public static final int[] STYLEABLE_113 = {
            16842804, 16843087, 16843088, 2130968923, 2130968925, 2130968966, 2130969078, 2130969094,
            2130969402, 2130969588, 2130969589, 2130969777
    };
    public static final int[] STYLEABLE_114 = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968623, 2130968624,
            2130968636, 2130968786, 2130968862, 2130968924, 2130969083, 2130969086, 2130969094, 2130969114,
            2130969174, 2130969458, 2130969459, 2130969486, 2130969487, 2130969488, 2130969595, 2130969604,
            2130969836, 2130969844
    };
    public static final int[] STYLEABLE_115 = {
            2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968895, 2130968896, 2130968897,
            2130968898, 2130968899
    };
    /**
     * Has 11 ids. Entries 0 to 6 are seven ids that also appear inside STYLEABLE_27, followed by
     * 2130969504, 2130969512, 2130969588 and 2130969589.
     */
    public static final int[] STYLEABLE_116 = {
            2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130969504,
            2130969512, 2130969588, 2130969589
    };
    public static final int[] STYLEABLE_117 = {
            16843039, 16843040, 16843840, 2130968652, 2130968666, 2130968888, 2130969504, 2130969512
    };
    public static final int[] STYLEABLE_118 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969084, 2130969085, 2130969165, 2130969166,
            2130969353, 2130969757, 2130969758, 2130969762, 2130969763, 2130969764, 2130969768, 2130969769,
            2130969770, 2130969774, 2130969807, 2130969808, 2130969809, 2130969814
    };
    public static final int[] STYLEABLE_119 = {
            2130969547, 2130969548, 2130969549
    };
    public static final int[] STYLEABLE_120 = {
            16843039, 2130968610, 2130968626, 2130968649, 2130968652, 2130968653, 2130968966, 2130969318,
            2130969504, 2130969512
    };
    public static final int[] STYLEABLE_121 = {
            16842930, 16843126, 16843131, 16843362, 2130969449
    };
    public static final int[] STYLEABLE_122 = {
            16842960, 2130968868
    };
    /**
     * Same ids and order as STYLEABLE_8, held in a separate array object. An element write to one
     * array would leave the other unchanged.
     */
    public static final int[] STYLEABLE_123 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * One id, 16843161, which also appears in STYLEABLE_9 and STYLEABLE_10. No position constant
     * refers to this array.
     */
    public static final int[] STYLEABLE_124 = {
            16843161
    };
    public static final int[] STYLEABLE_125 = {
            2130968926
    };
    public static final int[] STYLEABLE_126 = {
            16843044, 16843045, 16843074, 2130969528, 2130969564, 2130969663, 2130969664, 2130969666,
            2130969765, 2130969766, 2130969767, 2130969806, 2130969816, 2130969817
    };
    public static final int[] STYLEABLE_127 = {
            2130969837
    };
    public static final int[] STYLEABLE_128 = {
            16842754, 16842994, 16843087
    };
    public static final int[] STYLEABLE_129 = {
            2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674,
            2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682,
            2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969690, 2130969691,
            2130969693, 2130969694, 2130969695
    };
    /**
     * Has 16 ids. Its last four also close STYLEABLE_18, in the same order.
     */
    public static final int[] STYLEABLE_130 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969066, 2130969075, 2130969700, 2130969751
    };
    public static final int[] STYLEABLE_131 = {
            2130969746
    };
    /**
     * The array with the most position constants, 70 of them. It has 72 ids, and only positions 60
     * and 61 have no constant.
     */
    public static final int[] STYLEABLE_132 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968686, 2130968687,
            2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695,
            2130968696, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968972,
            2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968984,
            2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968999,
            2130969088, 2130969089, 2130969090, 2130969091, 2130969097, 2130969098, 2130969099, 2130969100,
            2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969443, 2130969444, 2130969445,
            2130969451, 2130969452, 2130969453, 2130969504, 2130969512, 2130969568, 2130969569, 2130969570,
            2130969571, 2130969572, 2130969573, 2130969574, 2130969601, 2130969602, 2130969603
    };
    public static final int[] STYLEABLE_133 = {
            16842804, 2130968980, 2130968981
    };
    public static final int[] STYLEABLE_134 = {
            16842927, 16843072, 2130968704, 2130968794, 2130968795, 2130968871, 2130968872, 2130968873,
            2130968874, 2130968875, 2130968876, 2130969263, 2130969265, 2130969319, 2130969347, 2130969400,
            2130969401, 2130969449, 2130969596, 2130969598, 2130969599, 2130969778, 2130969782, 2130969783,
            2130969784, 2130969785, 2130969786, 2130969787, 2130969789, 2130969790
    };
    /**
     * Has eight ids, named by 0 to 7. Its last id, 2130968652, also appears in STYLEABLE_24,
     * STYLEABLE_49, STYLEABLE_99 and STYLEABLE_120.
     */
    public static final int[] STYLEABLE_135 = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968652
    };
    public static final int[] STYLEABLE_136 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840
    };
    public static final int[] STYLEABLE_137 = {
            16842960, 2130968642, 2130968865, 2130968866, 2130968961, 2130969176, 2130969390, 2130969435,
            2130969567, 2130969818, 2130969820
    };
    public static final int[] STYLEABLE_138 = {
            2130968868, 2130969468, 2130969469, 2130969470, 2130969471
    };
    public static final int[] STYLEABLE_139 = {
            16842752, 16842970, 2130969421, 2130969424, 2130969755
    };
    public static final int[] STYLEABLE_140 = {
            16842964, 2130968652, 2130968653
    };
    public static final int[] STYLEABLE_141 = {
            16842948
    };
    /**
     * The last array. It has three ids and no position constants, so reads from it go through
     * literal indexes 0 to 2.
     */
    public static final int[] STYLEABLE_142 = {
            16842960, 16842994, 16842995
    };
}
