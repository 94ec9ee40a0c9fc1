/*
 * Supported UI languages as two-letter codes, e.g. contains("pt") is true and contains("fr") is
 * false.
 */
package com.ralrorel.acronistrueimage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Static collection of allowed languages
 */

public final class LanguageConfig {

    public static final Set supportedLanguages = new HashSet<>(
            Arrays.asList(new String[]{"pt", "en"}));

}
