package org.jallerex.utils.lemmatizer;

import org.jallerex.utils.io.IOUtils;

/**
 * Home of the lemmatizer's data files, such as the user's stop word lists.
 */
public class Lemmatizer
{
    public static final String DIR = IOUtils.getUserHome() + "/jallerex/richDoc/lemmatizer";
}
