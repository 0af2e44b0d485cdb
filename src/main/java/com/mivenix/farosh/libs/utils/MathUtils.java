/*
 * Lenient number parsing with a fixed fallback.
 */
package com.mivenix.farosh.libs.utils;

public class MathUtils {
    /**
     * 将字符串转换为long，无法解析时返回0
     */
    public static long string2long(String content) {
        long num = 0;
        try {
            num = Long.parseLong(content);
        } catch (Exception e) {
            num = 0;
        }
        return num;
    }
}
