/*
 * Immutable snapshot of one table row: a key, its current English text, the English text recorded
 * when the translation was last saved, and the translation. isUpToDate and isDeleted drive the
 * renderer's colours.
 */
package org.jallerex.utils.i18n;

import org.jallerex.utils.algorithms.DefaultComparator;

public class PropertyEntry {
    private String key;

    private String currentMaster;

    /**
     * Null when no English text was recorded alongside the translation.
     */
    private String lastMaster;

    private String currentLocalized;

    public PropertyEntry(String key, String currentMaster, String lastMaster,
            String currentLocalized) {
        this.key = key;
        this.currentMaster = currentMaster;
        this.lastMaster = lastMaster;
        this.currentLocalized = currentLocalized;
    }

    public final String getCurrentLocalized() {
        return currentLocalized;
    }

    public final String getCurrentMaster() {
        return currentMaster;
    }

    public final String getKey() {
        return key;
    }

    public final String getLastMaster() {
        return lastMaster;
    }

    public boolean isUpToDate() {
        return DefaultComparator.equal(currentMaster, lastMaster);
    }

    /**
     * True once the key has no English text.
     */
    public boolean isDeleted() {
        if (currentMaster == null)
            return true;
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
