package com.calranor.utils;

public class TextUtils {
    public static String parseForInitials(String name) {
        if (name != null) {
            // Collapsing and trimming first stops leading or repeated spaces from producing empty
            // words, so "  Ann   Lee " gives "AL".
            name = name.replaceAll("\\s+", " "); //replace all occurrences of one or more white spaces with a single 'white space'
            name = name.trim();
            String[] words = name.split(" ");

            String initials = "";
            for (int i = 0; i < words.length && i < 2; i++) { //limit to first two words
                // Guards the empty word that split gives for an empty or all-space name.
                if (words[i].length() > 0) {
                    initials += words[i].substring(0,1);
                }
            }

            return initials;
        }
        return "";
    }
}
