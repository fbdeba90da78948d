package com.minevo.arepay.utils;

/**
 * Holds a text and gives its full pinyin (see Cn2Spell.getSelling).
 */
public class ChineseSpelling {
    /**
     * One shared instance. setResource changes what every caller's next getSpelling reads.
     */
    private static final ChineseSpelling INSTANCE = new ChineseSpelling();
    private String resource = "";

    public static ChineseSpelling getInstance() {
        return INSTANCE;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getSpelling() {
        return Cn2Spell.getSelling(resource);
    }
}
