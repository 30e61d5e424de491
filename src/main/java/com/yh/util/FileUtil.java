/*
 * Declares FileUtil, a class with no members.
 */
package com.yh.util;

public class FileUtil {
}
