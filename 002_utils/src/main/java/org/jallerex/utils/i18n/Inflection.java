package org.jallerex.utils.i18n;

/**
 * Grammatical cases a translated text may need besides its plain form. A key's variant for a case
 * is the key, a dot and the constant's name, e.g. "file.loc".
 */
public enum Inflection {
    nom, gen, dat, acc, voc, loc, ins
}
