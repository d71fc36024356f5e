package kotlin.text;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

import kotlin.ranges.IntRange;

public abstract class CharsKt {
    public static void checkRadix(int radix) {
        // Accepted radix is 2..36 inclusive, so 37 is the first rejected value.
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException(Scale$$ExternalSyntheticOutline0.m(radix, "radix ", " was not in valid range ").append(new IntRange(2, 36, 1)).toString());
        }
    }

    public static final boolean equals(char c, char other, boolean ignoreCase) {
        if (c == other) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Upper case is compared first, then the lower case of both upper forms, because some
        // characters match only after both mappings.
        char upperCase = Character.toUpperCase(c);
        char otherUpperCase = Character.toUpperCase(other);
        return upperCase == otherUpperCase || Character.toLowerCase(upperCase) == Character.toLowerCase(otherUpperCase);
    }

    public static boolean isWhitespace(char c) {
        // Also counts space separators such as the no-break space, which Character.isWhitespace
        // rejects.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
