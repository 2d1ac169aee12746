/*
 * Prints the last three characters of "file.ext", which is "ext".
 */
package com.landarel.tools.migration;

public class Test {
    public static void main(String[] args) {
        String str = "file.ext";
        str = str.substring(str.length() - 3, str.length());
        System.out.println(str);
    }
}
