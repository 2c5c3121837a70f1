package pdfview;

/**
 * 수학계산 에서(클래스) 사용되는 정적 메서드들 집합
 */
public abstract class MathUtils {
    // Rounds up by shifting into the positive range before truncating
    public static int floorInt(float value) {
        // This gives the ceiling for values above -16384: 2.3 gives 3, -2.3 gives -2, and 2.0
        // stays 2.
        return (int) (value + 16384.999999999996) - 16384;
    }

    // Rounds down by shifting into the positive range before truncating
    public static int roundInt(float value) {
        // This gives the floor for values above -16384: 2.7 gives 2 and -2.3 gives -3.
        return (int) (value + 16384.0) - 16384;
    }

    public static float clamp(float value, float min, float max) {
        if (value <= min) {
            return min;
        } else {
            return value >= max ? max : value;
        }
    }

    public static float min(float val, float max) {
        return val > max ? max : val;
    }

    public static float max(float val, float min) {
        return val < min ? min : val;
    }

}
