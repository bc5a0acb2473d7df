/*
 * Recognises strings meaning yes, as English or Chinese words, symbols or "1", so loose text can
 * be read as a boolean.
 */
package unnamed;

import java.util.HashSet;

public abstract class BooleanStrings {
    public static final HashSet TRUE_VALUES = SetFactory.hashSetOf(new String[]{"true", "yes", "y", "t", "ok", "correct", "success", "on", "1", "是", "对", "真", "對", "正确", "开", "开启", "√", "☑"});

    // the set of false values is built but not kept
    static {
        SetFactory.hashSetOf(new String[]{"false", "no", "n", "f", "wrong", "fail", "off", "0", "否", "错", "假", "錯", "错误", "关", "关闭", "×", "☒"});
    }

    public static boolean isTrue(String str) {
        // Null or blank gives false; " YES " trims and lowercases to "yes", which matches.
        if (StringChecks.hasText(str)) {
            return TRUE_VALUES.contains(str.trim().toLowerCase());
        }
        return false;
    }
}
