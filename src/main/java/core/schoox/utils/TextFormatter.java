/*
 * Static text helpers for generated file names, abbreviated counts, spreadsheet-style column
 * letters, hours:minutes:seconds durations and English ordinals.
 */
package core.schoox.utils;

import android.text.TextUtils;

import java.util.Random;

public abstract class TextFormatter {

    /**
     * Keeps only the ASCII letters and digits of the base name, falls back to "File" and adds a
     * random 0–9999 prefix. For example, a URL ending in My Doc.pdf becomes android<n>_MyDoc.pdf.
     */
    public static String makeFileName(String fileUrl) {
        String file = org.apache.commons.io.FilenameUtils.getBaseName(fileUrl);
        String extension = org.apache.commons.io.FilenameUtils.getExtension(fileUrl);
        file = file.replaceAll("[^a-zA-Z0-9]", "");
        if (TextUtils.isEmpty(file)) file = "File";
        //generate random number
        Random random = new Random(System.currentTimeMillis());
        int randomNumber = random.nextInt(10000);
        file = "android" + randomNumber + "_" + file;
        if (TextUtils.isEmpty(extension)) return file;
        return file + "." +  extension;
    }

    /**
     * Truncates rather than rounds: 1,999 gives "1k" and 2,500,000 gives "2m".
     */
    public static String formatCount(long count) {
        return count >= 1000000000
                ? (int) (count / 1000000000) + "b"
                : count >= 1000000
                    ? (int) (count / 1000000) + "m"
                    : count >= 1000
                        ? (int) (count / 1000) + "k"
                        : count + "";
    }

    /**
     * Zero-based: 0 is A, 25 is Z, 26 is AA and 27 is AB; two letters reach ZZ at 701.
     */
    public static String toColumnLabel(int index) {
        if (index > 25) {
            return String.format("%c%c", 64 + index / 26, 65 + index % 26);
        }

        return String.format("%c", 65 + index);
    }

    /**
     * Hours are not padded. For example, 3725 seconds gives 1:02:05, because 3725 mod 3600 is 125,
     * which is 2 minutes and 5 seconds.
     */
    public static String formatDuration(double seconds) {
        String strHoursMinutesSeconds = "";
        double minutes = seconds / (60 * 60);
        strHoursMinutesSeconds += Integer.toString((int) (minutes));
        String strMinutes = Integer.toString((int) (seconds % (60 * 60) / 60));
        if (strMinutes.length() == 1)
            strMinutes = "0" + strMinutes;
        strHoursMinutesSeconds += ":" + strMinutes;
        strMinutes = Integer.toString((int) (seconds % (60 * 60) % 60));
        if (strMinutes.length() == 1)
            strMinutes = "0" + strMinutes;
        strHoursMinutesSeconds += ":" + strMinutes;
        return strHoursMinutesSeconds;
    }

    public static String ordinal(int number) {
        return number + ordinalSuffix(number);
    }

    public static String ordinalSuffix(int i) {
        String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        // 11, 12 and 13 in each hundred take "th"; otherwise the last digit decides, so 112 gives
        // "th" and 22 gives "nd".
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return "th";
            default:
                return suffixes[i % 10];
        }
    }

}
